/*
 * Binds each ObtainCoin to a row of the given layout, loading its image with 15dp rounded corners
 * and filling in the total coins and the description. A click on a row is passed to
 * onItemClickEvent.
 */
package com.torletec.zhuozan.baby.mycoin.widgets

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.ext.DisplayUtils
import com.torletec.zhuozan.baby.mycoin.model.ObtainCoin
import com.torletec.zhuozan.framework.base.image.ImageLoader
import com.torletec.zhuozan.framework.base.image.ImageOptions

class ObtainCoinAdapter(private val context: Context, data: List<ObtainCoin>?
                        , layoutId : Int = R.layout.layout_obtain_coin_item)
    : BaseAdapter<ObtainCoin>(context,layoutId,data){

    /**
     * Built once per adapter and reused for every row, with the radius converted from dp to pixels
     * for this context.
     */
    private val config = ImageOptions.Builder()
            .cornerRadius(DisplayUtils.dpToPx(context, 15f))
            .build()

    override fun bindData(holder: ViewHolder, data: ObtainCoin?) {
        // A null item leaves the recycled row showing its previous content.
        data?.let {
            ImageLoader.load(context,it.imageUrl,holder.getView<ImageView>(R.id.contentImageView),config)

            holder.getView<TextView>(R.id.totalCoinTextView).text = it.totalCoin
            holder.getView<TextView>(R.id.descTextView).text = it.desc
        }
    }

    override fun onItemClick(data: ObtainCoin?) {
        onItemClickEvent?.obtainCoinItemClick(data!!)
    }
}
