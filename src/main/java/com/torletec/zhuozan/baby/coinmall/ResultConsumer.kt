/*
 * A success consumer for requests whose payload is ignored. It starts token-expiry handling only
 * when the code is -10, and lets every other code, including errors, pass silently.
 */
package com.torletec.zhuozan.baby.coinmall

import com.torletec.zhuozan.framework.base.provider.model.Result
import com.torletec.zhuozan.framework.base.provider.remote.RemoteAuthManager
import io.reactivex.functions.Consumer

class ResultConsumer : Consumer<Result<Any?>> {

    override fun accept(result: Result<Any?>?) {
        handleResult(result)
    }

    private fun handleResult(result: Result<Any?>?) {
        when {
            result!!.code == -10 -> {
                RemoteAuthManager.onTokenExpired()
            }
        }
    }
}
