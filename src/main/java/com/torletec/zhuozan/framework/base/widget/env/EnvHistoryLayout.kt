/*
 * Vertical list of tappable history entries, with a drawable divider between adjacent rows.
 */
package com.torletec.zhuozan.framework.base.widget.env

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.widget.LinearLayout

import com.torletec.zhuozan.framework.base.R

class EnvHistoryLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    init {
        orientation = LinearLayout.VERTICAL

        dividerDrawable = ContextCompat.getDrawable(context, R.drawable.divider_history)
        showDividers = SHOW_DIVIDER_MIDDLE
    }

    fun setupHistory(history: Set<String>?, callback: ((item: String) -> Unit)) {
        // A null set adds nothing, and each call appends new rows without removing existing ones.
        history?.forEach { item ->
            AppCompatTextView(context).apply {
                // These are raw pixels, so the padding does not scale with screen density.
                setPadding(20, 20, 20, 20)
                text = item
                setOnClickListener { callback.invoke(item) }
                // Resolves to this layout's addView, since the text view itself has no such
                // method.
                addView(this)
            }
        }
    }


}
