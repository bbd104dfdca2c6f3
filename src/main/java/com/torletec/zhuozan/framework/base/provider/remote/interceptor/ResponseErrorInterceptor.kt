/*
 * OkHttp interceptor that returns responses with 2xx status unchanged and turns every other status
 * into an ApiRequestException carrying the HTTP code.
 */
package com.torletec.zhuozan.framework.base.provider.remote.interceptor

import com.torletec.zhuozan.framework.base.provider.model.ApiRequestException
import com.google.gson.Gson
import okhttp3.Interceptor
import java.io.IOException

class ResponseErrorInterceptor: Interceptor{
    private val gson: Gson = Gson()

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
        val response = chain.proceed(chain.request())
        if (!response.isSuccessful) {
            val url  = chain.request().url().toString()
            // The response is never handed back on this path, so its body is closed here before
            // the exception leaves the chain.
            response.body()?.close()
            checkResponseError(response,url)
        }
        return response
    }

    /**
     * 检查http请求错误并抛出异常
     */
    private fun checkResponseError(response: okhttp3.Response?,url:String) {
        if (response != null) {
            // Every code reaching this point throws: 400 and 404 share one message, 500 and 502
            // another, and any other code such as 401 or 503 gets the fallback; intercept always
            // passes a non-null response.
            when (response.code()) {
                404, 400 -> {
                    throw ApiRequestException(response.code(), "网络请求失败")
                }
                500,502 -> {
                    throw ApiRequestException(response.code(), "服务器异常")
                }
                else -> {
                    throw ApiRequestException(response.code(), "未知错误")
                }
            }
        }
    }
}
