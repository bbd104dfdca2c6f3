/*
 * Loads mission data and claims rewards through MissionApiService, running requests on the io
 * scheduler and delivering results to the view on the main thread. Mission loading goes through a
 * closure built once at construction, which keeps one request in flight and folds calls made
 * meanwhile into a single follow-up. It also holds its lock for 5 seconds after each reply or
 * failure. Result code 0 shows data, -10 reports an expired token, and other codes show the server
 * message.
 */
package com.torletec.zhuozan.baby.mission

import android.os.Looper
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.mission.model.api.MissionApiService
import com.torletec.zhuozan.framework.base.helper.CommonHelper
import com.torletec.zhuozan.framework.base.helper.DadaEventHelper
import com.torletec.zhuozan.framework.base.network.NetworkErrorConsumer
import com.torletec.zhuozan.framework.base.provider.model.ApiRequestException
import com.torletec.zhuozan.framework.base.provider.remote.RemoteAuthManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class MissionPresenter(private val mView: MissionContract.View) : MissionContract.Presenter {

    /**
     * Collects request subscriptions; once disposed, any subscription added later is disposed at
     * once.
     */
    private val mDisposable: CompositeDisposable = CompositeDisposable()

    /**
     * Initialized during construction, so the presenter must be created on the main thread; each
     * presenter owns one runner and lock.
     */
    private val reqMissionDataInternal: () -> Unit = reqMissionDataMutex()

    /**
     * Only one mission request runs at a time; a call made meanwhile is
     * remembered and served once the running request has finished.
     */
    private fun reqMissionDataMutex(): () -> Unit {
        // This check runs once, when the presenter is built, not on each later request.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw RuntimeException("Please run on ui thread!")
        }

        // running is the lock; runLater records that at least one call arrived while it was held,
        // so three such calls still lead to a single follow-up request.
        class ReqDataRunner {
            var running = false

            var runLater = false

            fun reqData() {
                // Cleared only by scheduleRetry, so it stays true until 5 seconds after the reply.
                running = true
                val d = MissionApiService.reqMissionData()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        Consumer { result ->

                            if (result.code == -10) {
                                // On an expired token, finally still schedules the lock release
                                // even if onTokenExpired throws; this branch does not stop
                                // refreshing.
                                try {
                                    RemoteAuthManager.onTokenExpired()
                                } finally {
                                    scheduleRetry(
                                        ReqDataRetryErrorSink
                                    )
                                }
                            } else {
                                // finally ensures scheduleRetry runs even if a view callback
                                // throws, otherwise running would stay true and every later call
                                // would only set runLater.
                                try {
                                    mView.stopRefreshing()

                                    when (result.code) {
                                        // Code 0 with null data shows nothing.
                                        0 -> result.data?.let {
                                            mView.showMission(it)
                                        }
                                        else -> mView.showErrorMessage(result.message)
                                    }
                                } finally {
                                    scheduleRetry(
                                        ReqDataRetryErrorSink
                                    )
                                }
                            }

                        },
                        object : NetworkErrorConsumer() {
                            // Network failures show the generic network error and release the lock
                            // through the same 5-second timer.
                            override fun handleFail(e: ApiRequestException?) {
                                try {
                                    mView.stopRefreshing()
                                    mView.showErrorMessage(
                                        CommonHelper.context.getString(R.string.network_error)
                                    )
                                } finally {
                                    scheduleRetry(
                                        ReqDataErrorSink
                                    )
                                }
                            }
                        }
                    )

                d.addTo(mDisposable)
            }

            /**
             * After 5 seconds, runs a request that came in meanwhile,
             * otherwise releases the lock.
             */
            fun scheduleRetry(errorSink: Consumer<Throwable>) {

                // Example: a reply arrives at t=2s and a call at t=3s set runLater, so at t=7s the
                // request reruns with running still true; if no call follows, running turns false
                // 5 seconds after that reply.
                Observable.timer(5L, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        Consumer {
                            if (runLater) {
                                runLater = false
                                reqData()
                            } else {
                                running = false
                            }
                        },
                        errorSink
                    )
            }
        }

        val runner = ReqDataRunner()

        return {
            // While a request or its 5-second hold is active, the call is deferred and refreshing
            // stops at once, since this call gets no reply of its own.
            if (runner.running) {
                runner.runLater = true
                mView.stopRefreshing()
            } else {
                runner.reqData()
            }
        }
    }

    override fun reqMissionData() {
        reqMissionDataInternal()
    }

    /**
     * Code -10 only reports the expired token; code 0 with data notifies the view, then posts the
     * refreash_userinfo event; other codes show the server message.
     */
    override fun getReward(rewardId: String) {
        val d = MissionApiService.getReward(rewardId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer { result ->

                    if (result.code == -10) {
                        RemoteAuthManager.onTokenExpired()
                    } else {
                        when (result.code) {
                            0 -> result.data?.let {
                                mView.getRewardSucc(rewardId, it.gotCoinNum)

                                val dh = DadaEventHelper

                                dh.post("refreash_userinfo")
                            }
                            else -> mView.showErrorMessage(result.message)
                        }
                    }

                },
                object : NetworkErrorConsumer() {
                    override fun handleFail(e: ApiRequestException?) {
                        mView.showErrorMessage(
                            CommonHelper.context.getString(R.string.network_error)
                        )
                    }
                }
            )

        d.addTo(mDisposable)
    }

    /**
     * Handles replies as getReward does; errorCallBack runs before the error message, only on
     * network failure.
     */
    override fun getJobReward(jobId: String, errorCallBack: () -> Unit) {
        val d = MissionApiService.getJobReward(jobId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer { result ->

                    if (result.code == -10) {
                        RemoteAuthManager.onTokenExpired()
                    } else {
                        when (result.code) {
                            0 -> result.data?.let {
                                mView.getRewardJobSucc(jobId, it.gotCoinNum)

                                val dh = DadaEventHelper

                                dh.post("refreash_userinfo")
                            }
                            else -> mView.showErrorMessage(result.message)
                        }
                    }

                },
                object : NetworkErrorConsumer() {
                    override fun handleFail(e: ApiRequestException?) {
                        errorCallBack()
                        mView.showErrorMessage(
                            CommonHelper.context.getString(R.string.network_error)
                        )
                    }
                }
            )

        d.addTo(mDisposable)
    }

    /**
     * Stops result delivery for requests still pending in mDisposable.
     */
    override fun onDestroy() {
        if (!mDisposable.isDisposed) {
            mDisposable.dispose()
        }
    }

    /**
     * Errors from the timer scheduled after a reply are ignored.
     */
    private object ReqDataRetryErrorSink : Consumer<Throwable> {
        override fun accept(t: Throwable) {
        }
    }

    /**
     * Errors from the timer scheduled after a network failure are ignored.
     */
    private object ReqDataErrorSink : Consumer<Throwable> {
        override fun accept(t: Throwable) {
        }
    }
}
