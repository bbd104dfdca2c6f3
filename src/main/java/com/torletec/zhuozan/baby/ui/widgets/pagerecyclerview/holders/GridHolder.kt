/*
 * Shows an ActionItem in a grid cell as a title plus a round-cornered image. Views and image
 * options are resolved once per holder and reused on every bind.
 */
package com.torletec.zhuozan.baby.ui.widgets.pagerecyclerview.holders

import android.support.v7.widget.AppCompatImageView
import android.view.View
import android.widget.TextView
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.ext.DisplayUtils
import com.torletec.zhuozan.framework.base.helper.CommonHelper
import com.torletec.zhuozan.framework.base.image.ImageLoader
import com.torletec.zhuozan.framework.base.image.ImageOptions
import com.torletec.zhuozan.framework.base.provider.model.ActionItem

class GridHolder(itemView: View, itemSize: Int) : BaseHolder(itemView, itemSize) {

    /**
     * Found once at construction, so a layout without gIconView fails before any bind.
     */
    private val iconView = itemView.findViewById<AppCompatImageView>(R.id.gIconView)
    private val title = itemView.findViewById<TextView>(R.id.gTitle)

    /**
     * The radius is 14 sp converted to pixels, with the fraction dropped by toInt().
     */
    private val config = ImageOptions.Builder()
            .cornerRadius(DisplayUtils.spToPx(CommonHelper.context, 14f).toInt())
            .build()

    override fun buildView(actionItem: ActionItem, itemIndex: Int) {
        // Runs the base binding before this holder's own views are filled.
        super.buildView(actionItem, itemIndex)
        title.text = actionItem.title
        // Each rebind loads into the same iconView with the shared config.
        ImageLoader.load(actionItem.imgUrl, iconView, config)
    }
}
