/*
 * Shows a Community's posts in a RecyclerView, optionally wrapped by a header row at position 0
 * and a footer row at the last position. getItemCount adds one slot for each attached header or
 * footer to the post count. getItemViewType classifies positions from the same slots, and
 * onBindViewHolder subtracts the header slot to index into community.posts. Post rows get a
 * circle-cropped avatar, text fields and a click that reports the postId. The footer shows its
 * finished state once setFooterViewFinished(true) has been called.
 */
package com.torletec.zhuozan.baby.community.widget

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.community.model.Community
import com.torletec.zhuozan.baby.community.model.Posts
import com.torletec.zhuozan.framework.base.image.ImageLoader
import com.torletec.zhuozan.framework.base.image.ImageOptions

class PageAdapter(private val context: Context,
                  private val community: Community)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * One options object shared by every post row, so each avatar is loaded with circle cropping.
     */
    private val imageLoaderConfig: ImageOptions = ImageOptions.Builder()
        .circleCrop(true)
        .build()

    private var headerView: View? = null

    private var footerView: View? = null

    /**
     * Read only when the footer row is bound, so changing it does not update a footer already on
     * screen.
     */
    private var loadFinished = false

    private var onItemClickCallback: OnItemClickCallback? = null

    companion object {
        private const val TYPE_HEADER = 0

        private const val TYPE_FOOTER = 1

        private const val TYPE_NORMAL = 2
    }

    fun setHeaderView(view: View?) {
        headerView = view
        notifyItemInserted(0)
    }

    fun setFooterView(view: View?) {
        footerView = view
        // itemCount already includes the new footer here, so this targets the last slot; with 3
        // posts and no header, itemCount is 4 and the insert is at 3.
        notifyItemInserted(itemCount.minus(1))
    }

    fun getOnItemClickCallback() = onItemClickCallback

    fun setOnItemClickCallback(callback: OnItemClickCallback?) {
        this.onItemClickCallback = callback
    }

    /**
     * With 2 posts plus header and footer, positions 0..3 map to header, normal, normal, footer.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            headerView == null && footerView == null -> TYPE_NORMAL
            headerView != null && position == 0 -> TYPE_HEADER
            footerView != null && position == itemCount.minus(1) -> TYPE_FOOTER
            else -> TYPE_NORMAL
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when {
            // The header and footer holders wrap the single view passed to the setter, not a newly
            // inflated one.
            headerView != null && viewType == TYPE_HEADER -> RecommendViewHolder(headerView!!)
            footerView != null && viewType == TYPE_FOOTER -> FooterHolder(footerView!!)
            else -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_posts, parent, false)
                PostsViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            TYPE_HEADER -> {
                val viewHolder = holder as RecommendViewHolder
                viewHolder.recommendLayout.bind(community.bannerList, community.recommendList, onItemClickCallback)
            }
            TYPE_FOOTER -> {
                // Casts the item view itself, so the view given to setFooterView must be a
                // FooterView or this bind throws.
                val viewHolder = holder.itemView as FooterView
                if (loadFinished)
                    viewHolder.markFinished()
            }

            else -> {
                val viewHolder = holder as PostsViewHolder
                // The header slot is subtracted; with a header, position 1 reads post index 0.
                val posts = community.posts?.get(position - headerCount())
                posts?.let {
                    ImageLoader.load(it.imageUrl, viewHolder.headerImageView, imageLoaderConfig)
                    viewHolder.nickNameTextView.text = it.nickName
                    viewHolder.titleTextView.text = it.title
                    viewHolder.timeTextView.text = it.time
                    viewHolder.replyNumTextView.text = it.replyNum.toString()
                    viewHolder.postsFormLayout.setFormData(it.formData)
                    //set click listener
                    viewHolder.itemView.setOnClickListener {
                        // The callback is looked up at click time, so setting a new one later
                        // takes effect without rebinding.
                        onItemClickCallback?.onItemClick(posts.postId)
                    }
                }
            }
        }
    }

    private fun headerCount(): Int {
        // Position 0 is a header only when headerView is set.
        return if (getItemViewType(0) == TYPE_HEADER) 1 else 0
    }

    fun updateData(data: List<Posts>, needRefresh: Boolean) {
        if (needRefresh) {
            community.posts = data
            notifyDataSetChanged()
        } else {
            // Appends to the current list (an empty one when posts is null); the new rows start
            // right after the old posts, before the footer.
            community.posts = community.posts.orEmpty().plus(data)
            // Start index is the count before the footer minus the new rows: with a header, a
            // footer, 5 old posts and 3 new ones, itemCount is 10, so rows 6..8 are inserted right
            // after the header and the old posts.
            notifyItemRangeInserted(itemCount - (if (footerView != null) 1 else 0) - data.size, data.size)
        }
    }

    fun setFooterViewFinished(finished: Boolean) {
        this.loadFinished = finished
    }


    /**
     * Marks an already attached footer finished directly, without waiting for a rebind.
     */
    fun forceChangeFooterViewFinished() {
        (footerView as FooterView?)?.markFinished()
    }

    /**
     * 更新评论数
     */
    fun updateReplyCount(postId: String, replyNum: Int) {
        // A zero count is ignored, so the stored count and the row stay as they are.
        if (replyNum == 0) {
            return
        }
        // Changes a post only when exactly one post has this id; with no match or duplicates
        // nothing changes, but the full refresh below still runs.
        community.posts?.filter { it.postId == postId }?.singleOrNull()?.replyNum = replyNum
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // A null post list counts as zero posts, so only header and footer slots remain.
        var count = community.posts?.size ?: 0
        if (headerView == null && footerView == null) {
            count += 0
        } else if (headerView == null && footerView != null) {
            count += 1
        } else if (headerView != null && footerView == null) {
            count += 1
        } else {
            count += 2
        }
        return count
    }

    class PostsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val headerImageView: AppCompatImageView = itemView.findViewById(R.id.headerImageView)
        val nickNameTextView: AppCompatTextView = itemView.findViewById(R.id.nickNameTextView)
        val titleTextView: AppCompatTextView = itemView.findViewById(R.id.titleTextView)
        val postsFormLayout: PostsImageFormLayout = itemView.findViewById(R.id.postsFormLayout)
        val timeTextView: AppCompatTextView = itemView.findViewById(R.id.timeTextView)
        val replyNumTextView: AppCompatTextView = itemView.findViewById(R.id.replyNumTextView)
    }

    class RecommendViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val recommendLayout: RecommendLayout = itemView.findViewById(R.id.recommendLayout)
    }

    class FooterHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


}
