package com.torletec.zhuozan.baby.ui.widgets.pagerecyclerview

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet

/**
 * The list of an action page; its PageAdapter sets the layout (a 6-span grid) when attached. A
 * paged list sets loadMoreCallback, called when the list is scrolled to its end.
 */
class PagesRecyclerView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    var loadMoreCallback: () -> Unit = {}

    init {
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                    loadMoreCallback()
                }
            }
        })
    }
}
