/*
 * Fetches AboutUs data for a version on an IO thread and delivers the result on the main thread.
 * The view sees the loading indicator turned on, then off on every outcome: success, code -10, or
 * network failure. All subscriptions go into one CompositeDisposable, which onDestroy disposes.
 */
package com.torletec.zhuozan.baby.mine.activity

import com.torletec.zhuozan.framework.base.network.NetworkErrorConsumer
import com.torletec.zhuozan.framework.base.provider.model.ApiRequestException
import com.torletec.zhuozan.framework.base.provider.remote.ApiService
import com.torletec.zhuozan.framework.base.provider.remote.RemoteAuthManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

/**
 * 关于我们
 */
class AboutPresenter(val view: AboutContract.View) : AboutContract.Presenter {

    /**
     * Holds every request made by aboutUs, so onDestroy can cancel those still in flight and keep
     * callbacks from reaching a destroyed view.
     */
    private val disposable: CompositeDisposable = CompositeDisposable()

    override fun onDestroy() {
        if (!disposable.isDisposed) disposable.dispose()
    }

    override fun aboutUs(version: String) {
        view.setLoadingIndicator(true)
        ApiService
                .aboutUs(version)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // -10: session token no longer valid
                    if (it.code == -10) {
                        // This branch goes to the token-expiry flow instead of calling setAboutUs.
                        // The view gets no data for such a response.
                        view.setLoadingIndicator(false)
                        RemoteAuthManager.onTokenExpired()
                    } else {
                        view.setLoadingIndicator(false)
                        view.setAboutUs(it.data)
                    }
                }, object : NetworkErrorConsumer() {
                    // This only hides the indicator. The view is not told that the request failed.
                    override fun handleFail(e: ApiRequestException?) {
                        view.setLoadingIndicator(false)
                    }
                }).addTo(disposable)
    }
}
