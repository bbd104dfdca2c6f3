/*
 * Shows an ActionItem as a title in a HalfTextView next to a round-cornered image. The view
 * lookups and the image options are done once per holder and reused on every bind.
 */
package com.torletec.zhuozan.baby.ui.widgets.pagerecyclerview.holders

import android.support.v7.widget.AppCompatImageView
import android.view.View
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.ext.DisplayUtils
import com.torletec.zhuozan.baby.business.ui.HalfTextView
import com.torletec.zhuozan.framework.base.helper.CommonHelper
import com.torletec.zhuozan.framework.base.image.ImageLoader
import com.torletec.zhuozan.framework.base.image.ImageOptions
import com.torletec.zhuozan.framework.base.provider.model.ActionItem

class GridHoriHolder(itemView: View, itemSize: Int) : BaseHolder(itemView, itemSize) {

    private val iconView = itemView.findViewById<AppCompatImageView>(R.id.ghIconView)
    /**
     * Looked up as HalfTextView, so the ghTitle view in the layout must be that type.
     */
    private val title = itemView.findViewById<HalfTextView>(R.id.ghTitle)

    /**
     * Radius of 14 sp in pixels, truncated by toInt(). It is built once and shared by every load
     * from this holder.
     */
    private val config = ImageOptions.Builder()
            .cornerRadius(DisplayUtils.spToPx(CommonHelper.context, 14f).toInt())
            .build()

    override fun buildView(actionItem: ActionItem, itemIndex: Int) {
        // Base binding runs first, then the title and image.
        super.buildView(actionItem, itemIndex)
        title.text = actionItem.title
        // Uses the shared config, so the corners stay consistent.
        ImageLoader.load(actionItem.imgUrl, iconView, config)
    }
}
