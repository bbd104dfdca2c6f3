package com.torletec.zhuozan.baby.ui.widgets.pagerecyclerview

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet

/**
 * The list of an action page; its PageAdapter sets the layout (a 6-span grid) when attached.
 */
class PagesRecyclerView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr)
