/*
 * Binds one ActionItem into a vertical-list row. After the base holder's binding, it sets the
 * title and description, builds the tag group and loads the image with 14 dp rounded corners. It
 * has no label or spacer logic, and itemSize is only passed on to BaseHolder.
 */
package com.torletec.zhuozan.baby.ui.widgets.pagerecyclerview.holders

import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.view.View
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.ext.DisplayUtils
import com.torletec.zhuozan.baby.business.ui.HalfTextView
import com.torletec.zhuozan.baby.ui.widgets.TabGroupLayout
import com.torletec.zhuozan.framework.base.helper.CommonHelper
import com.torletec.zhuozan.framework.base.image.ImageLoader
import com.torletec.zhuozan.framework.base.image.ImageOptions
import com.torletec.zhuozan.framework.base.provider.model.ActionItem

class ListVertHolder(itemView: View, itemSize: Int) : BaseHolder(itemView, itemSize) {
    private val tabGroup = itemView.findViewById<TabGroupLayout>(R.id.lvTabGroup)
    private val iconView = itemView.findViewById<AppCompatImageView>(R.id.lvIconView)
    private val content = itemView.findViewById<HalfTextView>(R.id.lvContent)
    private val title = itemView.findViewById<AppCompatTextView>(R.id.lvTitle)

    /**
     * The radius is computed once per holder, so every rebind of a recycled row reuses the same
     * image options.
     */
    private val config = ImageOptions.Builder()
            .cornerRadius(DisplayUtils.dpToPx(CommonHelper.context, 14f))
            .build()

    override fun buildView(actionItem: ActionItem, itemIndex: Int) {
        // The base binding runs first, and these fields are filled after it.
        super.buildView(actionItem, itemIndex)
        title.text = actionItem.title
        content.text = actionItem.desc
        tabGroup.setupTabGroup(actionItem.tags)
        ImageLoader.load(actionItem.imgUrl, iconView, config)
    }

}
