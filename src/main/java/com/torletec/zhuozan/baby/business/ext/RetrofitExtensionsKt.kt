/*
 * Builds Retrofit services for the default API domain with a fixed OkHttp interceptor chain.
 * defaultService passes defaultServiceInterceptor to RetrofitFactory.createService as the client
 * builder hook.
 */
package com.torletec.zhuozan.baby.business.ext

import com.torletec.zhuozan.framework.base.common.AppConstant
import com.torletec.zhuozan.framework.base.network.RetrofitFactory
import com.torletec.zhuozan.framework.base.provider.remote.interceptor.HeaderInterceptor
import com.torletec.zhuozan.framework.base.provider.remote.interceptor.LogInterceptor
import com.torletec.zhuozan.framework.base.provider.remote.interceptor.ResponseErrorInterceptor
import com.torletec.zhuozan.framework.base.provider.remote.interceptor.TokenInterceptor
import okhttp3.OkHttpClient

/**
 * 默认使用的okhttp请求拦截器
 */
inline fun <reified T> RetrofitFactory.defaultService(api: Class<T>, baseUrl: String = AppConstant.API_DOMAIN) = RetrofitFactory.createService(api, baseUrl, builder = RetrofitFactory::defaultServiceInterceptor)

fun RetrofitFactory.defaultServiceInterceptor(builder: OkHttpClient.Builder) {
    // They are added in this order, so each request passes the header, log, token and then
    // response-error interceptors, and responses come back in reverse.
    builder.addInterceptor(HeaderInterceptor())
            .addInterceptor(LogInterceptor())
            .addInterceptor(TokenInterceptor())
            .addInterceptor(ResponseErrorInterceptor())
}
