/*
 * A white layout with a 96dp loading image, loaded through ImageLoader and centered both ways by a
 * ConstraintSet.
 */
package com.torletec.zhuozan.baby.ui.widgets

import android.content.Context
import android.graphics.Color
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.ext.DisplayUtils
import com.torletec.zhuozan.framework.base.image.ImageLoader

class LoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    private val imageView = AppCompatImageView(context)
        .apply {
            // A generated id is needed because the ConstraintSet refers to the image by its id.
            this.id = View.generateViewId()
            this.layoutParams = ViewGroup.LayoutParams(
                DisplayUtils.dpToPx(context, 96f),
                DisplayUtils.dpToPx(context, 96f)
            )
            ImageLoader.load(R.mipmap.loading, this)
        }

    init {
        setBackgroundColor(Color.WHITE)
        addView(imageView)
        ConstraintSet().apply {
            // Cloning after addView lets the set include the image; applyTo then writes the
            // centering constraints back to this layout.
            clone(this@LoadingView)
            centerHorizontally(imageView.id, 0)
            centerVertically(imageView.id, 0)
        }.applyTo(this@LoadingView)
    }
}
