/*
 * Prepares, downloads and reports one lesson part for the view. prepareLesson requests the config
 * and part entry on an io thread, applies the config to NaelRule, saves the exercise to NaelCache
 * and collects the questions' file URLs. After both succeed, it fetches the missing files and
 * tells the view the lesson is ready. downloadVideo hands the part's video URL and local path to
 * LessonDownloadHelper, whose DownloadEvent callbacks update the view. Every subscription joins
 * one CompositeDisposable, which onDestroy disposes after cancelling any download still running.
 */
package com.torletec.zhuozan.baby.lesson.activity

import android.util.Log
import com.torletec.zhuozan.baby.lesson.DownloadEvent
import com.torletec.zhuozan.baby.lesson.IelPartLearnController
import com.torletec.zhuozan.baby.lesson.LessonDownloadHelper
import com.torletec.zhuozan.baby.lesson.model.IelConfig
import com.torletec.zhuozan.baby.lesson.model.IelPartExercise
import com.torletec.zhuozan.baby.lesson.model.api.LessonApiService
import com.torletec.zhuozan.baby.lesson.model.provider.IelPartDataProvider
import com.torletec.zhuozan.baby.lesson.nael.NaelCache
import com.torletec.zhuozan.baby.lesson.nael.NaelRule
import com.torletec.zhuozan.framework.base.helper.DadaEventHelper
import com.torletec.zhuozan.framework.base.network.NetworkErrorConsumer
import com.torletec.zhuozan.framework.base.provider.model.ApiRequestException
import com.torletec.zhuozan.framework.base.provider.remote.RemoteAuthManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import java.io.File

class IelVideoPresenter(val view:IelVideoContract.View): IelVideoContract.Presenter {


    /**
     * Set only when prepareLesson finishes fetching files; reportExitPart measures the time spent
     * from it.
     */
    private var enterMillis:Long = 0
    /** The pictures and sounds the part's questions name. */
    private var questionFiles = emptyList<String>()
    private val disposable = CompositeDisposable()
    /**
     * One listener is reused for every download. Its url is set in downloadVideoInternal and
     * cleared in onDownloaded, so onDestroy treats a non-empty url as a download that may still be
     * running.
     */
    private var downloadEvent = object : DownloadEvent{

        override var url: String =""
        override var path: String =""

        override fun onDownloaded(unitName:String?, partId: String?) {
            view.startLesson()
            url = ""
        }

        override fun onProgress(unitName:String?, videoSize: Long?, bytesRead: Long?, contentLength: Long) {
            // This throws a NullPointerException if the helper reports a null bytesRead.
            view.onDownloadProgressChanged(videoSize, bytesRead!!+500)

        }

        override fun onFailed(unitName:String?) {
            view.onError("download failed")
        }

        // Lets the download helper run a callback on the Android main thread.
        override fun postToMain(callback: () -> Unit) {
            AndroidSchedulers.mainThread().scheduleDirect { callback() }
        }

        override fun onCancelled(unitName:String?, partId: String?) {}
    }

    override fun prepareLesson(unitName:String, partId: String) {
        // merge emits each response as it arrives, in either order, so the consumer checks the
        // payload type. The completion action runs only after both sources complete.
        Observable.merge(LessonApiService.getIelConfig(), LessonApiService.enterIelPart(partId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { resp ->
                    val rule = resp.data
                    if(rule is IelConfig){
                        NaelRule.initRule(rule)
                    }else if(rule is IelPartExercise){
                        NaelCache.scoreSaver.save(rule)
                        // Two steps with options [a.png, b.png] plus audio a.mp3, and options
                        // [a.png] with no audio, give [a.png, b.png, a.mp3]. Nulls are dropped and
                        // repeats are kept once.
                        questionFiles = rule.exercises.orEmpty().flatMap { it.steps.orEmpty() }
                                .flatMap { step -> step.options.orEmpty().map { it.contentUrl } + step.audio }.filterNotNull().distinct()
                    }
                }, Consumer {
                    // API errors carry a server code and message. Anything else is logged as it
                    // is.
                    if(it is ApiRequestException){
                        Log.e(TAG,"[${it.code}]:${it.errorMessage}",it)
                    }else{
                        Log.e(TAG, "PrepareLesson exp!", it)
                    }
                }, Action {
                    // This is reached only when both the config and part requests succeed. On any
                    // error the lesson is never shown as ready. The questions' files go beside the
                    // video, where NaelHelper.getFilePath looks for them.
                    LessonDownloadHelper.fetchMissing(questionFiles, File(LessonDownloadHelper.getLocalPath(unitName, partId))) {
                        // The callback may arrive after onDestroy. Once the disposable is
                        // disposed, the view is left untouched.
                        if (disposable.isDisposed) return@fetchMissing
                        view.onDownloadProgressChanged(100, 100)
                        view.onDownloadCompleted()
                        // Time spent in the part is measured from here, when the lesson is ready.
                        enterMillis = System.currentTimeMillis()
                    }
                }).addTo(disposable)
    }

    override fun downloadVideo(unitName:String, partId: String){
        downloadVideoInternal(unitName, partId)
    }

    private fun downloadVideoInternal(unitName:String, partId: String){
        // If getPartInfo returns null, no download starts and no view callback follows.
        var part = IelPartDataProvider.getPartInfo(partId)
        if(part!=null) {
            // primaryContent must be non-null here or this line throws.
            downloadEvent.url = part.primaryContent!!
            downloadEvent.path = LessonDownloadHelper.getLocalPath(unitName, partId)
            LessonDownloadHelper.download(unitName, partId, downloadEvent)
        }

    }



    override fun reportComplete(partId: String, star:Int, coin: Int) {
        // The part is unlocked locally before, and regardless of, the server's answer.
        IelPartDataProvider.unlockPart(partId)
        LessonApiService.finishIelPart(partId, star, coin)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { resultData ->
                    when(resultData.code){
                        // Code 0 is success, -1 tells the view the token is invalid, and -10 goes
                        // to RemoteAuthManager. Other codes are ignored.
                        0 -> {
                            resultData.data?.apply {
                                DadaEventHelper.post("refreash_userinfo")
                                view.onReportCompleteFinished(star,this)
                            }
                            // Runs for every code-0 response, even when data is null.
                            IelPartLearnController.trySendCompleteEvent()
                        }
                        -1 -> view.onTokenInvalid()
                        -10 -> RemoteAuthManager.onTokenExpired()
                    }



                }, object : NetworkErrorConsumer(){
                    override fun handleFail(e: ApiRequestException?) {
                        // On failure, the same part, stars and coins are handed to
                        // IelPartLearnController.addCompleteEvent.
                        IelPartLearnController.addCompleteEvent(partId, star, coin)
                    }

                }).addTo(disposable)
    }

    override fun reportExerciseScore(qId: String, score: Int, answerTime: Int) {
        LessonApiService.reportExerciseAnswer(qId, score, answerTime)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({}, { Log.e(TAG, "ReportExerciseScore exp!", it) }).addTo(disposable)
    }

    override fun reportExitPart(partId: String) {
        val duration = calculateDuration(enterMillis)
        LessonApiService.quitIelPart(partId, duration)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { it ->
                    when(it.code){
                        // Only -10 is acted on, and failures are swallowed.
                        0 -> {

                        }
                        -10 -> RemoteAuthManager.onTokenExpired()
                    }




                }, object : NetworkErrorConsumer(){
                    override fun handleFail(e: ApiRequestException?) {

                    }

                }).addTo(disposable)
    }

    private fun calculateDuration(time:Long):Int{
        // Entering at 1,000 ms and leaving at 62,500 ms gives 61,500 ms, and integer division
        // makes that 61 seconds.
        return ((System.currentTimeMillis()-time)/1000).toInt()
    }


    override fun onDestroy() {
        // A non-empty url means a download started by downloadVideo has not reached onDownloaded,
        // so it is cancelled.
        if(downloadEvent.url.isNotEmpty()){
            LessonDownloadHelper.cancel(downloadEvent)
        }
        // Disposing stops pending responses from reaching the view and makes the fetchMissing
        // callback return early.
        if(!disposable.isDisposed){
            disposable.dispose()
        }
    }
    companion object {
        const val TAG = "IelVideoPresenter"
    }
}
