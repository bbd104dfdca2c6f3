/*
 * Gives a holder whose bind step leaves the item view untouched, whatever item is passed.
 */
package com.torletec.zhuozan.baby.ui.widgets.pagerecyclerview.holders

import android.view.View
import com.torletec.zhuozan.framework.base.provider.model.ActionItem

/**
 * Empty Holder
 */
class EmptyHolder(itemView: View, itemSize: Int) : BaseHolder(itemView, itemSize) {

    /**
     * Unlike the other holders, this does not call super.buildView, so the base binding step is
     * skipped.
     */
    override fun buildView(actionItem: ActionItem, itemIndex: Int) {

    }
}
