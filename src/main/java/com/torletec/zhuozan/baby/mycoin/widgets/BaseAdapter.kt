/*
 * Shows a nullable list in a RecyclerView, inflating one row layout per item, with an optional
 * footer in the last position. Subclasses fill rows through bindData and receive clicks through
 * onItemClick. The footer switches to its finished state when it binds after loadFinished is set.
 * updateData appends a page and notifies only the new range, and an attach-time observer toggles
 * emptyView on full data changes.
 */
package com.torletec.zhuozan.baby.mycoin.widgets

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class BaseAdapter<T>(
        private val context:Context,
        private val layoutId:Int,
        private var data:List<T>?)
    : RecyclerView.Adapter<ViewHolder>() {
    var footerView:View? = null
        set(value) {
            field = value
            // Once a footer is set, footerCount is 1, so itemCount - 1 is the footer's slot.
            notifyItemInserted(itemCount - 1)
        }

    var onItemClickEvent:ItemClickEvent? = null

    var emptyView: View? = null
    /**
     * This flag is read only when the footer row binds, so setting it changes nothing on screen
     * until that bind.
     */
    private var loadFinished = false

    fun setFooterViewFinished(finished: Boolean) {
        loadFinished = finished
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        bindItem(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return  if (footerView != null && viewType == TYPE_FOOTER) {
                 FooterHolder(footerView!!)
                 } else {
                 val layout = LayoutInflater.from(context).inflate(layoutId, parent, false)
                 ViewHolder(layout)
        }
    }

    //此方法作为强制修改结束 避免获取不到footview时无法修改状态
    fun forceChangeFooterViewFinished(){
        (footerView as CoinFooterView?)?.changeStateFinish()
    }
    open fun onItemClick(item: T?) {

    }

    abstract fun bindData(holder: ViewHolder, item: T?)

    private fun bindItem(holder:ViewHolder, position:Int) {
        if (getItemViewType(position) != TYPE_FOOTER) {
            bindData(holder, data?.get(position))
            holder.itemView.setOnClickListener {
                onItemClick(data?.get(position))
            }
        } else {
            (holder.itemView as FooterView).apply {
                if (loadFinished) changeStateFinish()
            }
        }
    }

    override fun getItemCount(): Int {
        return (data?.size ?: 0) + footerCount()
    }

    override fun getItemViewType(position: Int): Int {
        // Only the last position can be the footer, and only while one is set: 3 items plus a
        // footer give itemCount 4, so position 3 is TYPE_FOOTER.
        val footerPosition = if(position != itemCount - 1) null else footerView
        return if (footerView != null && footerPosition != null) TYPE_FOOTER else TYPE_CONTENT
    }

    private fun footerCount() = if (footerView == null) 0 else 1

    public fun updateData(newData:List<T>) {
        // If data is null, plus is skipped and data stays null.
        data = data?.plus(newData)
        // The new rows start right after the old data, before the footer.
        notifyItemRangeInserted(itemCount - footerCount() - newData.size, newData.size)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val dataObserver = object: RecyclerView.AdapterDataObserver(){
            override fun onChanged() {
                emptyView?.let{
                    // The footer is excluded, so a list holding only the footer counts as empty.
                    if (itemCount - footerCount() == 0){
                        it.visibility = View.VISIBLE
                        recyclerView.visibility = View.GONE
                    } else {
                        it.visibility = View.GONE
                        recyclerView.visibility = View.VISIBLE
                    }
                }

            }
        }
        registerAdapterDataObserver(dataObserver)
        // This is called once by hand so visibility is right at attach, because the range
        // notifications this adapter issues do not reach onChanged.
        dataObserver.onChanged()
    }

    companion object {
         private const val TYPE_FOOTER = 1
         private const val TYPE_CONTENT = 2
    }
}
