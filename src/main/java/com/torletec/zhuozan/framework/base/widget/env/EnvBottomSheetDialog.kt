/*
 * Bottom sheet that lists every EnvType description, highlights the entry at the starting position
 * in blue and reports taps through a callback registered with onConditionSelected. The dialog owns
 * a RecyclerView built in init, so the adapter exists before any caller can attach the callback.
 * In landscape the sheet window is narrowed to two thirds of the screen width in both onCreate and
 * show, and it gets a fixed peek height.
 */
package com.torletec.zhuozan.framework.base.widget.env

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

class EnvBottomSheetDialog(context: Context, private var currentPosition: Int) : BottomSheetDialog(context) {

    private val listView = RecyclerView(context)
    private var adapter: EnvOptionAdapter? = null
    private val isLandScape = context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    /**
     * Twenty density-independent pixels, rounded to pixels: at density 2.0 this gives 40, so rows
     * get 40 px on each side and 20 px above and below.
     */
    private val padding = Math.round(context.resources.displayMetrics.density * 20)
    private val landscapePeekHeight = Math.round(context.resources.displayMetrics.density * 320)
    /**
     * For example, a 1920 px wide screen gives a sheet 1280 px wide.
     */
    private val landscapeWidth = Math.round(context.resources.displayMetrics.widthPixels * 2 / 3f)

    init {
        setContentView(listView)
        setAdapter()
    }

    /**
     * Replaces any earlier callback; only the most recent one is invoked.
     */
    fun onConditionSelected(callback: (position: Int) -> Unit) {
        adapter?.selectedCallback = callback
    }

    private fun setAdapter() {
        listView.layoutManager = LinearLayoutManager(context)
        adapter = EnvOptionAdapter(padding, currentPosition).also {
            listView.adapter = it
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isLandScape) {
            window.setLayout(landscapeWidth, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun show() {
        if (isLandScape) {
            window.setLayout(landscapeWidth, ViewGroup.LayoutParams.MATCH_PARENT)
            // Relies on setContentView having already placed the list inside the sheet container,
            // whose parent view carries the bottom sheet behavior.
            val sheetBehavior = BottomSheetBehavior.from(listView.parent as View)
            sheetBehavior.peekHeight = landscapePeekHeight
        }

        super.show()
    }

    /**
     * Dismisses right after hiding, so a hidden sheet is not kept around to be shown again.
     */
    override fun hide() {
        super.hide()
        dismiss()
    }

    private class EnvOptionAdapter(val padding: Int, val defaultPosition: Int)
        : RecyclerView.Adapter<EnvViewHolder>() {

        /**
         * One row per EnvType constant, in declaration order; the positions passed to the callback
         * index this order.
         */
        private val envList = EnvType.values().map { it.description }

        var selectedCallback: ((position: Int) -> Unit)? = null

        override fun onBindViewHolder(holder: EnvViewHolder, position: Int) {
            holder.textView?.text = envList[position]
            if (position == defaultPosition) {
                holder.textView?.setTextColor(Color.BLUE)
            } else {
                holder.textView?.setTextColor(Color.BLACK)
            }

            // Reads adapterPosition when the tap happens rather than capturing the bound position,
            // so the reported index matches the row's current place in the list.
            holder.itemView?.setOnClickListener {
                // The last entry stays selectable even when it is the current one
                if (holder.adapterPosition != (defaultPosition) || holder.adapterPosition == envList.size - 1)
                    selectedCallback?.invoke(holder.adapterPosition)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EnvViewHolder {
            val layout = TextView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                setPadding(padding, padding / 2, padding, padding / 2)
            }
            return EnvViewHolder(layout)
        }

        override fun getItemCount(): Int = envList.size


    }

    private class EnvViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Always a TextView here, because onCreateViewHolder only ever creates TextView rows.
         */
        val textView: TextView? = itemView as? TextView
    }


}
