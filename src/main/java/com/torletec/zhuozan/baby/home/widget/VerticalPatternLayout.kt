/*
 * Fills a flexbox layout with up to three VerticalPatternView items, each showing one module and
 * passing its index and action to an optional click callback.
 */
package com.torletec.zhuozan.baby.home.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.home.model.MainPageItemModule
import com.torletec.zhuozan.framework.base.provider.model.Action
import com.google.android.flexbox.FlexboxLayout

class VerticalPatternLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FlexboxLayout(context, attrs, defStyleAttr) {

    fun setupPictureBooks(modules: List<MainPageItemModule>, verticalPatternClickEvent: ((Int, Action) -> Unit)?) {
        // Removing old items first keeps repeated calls from stacking entries.
        removeAllViews()
        // Modules after the third are ignored, and indexes run from 0 to 2.
        modules.take(3).forEachIndexed { index, model ->
            val view = LayoutInflater.from(context).inflate(R.layout.layout_home_vertical_item, this, false) as VerticalPatternView
            view.setupPictureBook(model)
            addView(view)
            // A null callback means taps have no effect.
            view.setOnClickListener { v -> verticalPatternClickEvent?.invoke(index, model.action!!) }
        }
    }
}
