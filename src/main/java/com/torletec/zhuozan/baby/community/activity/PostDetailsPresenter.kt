/*
 * Drives a post-detail screen: it loads a post and pages through its replies, deletes, reports,
 * likes and dislikes posts and replies, and publishes text or audio replies and comments. Each
 * action starts a CommunityApiService call on the io scheduler and handles the response on the
 * main thread. Code -10 goes to RemoteAuthManager.onTokenExpired, code 0 counts as success, and
 * other codes are mostly shown through the view. replyOffset gates paging until the detail has
 * loaded, while loadingMore and sending block overlapping page and publish requests. Network
 * subscriptions join one CompositeDisposable, which onDestroy clears.
 */
package com.torletec.zhuozan.baby.community.activity

import android.annotation.SuppressLint
import android.content.Intent
import com.torletec.zhuozan.baby.community.model.ReplyDetail
import com.torletec.zhuozan.baby.community.model.ReplyResponseDetail
import com.torletec.zhuozan.baby.community.api.CommunityApiService
import com.torletec.zhuozan.framework.base.AppLogger
import com.torletec.zhuozan.framework.base.helper.DadaEventHelper
import com.torletec.zhuozan.framework.base.network.NetworkErrorConsumer
import com.torletec.zhuozan.framework.base.provider.model.ApiRequestException
import com.torletec.zhuozan.framework.base.provider.remote.RemoteAuthManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * Every result reaches this view on the main thread, because each chain uses
 * observeOn(AndroidSchedulers.mainThread()) before subscribe.
 */
class PostDetailsPresenter(val view: PostDetailsContract.View) : PostDetailsContract.Presenter {

    companion object {
        private const val TAG = "PostDetailsPresenter"
    }

    /**
     * Starts as the count from the post detail and is raised by one in notifyReplyNumberChanged.
     * Nothing else resets it, so it only tracks changes made through this presenter.
     */
    private var replyNum = 0
    /**
     * -1 means the detail has not loaded, and reqReplyList does nothing while the value is
     * negative. A successful detail load sets it, and each page of replies moves it forward.
     */
    @Volatile
    private var replyOffset = -1
    /**
     * True only while a page of replies is in flight. Every outcome clears it (success, error
     * code, -10 and network failure), so the next scroll can load again.
     */
    @Volatile
    private var loadingMore = false
    /**
     * One flag is shared by all three publish paths, so only one reply or comment of any kind is
     * pending at a time. A second publish during that time is dropped without any view callback.
     */
    private var sending = false
    /**
     * Holds the network subscriptions so onDestroy can cancel them. After dispose, RxJava's
     * CompositeDisposable disposes anything added at once.
     */
    private val disposable = CompositeDisposable()

    override fun reqPostDetail(postId: String, categoryId: String) {
        // Passes 20 as the third argument, the same value reqReplyList sends after the offset.
        CommunityApiService.loadPostDetails(postId, categoryId, 20)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Code -10 means the session is no longer valid
                    if (it.code == -10) {
                        RemoteAuthManager.onTokenExpired()
                    } else {
                        when (it.code) {
                            0 -> {
                                AppLogger.info(TAG, "req post detail success")
                                // Set to 0 before reading the data so that paging is enabled even
                                // when data is null. If data is present, the server's replyOffset
                                // replaces it two steps later.
                                replyOffset = 0
                                it.data?.let { detail ->
                                    replyNum = detail.replyNum
                                }
                                it.data?.let { detail ->
                                    replyOffset = detail.replyOffset
                                }
                                view.rmNetError()
                                it.data?.let { detail ->
                                    view.showPostDetail(detail)
                                }
                            }
                            // Code 2 shows an empty state without the network-error view.
                            // replyOffset keeps its earlier value, so paging stays disabled on a
                            // first load.
                            2 -> {
                                view.showEmpty()
                            }
                            else -> {
                                view.showErrorMessage(it.message)
                                AppLogger.warn(TAG, "req post detail failed; code:${it.code}, msg:${it.message}")
                                view.showNetError()
                            }
                        }
                    }
                }, object : NetworkErrorConsumer() {
                    // A transport failure shows only the network-error view, with no message text.
                    override fun handleFail(ex: ApiRequestException?) {
                        view.showNetError()
                    }
                }).addTo(disposable)
    }

    override fun reqReplyList(postId: String) {
        // If the detail has not loaded (offset -1) or a page is already loading, the call returns
        // without a request.
        if (replyOffset >= 0 && !loadingMore) {
            loadingMore = true
            CommunityApiService.loadMoreReplies(postId, replyOffset, 20)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        if (it.code == -10) {
                            RemoteAuthManager.onTokenExpired()
                            loadingMore = false
                        } else {
                            if (it.code == 0) {
                                AppLogger.info(TAG, "req more reply success")
                                // If data or offset is absent, replyOffset is unchanged, so the
                                // next call asks for the same offset again.
                                it.data?.offset?.toInt()?.let { offset ->
                                    replyOffset = offset
                                }
                                it.data?.apply { view.showReplies(replies!!) }
                            } else {
                                view.showErrorMessage(it.message)
                                view.showLoadReplyFailed()
                            }
                            // This is cleared after showReplies, so the view is updated before
                            // another page can start.
                            loadingMore = false
                        }
                    }, object : NetworkErrorConsumer() {
                        override fun handleFail(ex: ApiRequestException?) {
                            AppLogger.warn(TAG, "req more reply exp!")
                            view.showLoadReplyFailed()
                            loadingMore = false
                        }
                    }).addTo(disposable)

        }
    }

    /**
     * A null postId makes no request and gives no view callback.
     */
    override fun deletePost(postId: String?) {
        postId?.let {
            CommunityApiService.deletePost(it)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        if (it.code == -10) {
                            RemoteAuthManager.onTokenExpired()
                        } else {
                            if (it.code == 0) {
                                view.deletePostSuccess()
                            } else {
                                view.showErrorMessage(it.message)
                            }
                        }
                    }, object : NetworkErrorConsumer() {
                        // Network failures are ignored, so the view stays as it was and no error
                        // is shown.
                        override fun handleFail(ex: ApiRequestException?) {
                        }
                    }).addTo(disposable)
        }
    }

    /**
     * Both positions are handed back to the view, in the order it takes them (adapter, then
     * layout), so it can remove the deleted row from its layout and its adapter.
     */
    override fun deleteReply(replyId: String, positionLayout: Int, positionAdapter: Int) {
        // No presenter state changes here. Only the view is told, and only on code 0.
        CommunityApiService.deleteReply(replyId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.code == -10) {
                        RemoteAuthManager.onTokenExpired()
                    } else {
                        if (it.code == 0) {
                            view.deleteReplySuccess(positionAdapter, positionLayout)
                        } else {
                            view.showErrorMessage(it.message)
                        }
                    }
                }, object : NetworkErrorConsumer() {
                    override fun handleFail(ex: ApiRequestException?) {
                    }
                }).addTo(disposable)
    }

    /**
     * Uses the same report endpoint as posts with type "reply". The id passed in is sent in the
     * postId position.
     */
    override fun reportReply(postId: String?) {
        reportIt("reply", postId)
    }

    override fun reportPost(postId: String?) {
        reportIt("post", postId)
    }

    /**
     * A null id makes no request. A non-zero code is only logged, so the user gets feedback only
     * on success.
     */
    private fun reportIt(type: String, postId: String?) {
        postId?.let {
            CommunityApiService.reportPost(type, postId)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        if (it.code == -10) {
                            RemoteAuthManager.onTokenExpired()
                        } else {
                            if (it.code == 0) {
                                AppLogger.verbose(TAG, "report $type success!")
                                view.showReportSuccess()
                            } else {
                                AppLogger.debug(TAG, "report $type failed: ${it.code}!")
                            }
                        }
                    }, object : NetworkErrorConsumer() {
                        override fun handleFail(ex: ApiRequestException?) {
                        }
                    }).addTo(disposable)
        }
    }

    /**
     * The view is updated only on code 0. Other codes and network failures give no callback, so
     * any optimistic UI change stays as it is.
     */
    override fun submitDislike(replyId: String) {
        CommunityApiService.submitDislike(replyId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.code == -10) {
                        RemoteAuthManager.onTokenExpired()
                    } else {
                        if (it.code == 0) {
                            view.onDislike(replyId)
                        }
                    }
                }, object : NetworkErrorConsumer() {
                    override fun handleFail(ex: ApiRequestException?) {
                    }
                }).addTo(disposable)
    }

    /**
     * Same handling as submitDislike: only code 0 calls back, and nothing else does.
     */
    override fun submitLike(replyId: String) {
        CommunityApiService.submitLike(replyId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.code == -10) {
                        RemoteAuthManager.onTokenExpired()
                    } else {
                        if (it.code == 0) {
                            view.onLike(replyId)
                        }
                    }
                }, object : NetworkErrorConsumer() {
                    override fun handleFail(ex: ApiRequestException?) {
                    }
                }).addTo(disposable)
    }

    /**
     * buildTextContent cannot fail, so no error consumer is given. This outer subscription is not
     * added to disposable, which is why CheckResult is suppressed. Each call makes a fresh UUID
     * batch id.
     */
    @SuppressLint("CheckResult")
    override fun publishReplyText(contentText: String, postId: String) {
        buildTextContent(contentText).subscribe {
            publishReplyContent(it, postId, UUID.randomUUID().toString())
        }
    }

    @SuppressLint("CheckResult")
    override fun publishReplyAudio(duration: Int, filePath: String, postId: String) {
        // The same batchId goes to both uploadCommentFile and publishReplyContent, so the upload
        // and the reply share one id.
        val batchId = UUID.randomUUID().toString()
        buildAudioContent(duration, filePath, batchId).subscribe({
            publishReplyContent(it, postId, batchId)
        }, object : NetworkErrorConsumer() {
            override fun handleFail(ex: ApiRequestException?) {
                // An upload failure is reported with the same message the publish paths use. The
                // view gets publishReplyFailed, and sending is never set because publishing did
                // not start.
                view.showErrorMessage("发布失败")
                view.publishReplyFailed()
            }
        })
    }

    @SuppressLint("CheckResult")
    override fun publishCommentAdvancedText(postId: String, replyId: String, contentText: String) {
        val batchId = UUID.randomUUID().toString()
        buildTextContent(contentText).subscribe {
            publishCommentAdvancedContent(it, postId, replyId, batchId)
        }
    }

    @SuppressLint("CheckResult")
    override fun publishCommentAdvancedAudio(postId: String, replyId: String, filePath: String, duration: Int) {
        val batchId = UUID.randomUUID().toString()
        // Upload failures for an advanced comment call publishReplyFailed, while
        // publishCommentAudio below calls publishCommentAdvancedFailed.
        buildAudioContent(duration, filePath, batchId).subscribe({
            publishCommentAdvancedContent(it, postId, replyId, batchId)
        }, object : NetworkErrorConsumer() {
            override fun handleFail(ex: ApiRequestException?) {
                view.showErrorMessage("发布失败")
                view.publishReplyFailed()
            }
        })
    }

    @SuppressLint("CheckResult")
    override fun publishCommentText(postId: String, replyId: String, contentText: String) {
        val batchId = UUID.randomUUID().toString()
        // Like the other text paths, the JSON is built and published at once on the calling
        // thread.
        buildTextContent(contentText).subscribe {
            publishCommentContent(it, postId, replyId, batchId)
        }
    }

    @SuppressLint("CheckResult")
    override fun publishCommentAudio(postId: String, replyId: String, filePath: String, duration: Int) {
        val batchId = UUID.randomUUID().toString()
        buildAudioContent(duration, filePath, batchId).subscribe({
            publishCommentContent(it, postId, replyId, batchId)
        }, object : NetworkErrorConsumer() {
            override fun handleFail(ex: ApiRequestException?) {
                view.showErrorMessage("发布失败")
                // Upload failures on this path call publishCommentAdvancedFailed, matching the
                // failure callbacks in publishCommentContent.
                view.publishCommentAdvancedFailed()
            }
        })
    }

    /**
     * Builds a one-element JSON array. For example, "hi" gives [{"type":"text","data":"hi"}]. The
     * Observable emits synchronously on subscribe, so the publish call that follows runs on the
     * caller's thread.
     */
    private fun buildTextContent(contentText: String) : Observable<String> {
        val contentArray = JSONArray()
        val textContentObj = JSONObject()
        textContentObj.put("type", "text")
        textContentObj.put("data", contentText)
        contentArray.put(textContentObj)
        return Observable.create<String> {
            it.onNext(contentArray.toString())
            it.onComplete()
        }
    }

    /**
     * Uploads the file, then maps the response into one audio element on the main thread. For
     * example, duration 12 gives [{"type":"audio","data":<url>,"duration":12,"path":<filePath>}].
     * With org.json, a null url leaves the "data" key out.
     */
    private fun buildAudioContent(duration: Int, filePath: String, uuid: String): Observable<String> {
        return CommunityApiService.uploadCommentFile(File(filePath), uuid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    val contentArray = JSONArray()
                    val audioContentObj = JSONObject()
                    audioContentObj.put("type", "audio")
                    audioContentObj.put("data", it.data?.url)
                    audioContentObj.put("duration", duration)
                    audioContentObj.put("path", filePath)
                    contentArray.put(audioContentObj)
                    contentArray.toString()
                }
    }

    /**
     * A publish whose build step finishes after this still calls a publish method. Its
     * subscription is then disposed as soon as addTo runs.
     */
    override fun onDestroy() {
        if (!disposable.isDisposed) {
            disposable.dispose()
        }
    }

    /**
     * Raises the local count, then broadcasts it. For example, with replyNum 5 the event carries
     * replyNum 6 and the postId under action "update_reply_action". Only reply and
     * advanced-comment successes call this.
     */
    private fun notifyReplyNumberChanged(postId: String) {
        replyNum++
        DadaEventHelper.sendEvent(Intent().apply {
            action = "update_reply_action"
            putExtra("replyNum", replyNum)
            putExtra("postId", postId)
        })
    }

    private fun publishReplyContent(content: String, postId: String, batchId: String) {
        // Drops the call while another publish is pending. No failure callback fires, so the
        // caller gets no signal.
        if (sending) {
            return
        }
        sending = true
        CommunityApiService.publishComment(content, postId, batchId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.code == -10) {
                        RemoteAuthManager.onTokenExpired()
                        // The -10 path clears the flag itself because it sits outside the
                        // try/finally below.
                        sending = false
                    } else {
                        // finally clears sending even if a view callback or the contents!![0]
                        // access throws. The exception still propagates.
                        try {
                            if (it.code == 0) {
                                // contents!![0] assumes the server returns at least one content
                                // item; its type names what was sent.
                                view.publishReplySuccess(it.data?.contents!![0].type, it.data?.message)
                                // The count and broadcast change only after the view has shown the
                                // new reply.
                                notifyReplyNumberChanged(postId)
                            } else {
                                view.showErrorMessage(it.message)
                                view.publishReplyFailed()
                            }
                        } finally {
                            sending = false
                        }
                    }
                }, object : NetworkErrorConsumer() {
                    override fun handleFail(ex: ApiRequestException?) {
                        sending = false
                        view.showErrorMessage("发布失败")
                        view.publishReplyFailed()
                    }
                }).addTo(disposable)
    }

    private fun publishCommentAdvancedContent(contentText: String, postId: String, replyId: String, uuid: String) {
        if (sending) {
            return
        }
        sending = true
        CommunityApiService.publishCommentAdvanced(contentText, postId, replyId, uuid)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.code == -10) {
                        RemoteAuthManager.onTokenExpired()
                        sending = false
                    } else {
                        try {
                            if (it.code == 0) {
                                // A null data produces a null reply for the view, but the reply
                                // count is still raised.
                                view.publishCommentAdvancedSuccess(it.data?.toReply(postId, replyId), replyId)
                                notifyReplyNumberChanged(postId)
                            } else {
                                view.showErrorMessage(it.message)
                                view.publishReplyFailed()
                            }
                        } finally {
                            sending = false
                        }
                    }
                }, object : NetworkErrorConsumer() {
                    override fun handleFail(ex: ApiRequestException?) {
                        sending = false
                        view.showErrorMessage("发布失败")
                        view.publishReplyFailed()
                    }
                }).addTo(disposable)
    }

    private fun publishCommentContent(contentText: String, postId: String, replyId: String, uuid: String) {
        if (sending) {
            return
        }
        sending = true
        // This publishComment overload also takes replyId, unlike the one used for top-level
        // replies.
        CommunityApiService.publishComment(contentText, postId, replyId, uuid)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.code == -10) {
                        RemoteAuthManager.onTokenExpired()
                        sending = false
                    } else {
                        try {
                            if (it.code == 0) {
                                // Unlike the advanced path, success here does not call
                                // notifyReplyNumberChanged, so replyNum and the broadcast stay
                                // unchanged.
                                view.publishCommentAdvancedSuccess(it.data?.toReply(postId, replyId), replyId)
                            } else {
                                view.showErrorMessage(it.message)
                                view.publishCommentAdvancedFailed()
                            }
                        } finally {
                            sending = false
                        }
                    }
                }, object : NetworkErrorConsumer() {
                    override fun handleFail(ex: ApiRequestException?) {
                        sending = false
                        view.showErrorMessage("发布失败")
                        view.publishCommentAdvancedFailed()
                    }
                }).addTo(disposable)
    }

    /**
     * Maps a publish response into a ReplyDetail, placing the given replyId and postId after the
     * response id. id!! throws if the response has no id. The remaining positions take 0, false
     * and a new empty list, whatever the response holds.
     */
    private fun ReplyResponseDetail.toReply(postId: String, replyId: String) =
            ReplyDetail(id!!, replyId, postId, userName, avatarUrl, createdAt, likeCount, contents, text,
                    0, false, level, parent, ArrayList())

}
