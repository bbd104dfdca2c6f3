/*
 * Tracks a lesson's parts and reports finished parts to the server one after another.
 * resetController must run first: it sets the lateinit lesson number and disposable that other
 * calls use, and it empties the queue. addCompleteEvent queues parts and trySendCompleteEvent
 * sends the head through reportComplete. A code-0 response sends the next part, while a failed
 * request puts the part back at the front. onDestroy cancels pending requests and empties the
 * queue, so resetController is needed before reuse.
 */
package com.torletec.zhuozan.baby.lesson

import com.torletec.zhuozan.baby.lesson.model.IelReportData
import com.torletec.zhuozan.baby.lesson.model.api.LessonApiService
import com.torletec.zhuozan.baby.lesson.model.provider.LessonLocalStore
import com.torletec.zhuozan.baby.aop.TrackHelper
import com.torletec.zhuozan.framework.base.network.NetworkErrorConsumer
import com.torletec.zhuozan.framework.base.provider.model.ApiRequestException
import com.torletec.zhuozan.framework.base.provider.model.Result
import com.torletec.zhuozan.framework.base.provider.remote.RemoteAuthManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

object PartLearnController{

    private lateinit var lessonNo: String

    private var onPartCompleteEvent: ((String) -> Unit)? = null

    private lateinit var disposable: CompositeDisposable

    /**
     * Queue of part ids waiting to be reported, oldest first. The doOn steps in reportComplete
     * come after observeOn, so they change it on the main thread.
     */
    private val completeParts = ArrayList<String>()

    fun resetController(lessonNo: String, onPartCompleteEvent: ((String) -> Unit)?){
        this.lessonNo = lessonNo
        this.onPartCompleteEvent = onPartCompleteEvent
        completeParts.clear()
        // A new set each time, because a CompositeDisposable that onDestroy has disposed would at
        // once dispose every subscription added to it later.
        disposable = CompositeDisposable()
    }

    fun onPartStarted(partId: String){

    }

    fun onPartExit(partId: String){
        TrackHelper.sendGaEvent("培生课上课", "退出培生课程模块","退出培生课_${lessonNo}_${LessonLocalStore.getPartNo(partId)}")
    }

    /**
     * Fires the callback given to resetController but does not queue the part; only
     * addCompleteEvent does that.
     */
    fun onPartCompleted(partId: String) {
        TrackHelper.sendGaEvent("培生课上课", "完成培生课程模块", "完成培生课_${lessonNo}_${LessonLocalStore.getPartNo(partId)}")
        onPartCompleteEvent?.invoke(partId)
    }

    /**
     * The request runs on the io thread and its result is handled on the main thread. The
     * subscription joins disposable so onDestroy cancels it. The server's report is kept for the
     * part (LessonRepository), then onReported runs, whether the report went through or not.
     */
    fun reportComplete(partId: String, onReported: () -> Unit = {}){
        LessonApiService.finishPearsonPart(partId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { result -> result.data?.takeIf { result.code == 0 }?.let { LessonRepository.saveReport(partId, it) } }
                .doOnError { completeParts.add(0, partId) }
                .doAfterTerminate(onReported)
                .subscribe(ReportResultConsumer(), ReportFailureHandler())
                .addTo(disposable)
    }

    // Reports the queued parts one at a time; the next one is sent after a successful report.
    fun trySendCompleteEvent(){
        if (completeParts.size > 0){
            reportComplete(completeParts.removeAt(0))
        }
    }

    fun onDestroy(){
        if (!disposable.isDisposed){
            disposable.dispose()
        }
        // Parts dropped here are never reported unless they are added again.
        completeParts.clear()
    }

    fun addCompleteEvent(partId: String){
        completeParts.add(partId)
    }

    private class ReportFailureHandler : NetworkErrorConsumer(){
        /**
         * No further handling; the doOnError step has already re-queued the part.
         */
        override fun handleFail(e: ApiRequestException?){
        }
    }

    private class ReportResultConsumer : Consumer<Result<IelReportData>> {
        override fun accept(result: Result<IelReportData>){
            // Code -10 hands off to token-expiry handling. Like every code other than 0, it leaves
            // the rest of the queue waiting.
            if (result.code == -10) {
                RemoteAuthManager.onTokenExpired()
            }else if (result.code == 0){
                // Chains the next report from here, so reports go out strictly one at a time.
                trySendCompleteEvent()
            }
        }
    }

}
