/*
 * Shows ActionItem data in a RecyclerView on a six-span grid, with the type string choosing the
 * holder layout, how many spans each item takes and, for "gridVertWithLabel", group-label
 * decoration. The constructor and reLoadData flatten the input into displayItems, which the
 * adapter then indexes. Attaching to a RecyclerView installs the grid manager, decoration,
 * orientation and span lookup. getGroupLabel maps a flat position back to its group title for the
 * decoration. Clicks pass the bound item's action to onItemClickCallback.
 */
package com.torletec.zhuozan.baby.ui.widgets.pagerecyclerview

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.ui.widgets.pagerecyclerview.holders.BaseHolder
import com.torletec.zhuozan.baby.ui.widgets.pagerecyclerview.holders.EmptyHolder
import com.torletec.zhuozan.baby.ui.widgets.pagerecyclerview.holders.GridHolder
import com.torletec.zhuozan.baby.ui.widgets.pagerecyclerview.holders.GridHoriHolder
import com.torletec.zhuozan.baby.ui.widgets.pagerecyclerview.holders.GridVertHolder
import com.torletec.zhuozan.baby.ui.widgets.pagerecyclerview.holders.GridVertLabelHolder
import com.torletec.zhuozan.baby.ui.widgets.pagerecyclerview.holders.ListHoriHolder
import com.torletec.zhuozan.baby.ui.widgets.pagerecyclerview.holders.ListVertHolder
import com.torletec.zhuozan.framework.base.helper.CommonHelper
import com.torletec.zhuozan.framework.base.provider.model.Action
import com.torletec.zhuozan.framework.base.provider.model.ActionItem
import java.lang.ref.WeakReference

class PageAdapter(context: WeakReference<Context>, list: List<ActionItem>?, private val type: String)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>(), GridVertLabelDecoration.DecorationCallback {
    private var items: List<ActionItem>? = list
    private val contextRef: WeakReference<Context> = context
    /**
     * Flat list the adapter indexes: each group's children joined together for
     * "gridVertWithLabel", otherwise items as given.
     */
    private var displayItems: List<ActionItem> = listOf()

    init {
        buildDisplayItems()
    }

    /**
     * Appends rather than replaces, so displayItems must be emptied first. Throws on null items,
     * or on a null child list in labelled mode.
     */
    private fun buildDisplayItems() {
        if (type == "gridVertWithLabel") {
            items?.forEach {
                // Pad each group to an even size
                if (it.items!!.size % 2 != 0) it.items = it.items!!.plus(ActionItem())
                // The padding is written back into the group, so getGroupLabel counts padded
                // sizes. A group of 3 gains a blank item at index 3, and the next group starts at
                // flat position 4. With items three spans wide, each group then begins on a fresh
                // row.
                displayItems = displayItems.plus(it.items!!)
            }
        } else {
            displayItems = displayItems.plus(items!!)
        }
    }

    fun reLoadData(listArg: List<ActionItem>?) {
        // Null or empty input is ignored, and the current data stays on screen.
        if (listArg.isNullOrEmpty()) return
        // Reset is required because buildDisplayItems appends.
        displayItems = listOf()
        items = listArg
        buildDisplayItems()
        notifyDataSetChanged()
    }



    /**
     * viewType is ignored, so every row of one adapter uses the same holder class. Each holder
     * receives the item count at its creation time. An unknown type gets an EmptyHolder on a bare
     * View.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (type) {
            "gridVertWithLabel" ->
                return GridVertLabelHolder(
                        LayoutInflater.from(contextRef.get()).inflate(R.layout.item_grid_vert_label, parent, false),
                        displayItems.size
                )
            "grid" ->
                return GridHolder(
                        LayoutInflater.from(contextRef.get()).inflate(R.layout.item_grid, parent, false),
                        displayItems.size
                )
            "gridHori" ->
                return GridHoriHolder(
                        LayoutInflater.from(contextRef.get()).inflate(R.layout.item_grid_hori, parent, false),
                        displayItems.size
                )
            "gridVert" ->
                return GridVertHolder(
                        LayoutInflater.from(contextRef.get()).inflate(R.layout.item_grid_vert, parent, false),
                        displayItems.size
                )
            "listHori" ->
                return ListHoriHolder(
                        LayoutInflater.from(contextRef.get()).inflate(R.layout.item_list_hori, parent, false),
                        displayItems.size
                )
            "listVert" ->
                return ListVertHolder(
                        LayoutInflater.from(contextRef.get()).inflate(R.layout.item_list_vert, parent, false),
                        displayItems.size
                )
            else ->
            return EmptyHolder(View(contextRef.get()), displayItems.size)
    }
    }

    override fun getItemCount() = displayItems.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        if (displayItems.isNotEmpty() == true) {
            val item = displayItems[i]
            (holder as BaseHolder).apply {
                bindItem(item, i)
                // The lambda reads onItemClickCallback when clicked, so a callback set after
                // binding still takes effect.
                setActionClickCallback { onItemClickCallback?.invoke(item.action) }
            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Six spans let items of 3 spans give two per row and items of 2 spans give three per row.
        // This replaces any layout manager already set on the view.
        val manager = GridLayoutManager(contextRef.get(), 6)
        recyclerView.layoutManager = manager
        setItemDecoration(recyclerView)
        setOrientation(manager)
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {

            // Values are spans out of 6. For horizontal "gridHori", an item taking all spans fills
            // the whole cross axis, one item per column. Other unknown types get full width.
            override fun getSpanSize(position: Int)  =
                when(type){
                    "grid" ->  HOLD_TWO_COLUMN
                    "gridHori" -> if (manager.orientation  == LinearLayoutManager.HORIZONTAL) manager.spanCount else HOLD_THREE_COLUMN
                    "gridVert", "gridVertWithLabel" -> HOLD_THREE_COLUMN
                    else -> manager.spanCount
                }
        }
    }

    private fun setItemDecoration(view: RecyclerView){
        if (type == "gridVertWithLabel"){
            view.addItemDecoration(GridVertLabelDecoration(contextRef.get(), this))
        }
    }

    /**
     * Sums group sizes until the position falls inside one. For groups of 4 and 2, position 3
     * gives the first title, position 4 gives the second, and position 6 or more gives null.
     */
    override fun getGroupLabel(position: Int): String? {
        var count = 0
        items?.forEach {
            count += it.items!!.size
            if (position < count) return it.title
        }
        return null
    }

    private fun setOrientation(manager: GridLayoutManager){
        if (type == "gridHori"){
            // "gridHori" scrolls vertically in portrait and horizontally when isLandscape is true.
            manager.orientation = if(!isLandscape()) LinearLayoutManager.VERTICAL else LinearLayoutManager.HORIZONTAL
        }
    }

    private fun isLandscape() = CommonHelper.getScreenOrientation() == 2

    /**
     * Receives the clicked item's action, which may be null.
     */
    var onItemClickCallback: ((Action?) -> Unit)? = null

    companion object {
        /**
         * Span counts per item, not column counts: 2 spans gives three columns.
         */
        private var HOLD_TWO_COLUMN = 2
        private var HOLD_THREE_COLUMN = 3
    }
}
