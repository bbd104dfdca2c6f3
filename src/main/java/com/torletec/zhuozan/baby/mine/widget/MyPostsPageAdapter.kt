/*
 * Holds a paged list of posts, plus an optional footer row after the last post. The owner sets the
 * footer, the last-page flag and the click listener, then appends pages through addData. The
 * footer is marked finished in one of two ways: when it is bound while lastPage is set, or at once
 * through loadFinished. Positions from 0 up to posts.size - 1 are posts, and with a footer,
 * position posts.size is the footer.
 */
package com.torletec.zhuozan.baby.mine.widget

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.community.model.CommunityPosts
import com.torletec.zhuozan.baby.community.model.Posts
import com.torletec.zhuozan.baby.community.widget.FooterView
import com.torletec.zhuozan.baby.community.widget.PostsImageFormLayout
import com.torletec.zhuozan.framework.base.image.ImageLoader
import com.torletec.zhuozan.framework.base.image.ImageOptions

/**
 * A paged list of posts (my posts, a topic's posts) with a footer row that shows whether more
 * pages may come.
 */
class MyPostsPageAdapter(private val context: Context, communityPosts: CommunityPosts)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Copies the first page into a list of its own, so later appends leave the model's list
     * untouched.
     */
    private val posts = ArrayList<Posts>(communityPosts.posts ?: emptyList())

    private val avatarOptions = ImageOptions.Builder().circleCrop(true).build()

    /**
     * Null means no footer row; getItemCount and getItemViewType both depend on this.
     */
    private var footerView: View? = null

    /**
     * Read only when the footer row is bound.
     */
    private var lastPage = false

    private var onPostClickListener: ((String?) -> Unit)? = null

    fun setFooterView(view: View) {
        footerView = view
        // With the footer set, itemCount - 1 equals posts.size, which is the footer's position: 20
        // posts give position 20 in a count of 21.
        notifyItemInserted(itemCount - 1)
    }

    /**
     * Takes effect the next time the footer row is bound.
     */
    fun setLastPage(lastPage: Boolean) {
        this.lastPage = lastPage
    }

    fun setOnPostClickListener(listener: (String?) -> Unit) {
        onPostClickListener = listener
    }

    /**
     * Appends a page, or with [refresh] replaces all posts.
     */
    fun addData(data: List<Posts>, refresh: Boolean) {
        if (refresh) posts.clear()
        posts.addAll(data)
        // Rebinds the visible rows, so a visible footer picks up a last-page flag that was set
        // before.
        notifyDataSetChanged()
    }

    /**
     * Marks the footer at once, without waiting for a rebind.
     */
    fun loadFinished() {
        (footerView as? FooterView)?.markFinished()
    }

    /**
     * Adds one extra row only when a footer is set.
     */
    override fun getItemCount() = posts.size + if (footerView == null) 0 else 1

    /**
     * Without a footer, every position is a post.
     */
    override fun getItemViewType(position: Int) = if (footerView != null && position == posts.size) TYPE_FOOTER else TYPE_POST

    /**
     * The footer holder wraps the one footer view that was set; post rows are inflated fresh.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            if (viewType == TYPE_FOOTER) object : RecyclerView.ViewHolder(footerView!!) {}
            else PostsViewHolder(LayoutInflater.from(context).inflate(R.layout.item_posts, parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The footer row has no data to bind; it only applies a pending last-page mark.
        if (holder !is PostsViewHolder) {
            if (lastPage) loadFinished()
            return
        }
        val post = posts[position]
        // The poster's avatar comes from the post's imageUrl, cropped to a circle.
        ImageLoader.load(post.imageUrl, holder.headerImageView, avatarOptions)
        holder.nickNameTextView.text = post.nickName
        holder.titleTextView.text = post.title
        holder.timeTextView.text = post.time
        holder.replyNumTextView.text = post.replyNum.toString()
        holder.postsFormLayout.setFormData(post.formData)
        // Passes the post id as it is, null included; the listener decides what to do with it.
        holder.itemView.setOnClickListener { onPostClickListener?.invoke(post.postId) }
    }

    class PostsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val headerImageView: AppCompatImageView = itemView.findViewById(R.id.headerImageView)
        val nickNameTextView: AppCompatTextView = itemView.findViewById(R.id.nickNameTextView)
        val titleTextView: AppCompatTextView = itemView.findViewById(R.id.titleTextView)
        val postsFormLayout: PostsImageFormLayout = itemView.findViewById(R.id.postsFormLayout)
        val timeTextView: AppCompatTextView = itemView.findViewById(R.id.timeTextView)
        val replyNumTextView: AppCompatTextView = itemView.findViewById(R.id.replyNumTextView)
    }

    private companion object {
        const val TYPE_POST = 0
        const val TYPE_FOOTER = 1
    }
}
