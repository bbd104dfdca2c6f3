/*
 * Builds one guide page by inflating its layout straight into this ConstraintLayout, then exposes
 * setters for three image views found by id. The content image is loaded through ImageLoader,
 * while the header and font images are set as background drawables.
 */
package com.torletec.zhuozan.baby.guide.widget

import android.content.Context
import android.support.annotation.DrawableRes
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import android.view.LayoutInflater
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.framework.base.image.ImageLoader

class GuidePageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_guide_view, this, true)
    }

    fun setContentImage(contentImage: Int) {
        // Each call looks the view up again by id, so the inflated layout must contain
        // guideContent.
        ImageLoader.load(contentImage, findViewById<AppCompatImageView>(R.id.guideContent))
    }

    fun setHeaderImage(@DrawableRes headerImage: Int) {
        findViewById<AppCompatImageView>(R.id.guideHeader).setBackgroundResource(headerImage)
    }

    fun setFontImage(@DrawableRes fontImage: Int) {
        findViewById<AppCompatImageView>(R.id.guideFont).setBackgroundResource(fontImage)
    }
}
