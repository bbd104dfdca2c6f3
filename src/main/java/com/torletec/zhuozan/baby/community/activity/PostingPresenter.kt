/*
 * Runs the whole send as one chain on an IO thread. Every picture is uploaded in order with its
 * pixel size, and the non-zero upload results are collected. The post request is sent only when
 * none failed; otherwise the first failure becomes an ApiRequestException. The answer comes back
 * on the main thread, where the loading indicator is closed and the view is told the outcome.
 * Every subscription goes into one CompositeDisposable, which onDestroy disposes.
 */
package com.torletec.zhuozan.baby.community.activity

import android.graphics.BitmapFactory
import android.net.Uri
import com.torletec.zhuozan.baby.community.api.CommunityApiService
import com.torletec.zhuozan.framework.base.network.NetworkErrorConsumer
import com.torletec.zhuozan.framework.base.provider.model.ApiRequestException
import com.torletec.zhuozan.framework.base.provider.model.ApiResponseError
import com.torletec.zhuozan.framework.base.provider.remote.RemoteAuthManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import java.util.UUID

/**
 * Uploads the pictures one after another under one batch id, then posts the text with that
 * batch, so the server puts the pictures in the post.
 */
class PostingPresenter(private val view: PostingContract.View) : PostingContract.Presenter {

    /**
     * A picked picture: what the list shows (uri) and the file that is uploaded (path).
     */
    data class ImgData(val uri: Uri, val path: String)

    private val disposable = CompositeDisposable()

    override fun posting(title: String, content: String?, images: List<ImgData>) {
        /**
         * A new random id per send ties this send's uploads to its post request, so a retry uses a
         * fresh batch.
         */
        val batchId = UUID.randomUUID().toString()
        view.setLoadingIndicator(true)
        /**
         * With no pictures, fromIterable completes at once and toList yields an empty list, so the
         * post is sent directly.
         */
        Observable.fromIterable(images)
                .concatMap { image ->
                    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                    BitmapFactory.decodeFile(image.path, bounds)
                    // concatMap waits for each upload to finish before starting the next, so
                    // uploads follow pick order. The filter that follows keeps only results whose
                    // code is not 0, so toList holds just the failures.
                    CommunityApiService.uploadPostImg(image.path, bounds.outHeight, bounds.outWidth, batchId)
                }
                .filter { it.code != 0 }
                .toList()
                .toObservable()
                .flatMap { failed ->
                    if (failed.isEmpty()) CommunityApiService.posting(batchId, title, content)
                    else Observable.error(ApiRequestException(failed[0].code, failed[0].message))
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    view.setLoadingIndicator(false)
                    // Code -10 is handled by RemoteAuthManager.onTokenExpired alone. postingFailed
                    // is not called in that case.
                    when (it.code) {
                        0 -> view.postingSuccess()
                        -10 -> RemoteAuthManager.onTokenExpired()
                        else -> {
                            view.showErrorMessageDialog(ApiResponseError(it.code, it.message))
                            view.postingFailed()
                        }
                    }
                }, object : NetworkErrorConsumer() {
                    // e is nullable, so the message falls back to an empty string.
                    override fun handleFail(e: ApiRequestException?) {
                        view.setLoadingIndicator(false)
                        view.showErrorMessage(e?.errorMessage.orEmpty())
                        view.postingFailed()
                    }
                }).addTo(disposable)
    }

    override fun onDestroy() {
        // Disposing stops a chain still running when the screen closes, so its callbacks no longer
        // reach the view.
        if (!disposable.isDisposed) disposable.dispose()
    }
}
