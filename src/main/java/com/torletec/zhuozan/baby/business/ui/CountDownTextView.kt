package com.torletec.zhuozan.baby.business.ui

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import com.torletec.zhuozan.baby.R

/**
 * The "send the code again" text: grey and not clickable while CountdownTimer counts, green and
 * clickable after.
 */
class CountDownTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : AppCompatTextView(context, attrs, defStyleAttr) {

    fun enable() {
        isEnabled = true
        setTextColor(ContextCompat.getColor(context, R.color.main_green))
    }

    fun disable() {
        isEnabled = false
        setTextColor(ContextCompat.getColor(context, R.color.dada_gray_12))
    }
}
