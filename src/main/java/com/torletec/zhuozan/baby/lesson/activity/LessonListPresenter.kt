/*
 * Runs the AEL unit map's server requests and hands each result to LessonListContract.View on the
 * main thread. Every request is subscribed on the io scheduler and added to one
 * CompositeDisposable, which onDestroy disposes. Responses share one scheme: code -10 goes to
 * RemoteAuthManager.onTokenExpired, code 0 with data goes to the view, and any other code is
 * toasted. Requests that open the loading dialog close it on every response and on network
 * failure. The last learning report is kept so the view can read it later through
 * getLearningReportData.
 */
package com.torletec.zhuozan.baby.lesson.activity

import com.torletec.zhuozan.baby.lesson.model.LearningReportRespData
import com.torletec.zhuozan.baby.lesson.model.api.LessonApiService
import com.torletec.zhuozan.baby.lesson.model.provider.LessonDataProvider
import com.torletec.zhuozan.framework.base.helper.ToastHelper
import com.torletec.zhuozan.framework.base.network.NetworkErrorConsumer
import com.torletec.zhuozan.framework.base.provider.model.ApiRequestException
import com.torletec.zhuozan.framework.base.provider.remote.RemoteAuthManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

class LessonListPresenter(val view: LessonListContract.View) : LessonListContract.Presenter {
    /**
     * Holds every subscription, so that a single dispose in onDestroy stops all pending callbacks
     * to the view.
     */
    private val disposable = CompositeDisposable()
    /**
     * Cleared at the start of each requestUnitStatus, so it is null while a request is pending and
     * after a failed one.
     */
    private var learningReport: LearningReportRespData? = null
    /**
     * Kept apart from the composite so a new report request can drop the previous one;
     * CompositeDisposable.remove also disposes it, so an older response cannot overwrite a newer
     * one.
     */
    private var reportDisposable: Disposable? = null

    /**
     * Used for the first load; refresh sends the same request but calls updateUnitData instead of
     * showLessons.
     */
    override fun loadData() {
        loadUnits { view.showLessons() }
    }

    override fun refresh() {
        loadUnits { view.updateUnitData() }
    }

    /**
     * A code-0 response with null data closes the dialog and calls nothing else.
     */
    private fun loadUnits(onLoaded: () -> Unit) {
        view.showLoadingDialog()
        LessonApiService.getPlaygroundUnits()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    view.closeLoadingDialog()
                    when (it.code) {
                        -10 -> RemoteAuthManager.onTokenExpired()
                        0 -> it.data?.let { units ->
                            LessonDataProvider.updateUnitList(units)
                            onLoaded()
                        }
                        else -> ToastHelper.toast(it.message)
                    }
                }, CloseLoadingConsumer())
                .addTo(disposable)
    }

    override fun requestGrowthDiaryData(soundPath: String) {
        view.showLoadingDialog()
        LessonApiService.getGrowthDiary()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    view.closeLoadingDialog()
                    when (it.code) {
                        -10 -> RemoteAuthManager.onTokenExpired()
                        0 -> it.data?.let { diary -> view.showGrowthDiaryDialog(diary, soundPath) }
                        else -> ToastHelper.toast(it.message)
                    }
                }, CloseLoadingConsumer())
                .addTo(disposable)
    }

    /**
     * This request shows no loading dialog, and any code other than 0 or -10 is ignored.
     */
    override fun submitGrowthDiary(diaryId: String) {
        LessonApiService.reportShareSuccess(diaryId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    when (it.code) {
                        -10 -> RemoteAuthManager.onTokenExpired()
                        0 -> it.data?.let { coins -> view.showShareSuccDialog(coins.gotCoinNum, coins.coinNum) }
                    }
                }, NetworkFailConsumer())
                .addTo(disposable)
    }

    override fun getLessonContent(unitId: String) {
        view.showLoadingDialog()
        LessonApiService.pickBox(unitId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    view.closeLoadingDialog()
                    when (it.code) {
                        -10 -> RemoteAuthManager.onTokenExpired()
                        // The data is passed on as it is and may be null.
                        0 -> view.showPickBoxCompleteDialog(it.data)
                        else -> ToastHelper.toast(it.message)
                    }
                }, CloseLoadingConsumer())
                .addTo(disposable)
    }

    /**
     * Worked cases: a null id with onlyKeep true only clears the old report; with onlyKeep false
     * it also shows the error. A code-0 response with null data shows the error only when onlyKeep
     * is false.
     */
    override fun requestUnitStatus(userUnitId: String?, onlyKeep: Boolean) {
        reportDisposable?.let { disposable.remove(it) }
        reportDisposable = null
        learningReport = null
        if (userUnitId == null) {
            if (!onlyKeep) view.showLearningReportError()
            return
        }
        reportDisposable = LessonApiService.getLearningReport(userUnitId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    val report = it.data
                    when {
                        // The -10 branch comes first, so an expired token never shows the report
                        // error.
                        it.code == -10 -> RemoteAuthManager.onTokenExpired()
                        it.code == 0 && report != null -> {
                            learningReport = report
                            if (!onlyKeep) view.showLearningReport(report)
                        }
                        !onlyKeep -> view.showLearningReportError()
                    }
                }, object : NetworkErrorConsumer() {
                    override fun handleFail(e: ApiRequestException?) {
                        if (!onlyKeep) view.showLearningReportError()
                    }
                })
                .addTo(disposable)
    }

    override fun getLearningReportData(): LearningReportRespData? = learningReport

    /**
     * The isDisposed check keeps a second onDestroy call from disposing the composite again.
     */
    override fun onDestroy() {
        if (!disposable.isDisposed) {
            disposable.dispose()
        }
    }

    /**
     * An inner class so that it can reach view; a failure closes the loading dialog and toasts the
     * request error.
     */
    private inner class CloseLoadingConsumer : NetworkErrorConsumer() {
        override fun handleFail(e: ApiRequestException?) {
            view.closeLoadingDialog()
            ToastHelper.toastRequestError(e)
        }
    }
}
