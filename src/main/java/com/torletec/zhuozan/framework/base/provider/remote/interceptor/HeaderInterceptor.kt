package com.torletec.zhuozan.framework.base.provider.remote.interceptor

import android.os.Build
import com.torletec.zhuozan.framework.base.helper.CommonHelper
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Tells the server which app and device a request comes from.
 */
class HeaderInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
                .header("os", "android")
                .header("osVersion", Build.VERSION.RELEASE ?: "")
                .header("version", CommonHelper.getVersionName())
                .header("channelId", CommonHelper.getChannelId().toString())
                .build()
        return chain.proceed(request)
    }
}
