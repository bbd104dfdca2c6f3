package com.torletec.zhuozan.baby.community.widget

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet

/**
 * A list that asks for its next page when scrolled to its last row; with an each-page count set,
 * only once it holds at least one full page.
 */
class LoadMoreRecyclerView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private var loadMoreCallback: (() -> Unit)? = null
    private var eachPageCount = 0

    init {
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy <= 0) return
                val manager = layoutManager as? LinearLayoutManager ?: return
                val count = adapter?.itemCount ?: return
                if (count >= eachPageCount && manager.findLastVisibleItemPosition() >= count - 1) {
                    loadMoreCallback?.invoke()
                }
            }
        })
    }

    fun setLoadMoreCallback(callback: () -> Unit) {
        loadMoreCallback = callback
    }

    fun setEachPageCount(count: Int) {
        eachPageCount = count
    }
}
