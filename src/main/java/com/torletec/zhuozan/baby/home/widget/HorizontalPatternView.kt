/*
 * Binds one home-page module to a card's cover image, video badge, title, subtitle and view count,
 * finding each child by id in the already-inflated layout.
 */
package com.torletec.zhuozan.baby.home.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.View
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.ext.DisplayUtils
import com.torletec.zhuozan.baby.home.getBottomDrawable
import com.torletec.zhuozan.baby.home.model.MainPageItemModule
import com.torletec.zhuozan.framework.base.image.ImageLoader
import com.torletec.zhuozan.framework.base.image.ImageOptions

class HorizontalPatternView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    fun setupAnimation(module: MainPageItemModule) {
        // Cover images get an 8dp corner radius, converted to pixels for the screen's density.
        val cardImageOptions = ImageOptions.Builder().cornerRadius(DisplayUtils.dpToPx(context, 8f)).build()
        ImageLoader.load(module.cover, findViewById<AppCompatImageView>(R.id.frontCoverImageView), cardImageOptions)
        val topIcon = findViewById<AppCompatImageView>(R.id.topIcon)
        // The match is exact and case-sensitive, so only type "video" shows the top icon, and any
        // other value removes it from layout with GONE.
        if(module.type == "video"){
            topIcon.visibility = View.VISIBLE
        } else {
            topIcon.visibility = View.GONE
        }

        val titleTextView = findViewById<AppCompatTextView>(R.id.titleTextView)
        titleTextView.text = module.title

        val subtitleTextView = findViewById<AppCompatTextView>(R.id.subtitleTextView)
        subtitleTextView.text = module.subtitle

        val viewedTextView = findViewById<AppCompatTextView>(R.id.viewedTextView)
        // The count is shown as a plain number, so 1200 appears as "1200".
        viewedTextView.text = module.viewCount.toString()

        // This uses the same id as the count view, so the icon sits at the start of the count
        // text, and setCompoundDrawables draws with the drawable's existing bounds without setting
        // them.
        val viewedDrawableView = findViewById<AppCompatTextView>(R.id.viewedTextView)
        viewedDrawableView.setCompoundDrawables(getBottomDrawable(module.icon!!), null, null, null)
    }
}
