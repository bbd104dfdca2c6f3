/*
 * Builds a vertical header from two views made once in init: a fixed-height banner image above a
 * horizontally scrolling row of text chips. bind refills both parts on each call, so it can be
 * called again whenever the data changes. A banner tap runs its action through ActionHelper. A
 * chip tap reports its post id through the callback passed to bind.
 */
package com.torletec.zhuozan.baby.community.widget

import android.app.Activity
import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import com.torletec.zhuozan.baby.business.ext.DisplayUtils
import com.torletec.zhuozan.baby.community.model.CommunityBanner
import com.torletec.zhuozan.baby.community.model.Recommend
import com.torletec.zhuozan.baby.router.ActionHelper
import com.torletec.zhuozan.framework.base.image.ImageLoader

/**
 * The head of the community feed: the first banner (its action runs on a tap) over a row of
 * recommended posts in their colours; a tap on one goes to the click callback with its post id.
 */
class RecommendLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Created once and reused by every bind; only its image, visibility and click listener change.
     */
    private val bannerView = AppCompatImageView(context)
    /**
     * Holds the chips; it sits inside the HorizontalScrollView so that a row wider than the screen
     * scrolls instead of being clipped.
     */
    private val topicRow = LinearLayout(context)

    init {
        orientation = VERTICAL
        bannerView.scaleType = android.widget.ImageView.ScaleType.CENTER_CROP
        // The banner is always 140dp tall and fills the width, with CENTER_CROP cutting off
        // whatever does not fit.
        addView(bannerView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(context, 140f)))
        val scroll = HorizontalScrollView(context)
        scroll.isHorizontalScrollBarEnabled = false
        scroll.addView(topicRow)
        addView(scroll, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    fun bind(bannerList: List<CommunityBanner>?, recommendList: List<Recommend>?, callback: OnItemClickCallback?) {
        val banner = bannerList?.firstOrNull()
        // Only the first banner is used; a null or empty list hides the view so no empty 140dp gap
        // is left.
        bannerView.visibility = if (banner == null) GONE else VISIBLE
        banner?.let { b ->
            ImageLoader.load(b.imageUrl, bannerView)
            bannerView.setOnClickListener {
                // The safe cast gives null instead of throwing when the view's context is not an
                // Activity; a banner with no action does nothing on a tap.
                b.action?.let { ActionHelper().setAction(it).start(context as? Activity) }
            }
        }
        // Old chips are cleared first, otherwise each repeated bind would append another copy of
        // the row.
        topicRow.removeAllViews()
        // One 8dp unit sets all spacing: chips get 16dp side padding and 8dp top and bottom
        // padding.
        val margin = DisplayUtils.dpToPx(context, 8f)
        recommendList?.forEach { recommend ->
            val topic = AppCompatTextView(context)
            topic.text = recommend.title
            topic.gravity = Gravity.CENTER
            topic.setTextColor(parseColorValue(recommend.color))
            topic.background = RoundShapeDrawable(parseColorValue(recommend.color))
            topic.setPadding(margin * 2, margin, margin * 2, margin)
            // A recommend without a postId gives a chip that does nothing when tapped.
            topic.setOnClickListener { recommend.postId?.let { callback?.onItemClick(it) } }
            topicRow.addView(topic, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                // Only the left margin is set, so chips are 8dp apart with no trailing margin
                // after the last one.
                setMargins(margin, margin, 0, margin)
            })
        }
    }
}
