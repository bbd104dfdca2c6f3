/*
 * RecyclerView adapter that builds its rows in code. onCreateViewHolder makes a vertical row with
 * a 16sp dark title over a 13sp grey content line and keeps both text views in the Holder.
 * onBindViewHolder then only sets their text. The list is given at construction, and the item
 * count follows its size.
 */
package com.torletec.zhuozan.baby.ui.dialog

import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.LinearLayout
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.lesson.model.IelSyllabus

/**
 * The rows of the IEL syllabus: each lesson's title over what it teaches.
 */
class SyllabusAdapter(private val syllabusList: List<IelSyllabus>) : RecyclerView.Adapter<SyllabusAdapter.Holder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val context = parent.context
        // 12dp in pixels, for example 36px at density 3; the vertical padding is half of that,
        // 18px.
        val padding = (12 * context.resources.displayMetrics.density).toInt()
        val row = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding / 2, padding, padding / 2)
            // RecyclerView.LayoutParams at full width, so each row spans the list and grows with
            // its text.
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        val title = AppCompatTextView(context).apply {
            textSize = 16f
            setTextColor(ContextCompat.getColor(context, R.color.dada_black_8))
        }
        val content = AppCompatTextView(context).apply {
            textSize = 13f
            setTextColor(ContextCompat.getColor(context, R.color.dada_gray_12))
        }
        row.addView(title)
        row.addView(content)
        return Holder(row, title, content)
    }

    override fun getItemCount() = syllabusList.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // Title and content come from the same list entry, so the two lines always describe the
        // same lesson.
        holder.title.text = syllabusList[position].title
        holder.content.text = syllabusList[position].content
    }

    /**
     * Holds the two text views directly, so binding never has to search the row.
     */
    class Holder(row: LinearLayout, val title: AppCompatTextView, val content: AppCompatTextView) : RecyclerView.ViewHolder(row)
}
