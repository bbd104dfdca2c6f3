/*
 * Loads an action list from a URL on an IO thread and hands the result to the view on the Android
 * main thread. The loading indicator is turned off on every outcome. A response code of -10 goes
 * to RemoteAuthManager.onTokenExpired instead of the page data. Each request's subscription is
 * added to one CompositeDisposable, which onDestroy disposes so pending results no longer reach
 * the view.
 */
package com.torletec.zhuozan.baby.router

import com.torletec.zhuozan.framework.base.network.NetworkErrorConsumer
import com.torletec.zhuozan.framework.base.provider.model.ApiRequestException
import com.torletec.zhuozan.framework.base.provider.remote.ApiService
import com.torletec.zhuozan.framework.base.provider.remote.RemoteAuthManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class ActionPresenter(val view: ActionContract.View) : ActionContract.Presenter {

    /**
     * Once disposed, a CompositeDisposable disposes anything added later, so calls to
     * getActionList after onDestroy deliver nothing.
     */
    private val disposable = CompositeDisposable()

    override fun getActionList(url: String) {
        view.setLoadingIndicator(true)
        val subscription = ApiService.requestUrl(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // -10: session expired, go to login
                    if (it.code == -10) {
                        view.setLoadingIndicator(false)
                        RemoteAuthManager.onTokenExpired()
                    } else {
                        view.setLoadingIndicator(false)
                        view.setActionPage(it.data)
                    }
                }, object : NetworkErrorConsumer() {
                    override fun handleFail(e: ApiRequestException?) {
                        view.setLoadingIndicator(false)
                        view.showErrorMessage("")
                    }
                })
        disposable.add(subscription)
    }

    override fun onDestroy() {
        if (!disposable.isDisposed) {
            disposable.dispose()
        }
    }

}
