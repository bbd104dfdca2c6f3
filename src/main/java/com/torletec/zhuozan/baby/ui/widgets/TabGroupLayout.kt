/*
 * A FlexboxLayout that rebuilds its children as one inflated item_tab view per given name.
 */
package com.torletec.zhuozan.baby.ui.widgets

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.LayoutInflater
import com.torletec.zhuozan.baby.R
import com.google.android.flexbox.FlexboxLayout

class TabGroupLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FlexboxLayout(context, attrs, defStyleAttr) {
    fun setupTabGroup(tabs: List<String>?) {
        // Existing tabs are cleared first, so each call replaces them; a null list leaves the
        // layout empty.
        removeAllViews()
        tabs?.forEachIndexed { index, tabName ->
            LayoutInflater.from(context).inflate(R.layout.item_tab, this, false).apply {
                findViewById<AppCompatTextView>(R.id.tabTextView).text = tabName
                addView(this)
            }
        }
    }
}
