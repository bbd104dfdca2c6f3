/*
 * Shows an overall ranking of ClockRank entries in a RecyclerView, with each row giving avatar,
 * name, a count of days and the place. It uses the same row layout, reset steps and top-three
 * medal rule as ClockInListAdapter, differing only in its item type and in showing days instead of
 * minutes. refresh swaps the list and redraws every row, and onBindViewHolder reads the rank
 * straight from the list position.
 */
package com.torletec.zhuozan.baby.lesson.widgets

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.lesson.model.ClockRank
import com.torletec.zhuozan.framework.base.image.ImageLoader
import com.torletec.zhuozan.framework.base.image.ImageOptions

class ClockInTotalListAdapter(private val context: Context, private var clockInListData:List<ClockRank>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object

    /**
     * One options object shared by all rows, giving each avatar a circular crop, a border and the
     * default head placeholder.
     */
    private val config = ImageOptions.Builder()
            .placeholder(R.mipmap.default_head)
            .circleCrop(true)
            .border(true)
            .build()

    /**
     * The old list is dropped entirely and notifyDataSetChanged rebinds all rows; the new list
     * must already be in rank order.
     */
    fun refresh(clockInListDataArg :List<ClockRank>){
        clockInListData = clockInListDataArg
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return clockInListData.size
    }


    /**
     * There is only one row type, so every holder handed to onBindViewHolder is a
     * ViewHolderClockIn.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderClockIn {
        val v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_clock_in_list, parent, false)
        return ViewHolderClockIn(v)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Index 0 is treated as first place, because nothing here sorts the list.
        val data = clockInListData.get(position)
        val viewHolderClockIn = holder as ViewHolderClockIn
        viewHolderClockIn.userNameTv.text = data.userName
        // For example, 12 days shows as 12 followed by the time_unit_day text.
        viewHolderClockIn.userClockDetailTv.text = data.days.toString() + context.getText(R.string.time_unit_day)
        // Both rank views are cleared before the when below, because a recycled holder keeps
        // whatever medal or number it last showed; position 9, for example, ends up with the
        // generic icon and the text 10.
        viewHolderClockIn.seqTv.text = ""
        viewHolderClockIn.seqIconIv.setImageResource(R.mipmap.pearson_clock_in_n_place)

        ImageLoader.load(data.headUrl, viewHolderClockIn.userHeadIv, config)

        // The first three places get a medal icon, the rest show their rank number
        when(position){
            0 ->{
                viewHolderClockIn.seqIconIv.setImageResource(R.mipmap.pearson_clock_in_firsst_place)
            }
            1 ->{
                viewHolderClockIn.seqIconIv.setImageResource(R.mipmap.pearson_clock_in_second_place)
            }
            2 ->{
                viewHolderClockIn.seqIconIv.setImageResource(R.mipmap.pearson_clock_in_third_place)
            }

            else -> viewHolderClockIn.seqTv.text = (position+1).toString()
        }
    }

    /**
     * Resolves the five row views once per holder; all ids must be present in item_clock_in_list.
     */
    inner class ViewHolderClockIn constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val userNameTv: AppCompatTextView = itemView.findViewById(R.id.userNameTv)
        val seqIconIv: AppCompatImageView = itemView.findViewById(R.id.seqIconIv)
        val userClockDetailTv: AppCompatTextView = itemView.findViewById(R.id.userClockDetailTv)
        val seqTv: AppCompatTextView = itemView.findViewById(R.id.seqTv)
        val userHeadIv: AppCompatImageView = itemView.findViewById(R.id.userHeadIv)

    }
}
