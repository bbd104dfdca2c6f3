/*
 * Fills a flexbox layout with up to three HorizontalPatternView cards, one per module, and passes
 * each tap to an optional callback with the card's index and action.
 */
package com.torletec.zhuozan.baby.home.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.home.model.MainPageItemModule
import com.torletec.zhuozan.framework.base.provider.model.Action
import com.google.android.flexbox.FlexboxLayout

class HorizontalPatternLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FlexboxLayout(context, attrs, defStyleAttr) {

    fun setupData(modules: List<MainPageItemModule>, horizontalPatternClickEvent: ((Int, Action) -> Unit)?) {
        // Clears earlier cards so that repeated calls replace the content instead of appending to
        // it.
        removeAllViews()
        // Only the first three modules are used, so five modules give indexes 0 to 2, and an empty
        // list leaves the layout empty.
        modules.take(3).forEachIndexed { index, moduleModel ->
            val view = LayoutInflater.from(context).inflate(R.layout.layout_home_horizontal_item, this, false) as HorizontalPatternView
            view.setupAnimation(moduleModel)
            addView(view)
            // The action is read when the card is tapped, and a null callback makes taps do
            // nothing.
            view.setOnClickListener { v -> horizontalPatternClickEvent?.invoke(index, moduleModel.action!!) }
        }
    }
}
