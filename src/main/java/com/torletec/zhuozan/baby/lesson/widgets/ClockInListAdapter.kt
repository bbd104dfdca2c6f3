/*
 * Shows a ranked list of TimeRank entries in a RecyclerView, one row per entry with avatar, name,
 * minutes and place. The caller must pass the list already in rank order, and refresh swaps in a
 * new list and redraws every row. onCreateViewHolder inflates the row layout into a
 * ViewHolderClockIn, and onBindViewHolder fills it, loading avatars with one shared set of image
 * options.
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
import com.torletec.zhuozan.baby.lesson.model.TimeRank
import com.torletec.zhuozan.framework.base.image.ImageLoader
import com.torletec.zhuozan.framework.base.image.ImageOptions

class ClockInListAdapter(private val context: Context, private var clockInListData:List<TimeRank>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object

    /**
     * Built once and reused for every avatar: each is cropped to a circle with a border, and the
     * default head placeholder is shown where no image is loaded.
     */
    private val config = ImageOptions.Builder()
            .placeholder(R.mipmap.default_head)
            .circleCrop(true)
            .border(true)
            .build()

    /**
     * Replaces the whole list rather than merging, so every visible row is rebound; an empty list
     * leaves zero rows.
     */
    fun refresh(clockInListDataArg :List<TimeRank>){
        clockInListData = clockInListDataArg
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return clockInListData.size
    }


    /**
     * Every row uses item_clock_in_list whatever the viewType, so the cast in onBindViewHolder
     * always holds.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderClockIn {
        val v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_clock_in_list, parent, false)
        return ViewHolderClockIn(v)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // The position is the rank, so index 0 must be the leader.
        val data = clockInListData.get(position)
        val viewHolderClockIn = holder as ViewHolderClockIn
        viewHolderClockIn.userNameTv.text = data.userName
        // For example, 25 minutes shows as 25 followed by the time_unit_min text.
        viewHolderClockIn.userClockDetailTv.text = data.minutes.toString() + context.getText(R.string.time_unit_min)
        // Holders are recycled, so the number and icon are reset first; without this, a holder
        // reused at position 4 could keep a medal, and it should show the generic icon with the
        // text 5.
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
     * Looks up the five row views once, at creation, so binding does no lookups; each id must
     * exist in item_clock_in_list.
     */
    inner class ViewHolderClockIn constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val userNameTv: AppCompatTextView = itemView.findViewById(R.id.userNameTv)
        val seqIconIv: AppCompatImageView = itemView.findViewById(R.id.seqIconIv)
        val userClockDetailTv: AppCompatTextView = itemView.findViewById(R.id.userClockDetailTv)
        val seqTv: AppCompatTextView = itemView.findViewById(R.id.seqTv)
        val userHeadIv: AppCompatImageView = itemView.findViewById(R.id.userHeadIv)

    }
}
