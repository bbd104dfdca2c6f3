/*
 * Submits user feedback, with or without images, through RxJava calls whose results are handled on
 * the main thread. commitFeedback compresses each image and builds one upload request per image.
 * It uploads them all together and collects the returned URLs. Once the uploads complete, it posts
 * the text, phone and URL list as one JSON string. Every subscription goes into one
 * CompositeDisposable, which onDestroy disposes.
 */
package com.torletec.zhuozan.baby.feedback.activity

import com.torletec.zhuozan.baby.business.util.BitmapDecoder
import com.torletec.zhuozan.baby.feedback.model.ImgData
import com.torletec.zhuozan.baby.feedback.model.ImgUploadResData
import com.torletec.zhuozan.baby.feedback.model.api.FeedbackApiService
import com.torletec.zhuozan.framework.base.helper.ToastHelper
import com.torletec.zhuozan.framework.base.network.NetworkErrorConsumer
import com.torletec.zhuozan.framework.base.provider.model.ApiRequestException
import com.torletec.zhuozan.framework.base.provider.model.Result
import com.torletec.zhuozan.framework.base.provider.remote.RemoteAuthManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.ArrayList
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

class FeedbackPresenter(val view: FeedbackContract.View) : FeedbackContract.Presenter {

    /**
     * Holds the upload and submit subscriptions so that onDestroy can cancel any that are still
     * running.
     */
    private val disposable: CompositeDisposable = CompositeDisposable()

    override fun commitFeedback(feedbackContent: String, phone: String, imagesUri: ArrayList<ImgData>) {
        view.showLoading()
        // With no images, the text is sent at once and the JSON has no img key.
        if (imagesUri.isEmpty()) commitFeedbackContent(feedbackContent, phone)
        else {
            val observableSources = generateImageObservableSource(imagesUri)
            // This list is empty when every image failed to compress, so the attempt ends here
            // with a toast.
            if (observableSources.isNotEmpty())
                uploadFeedbackImgs(observableSources) {
                    commitFeedbackContent(feedbackContent, phone, it)
                }
            else {
                ToastHelper.toast("上传图片失败")
                view.dismissLoading()
            }
        }
    }


    /**
     * Merges all uploads, so URLs arrive in completion order, not input order. A response with a
     * nonzero code is toasted and skipped, so callback may get fewer URLs than there are images. A
     * stream error dismisses loading, and callback is then never invoked.
     */
    private fun uploadFeedbackImgs(observableSource: ArrayList<Observable<Result<ImgUploadResData?>>>, callback: (imagesList: List<String>) -> Unit) {
        val imagesList = ArrayList<String>()
        val d = Observable.merge(observableSource)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.code == 0) {
                        it.data?.url?.let {
                            imagesList.add(it)
                        }
                    } else ToastHelper.toast(it.message)
                }, {
                    ToastHelper.toast("上传图片失败")
                    view.dismissLoading()
                }, {
                    callback.invoke(imagesList)
                })
        disposable.add(d)
    }

    /**
     * Adds only the non-blank fields. For example, content "slow app", a blank phone and one URL
     * give {"feedback":"slow app","img":[url]}. The whole JSON text is then sent as a single form
     * field.
     */
    private fun commitFeedbackContent(feedbackContent: String, phone: String, imagsList: List<String>? = null) {
        val jsonObject = JSONObject()
        if (!feedbackContent.isBlank()) {
            jsonObject.put("feedback", feedbackContent)
        }

        if (!phone.isBlank()) {
            jsonObject.put("phone", phone)
        }

        // A null list leaves out img, but an empty list from uploads that returned no URL still
        // adds an empty array.
        imagsList?.let {
            jsonObject.put("img", JSONArray(it))
        }

        val jsonStr = jsonObject.toString()
        val d = FeedbackApiService.commitFeedbackContent(jsonStr)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // A code of -10 triggers relogin; any other code shows the server message,
                    // and only a code of 0 reports success.
                    if (it.code == -10) {
                        view.dismissLoading()
                        RemoteAuthManager.onTokenExpired()
                    } else {
                        view.dismissLoading()
                        ToastHelper.toast(it.message)
                        if (it.code == 0) view.feedbackSuccess()
                    }
                }, object : NetworkErrorConsumer() {
                    // Network and request failures end here: loading is dismissed and a generic
                    // failure toast is shown.
                    override fun handleFail(e: ApiRequestException?) {
                        ToastHelper.toast("意见反馈失败")
                        view.dismissLoading()
                    }
                })
        disposable.add(d)

    }

    /**
     * Images whose compression returns null are dropped, so three images with one failure yield
     * two upload requests.
     */
    private fun generateImageObservableSource(imagesUri: ArrayList<ImgData>): ArrayList<Observable<Result<ImgUploadResData?>>> {
        val results = ArrayList<Observable<Result<ImgUploadResData?>>>()
        for (img in imagesUri) {
            val path = BitmapDecoder.compressToFile(img.path)
            if (path != null) {
                val source = FeedbackApiService.uploadFeedbackImg(File(path), genUUID())
                results.add(source)
            }
        }
        return results
    }

    /**
     * A random UUID with its dashes removed, giving 32 hex characters; each image gets its own id.
     */
    private fun genUUID() = UUID.randomUUID().toString().replace("-", "")

    /**
     * Cancels any pending uploads and submission, so no view or toast callback runs after the
     * screen is destroyed.
     */
    override fun onDestroy() {
        if (!disposable.isDisposed)
            disposable.dispose()
    }

}
