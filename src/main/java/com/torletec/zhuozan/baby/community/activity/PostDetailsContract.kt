/*
 * Declares both sides of the post detail screen. The Presenter receives each user action: loading
 * the post and its replies, deleting, reporting, liking, and replying by text or voice. The View
 * receives each outcome through a matching success or failure callback.
 */
package com.torletec.zhuozan.baby.community.activity

import com.torletec.zhuozan.baby.BasePresenter
import com.torletec.zhuozan.baby.BaseView
import com.torletec.zhuozan.baby.community.model.PostDetailRespData
import com.torletec.zhuozan.baby.community.model.ReplyDetail

/**
 * The post detail screen: the post, its replies, and replying, liking, deleting and reporting.
 */
interface PostDetailsContract {

    interface View : BaseView {
        fun showPostDetail(body: PostDetailRespData)
        fun showNetError()
        fun rmNetError()
        fun showReplies(replies: List<ReplyDetail>)
        fun showLoadReplyFailed()
        fun deletePostSuccess()
        /**
         * Receives the two positions that PostDetailsAdapter reports for a long-pressed reply, in
         * the order PostDetailsAdapter.removeReply takes them.
         */
        fun deleteReplySuccess(adapterPosition: Int, layoutPosition: Int)
        fun showReportSuccess()
        fun onLike(likeId: String)
        fun onDislike(dislikeId: String)
        fun publishReplySuccess(type: String?, toastMsg: String?)
        fun publishReplyFailed()
        fun publishCommentAdvancedSuccess(replyDetail: ReplyDetail?, replyId: String)
        fun publishCommentAdvancedFailed()
    }

    interface Presenter : BasePresenter {
        fun reqPostDetail(postId: String, categoryId: String)
        fun reqReplyList(postId: String)
        fun deletePost(postId: String?)
        /**
         * Here the layout position comes before the adapter position, the reverse of
         * deleteReplySuccess, so callers must swap them when passing them on.
         */
        fun deleteReply(replyId: String, positionLayout: Int, positionAdapter: Int)
        fun reportReply(postId: String?)
        fun reportPost(postId: String?)
        fun submitLike(replyId: String)
        fun submitDislike(replyId: String)
        /**
         * Replies come in three forms, each in text and voice: on the post, on a reply (Comment),
         * and inside a reply's floor (CommentAdvanced). These share their names with
         * CommunityApi's publishPost, publishComment and publishCommentAdvanced.
         */
        fun publishReplyText(contentText: String, postId: String)
        fun publishReplyAudio(duration: Int, filePath: String, postId: String)
        fun publishCommentAdvancedText(postId: String, replyId: String, contentText: String)
        fun publishCommentAdvancedAudio(postId: String, replyId: String, filePath: String, duration: Int)
        fun publishCommentText(postId: String, replyId: String, contentText: String)
        fun publishCommentAudio(postId: String, replyId: String, filePath: String, duration: Int)
    }
}
