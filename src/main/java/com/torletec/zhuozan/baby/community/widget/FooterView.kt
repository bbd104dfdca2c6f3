package com.torletec.zhuozan.baby.community.widget

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.Gravity
import com.torletec.zhuozan.baby.R

/**
 * The last row of a paged list: "loading" while more may come, "no more" once finished, or
 * "failed" after an error.
 */
class FooterView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        gravity = Gravity.CENTER
        setText(R.string.footer_loading)
    }

    fun markLoading() {
        setText(R.string.footer_loading)
    }

    fun markFinished() {
        setText(R.string.footer_finished)
    }

    fun markFailed() {
        setText(R.string.footer_failed)
    }
}
