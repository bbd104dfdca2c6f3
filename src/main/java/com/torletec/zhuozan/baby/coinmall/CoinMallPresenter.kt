/*
 * Fetches the mall login credentials and reports entry into the mall to the server. Both requests
 * run on the IO scheduler and deliver their results on the Android main thread. The credential
 * result is routed to the view according to its response code. The entry result is only acted on
 * when it signals an expired token. onDestroy cancels both subscriptions together so no callback
 * reaches a destroyed view.
 */
package com.torletec.zhuozan.baby.coinmall

import com.torletec.zhuozan.baby.coinmall.model.AuthInfo
import com.torletec.zhuozan.baby.coinmall.model.api.CoinMallApiService
import com.torletec.zhuozan.framework.base.network.NetworkErrorConsumer
import com.torletec.zhuozan.framework.base.provider.model.ApiRequestException
import com.torletec.zhuozan.framework.base.provider.model.Result
import com.torletec.zhuozan.framework.base.provider.remote.RemoteAuthManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

class CoinMallPresenter(val view: CoinMallContract.View): CoinMallContract.Presenter{

    /**
     * Once this is disposed, any subscription added to it later is disposed at once, so the
     * presenter cannot be reused after onDestroy.
     */
    private val disposable = CompositeDisposable()

    override fun requestAuthenticationInfo() {
        val subs = CoinMallApiService.requestAuthenticationInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { aInfo: Result<AuthInfo?> ->
                    when {
                        aInfo.code == -10 -> RemoteAuthManager.onTokenExpired()
                        aInfo.code != 0 -> view.syncAuthenticationInfoNot()
                        else -> {
                            // A zero code with no data throws here, and RxJava hands an exception
                            // thrown by the success consumer to the error consumer below.
                            val authInfo = aInfo.data ?: throw NullPointerException()
                            view.syncAuthenticationInfo(authInfo)
                        }
                    }
                }, object : NetworkErrorConsumer() {
                    override fun handleFail(e: ApiRequestException?) {
                       view.syncAuthenticationInfoNot()
                    }

                })

        subs.addTo(disposable)
    }

    override fun enterCoinMall() {
        CoinMallApiService.enter()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ResultConsumer(), EmptyErrorConsumer())
                .addTo(disposable)
    }

    override fun onDestroy() {
        if (!disposable.isDisposed) {
            disposable.dispose()
        }
    }

}
