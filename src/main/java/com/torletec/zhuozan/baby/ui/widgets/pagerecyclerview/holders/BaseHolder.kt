package com.torletec.zhuozan.baby.ui.widgets.pagerecyclerview.holders

import android.support.v7.widget.RecyclerView
import android.view.View
import com.torletec.zhuozan.framework.base.provider.model.ActionItem

/**
 * A cell of the action page: buildView fills it from its ActionItem; the base part makes a tap
 * run the action click callback.
 */
open class BaseHolder(itemView: View, itemSize: Int) : RecyclerView.ViewHolder(itemView) {

    private var actionClickCallback: (() -> Unit)? = null

    fun bindItem(actionItem: ActionItem, itemIndex: Int) {
        buildView(actionItem, itemIndex)
    }

    open fun buildView(actionItem: ActionItem, itemIndex: Int) {
        itemView.setOnClickListener { actionClickCallback?.invoke() }
    }

    fun setActionClickCallback(callback: () -> Unit) {
        actionClickCallback = callback
    }
}
