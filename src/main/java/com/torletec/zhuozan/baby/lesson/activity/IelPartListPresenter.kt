/*
 * Loads a lesson's part list and growth diary for IelPartListContact.View, fetching from
 * LessonApiService on the IO scheduler and delivering on the main thread. Parts are not passed to
 * the view directly: they are stored in IelPartDataProvider first, and then showLessonContent
 * tells the view to read them. Both requests share one CompositeDisposable that onDestroy
 * disposes.
 */
package com.torletec.zhuozan.baby.lesson.activity

import com.torletec.zhuozan.baby.lesson.model.api.LessonApiService
import com.torletec.zhuozan.baby.lesson.model.provider.IelPartDataProvider
import com.torletec.zhuozan.framework.base.helper.ToastHelper
import com.torletec.zhuozan.framework.base.network.NetworkErrorConsumer
import com.torletec.zhuozan.framework.base.provider.model.ApiRequestException
import com.torletec.zhuozan.framework.base.provider.remote.RemoteAuthManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

class IelPartListPresenter(val view: IelPartListContact.View) : IelPartListContact.Presenter {
    private val disposable = CompositeDisposable()

    override fun getLessonContent(lessonId: String) {
        // Local unlock progress is loaded before the network call starts, so it is in place
        // whether or not the request succeeds.
        IelPartDataProvider.loadUnlockProgressFromLocal(lessonId)
        LessonApiService.getIelLessons(lessonId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                if (it.code == -10) {
                    RemoteAuthManager.onTokenExpired()
                } else {
                    when (it.code) {
                        0 -> {
                            // Null data skips both storing and showLessonContent, so the view is
                            // never told to read.
                            it.data?.let { parts ->
                                IelPartDataProvider
                                    .addLessonParts(lessonId, parts)
                                view.showLessonContent()
                            }

                        }
                    }
                }
            }, SilentErrorConsumer())
            .addTo(disposable)
    }

    override fun requestGrowthDiaryData(lessonId: String) {
        view.showLoadingDialog()

        LessonApiService.getIelGrowthDiary(lessonId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                if (it.code == -10) {
                    RemoteAuthManager.onTokenExpired()
                } else {
                    when (it.code) {
                        0 -> {
                            it.data?.let { d -> view.showGrowthDiaryDialog(d) }
                        }
                        else -> ToastHelper.toast(it.message)
                    }
                    // Reached for every code except -10, which leaves the dialog open while login
                    // takes over.
                    view.closeLoadingDialog()
                }
            }, object : NetworkErrorConsumer() {
                override fun handleFail(e: ApiRequestException?) {
                    view.closeLoadingDialog()
                }
            })
            .addTo(disposable)

    }

    override fun onDestroy() {
        if (!disposable.isDisposed) {
            disposable.dispose()
        }
    }

    /**
     * Makes part-list load failures silent: no toast and no view call, so showLessonContent never
     * fires.
     */
    private class SilentErrorConsumer : NetworkErrorConsumer() {
        override fun handleFail(e: ApiRequestException?) {

        }
    }
}
