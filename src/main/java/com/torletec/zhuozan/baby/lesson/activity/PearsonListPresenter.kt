/*
 * Loads the Pearson units, opens reward boxes, and fetches learning reports and the study rank.
 * Each request runs on the io scheduler and delivers its result on the main thread. Code -10 goes
 * to the token-expiry handler, 0 is success, and any other code is toasted, except for the
 * learning report, which reports failure through the view. Units are stored in UnitDataProvider
 * before the view is called back, because the view reads them from there. All subscriptions share
 * one CompositeDisposable, which onDestroy disposes.
 */
package com.torletec.zhuozan.baby.lesson.activity

import com.torletec.zhuozan.baby.lesson.model.api.LessonApiService
import com.torletec.zhuozan.baby.lesson.model.provider.UnitDataProvider
import com.torletec.zhuozan.framework.base.helper.ToastHelper
import com.torletec.zhuozan.framework.base.network.NetworkErrorConsumer
import com.torletec.zhuozan.framework.base.provider.model.ApiRequestException
import com.torletec.zhuozan.framework.base.provider.remote.RemoteAuthManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

class PearsonListPresenter(val view: PearsonListContract.View) : PearsonListContract.Presenter {
    /**
     * Once this is disposed, RxJava disposes any request added later at once.
     */
    private val disposable = CompositeDisposable()

    /**
     * loadUnits and refresh differ only in the callback: the first load builds the pages, and a
     * refresh only notifies the adapter.
     */
    override fun loadUnits() = requestUnits { view.showUnits() }

    override fun refresh() = requestUnits { view.updateUnitData() }

    private fun requestUnits(onLoaded: () -> Unit) {
        // Closed on the first line of the success handler, or by CloseLoadingConsumer on failure.
        view.showLoadingDialog()
        LessonApiService.getPearsonUnits()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    view.closeLoadingDialog()
                    when (it.code) {
                        -10 -> RemoteAuthManager.onTokenExpired()
                        // Code 0 with null data only closes the dialog, with no callback and no
                        // toast.
                        0 -> it.data?.let { info ->
                            UnitDataProvider.addPearsonUnits(info)
                            onLoaded()
                        }
                        else -> ToastHelper.toast(it.message)
                    }
                }, CloseLoadingConsumer())
                .addTo(disposable)
    }

    override fun pickBox(unitId: String) {
        view.showLoadingDialog()
        LessonApiService.pickBox(unitId, PEARSON_LESSON_TYPE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    view.closeLoadingDialog()
                    when (it.code) {
                        -10 -> RemoteAuthManager.onTokenExpired()
                        // A null report is passed on, and the view ignores it.
                        0 -> view.showPickBoxCompleteDialog(it.data)
                        else -> ToastHelper.toast(it.message)
                    }
                }, CloseLoadingConsumer())
                .addTo(disposable)
    }

    /**
     * No loading dialog is shown. A non-zero code and a network failure both end in
     * showLearningReportError.
     */
    override fun requestLearningReport(userUnitId: String) {
        LessonApiService.getLearningReport(userUnitId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    val report = it.data
                    when {
                        it.code == -10 -> RemoteAuthManager.onTokenExpired()
                        // Success also needs non-null data; code 0 with null data counts as an
                        // error.
                        it.code == 0 && report != null -> view.showLearningReport(report)
                        else -> view.showLearningReportError()
                    }
                }, object : NetworkErrorConsumer() {
                    override fun handleFail(e: ApiRequestException?) {
                        view.showLearningReportError()
                    }
                })
                .addTo(disposable)
    }

    /**
     * No dialog is shown here, but a failure still goes through CloseLoadingConsumer, which toasts
     * the error.
     */
    override fun requestStudyRank() {
        LessonApiService.getPearsonStudyRank()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    when (it.code) {
                        -10 -> RemoteAuthManager.onTokenExpired()
                        // Code 0 with null data does nothing.
                        0 -> it.data?.let { rank -> view.showClockIn(rank) }
                        else -> ToastHelper.toast(it.message)
                    }
                }, CloseLoadingConsumer())
                .addTo(disposable)
    }

    override fun onDestroy() {
        if (!disposable.isDisposed) {
            disposable.dispose()
        }
    }

    /**
     * Shared failure handler: closes the loading dialog and toasts the request error.
     */
    private inner class CloseLoadingConsumer : NetworkErrorConsumer() {
        override fun handleFail(e: ApiRequestException?) {
            view.closeLoadingDialog()
            ToastHelper.toastRequestError(e)
        }
    }

    companion object {
        /**
         * The course type pickBox is told for the Pearson boxes.
         */
        const val PEARSON_LESSON_TYPE = 1
    }
}
