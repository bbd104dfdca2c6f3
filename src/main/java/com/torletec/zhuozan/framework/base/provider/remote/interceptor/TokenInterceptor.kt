package com.torletec.zhuozan.framework.base.provider.remote.interceptor

import com.torletec.zhuozan.framework.base.account.AccountManagerImpl
import com.torletec.zhuozan.framework.base.provider.remote.generateToken
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the signed-in account's token and a fresh request signature.
 */
class TokenInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder().header("signature", generateToken())
        val token = AccountManagerImpl.getToken()
        if (token.isNotEmpty()) {
            builder.header("token", token)
        }
        return chain.proceed(builder.build())
    }
}
