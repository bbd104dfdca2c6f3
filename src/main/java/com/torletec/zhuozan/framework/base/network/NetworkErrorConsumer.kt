package com.torletec.zhuozan.framework.base.network

import com.torletec.zhuozan.framework.base.provider.model.ApiRequestException
import io.reactivex.functions.Consumer
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * The error half of a request subscription: any failure reaches handleFail as an
 * ApiRequestException (HTTP errors already are one, see ResponseErrorInterceptor).
 */
abstract class NetworkErrorConsumer : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        handleFail(when (throwable) {
            is ApiRequestException -> throwable
            is SocketTimeoutException -> ApiRequestException(-1, "网络请求超时")
            is ConnectException, is UnknownHostException -> ApiRequestException(-1, "网络连接失败")
            else -> ApiRequestException(-1, "未知错误")
        })
    }

    abstract fun handleFail(e: ApiRequestException?)
}
