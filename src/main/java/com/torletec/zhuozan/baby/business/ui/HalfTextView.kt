package com.torletec.zhuozan.baby.business.ui

import android.content.Context
import android.graphics.Paint
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet

/**
 * Text a half step bolder than normal: the glyphs get a thin outline of their own colour.
 */
class HalfTextView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {
    init {
        paint.style = Paint.Style.FILL_AND_STROKE
        paint.strokeWidth = 0.7f
    }
}
