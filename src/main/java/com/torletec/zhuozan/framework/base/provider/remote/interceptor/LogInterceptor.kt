package com.torletec.zhuozan.framework.base.provider.remote.interceptor

import com.torletec.zhuozan.framework.base.AppLogger
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Logs each request and its HTTP status through AppLogger.
 */
class LogInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        AppLogger.debug("http", request.method() + " " + request.url() + " -> " + response.code())
        return response
    }
}
