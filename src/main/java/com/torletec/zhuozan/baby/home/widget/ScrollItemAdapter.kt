/*
 * Binds a list of MainPageItemModule into a RecyclerView using an item layout chosen by the
 * subclass; the four subclasses differ only in that layout resource. Each holder looks its views
 * up once. Title and subtitle may be missing from a layout, but the image view must be present in
 * every one.
 */
package com.torletec.zhuozan.baby.home.widget

import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.ext.DisplayUtils
import com.torletec.zhuozan.baby.home.model.MainPageItemModule
import com.torletec.zhuozan.framework.base.image.ImageLoader
import com.torletec.zhuozan.framework.base.image.ImageOptions
import com.torletec.zhuozan.framework.base.provider.model.Action

/**
 * The items of a horizontally scrolling home block: picture, title and (where the item layout
 * has one) subtitle. A tap reports the item's position and action; an item without an action
 * does nothing.
 */
open class ScrollItemAdapter(
        private val data: List<MainPageItemModule>,
        private val clickEvent: ((Int, Action) -> Unit)?,
        @LayoutRes private val itemLayout: Int
) : RecyclerView.Adapter<ScrollItemAdapter.ItemHolder>() {

    class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The type is non-null, so a layout without scrollItemImageView fails as soon as its
         * holder is created.
         */
        val imageView: ImageView = view.findViewById(R.id.scrollItemImageView)
        val titleView: TextView? = view.findViewById(R.id.titleTextView)
        val subtitleView: TextView? = view.findViewById(R.id.subtitleTextView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        // The parent is passed only for layout params; attachToRoot stays false because the
        // RecyclerView attaches the view itself.
        return ItemHolder(LayoutInflater.from(parent.context).inflate(itemLayout, parent, false))
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val item = data[position]
        val context = holder.itemView.context
        // Each picture gets 8dp rounded corners.
        ImageLoader.load(item.imageUrl, holder.imageView, ImageOptions.Builder()
                .cornerRadius(DisplayUtils.dpToPx(context, 8f))
                .build())
        // The safe calls skip the title or subtitle in layouts that leave them out.
        holder.titleView?.text = item.title
        holder.subtitleView?.text = item.subtitle
        holder.itemView.setOnClickListener {
            // Reports the position captured when the item was bound, together with the item's
            // action.
            item.action?.let { clickEvent?.invoke(position, it) }
        }
    }
}

/** "cardHori": the Pearson class cards. */
class ScrollPearsonAdapter(data: List<MainPageItemModule>, clickEvent: ((Int, Action) -> Unit)?) :
        ScrollItemAdapter(data, clickEvent, R.layout.layout_home_scroll_pearson_item)

/** "scrollBig": large pictures with title and subtitle. */
class ScrollLargeAdapter(data: List<MainPageItemModule>, clickEvent: ((Int, Action) -> Unit)?) :
        ScrollItemAdapter(data, clickEvent, R.layout.layout_home_scroll_large_item)

/** "recommend": upright recommended covers. */
class ScrollRecommendAdapter(data: List<MainPageItemModule>, clickEvent: ((Int, Action) -> Unit)?) :
        ScrollItemAdapter(data, clickEvent, R.layout.layout_home_scroll_recommend_item)

/** "scrollSmall": small round entries with a name. */
class ScrollSmallAdapter(data: List<MainPageItemModule>, clickEvent: ((Int, Action) -> Unit)?) :
        ScrollItemAdapter(data, clickEvent, R.layout.layout_home_scroll_small_item)
