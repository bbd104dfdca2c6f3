/*
 * Sends analytics events when a lesson part starts, exits or completes, and queues part-completion
 * reports for upload. resetController must run before any upload or onDestroy, because it creates
 * the CompositeDisposable they use. Queued reports upload one at a time: trySendCompleteEvent
 * takes the head, and ReportCompleteConsumer calls it again after a code-0 result. The queue
 * therefore drains in order until a request fails or returns another code.
 */
package com.torletec.zhuozan.baby.lesson

import com.torletec.zhuozan.baby.business.util.SensorsDataHelper
import com.torletec.zhuozan.baby.lesson.model.api.LessonApiService
import com.torletec.zhuozan.baby.lesson.model.provider.IelPartDataProvider
import com.torletec.zhuozan.baby.lesson.model.provider.IelUnitDataProvider
import com.torletec.zhuozan.baby.aop.TrackHelper
import com.torletec.zhuozan.framework.base.common.TrackEvent
import com.torletec.zhuozan.framework.base.constant.IelStartLearnEventData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

object IelPartLearnController {
    private lateinit var disposable: CompositeDisposable
    /**
     * This FIFO queue holds unsent reports, and a failed upload is reinserted at index 0 so it is
     * retried first.
     */
    private val completeParts = ArrayList<CompletePartEvent>()

    private var onPartCompleteEvent: ((partId: String) -> Unit)? = null

    /**
     * 获取 lessonNo
     */
    private var lessonNo = IelUnitDataProvider.getLessonNoById(IelUnitDataProvider.currentLessonId).toString()

    private fun getLevelName() = IelUnitDataProvider.getLevelName()

    /**
     * 获取LessonNo
     */
    private fun getLessonNo() = IelUnitDataProvider.currentLessonNo

    /**
     * 获取part no，从 1 开始计算
     */
    private fun getPartNo(partId: String) = IelPartDataProvider.getPartIndex(partId) + 1

    /**
     * For example, level L1, lesson 3 and part index 1 give "L1-lesson3-part2".
     */
    fun getGaLabel(partId: String): String {
        return "${getLevelName()}-lesson${getLessonNo()}-part${getPartNo(partId)}"
    }

    /**
     * 获取GaAction
     */
    private fun getGaAction(action: String): String {
        // When purchased is false, the action gets _试听 appended, so 进入part becomes 进入part_试听.
        return if (!IelUnitDataProvider.purchased) {
            "${action}_试听"
        } else {
            action
        }
    }

    fun resetController(onPartCompleteEvent: ((partId: String) -> Unit)?) {
        this.onPartCompleteEvent = onPartCompleteEvent
        this.completeParts.clear()
        disposable = CompositeDisposable()
    }

    /**
     * 每个part开始都需要发这条数据
     */
    fun onPartStarted(partId: String) {
        TrackHelper.sendGaEvent("新美语课", getGaAction("进入part"), getGaLabel(partId))
        SensorsDataHelper.track(TrackEvent.IEL_START_LEARN, IelStartLearnEventData(
            getPartNo(partId).toString(), getLessonNo().toString(), IelUnitDataProvider.purchased))
    }

    fun onPartExit(partId: String) {
        TrackHelper.sendGaEvent("新美语课", getGaAction("退出part"), getGaLabel(partId))
    }

    fun onPartCompleted(partId: String) {
        TrackHelper.sendGaEvent("新美语课", getGaAction("完成part"), getGaLabel(partId))
        // The callback stays null until resetController sets one, and in that case only the
        // analytics event is sent.
        onPartCompleteEvent?.invoke(partId)
    }

    private fun reportComplete(partId: String, star: Int, coin: Int) {
        // The request runs on the io scheduler and delivers its result on the main thread. On
        // error, doOnError re-queues the event before the error consumer runs.
        val disposable = LessonApiService.finishIelPart(partId, star, coin)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError { completeParts.add(0, CompletePartEvent(partId, star, coin)) }
            .subscribe(ReportCompleteConsumer(), ReportCompleteErrorConsumer())
        // The upload is added to the disposable so that onDestroy can cancel it while it is still
        // in flight.
        disposable.addTo(this.disposable)
    }

    fun trySendCompleteEvent() {
        if (completeParts.size > 0) {
            // The event is removed before sending and put back at the head if the request fails.
            val event = completeParts.removeAt(0)
            reportComplete(event.partId, event.star, event.coin)
        }
    }

    fun onDestroy() {
        // Clearing the queue here drops any reports that were never sent.
        if (!disposable.isDisposed) {
            disposable.dispose()
        }
        completeParts.clear()
    }

    fun addCompleteEvent(partId: String, star: Int, coin: Int) {
        completeParts.add(CompletePartEvent(partId, star, coin))
    }
}
