/*
 * Loads one lesson's content on an IO thread and handles the answer on the main thread, where its
 * code decides the outcome: -10 starts token-expiry handling, 0 with data replaces the stored
 * content and tells the view, and other codes show the message. Network failures go to
 * ShowErrorConsumer instead. Each subscription joins one CompositeDisposable, which onDestroy
 * disposes.
 */
package com.torletec.zhuozan.baby.lesson.activity

import com.torletec.zhuozan.baby.lesson.model.api.LessonApiService
import com.torletec.zhuozan.baby.lesson.model.provider.LessonLocalStore
import com.torletec.zhuozan.framework.base.helper.ToastHelper
import com.torletec.zhuozan.framework.base.network.NetworkErrorConsumer
import com.torletec.zhuozan.framework.base.provider.model.ApiRequestException
import com.torletec.zhuozan.framework.base.provider.remote.RemoteAuthManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

class PearsonPartListPresenter(val view: PearsonPartListContact.View) : PearsonPartListContact.Presenter {
    override fun onDestroy() {
        if (!disposable.isDisposed) {
            disposable.dispose()
        }
    }

    /**
     * Collects every request's subscription so that onDestroy can cancel all of them at once.
     */
    private val disposable = CompositeDisposable()

    override fun getLessonContent(lessonId: String) {
        val subscribe = LessonApiService.getPearsonLessons(lessonId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                // -10 leaves both the stored content and the view untouched.
                if (it.code == -10) {
                    RemoteAuthManager.onTokenExpired()
                } else if (it.code == 0 && it.data != null) {
                    // Old content is cleared only now, so a failed or rejected request keeps it.
                    LessonLocalStore.clearLessonData(lessonId)
                    LessonLocalStore.saveLessonContent(lessonId, it.data!!)
                    view.showLessonContent()
                } else if (it.code != 0) {
                    ToastHelper.toast(it.message)
                }
            }, ShowErrorConsumer())
        // Without this, onDestroy could not cancel a pending request, and its callback could still
        // reach the view.
        subscribe.addTo(disposable)
    }

    // Network errors are shown as a toast, as a rejected answer is
    class ShowErrorConsumer : NetworkErrorConsumer() {
        override fun handleFail(e: ApiRequestException?) {
            ToastHelper.toastRequestError(e)
        }
    }

}
