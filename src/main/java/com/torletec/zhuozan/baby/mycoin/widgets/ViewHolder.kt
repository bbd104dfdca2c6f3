package com.torletec.zhuozan.baby.mycoin.widgets

import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.View

/**
 * A row of a BaseAdapter; getView finds a child once and keeps it.
 */
open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val views = SparseArray<View>()

    fun <T : View> getView(id: Int): T {
        @Suppress("UNCHECKED_CAST")
        return (views.get(id) ?: itemView.findViewById<T>(id).also { views.put(id, it) }) as T
    }
}

/**
 * The row that holds a BaseAdapter's footer view.
 */
class FooterHolder(itemView: View) : ViewHolder(itemView)

/**
 * A list footer that can show that everything has been loaded.
 */
interface FooterView {
    fun changeStateFinish()
}
