/*
 * Shows a single community post with its replies, and lets the user reply, comment on replies,
 * like, report, delete and share. The activity is the View side of PostDetailsContract: it sends
 * requests to the presenter, and the presenter calls back methods such as showPostDetail,
 * showReplies, onLike and publishReplySuccess. The publishState field selects one of three Publish
 * strategies, so the same text or audio send from PublishLayout goes to a different presenter call
 * depending on the last item the user picked. likeViewMap, currentReplyId and postId are state
 * shared between the click handlers and the presenter callbacks that answer them.
 */
package com.torletec.zhuozan.baby.community.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.GridLayoutManager
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewStub

import com.alibaba.android.arouter.facade.annotation.Route
import com.torletec.zhuozan.baby.BaseActivity
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.util.ActivityStyleHelper
import com.torletec.zhuozan.baby.business.util.RecordFileManager
import com.torletec.zhuozan.baby.community.model.PostDetailRespData
import com.torletec.zhuozan.baby.community.model.ReplyDetail
import com.torletec.zhuozan.baby.community.widget.PostDetailsAdapter
import com.torletec.zhuozan.baby.community.widget.publish.PublishLayout
import com.torletec.zhuozan.baby.login.LoginChecker
import com.torletec.zhuozan.baby.mission.ShareReportForMission
import com.torletec.zhuozan.baby.aop.TrackHelper
import com.torletec.zhuozan.baby.ui.dialog.DialogHelper
import com.torletec.zhuozan.baby.ui.widgets.MenuItem
import com.torletec.zhuozan.baby.ui.widgets.PopupMenuWindow
import com.torletec.zhuozan.framework.base.AppLogger
import com.torletec.zhuozan.framework.base.account.AccountManagerImpl
import com.torletec.zhuozan.framework.base.helper.FileHelper
import com.torletec.zhuozan.framework.base.helper.ToastHelper
import com.torletec.zhuozan.framework.base.provider.model.ApiResponseError
import com.torletec.zhuozan.framework.base.share.CommonShareHelper
import com.torletec.zhuozan.framework.base.widget.statusbar.StatusBarHelper

import kotlinx.android.synthetic.main.activity_post_details.*
import kotlinx.android.synthetic.main.view_post_net_error.*
import kotlinx.android.synthetic.main.view_post_not_found.*

@Route(path = "/page/community/detail")
class PostDetailsActivity : BaseActivity(), PostDetailsContract.View {
    companion object {
        private const val TAG = "PostDetailsActivity"
    }

    // Created lazily, so the presenter only exists once something calls it, which is first in
    // onCreate after the argument checks pass.
    private val presenter: PostDetailsContract.Presenter by lazy { PostDetailsPresenter(this) }
    private val commonShareHelper by lazy { CommonShareHelper(this) }
    // Holds the tapped like or dislike view per id until the presenter answers through onLike or
    // onDislike, which remove the entry. A second tap on the same id before the answer replaces
    // the stored view.
    private val likeViewMap = HashMap<String, View>()
    // Starts as a reply to the post itself, and reverts to that whenever the keyboard closes.
    private var publishState: Publish = ReplyContent()
    private val handler = Handler(Looper.getMainLooper())

    private var postDetailsAdapter: PostDetailsAdapter? = null
    private var postId: String? = null
    private var currentReplyId: String? = null
    private var categoryId: String? = null
    private var errorView: View? = null
    private var netErrorView: View? = null
    private var postDetailRespData: PostDetailRespData? = null

    // Missing or null extras are turned into empty strings, so postId and categoryId are non-null
    // from here on, which the later !! uses rely on. If both are empty, the activity finishes
    // before setupView runs or any request is made.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post_details)
        StatusBarHelper.setTranslucent(this, true)
        StatusBarHelper.setLightStatusBar(this, true)
        rootLayout.setPadding(0, getStatusBarHeight(), 0, 0)
        ActivityStyleHelper.setupStatusBar(this)

        postId = intent.getStringExtra("postId")
        if (postId.isNullOrEmpty()) {
            postId = ""
        }

        categoryId = intent.getStringExtra("categoryId")
        if (categoryId.isNullOrEmpty()) {
            categoryId = ""
        }

        if (postId!!.isEmpty() && categoryId!!.isEmpty()) {
            finish()
            Log.e("PostDetail", "Both postId and categoryId must not be null.")
            return
        }

        setupView()
        presenter.reqPostDetail(postId!!, categoryId!!)
        TrackHelper.sendGaEvent("家长社区", "浏览帖子", postId.toString())
    }

    private fun setupView() {
        // Without a token, ACTION_DOWN starts a login check and the touch is consumed, so the
        // input area does not react. With a token, the down event returns false. Every other
        // action also returns true.
        publishLayout.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                if (AccountManagerImpl.getToken().isNotEmpty()) {
                    return@setOnTouchListener false
                }
                LoginChecker().checkLogin(this).subscribe()
            }
            true
        }
        // Closing the keyboard drops any chosen reply target. The next send then goes back through
        // ReplyContent to the post, with the default hint.
        publishLayout.keyBoardVisibilityEvent = {
            Log.e(TAG, "isKeyboardOpened:$it")
            if (!it) {
                publishState = ReplyContent()
                publishLayout.setEditTextHint("回复 楼主:")
                publishLayout.reset()
            }
        }
        publishLayout.onClickEvent = object : PublishLayout.OnClickEvent {
            override fun onText(text: String) {
                // postId is non-null here because onCreate replaced null with an empty string, and
                // showPostDetail only assigns it from the response.
                publishState.publishText(postId!!, currentReplyId, text)
            }

            override fun onAudio(duration: Int, audio: String) {
                publishState.publishAudio(postId!!, currentReplyId, audio, duration)
            }
        }
        back_iv.setOnClickListener {
            // Leaving while the not-found view is shown reports RESULT_OK to the caller, the same
            // result its own button sets in showEmpty.
            if (errorView?.visibility == View.VISIBLE) {
                setResult(Activity.RESULT_OK)
            }
            onBackPressed()
        }
        // The share button stays hidden until rmNetError makes it visible. share_iv's listener
        // then only shares once postDetailRespData has been received.
        share_iv.visibility = View.INVISIBLE
        share_iv.setOnClickListener {
            TrackHelper.sendGaEvent("家长社区", "分享按钮", "分享按钮")
            postDetailRespData?.let {
                shareUrl(it)
            }
        }
    }

    // postId is replaced with the id from the response, so an activity opened with only a
    // categoryId uses the server's post id for later reply, delete and report calls. Each call
    // builds a new adapter around the response body.
    override fun showPostDetail(body: PostDetailRespData) {
        postDetailRespData = body
        postId = body.postId
        with(recyclerView) {
            layoutManager = GridLayoutManager(this@PostDetailsActivity, 1)
            isNestedScrollingEnabled = false
            postDetailsAdapter = PostDetailsAdapter(this@PostDetailsActivity, body)
            // Loading more first updates the adapter, then asks the presenter for replies. The
            // answer arrives through showReplies or showLoadReplyFailed.
            setLoadMoreCallback {
                AppLogger.verbose(TAG, "Load more replies...")
                postDetailsAdapter?.loadMore()
                presenter.reqReplyList(postId!!)
            }
            adapter = initPostDetailsAdapter()
        }
    }

    private fun initPostDetailsAdapter(): PostDetailsAdapter? {
        return postDetailsAdapter?.apply {
            addFooter(LayoutInflater.from(recyclerView.context).inflate(R.layout.item_footer, recyclerView, false))
            // Footer state depends on how many items the adapter starts with, for example 5 items
            // gives state 2 and 25 gives state 1.
            setFooterState(if (itemCount < 20) 2 else 1)
            itemClickListener = PostItemClickListener()
        }
    }

    // Menu state 0 gives the delete entry and 1 the report entry. Any other value gives an empty
    // list, which onMenuItemClick answers with a toast instead of a menu.
    private fun getMenuTextList(state: Int): List<MenuItem> {
        return mutableListOf<MenuItem>().apply {
            when (state) {
                0 -> add(MenuItem("删除帖子", R.color.dada_black_8))
                1 -> add(MenuItem("举报帖子", R.color.dada_red))
            }
        }
    }

    // Same mapping as getMenuTextList, for replies. The in-floor entry is added on top when the
    // account's permission list contains the code below.
    private fun getLongClickMenuTextList(state: Int): List<MenuItem> {
        return mutableListOf<MenuItem>().apply {
            when (state) {
                0 -> add(MenuItem("删除评论", R.color.dada_black_8))
                1 -> add(MenuItem("举报评论", R.color.dada_red))
            }
            if (checkAdvancedCommentPermission()) add(MenuItem("楼中回复", R.color.dada_black_8))
        }
    }

    // "1001" is the user permission that allows in-floor replies
    private fun checkAdvancedCommentPermission(): Boolean {
        // A null permissions list counts as no permission.
        val permission = AccountManagerImpl.getUserInfo().permissions
        return permission?.contains("1001") == true
    }

    // The post is only deleted after the user confirms in the dialog. Success arrives through
    // deletePostSuccess.
    private fun showDeleteConfirmDialog() {
        DialogHelper.showPostDeleteDialog(this, {
            presenter.deletePost(postId)
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
        // Removes recorded audio files from the record directory when the page is destroyed.
        RecordFileManager.clearRecords(FileHelper.getRecordDirectory(this).path)
    }

    // One implementation per reply target. publishState holds the active one, and showErrorMessage
    // routes errors through it.
    interface Publish {
        fun publishText(postId: String, replyId: String?, content: String)
        fun publishAudio(postId: String, replyId: String?, audio: String, audioLength: Int)
        fun handleError(error: String)
    }

    // Replies to the post itself, so replyId is ignored.
    inner class ReplyContent: Publish {

        override fun publishText(postId: String, replyId: String?, content: String) {
            // Text sends disable the send button until publishReplySuccess or publishReplyFailed
            // changes it. Audio sends do not touch the button.
            publishLayout.enableSendReplyButton(false)
            presenter.publishReplyText(content, postId)
        }

        override fun publishAudio(postId: String, replyId: String?, audio: String, audioLength: Int) {
            presenter.publishReplyAudio(audioLength, audio, postId)
        }

        override fun handleError(error: String) {
            // Posted to the main looper so the toast is shown on the UI thread even if the
            // presenter reports the error from another thread.
            handler.post {
                ToastHelper.toast(error)
            }
        }
    }

    // Comments on a reply. It is selected in onItemClick only after currentReplyId is set, which
    // the !! below requires.
    inner class ReplyResponse: Publish {

        override fun publishText(postId: String, replyId: String?, content: String) {
            publishLayout.enableSendReplyButton(false)
            presenter.publishCommentText(postId, replyId!!, content)
        }

        override fun publishAudio(postId: String, replyId: String?, audio: String, audioLength: Int) {
            presenter.publishCommentAudio(postId, replyId!!, audio, audioLength)
        }

        override fun handleError(error: String) {
            handler.post {
                ToastHelper.toast(error)
            }
        }
    }

    // In-floor reply to a reply. It is selected from the long-click menu together with
    // currentReplyId. Success is handled by publishCommentAdvancedSuccess rather than
    // publishReplySuccess.
    inner class ReplyResponseAdvanced: Publish {

        override fun publishText(postId: String, replyId: String?, content: String) {
            publishLayout.enableSendReplyButton(false)
            presenter.publishCommentAdvancedText(postId, replyId!!, content)
        }

        override fun publishAudio(postId: String, replyId: String?, audio: String, audioLength: Int) {
            presenter.publishCommentAdvancedAudio(postId, replyId!!, audio, audioLength)
        }

        override fun handleError(error: String) {
            handler.post {
                ToastHelper.toast(error)
            }
        }
    }

    inner class PostItemClickListener : PostDetailsAdapter.OnItemClickListener {
        @SuppressLint("CheckResult")
        override fun onLikeViewClick(likeId: String, likeView: View) {
            // Likes require login, dislikes below do not. The view is only stored when the login
            // check reports true.
            LoginChecker().checkLogin(this@PostDetailsActivity).subscribe {
                if (it) {
                    likeViewMap[likeId] = likeView
                    presenter.submitLike(likeId)
                }
            }
        }

        override fun onDislikeViewClick(dislikeId: String, dislikeView: View) {
            likeViewMap[dislikeId] = dislikeView
            presenter.submitDislike(dislikeId)
        }

        @SuppressLint("CheckResult")
        override fun onItemClick(id: String, replyUser: String) {
            // Only a logged-in user can switch the input to comment mode. The target id is stored
            // before the state change so that ReplyResponse finds it.
            LoginChecker().checkLogin(this@PostDetailsActivity).subscribe {
                if (it) {
                    currentReplyId = id
                    publishState = ReplyResponse()
                    publishLayout.changePublishState("comment")
                    publishLayout.showSoftInputFromWindow()
                    publishLayout.setEditTextHint("回复 $replyUser:")
                }
            }
        }

        override fun onMenuItemClick(menuState: Int) {
            val menuTextList = getMenuTextList(menuState)
            if (menuTextList.isEmpty()) {
                ToastHelper.toast(R.string.post_details_delete_yet)
            } else {
                showPopupMenu(menuTextList, object : PopupMenuWindow.ClickListener {
                    override fun onClicked(btnText: String) {
                        // Any button text other than the delete string is treated as a report.
                        if (btnText == getString(R.string.post_details_delete)) {
                            showDeleteConfirmDialog()
                        } else {
                            presenter.reportPost(postId)
                        }
                    }
                })
            }
        }

        @SuppressLint("CheckResult")
        override fun onItemLongClick(deleteStatus: Int, id: String, replyUser: String, positionLayout: Int, positionAdapter: Int) {
            LoginChecker().checkLogin(this@PostDetailsActivity).subscribe {
                if (it) {
                    // deleteStatus picks the delete or report entry, using the same 0 or 1 mapping
                    // as the post menu.
                    val longClickMenuTextList = getLongClickMenuTextList(deleteStatus)
                    showPopupMenu(longClickMenuTextList, object : PopupMenuWindow.ClickListener {
                        override fun onClicked(btnText: String) {
                            when (btnText) {
                                "楼中回复" -> {
                                    publishState = ReplyResponseAdvanced()
                                    currentReplyId = id
                                    // Deferred to the next main-loop turn, so the input state,
                                    // hint and keyboard are changed after the popup's click has
                                    // been handled.
                                    handler.post {
                                        publishLayout.changePublishState("comment")
                                        publishLayout.setEditTextHint("回复 $replyUser:")
                                        publishLayout.showSoftInputFromWindow()
                                    }
                                }
                                "删除评论" -> presenter.deleteReply(id, positionLayout, positionAdapter)
                                else -> presenter.reportReply(id)
                            }
                        }
                    })
                }
            }
        }

        private fun showPopupMenu(menuStringIdsFromTop: List<MenuItem>, listener: PopupMenuWindow.ClickListener) {
            PopupMenuWindow(this@PostDetailsActivity, menuStringIdsFromTop).apply {
                clickListener = listener
                showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0)
            }
        }

    }

    // Falls back to the generic success text when the server sent no message. The new comment is
    // inserted into the adapter directly, without reloading the reply list.
    override fun publishCommentAdvancedSuccess(replyDetail: ReplyDetail?, replyId: String) {
        val msg = replyDetail?.message ?: getString(R.string.reply_success)
        ToastHelper.toast(msg)
        handler.post { publishLayout.reset() }

        replyDetail?.let {
            postDetailsAdapter?.addAdvancedComment(it, replyId)
        }
    }

    override fun publishReplyFailed() {
        publishLayout.enableSendReplyButton(true)
    }

    override fun onTokenInvalid() {
    }

    override fun onLike(likeId: String) {
        (likeViewMap.remove(likeId) as? AppCompatImageView)?.let { postDetailsAdapter?.like(it, likeId) }
    }

    override fun onDislike(dislikeId: String) {
        (likeViewMap.remove(dislikeId) as? AppCompatImageView)?.let { postDetailsAdapter?.dislike(it, dislikeId) }
    }

    override fun showReportSuccess() {
        ToastHelper.toast(R.string.post_details_report_success)
    }

    override fun showReplies(replies: List<ReplyDetail>) {
        postDetailsAdapter?.addReplies(replies)
    }

    override fun showLoadReplyFailed() {
        postDetailsAdapter?.showLoadFailed()
    }

    override fun deletePostSuccess() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun showErrorMessage(errorMsg: String) {
        publishState.handleError(errorMsg)
    }

    // After a reply, the send button stays disabled and the reply list is requested again. Only
    // the types "text" and "audio" send a tracking event; any other type sends none.
    override fun publishReplySuccess(type: String?, toastMsg: String?) {
        val msg = toastMsg ?: getString(R.string.reply_success)
        ToastHelper.toast(msg)
        handler.post {
            publishLayout.reset()
            publishLayout.enableSendReplyButton(false)
        }
        postDetailsAdapter?.onReplyPublished()
        presenter.reqReplyList(postId!!)
        if (type == "text") {
            TrackHelper.sendGaEvent("家长社区", "回复文字", "回复文字")
        } else if (type == "audio") {
            TrackHelper.sendGaEvent("家长社区", "回复文字", "回复语音")
        }
    }

    override fun publishCommentAdvancedFailed() {
        publishLayout.enableSendReplyButton(true)
    }

    override fun showEmpty() {
        // A ViewStub can be inflated only once, so later calls just show the view that was already
        // inflated.
        if (errorView == null) {
            errorView = findViewById<ViewStub>(R.id.errorViewStub).inflate()
            notFindTextView?.setOnClickListener {
                setResult(Activity.RESULT_OK)
                finish()
            }
        } else {
            errorView?.visibility = View.VISIBLE
        }
    }

    // Hides sharing while the post could not be loaded. The retry button repeats the initial
    // request with the current postId and categoryId.
    override fun showNetError() {
        ToastHelper.toast(R.string.post_details_load_failed)
        share_iv.visibility = View.INVISIBLE
        if (netErrorView == null) {
            netErrorView = findViewById<ViewStub>(R.id.netErrorViewStub).inflate()
            errorRefresh?.setOnClickListener {
                presenter.reqPostDetail(postId!!, categoryId!!)
            }
        } else {
            netErrorView?.visibility = View.VISIBLE
        }
    }

    override fun rmNetError() {
        share_iv.visibility = View.VISIBLE
        netErrorView?.visibility = View.GONE
    }

    override fun showErrorMessageDialog(error: ApiResponseError) {
    }

    override fun deleteReplySuccess(adapterPosition: Int, layoutPosition: Int) {
        postDetailsAdapter?.removeReply(adapterPosition, layoutPosition)
    }

    // Null share fields are passed as empty strings. The callback is assigned on each share,
    // replacing any earlier one.
    private fun shareUrl(postDetailRespData: PostDetailRespData) {
        commonShareHelper.shareWebUrl(CommonShareHelper.ALL_PLATFORM,
                postDetailRespData.shareTitle ?: "",
                postDetailRespData.shareUrl ?: "",
                postDetailRespData.shareImageUrl ?: "",
                "",
                postDetailRespData.shareDescription ?: "", " ")
        // A successful share shows a toast, sends tracking and reports to the mission system. A
        // DIMISS_DIALOG code is ignored, cancel and image errors are only logged, and every other
        // failure shows a failure toast.
        commonShareHelper.shareCallback = { isSuccess, errorCode, platform, title ->
            if (isSuccess) {
                ToastHelper.toast(R.string.common_share_success)
                TrackHelper.sendGaEvent("家长社区", "分享渠道", platform)
                ShareReportForMission.shareReport(platform, "分享帖子", postId, title)
            } else if (errorCode != CommonShareHelper.DIMISS_DIALOG) {
                if (errorCode == CommonShareHelper.CANCEL_CODE) {
                    AppLogger.info(TAG, "Cancel share!")
                } else if (errorCode == CommonShareHelper.ERROR_IMAGE) {
                    AppLogger.info(TAG, "dismiss dialog!")
                } else {
                    ToastHelper.toast(R.string.common_share_fail)
                }
            }
        }
    }

}
