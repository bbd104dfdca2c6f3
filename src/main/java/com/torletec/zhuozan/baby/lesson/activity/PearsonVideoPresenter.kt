/*
 * Reports a part's lifecycle: start, completion and exit. reportEnterPart stores the time that
 * reportExitPart turns into the seconds spent, so it must be called first. Completion marks the
 * part locally, then reports it. On success the returned report is saved and trySendCompleteEvent
 * is called. On an error code or a network failure the part is queued through addCompleteEvent
 * instead. Every outcome calls onReportCompleteFinished, so the view never waits on the result.
 */
package com.torletec.zhuozan.baby.lesson.activity

import com.torletec.zhuozan.baby.lesson.LessonRepository
import com.torletec.zhuozan.baby.lesson.PartLearnController
import com.torletec.zhuozan.baby.lesson.model.api.LessonApiService
import com.torletec.zhuozan.baby.lesson.model.provider.LessonLocalStore
import com.torletec.zhuozan.framework.base.helper.DadaEventHelper
import com.torletec.zhuozan.framework.base.network.NetworkErrorConsumer
import com.torletec.zhuozan.framework.base.provider.model.ApiRequestException
import com.torletec.zhuozan.framework.base.provider.remote.RemoteAuthManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

class PearsonVideoPresenter(val view: PearsonVideoContract.View) : PearsonVideoContract.Presenter {
    private val disposable = CompositeDisposable()
    /**
     * Stays 0 until reportEnterPart; an exit reported before that would measure from the epoch.
     */
    private var enterMillis = 0L

    override fun reportEnterPart(partId: String) {
        enterMillis = System.currentTimeMillis()
        PartLearnController.onPartStarted(partId)
    }

    override fun reportComplete(partId: String) {
        // Marked learned here first, so the list shows it even if the report fails; a failed
        // report waits in the controller's queue.
        LessonLocalStore.markPartComplete(partId)
        LessonApiService.finishPearsonPart(partId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    when (it.code) {
                        -10 -> RemoteAuthManager.onTokenExpired()
                        0 -> {
                            // Null data skips saving and the user-info event, but the response
                            // still counts as success.
                            it.data?.let { report ->
                                LessonRepository.saveReport(partId, report)
                                DadaEventHelper.post("refreash_userinfo")
                            }
                            PartLearnController.trySendCompleteEvent()
                            view.onReportCompleteFinished()
                        }
                        else -> {
                            // A non-zero code is handled like a network failure: the part is
                            // queued and the view still finishes.
                            PartLearnController.addCompleteEvent(partId)
                            view.onReportCompleteFinished()
                        }
                    }
                }, object : NetworkErrorConsumer() {
                    override fun handleFail(e: ApiRequestException?) {
                        PartLearnController.addCompleteEvent(partId)
                        view.onReportCompleteFinished()
                    }
                })
                .addTo(disposable)
    }

    override fun reportExitPart(partId: String) {
        // Integer division drops the fraction. For example, entering at 1,000,000 ms and leaving
        // at 1,095,400 ms gives 95,400 / 1000 = 95 seconds.
        val duration = ((System.currentTimeMillis() - enterMillis) / 1000).toInt()
        // Not added to the disposable, so it can finish after onDestroy. Failures are ignored by
        // the empty handler.
        LessonApiService.quitPearsonPart(partId, duration)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(QuitLessonConsumer(), object : NetworkErrorConsumer() {
                    override fun handleFail(e: ApiRequestException?) {
                    }
                })
    }

    override fun onDestroy() {
        if (!disposable.isDisposed) {
            disposable.dispose()
        }
    }
}
