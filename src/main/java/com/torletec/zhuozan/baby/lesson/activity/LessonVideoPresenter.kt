/*
 * Drives the lesson video screen, turning lesson data and download and network results into calls
 * on the view. prepareLesson records the lesson's local file path, saves the lesson and fetches
 * its exercises; when they arrive the view gets full progress and completion, and enterMillis is
 * stamped. downloadVideo hands the single downloadEvent object to LessonDownloadHelper, which
 * reports back through its callbacks. Each API request runs on the io scheduler, is observed on
 * the main thread and treats code -10 as an expired token. Every subscription goes into one
 * CompositeDisposable, which onDestroy disposes after cancelling any download whose url is still
 * set.
 */
package com.torletec.zhuozan.baby.lesson.activity

import android.util.Log
import com.torletec.zhuozan.baby.lesson.DownloadEvent
import com.torletec.zhuozan.baby.lesson.LessonRepository
import com.torletec.zhuozan.baby.lesson.LessonDownloadHelper
import com.torletec.zhuozan.baby.lesson.model.LessonInfo
import com.torletec.zhuozan.baby.lesson.model.api.LessonApiService
import com.torletec.zhuozan.baby.lesson.widgets.FilePathHelper
import com.torletec.zhuozan.framework.base.account.AccountManagerImpl
import com.torletec.zhuozan.framework.base.helper.DadaEventHelper
import com.torletec.zhuozan.framework.base.network.NetworkErrorConsumer
import com.torletec.zhuozan.framework.base.provider.model.ApiRequestException
import com.torletec.zhuozan.framework.base.provider.remote.RemoteAuthManager
import com.torletec.zhuozan.baby.lesson.model.ExerciseInfo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers

class LessonVideoPresenter(val view: LessonVideoContract.View) : LessonVideoContract.Presenter {

    /**
     * Holds every request subscription so onDestroy can stop them together; once disposed,
     * anything added with += is disposed at once.
     */
    private val disposable = CompositeDisposable()

    /**
     * Stays 0 until the exercise info has loaded; quitLesson measures the time spent from this
     * value.
     */
    private var enterMillis = 0L

    /**
     * The url stays empty until downloadVideo sets it and is cleared again on failure; onDestroy
     * cancels the download only while it is non-empty.
     */
    private var downloadEvent: DownloadEvent = object : DownloadEvent {

        override var url = ""

        override var path = ""

        override fun onDownloaded(url: String?, path: String?) {
            view.onDownloadStarted()
        }

        override fun postToMain(callback: () -> Unit) {
            // Runs the callback on the Android main thread, so download callbacks that touch the
            // view are not run on a worker thread.
            AndroidSchedulers.mainThread().scheduleDirect { callback() }
        }

        override fun onDownloadStart(url: String?, path: String?) {
        }

        override fun onFailed(url: String?) {
            view.onError("download failed")
            // Clearing the url marks no download in flight, so onDestroy skips cancel.
            this.url = ""
        }

        override fun onProgress(url: String?, progress: Long?, total: Long?, speed: Long) {
            view.onDownloadProgressChanged(progress, total!! + 500L)
        }
    }

    override fun prepareLesson(lesson: LessonInfo?, unitId: String) {
        lesson?.apply {
            // Set before saveLesson so that the saved lesson carries the local file path for this
            // unit and lesson.
            actuallyPath = LessonDownloadHelper.getLessonFile(unitId, lessonId).path
            FilePathHelper.saveLesson(lesson)
            requestExerciseInfo(lessonId, userLessonId)
        }
    }

    private fun requestExerciseInfo(lessonId: String, userLessonId: String) {
        val result = LessonApiService.getExerciseInfo(lessonId, AccountManagerImpl.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        disposable += result.subscribe({
            // On -10 only the token-expiry handler runs, so the view never gets the completion
            // calls and enterMillis stays unchanged.
            when(it.code) {
                -10 -> RemoteAuthManager.onTokenExpired()
                else -> {
                    // The safe cast passes null to saveExercises when data is not an ArrayList.
                    FilePathHelper.saveExercises(it.data as? ArrayList<ExerciseInfo>)
                    view.onDownloadProgressChanged(100, 100)
                    view.onDownloadCompleted()
                    // Starts the clock that quitLesson reads through calculateDuration.
                    enterMillis = System.currentTimeMillis()
                }
            }
        }, NetworkFailConsumer())
    }

    override fun downloadVideo(lesson: LessonInfo?, unitName: String) {
        // The label lets the inner block reach the lesson as this@lessonInfo while this refers to
        // the download event.
        lesson?.apply lessonInfo@{
            // The same event object is reused by every call, so each download overwrites the url
            // and path of the previous one.
            downloadEvent?.apply {
                // resource must be non-null here, or the !! throws before the download starts.
                url = this@lessonInfo.resource!!
                path = LessonDownloadHelper.getResourcePath(unitName, lessonId)
                LessonDownloadHelper.download(unitName, lessonId, this)
            }
        }
    }

    override fun reportComplete(userLessonId: String?) {
        userLessonId?.let {
            val result = LessonApiService.finishLesson(userLessonId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

            disposable += result.subscribe ({
                when (it.code) {
                    -10 -> RemoteAuthManager.onTokenExpired()
                    else -> {
                        // data is asserted non-null and saved under userLessonId before the
                        // user-info refresh event is posted.
                        LessonRepository.saveReport(userLessonId, it.data!!)
                        DadaEventHelper.post("refreash_userinfo")
                    }
                }
            }, object: NetworkErrorConsumer() {
                override fun handleFail(e: ApiRequestException?) {
                    view.showErrorMessage("")
                }
            })
        }
    }

    override fun quitLesson(lessonId: String) {
        // The duration sent is in whole seconds since enterMillis.
        val result = LessonApiService.quitLesson(lessonId, calculateDuration(enterMillis))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        disposable += result.subscribe(QuitLessonConsumer(), object: NetworkErrorConsumer() {
            override fun handleFail(e: ApiRequestException?) {
                view.showErrorMessage("")
            }
        })
    }

    /**
     * Integer division drops the fraction: entering at 10_000 ms and quitting at 75_500 ms gives
     * 65_500 / 1000 = 65 seconds.
     */
    private fun calculateDuration(enterMillis: Long) : Int = ((System.currentTimeMillis() - enterMillis) / 1000L).toInt()

    override fun preloading(unitName: String, lessonId: String) {
        // Any exception from preload is logged and swallowed, so a failed preload never reaches
        // the caller.
        try {
            LessonDownloadHelper.preload(2, unitName, lessonId)
        } catch (e: Exception) {
            Log.e("Preload", "Preload failed,e:${e.message}")
        }
    }

    override fun reportExerciseScore(score: Int, exerciseTime: Int, qId: String?) {
        // A null qId is sent as an empty string.
        val result = LessonApiService.reportExerciseScore(score, exerciseTime, qId ?: "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        disposable += result.subscribe(ReportExerciseConsumer(), object: NetworkErrorConsumer() {
            override fun handleFail(e: ApiRequestException?) {
                view.showErrorMessage("")
            }
        })
    }

    override fun onDestroy() {
        // The download is cancelled before the subscriptions are disposed, and only while
        // downloadEvent still holds a url.
        if (downloadEvent.url.isNotEmpty()) {
            LessonDownloadHelper.cancel(downloadEvent)
        }
        if (!disposable.isDisposed) {
            disposable.dispose()
        }
    }
}
