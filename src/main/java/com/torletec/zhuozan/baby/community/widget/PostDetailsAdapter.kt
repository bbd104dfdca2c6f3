/*
 * Backs the post detail list with a RecyclerView adapter. Row 0 is bound from detail, the rows
 * after it come from the adapter's own copy of the replies, and an optional last row is the
 * FooterView passed to addFooter. Nested replies are views inside their top-level reply's row, not
 * rows of their own, so changing one rebinds its parent's row. The public methods first change
 * replies or detail and then send the matching notify call. User actions go out through
 * itemClickListener, carrying the ids and positions that the screen later passes back to
 * removeReply.
 */
package com.torletec.zhuozan.baby.community.widget

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.util.VoiceCacheHelper
import com.torletec.zhuozan.baby.community.model.PostDetailRespData
import com.torletec.zhuozan.baby.community.model.ReplyDetail
import com.torletec.zhuozan.framework.base.image.ImageLoader
import com.torletec.zhuozan.framework.base.image.ImageOptions
import java.io.File

/**
 * The post detail list: the post first, then its replies (each with the replies inside it), then
 * the footer. positionLayout in the callbacks is the index of a reply inside its parent reply
 * (-1 for the parent itself), positionAdapter the parent's row.
 */
class PostDetailsAdapter(private val context: Context, private val detail: PostDetailRespData)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Callbacks to the screen. The adapter only reports taps and changes nothing on its own here.
     */
    interface OnItemClickListener {
        fun onLikeViewClick(likeId: String, likeView: View)
        fun onDislikeViewClick(dislikeId: String, dislikeView: View)
        fun onItemClick(id: String, replyUser: String)
        fun onMenuItemClick(menuState: Int)
        /**
         * deleteStatus and both positions are passed through unchanged. The screen uses them to
         * choose between delete and report, and later hands the positions to removeReply.
         */
        fun onItemLongClick(deleteStatus: Int, id: String, replyUser: String, positionLayout: Int, positionAdapter: Int)
    }

    var itemClickListener: OnItemClickListener? = null

    /**
     * A copy of the first page, so the adapter can grow and shrink it without touching
     * detail.replies. detail.replyNum, however, is changed in place.
     */
    private val replies = ArrayList<ReplyDetail>(detail.replies.orEmpty())
    private var footerView: FooterView? = null
    private val circleOptions = ImageOptions.Builder().circleCrop(true).build()

    fun addFooter(view: View) {
        // The cast fails unless the view is a FooterView. Once it is set, itemCount already counts
        // the footer, so itemCount - 1 is the footer's position. For example, with 5 replies the
        // footer is inserted at 6.
        footerView = view as FooterView
        notifyItemInserted(itemCount - 1)
    }

    /**
     * 1: more replies may come, 2: all are shown.
     */
    fun setFooterState(state: Int) {
        // Any state other than 2 shows loading.
        if (state == 2) footerView?.markFinished() else footerView?.markLoading()
    }

    fun loadMore() {
        footerView?.markLoading()
    }

    fun showLoadFailed() {
        footerView?.markFailed()
    }

    fun addReplies(list: List<ReplyDetail>) {
        // Offset by one for the post row. For example, with 20 replies shown, 20 new ones are
        // inserted at positions 21 to 40.
        val start = replies.size + 1
        replies.addAll(list)
        notifyItemRangeInserted(start, list.size)
        // A page shorter than PAGE_SIZE is taken as the last. Exactly 20 keeps the footer loading
        // even if nothing follows.
        setFooterState(if (list.size < PAGE_SIZE) 2 else 1)
    }

    /**
     * A reply on the post was sent: it counts at once and comes with the next page.
     */
    fun onReplyPublished() {
        // Only the count and row 0 change; the reply itself is not added to the list here.
        detail.replyNum++
        notifyItemChanged(0)
        setFooterState(1)
    }

    fun addAdvancedComment(reply: ReplyDetail, replyId: String) {
        // Finds the top-level reply that is the target itself or holds it as a child, so an answer
        // to a nested reply lands in that floor's top reply.
        val index = replies.indexOfFirst { it.id == replyId || it.children.orEmpty().any { c -> c.id == replyId } }
        if (index < 0) return
        val parent = replies[index]
        // An existing children list is mutable and is changed in place. A missing one is replaced
        // by a new list through copy.
        val children = parent.children ?: ArrayList()
        children.add(reply)
        // copy is needed when children was null, because that data class field is read-only.
        replies[index] = parent.copy(children = children)
        // The +1 skips the post row.
        notifyItemChanged(index + 1)
    }

    fun like(view: AppCompatImageView, id: String) = setLiked(view, id, true)

    fun dislike(view: AppCompatImageView, id: String) = setLiked(view, id, false)

    private fun setLiked(view: AppCompatImageView, id: String, liked: Boolean) {
        // Only top-level replies are searched, so the id of a nested reply is not found and
        // nothing changes.
        val index = replies.indexOfFirst { it.id == id }
        if (index < 0) return
        replies[index].liked = liked
        // For example, likeCount 3 becomes 4 on a like and goes back to 3 on a dislike.
        replies[index].likeCount += if (liked) 1 else -1
        // The icon is set directly, in addition to the rebind that the notify below triggers.
        view.isSelected = liked
        notifyItemChanged(index + 1)
    }

    fun removeReply(adapterPosition: Int, layoutPosition: Int) {
        // adapterPosition counts the post row, so the reply index is one less. Positions outside
        // the list, such as NO_POSITION (-1) from a holder that is no longer bound, are ignored.
        val index = adapterPosition - 1
        if (index !in replies.indices) return
        // A layoutPosition below 0 marks a top-level reply, which loses its row and lowers the
        // post's count. Otherwise only the child at that index is removed and the parent row is
        // rebound, and replyNum stays the same.
        if (layoutPosition < 0) {
            replies.removeAt(index)
            detail.replyNum--
            notifyItemRemoved(adapterPosition)
            notifyItemChanged(0)
        } else {
            replies[index].children?.let { if (layoutPosition in it.indices) it.removeAt(layoutPosition) }
            notifyItemChanged(adapterPosition)
        }
    }

    /**
     * The post row, plus one row per top-level reply, plus the footer once added. For example, 3
     * replies with a footer give 5.
     */
    override fun getItemCount() = 1 + replies.size + (if (footerView != null) 1 else 0)

    override fun getItemViewType(position: Int) = when {
        position == 0 -> TYPE_HEADER
        // With no replies and a footer, position 1 is the footer.
        footerView != null && position == itemCount - 1 -> TYPE_FOOTER
        else -> TYPE_REPLY
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        return when (viewType) {
            TYPE_HEADER -> HeaderHolder(inflater.inflate(R.layout.item_post_detail_header, parent, false))
            // Wraps the single footer view. footerView is non-null here, because TYPE_FOOTER is
            // reported only after it is set.
            TYPE_FOOTER -> object : RecyclerView.ViewHolder(footerView!!) {}
            else -> ReplyHolder(inflater.inflate(R.layout.item_post_reply, parent, false))
        }
    }

    /**
     * Footer holders are not bound; their text changes only through setFooterState, loadMore and
     * showLoadFailed.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is HeaderHolder -> bindHeader(holder)
            is ReplyHolder -> bindReply(holder, replies[position - 1])
        }
    }

    private fun bindHeader(holder: HeaderHolder) {
        ImageLoader.load(detail.avatarUrl, holder.avatar, circleOptions)
        holder.name.text = detail.nickName
        holder.time.text = detail.time
        holder.title.text = detail.title
        holder.content.text = detail.content
        holder.images.setFormData(detail.images)
        holder.replyNum.text = context.getString(R.string.post_details_reply_num, detail.replyNum)
        holder.menu.setOnClickListener { itemClickListener?.onMenuItemClick(detail.menuState) }
    }

    private fun bindReply(holder: ReplyHolder, reply: ReplyDetail) {
        ImageLoader.load(reply.avatarUrl, holder.avatar, circleOptions)
        holder.name.text = reply.userName
        holder.date.text = reply.createdAt
        // Both views are hidden first because holders are reused. Each content piece then shows
        // its view, and when a reply has several pieces of one type, the last one wins.
        holder.text.visibility = View.GONE
        holder.voice.visibility = View.GONE
        reply.contents?.forEach { content ->
            when (content.type) {
                "text" -> {
                    holder.text.visibility = View.VISIBLE
                    holder.text.text = content.content
                }
                "audio" -> {
                    holder.voice.visibility = View.VISIBLE
                    holder.voice.setVoiceDuration(content.duration)
                    // The voice is fetched through VoiceCacheHelper only on tap, and plays from
                    // the saved file once onSaveSucceed hands it over.
                    holder.voice.setOnClickListener {
                        content.content?.let { url ->
                            VoiceCacheHelper.loadVoice(url, object : VoiceCacheHelper.VoiceSavedListener {
                                override fun onPrepared() {
                                }

                                override fun onSaveSucceed(voice: File) {
                                    holder.voice.setVoicePath(voice.path)
                                    holder.voice.startPlay()
                                }
                            })
                        }
                    }
                }
            }
        }
        holder.likeIcon.isSelected = reply.liked
        holder.likeCount.text = reply.likeCount.toString()
        // The tap reads liked at the time of the click. Because like and dislike rebind the row,
        // the next tap sends the opposite action.
        holder.likeIcon.setOnClickListener {
            if (reply.liked) itemClickListener?.onDislikeViewClick(reply.id, holder.likeIcon)
            else itemClickListener?.onLikeViewClick(reply.id, holder.likeIcon)
        }
        holder.itemView.setOnClickListener { itemClickListener?.onItemClick(reply.id, reply.userName.orEmpty()) }
        holder.itemView.setOnLongClickListener {
            // -1 as positionLayout marks the top-level reply. holder.adapterPosition is read when
            // the press happens, not at bind time.
            itemClickListener?.onItemLongClick(reply.deleteStatus, reply.id, reply.userName.orEmpty(), -1, holder.adapterPosition)
            true
        }
        // Child views are rebuilt on every bind, because the holder may still show another reply's
        // children.
        holder.children.removeAllViews()
        reply.children?.forEachIndexed { index, child ->
            val childView = ReplyChildrenView(context)
            childView.setupData(child)
            childView.setOnClickListener { itemClickListener?.onItemClick(child.id, child.userName.orEmpty()) }
            childView.setOnLongClickListener {
                // index is the child's place in children, which removeReply later receives as
                // layoutPosition.
                itemClickListener?.onItemLongClick(child.deleteStatus, child.id, child.userName.orEmpty(), index, holder.adapterPosition)
                true
            }
            holder.children.addView(childView)
        }
        holder.children.visibility = if (reply.children.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    class HeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatar: AppCompatImageView = itemView.findViewById(R.id.postAvatarView)
        val name: AppCompatTextView = itemView.findViewById(R.id.postNameView)
        val time: AppCompatTextView = itemView.findViewById(R.id.postTimeView)
        val title: AppCompatTextView = itemView.findViewById(R.id.postTitleView)
        val content: AppCompatTextView = itemView.findViewById(R.id.postContentView)
        val images: PostsImageFormLayout = itemView.findViewById(R.id.postImagesLayout)
        val replyNum: AppCompatTextView = itemView.findViewById(R.id.postReplyNumView)
        val menu: AppCompatImageView = itemView.findViewById(R.id.postMenuView)
    }

    class ReplyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatar: AppCompatImageView = itemView.findViewById(R.id.replyAvatarView)
        val name: AppCompatTextView = itemView.findViewById(R.id.replyNameView)
        val date: AppCompatTextView = itemView.findViewById(R.id.replyDateView)
        val text: AppCompatTextView = itemView.findViewById(R.id.replyTextView)
        val voice: VoicePlayButton = itemView.findViewById(R.id.replyVoiceView)
        val likeIcon: AppCompatImageView = itemView.findViewById(R.id.replyLikeView)
        val likeCount: AppCompatTextView = itemView.findViewById(R.id.replyLikeCountView)
        val children: LinearLayout = itemView.findViewById(R.id.replyChildrenLayout)
    }

    /**
     * PAGE_SIZE is used only to judge whether a page of replies was the last one.
     */
    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_REPLY = 1
        private const val TYPE_FOOTER = 2
        private const val PAGE_SIZE = 20
    }
}
