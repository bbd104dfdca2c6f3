/*
 * Hosts a paged list in a single-column grid: on attach it adds its PagesRecyclerView, takes the
 * adapter from the subclass, copies onItemClickEvent onto it and routes the list's load-more
 * callback to loadMore. The listener is copied only at attach time, so it must be set before the
 * view is attached.
 */
package com.torletec.zhuozan.baby.mycoin.widgets

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.util.AttributeSet
import android.widget.FrameLayout
import com.torletec.zhuozan.baby.ui.widgets.pagerecyclerview.PagesRecyclerView

abstract class CoinPageItemView<T> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    private val recyclerView: PagesRecyclerView = PagesRecyclerView(context).apply {
        overScrollMode = OVER_SCROLL_NEVER
        layoutManager = GridLayoutManager(context, 1)
    }

    var onItemClickEvent: ItemClickEvent? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Skips the add when the list already has a parent, so a detach and re-attach does not add
        // it twice.
        if (recyclerView.parent == null) {
            addView(recyclerView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        }
        val adapter = getAdapter()
        adapter?.let {
            it.onItemClickEvent = onItemClickEvent
        }
        recyclerView.adapter = adapter
        recyclerView.loadMoreCallback = this::loadMore
    }

    abstract fun getAdapter(): BaseAdapter<T>?

    abstract fun loadMore()
}
