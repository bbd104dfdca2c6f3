package com.torletec.zhuozan.baby.community.model

/**
 * A post with its first page of replies. menuState 0: the user may delete it, 1: may report it.
 */
data class PostDetailRespData(
        val postId: String,
        val title: String?,
        val content: String?,
        val nickName: String?,
        val avatarUrl: String?,
        val time: String?,
        val images: List<String>?,
        var replyNum: Int,
        val replyOffset: Int,
        val menuState: Int,
        val replies: List<ReplyDetail>?,
        val shareUrl: String?,
        val shareTitle: String?,
        val shareDescription: String?,
        val shareImageUrl: String?)

/**
 * One piece of a reply: type "text" (content is the text) or "audio" (content is the voice URL,
 * duration in ms).
 */
data class ReplyContent(val id: String?, val type: String?, val content: String?, val duration: Int?)

/**
 * A reply to the post (replyId empty) or to another reply (replyId, parent: the user replied to).
 * deleteStatus 0: the user may delete it, 1: may report it. children are the replies inside it.
 */
data class ReplyDetail(
        val id: String,
        val replyId: String?,
        val postId: String?,
        val userName: String?,
        val avatarUrl: String?,
        val createdAt: String?,
        var likeCount: Int,
        val contents: List<ReplyContent>?,
        val text: String?,
        val deleteStatus: Int,
        var liked: Boolean,
        val level: Int?,
        val parent: String?,
        val children: MutableList<ReplyDetail>?) {
    var message: String? = null
}

/**
 * A further page of replies.
 */
data class ReplyBatchResp(val offset: Int?, val replies: List<ReplyDetail>?)

/**
 * The answer to a reply on the post: what was stored, and a message for the user.
 */
data class PublishResult(val contents: List<ReplyContent>?, val message: String?)

/**
 * The answer to a reply on a reply.
 */
data class ReplyResponseDetail(
        val id: String?,
        val contents: List<ReplyContent>?,
        val userName: String?,
        val avatarUrl: String?,
        val createdAt: String?,
        val likeCount: Int,
        val text: String?,
        val level: Int?,
        val parent: String?,
        val message: String?)

/**
 * Where an uploaded voice reply is kept (its URL).
 */
data class CommunityReplyResult(val url: String?)

/**
 * An uploaded post picture.
 */
data class ImgUploadResData(val url: String?)

/**
 * A new post.
 */
data class PostingRespData(val postId: String?)
