/*
 * Shows a post's thumbnails in a flexbox. setFormData first clears any earlier images. A single
 * URL then becomes a full-width image 160dp tall, and two or more become 100dp squares, at most
 * three of them. Every image is center-cropped and loaded through ImageLoader with one shared
 * rounded-corner option set, so calling setFormData again replaces whatever was shown before.
 */
package com.torletec.zhuozan.baby.community.widget

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import com.torletec.zhuozan.baby.business.ext.DisplayUtils
import com.torletec.zhuozan.framework.base.image.ImageLoader
import com.torletec.zhuozan.framework.base.image.ImageOptions
import com.google.android.flexbox.FlexboxLayout

/**
 *
 * Posts image form layout
 */
class PostsImageFormLayout @JvmOverloads constructor(context: Context,
                                                     attrs: AttributeSet? = null,
                                                     defStyleAttr: Int = 0) : FlexboxLayout(context, attrs, defStyleAttr) {

    /**
     * Built once per view and reused for every image, with corners rounded by 5dp converted to
     * pixels for this context.
     */
    private val imageLoaderConfig = ImageOptions.Builder()
            .cornerRadius(DisplayUtils.dpToPx(context, 5f))
            .build()

    fun setFormData(thumbnails: List<String>?) {
        // Clearing before the null check means a null or empty list leaves the layout empty
        // instead of keeping stale images.
        removeAllViews()

        if (thumbnails == null) return

        if (thumbnails.size == 1) {
            handleSingleImage(thumbnails[0])
        } else if (thumbnails.size > 1) {
            handleMultiplyImage(thumbnails)
        }
    }

    private fun handleMultiplyImage(thumbnails: List<String>) {
        // Only the first three URLs are shown, so a list of five thumbnails yields three images in
        // order.
        thumbnails.take(3).forEachIndexed { index, s ->
            val imageView = AppCompatImageView(context)
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            val imageWidth = DisplayUtils.dpToPx(context, 100f)
            val imageHeight = DisplayUtils.dpToPx(context, 100f)

            val imageParams = FlexboxLayout.LayoutParams(imageWidth, imageHeight)
            // The third image (index 2) gets no end margin, so a full row is 3×100dp plus 2×10dp,
            // which is 320dp wide.
            if (index != 2) imageParams.marginEnd = DisplayUtils.dpToPx(context, 10f)
            addView(imageView, imageParams)

            ImageLoader.load(s, imageView, imageLoaderConfig)
        }
    }

    private fun handleSingleImage(thumbnail: String) {
        val imageView = AppCompatImageView(context)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        val imageWidth = ViewGroup.LayoutParams.MATCH_PARENT
        val imageHeight = DisplayUtils.dpToPx(context, 160f)
        addView(imageView, LayoutParams(imageWidth, imageHeight))
        ImageLoader.load(thumbnail, imageView, imageLoaderConfig)
    }

}
