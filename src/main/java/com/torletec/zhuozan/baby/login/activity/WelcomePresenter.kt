/*
 * Drives a welcome screen. Each getScreen call starts a two-second timer that moves the view on to
 * the next page. In parallel it asks ApiService for screen data sized to the device's height and
 * width. A reply reaches the view through canShowScreen, unless its code is -10, which goes to
 * RemoteAuthManager.onTokenExpired instead. Both streams share one CompositeDisposable, so
 * onDestroy cancels whichever is still pending.
 */
package com.torletec.zhuozan.baby.login.activity

import android.util.Log
import com.torletec.zhuozan.baby.business.ext.DisplayUtils
import com.torletec.zhuozan.framework.base.helper.CommonHelper
import com.torletec.zhuozan.framework.base.network.NetworkErrorConsumer
import com.torletec.zhuozan.framework.base.provider.model.ApiRequestException
import com.torletec.zhuozan.framework.base.provider.model.Result
import com.torletec.zhuozan.framework.base.provider.model.Screen
import com.torletec.zhuozan.framework.base.provider.remote.ApiService
import com.torletec.zhuozan.framework.base.provider.remote.RemoteAuthManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class WelcomePresenter(private val view: WelcomeContract.View) : WelcomeContract.Presenter {


    /**
     * Holds both the timer and the request, so a single dispose stops both and neither can call
     * the view afterwards.
     */
    private val subscriptions = CompositeDisposable()
    private var disposable: Disposable? = null


    override fun getScreen() {
        // The timer does not wait for the reply. The next page is shown after two seconds even if
        // the request is slow or fails.
        startApiTimer()
        ApiService
                .getScreen(DisplayUtils.getScreenHeight(CommonHelper.context), DisplayUtils.getScreenWidth(CommonHelper.context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Result<Screen>> {
                    if (it.code == -10) {
                        RemoteAuthManager.onTokenExpired()
                    } else {
                        Log.e("getScreen", it.data.toString())
                        view.canShowScreen(it.data)
                    }
                }, IgnoreErrorConsumer())
                .addTo(subscriptions)
    }

    private fun startApiTimer() {
        disposable = Observable.timer(2, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    view.showNextPage()
                }).addTo(subscriptions)
    }


    override fun onDestroy() {
        // Once disposed, a CompositeDisposable disposes anything added later at once, so a
        // getScreen call after this produces no callbacks.
        if (!subscriptions.isDisposed) subscriptions.dispose()
    }

    /**
     * With an empty handleFail, a failed request gives no view callback, and only the timer
     * advances the page.
     */
    class IgnoreErrorConsumer : NetworkErrorConsumer(){
        override fun handleFail(e: ApiRequestException?) {
        }
    }

}
