/*
 * Shows an empty-state picture with a short orange caption beneath it, both centred horizontally.
 * The two children are built in code, added, and then positioned by a ConstraintSet cloned from
 * this layout: the image sits 37dp below the top, and the caption 22dp below the image.
 */
package com.torletec.zhuozan.baby.mycoin.widgets

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.ext.DisplayUtils

class CoinRecordEmptyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    :ConstraintLayout(context, attrs, defStyleAttr){

    private val contentImageView = AppCompatImageView(context).apply {
        // A generated id is needed because ConstraintSet refers to views only by id.
        id = View.generateViewId()
        setImageResource(R.mipmap.coinrecord_empty)
    }

    private val descTextView = AppCompatTextView(context).apply {
        id = View.generateViewId()
        setTextColor(ContextCompat.getColor(context, R.color.dada_orange_1))
        text = context.getString(R.string.has_no_coin)
        // The size is set in dp rather than sp, so it does not follow the system font scale.
        setTextSize(TypedValue.COMPLEX_UNIT_DIP,13f)
    }

    init {
        addView(contentImageView)
        addView(descTextView)

        ConstraintSet().apply {
            // Cloning comes after both addView calls so that the set holds entries for both
            // children.
            clone(this@CoinRecordEmptyView)
            connect(contentImageView.id,ConstraintSet.TOP,ConstraintSet.PARENT_ID,ConstraintSet.TOP,DisplayUtils.dpToPx(context,37f))
            centerHorizontally(contentImageView.id,ConstraintSet.PARENT_ID)

            centerHorizontally(descTextView.id,ConstraintSet.PARENT_ID)
            connect(descTextView.id, ConstraintSet.TOP, contentImageView.id, ConstraintSet.BOTTOM, DisplayUtils.dpToPx(context,22f))
        }.applyTo(this)
    }
}
