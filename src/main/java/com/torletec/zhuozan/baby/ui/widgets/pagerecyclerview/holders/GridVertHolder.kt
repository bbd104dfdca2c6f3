/*
 * Shows an ActionItem as a title and a round-cornered image, using the gv view ids. The views and
 * the image options are set up once per holder and reused each time buildView rebinds it.
 */
package com.torletec.zhuozan.baby.ui.widgets.pagerecyclerview.holders

import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.view.View
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.ext.DisplayUtils
import com.torletec.zhuozan.framework.base.helper.CommonHelper
import com.torletec.zhuozan.framework.base.image.ImageLoader
import com.torletec.zhuozan.framework.base.image.ImageOptions
import com.torletec.zhuozan.framework.base.provider.model.ActionItem

class GridVertHolder(itemView: View, itemSize: Int) : BaseHolder(itemView, itemSize) {

    /**
     * The same gv ids are also looked up by GridVertLabelHolder.
     */
    private val iconView = itemView.findViewById<AppCompatImageView>(R.id.gvIconView)
    private val title = itemView.findViewById<AppCompatTextView>(R.id.gvTitle)

    /**
     * The corner radius is 14 sp converted to pixels and truncated to an int.
     */
    private val config = ImageOptions.Builder()
            .cornerRadius(DisplayUtils.spToPx(CommonHelper.context, 14f).toInt())
            .build()

    override fun buildView(actionItem: ActionItem, itemIndex: Int) {
        // Base binding happens before the fields are set.
        super.buildView(actionItem, itemIndex)
        title.text = actionItem.title
        // Loads imgUrl into iconView with the rounded-corner options.
        ImageLoader.load(actionItem.imgUrl, iconView, config)
    }
}
