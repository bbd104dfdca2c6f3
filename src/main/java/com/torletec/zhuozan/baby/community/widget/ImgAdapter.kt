/*
 * Shows the images picked for a post in a RecyclerView, with each row inflated from
 * item_posting_img. The adapter works directly on the list passed to its constructor: setData
 * replaces that list's contents and a click removes an entry, so the caller's list changes too. On
 * removal, deleteListener receives the index before the entry is taken out.
 */
package com.torletec.zhuozan.baby.community.widget

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.community.activity.PostingPresenter
import com.torletec.zhuozan.framework.base.AppLogger
import com.torletec.zhuozan.framework.base.image.ImageLoader
import com.torletec.zhuozan.framework.base.image.ImageOptions

class ImgAdapter(private val context: Context, private val dataImgs: ArrayList<PostingPresenter.ImgData>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Optional. When it is null, clicks still remove items but no one is notified.
     */
    var deleteListener: DeleteListener? = null

    private val configImg = ImageOptions.Builder().border(true).crossFade(true).build()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_posting_img, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return if (dataImgs.isNotEmpty()) dataImgs.size else 0
    }

    fun setData(dataImgsArg: List<PostingPresenter.ImgData>) {
        // An empty list is ignored, so setData cannot clear the current images. Entries leave the
        // list only through a click.
        if (dataImgsArg.isEmpty()) return
        this.dataImgs.clear()
        this.dataImgs.addAll(dataImgsArg)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is ViewHolder) {
            val item = dataImgs[position].uri
            // The image at the item's uri is loaded into imgDel with the bordered, cross-fading
            // options.
            ImageLoader.load(item, holder.imgDel, configImg)

            holder.img.setOnClickListener {
                // adapterPosition is -1 while the row is being removed or is not yet bound, so a
                // quick repeat click is ignored instead of indexing out of range.
                if (holder.adapterPosition >= 0) {
                    AppLogger.info("ImgAdapter", "DEL IMG:" + dataImgs[holder.adapterPosition].path)
                    // The listener runs first, so it receives the index while that entry is still
                    // in the list.
                    deleteListener?.onDelete(holder.adapterPosition)
                    dataImgs.removeAt(holder.adapterPosition)
                    notifyItemRemoved(holder.layoutPosition)
                }
            }
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val img: AppCompatImageView = itemView.findViewById(R.id.delTv)
        val imgDel: AppCompatImageView = itemView.findViewById(R.id.img_select)
    }

    interface DeleteListener {
        fun onDelete(pos: Int)
    }

}
