/*
 * Fetches study rank, growth diary and clock-in results from LessonApiService on the IO scheduler
 * and hands them to ClockInContract.View on the Android main thread. Every subscription joins one
 * CompositeDisposable, so onDestroy cancels all pending calls at once. In refresh and
 * lessonClockIn, a response code of -10 goes to RemoteAuthManager.onTokenExpired, code 0 passes
 * its data to the view, and network failures are routed through NetworkErrorConsumer.handleFail.
 * The view also gets loading-dialog and button-enable calls around these requests.
 */
package com.torletec.zhuozan.baby.lesson.activity

import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.lesson.model.api.LessonApiService
import com.torletec.zhuozan.framework.base.helper.DadaEventHelper
import com.torletec.zhuozan.framework.base.helper.ToastHelper
import com.torletec.zhuozan.framework.base.network.NetworkErrorConsumer
import com.torletec.zhuozan.framework.base.provider.model.ApiRequestException
import com.torletec.zhuozan.framework.base.provider.remote.RemoteAuthManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class ClockInPresenter(val view: ClockInContract.View) : ClockInContract.Presenter {
    /**
     * Shared by all three requests; once disposed, any subscription added later is disposed
     * immediately, so the presenter cannot be reused after onDestroy.
     */
    private val disposable = CompositeDisposable()

    override fun refresh() {
        // The clock-in button is disabled before the request and enabled again once a response or
        // failure arrives.
        view.enableClockInBtn(false)

        LessonApiService.getPearsonStudyRank()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                // Code -10 goes to login, and enableClockInBtn(true) is not called on that path.
                if (it.code == -10) {
                    RemoteAuthManager.onTokenExpired()
                } else {
                    view.enableClockInBtn(true)
                    // Codes other than 0 and -10 only re-enable the button and leave the view's
                    // content unchanged.
                    when (it.code) {
                        0 -> {
                            // A code 0 response with null data skips refreshView, so the view
                            // keeps its previous content.
                            it.data?.let { data -> view.refreshView(data) }
                        }
                    //TODO 有其他错误情况请增加
                    }
                }
            }, object : NetworkErrorConsumer() {
                override fun handleFail(e: ApiRequestException?) {
                    view.enableClockInBtn(true)
                }
            })
            .addTo(disposable)
    }

    /**
     * Cancels every pending request so no callback reaches the view after it is destroyed.
     */
    override fun onDestroy() {
        if (!disposable.isDisposed) {
            disposable.dispose()
        }
    }

    override fun pearsonGrowthDiaryData() {
        view.showLoadingDialog()

        LessonApiService.getPearsonGrowthDiary()
            .timeout(3, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                view.closeLoadingDialog()
                view.showPearsonGrowthDiaryDialog(it.data!!)
            }, Consumer {
                view.closeLoadingDialog()
                ToastHelper.toast(R.string.network_error)
            })
            .addTo(disposable)

    }

    override fun lessonClockIn() {
        LessonApiService.getLessonClockIn()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                // Code -10 goes to login without calling lessonClockInSucc.
                if (it.code == -10) {
                    RemoteAuthManager.onTokenExpired()
                } else {
                    when (it.code) {
                        0 -> {
                            view.lessonClockInSucc()
                            it.data?.let { data ->
                                if (data.count > 0) {
                                    view.showClockInSuccDialog(data.count, data.allCoinNum)
                                    // The event key must match the key its subscribers listen for
                                    // exactly.
                                    DadaEventHelper.post("refreash_userinfo")
                                }
                            }
                        }
                        else -> view.lessonClockInFailed(it.message)
                    }
                }
            }, object : NetworkErrorConsumer() {
                // Network failures show the error view. lessonClockInSucc is not called here.
                override fun handleFail(e: ApiRequestException?) {
                    view.lessonClockInFailed()
                }
            })
            .addTo(disposable)
    }
}
