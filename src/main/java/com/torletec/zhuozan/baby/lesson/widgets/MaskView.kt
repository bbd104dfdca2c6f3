package com.torletec.zhuozan.baby.lesson.widgets

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View

/**
 * A dim layer over the screen behind an exercise or a panel; it takes the touches meant for what
 * lies under it.
 */
class MaskView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr) {

    init {
        setBackgroundColor(Color.parseColor("#66000000"))
        isClickable = true
    }
}
