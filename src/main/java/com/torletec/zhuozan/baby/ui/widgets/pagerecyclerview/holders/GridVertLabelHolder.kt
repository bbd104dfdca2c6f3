/*
 * Shows an ActionItem as an image, a title, a subtitle and an optional corner label. The item's
 * imgUrl controls whether the whole cell is shown, and leftBottomLabel controls whether the label
 * is shown. Views and image options are resolved once and reused on each bind.
 */
package com.torletec.zhuozan.baby.ui.widgets.pagerecyclerview.holders

import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.text.TextUtils
import android.view.View
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.ext.DisplayUtils
import com.torletec.zhuozan.framework.base.helper.CommonHelper
import com.torletec.zhuozan.framework.base.image.ImageLoader
import com.torletec.zhuozan.framework.base.image.ImageOptions
import com.torletec.zhuozan.framework.base.provider.model.ActionItem

class GridVertLabelHolder(itemView: View, itemSize: Int) : BaseHolder(itemView, itemSize) {

    /**
     * Shares the gv ids with GridVertHolder and adds the subtitle and label views.
     */
    private val iconView = itemView.findViewById<AppCompatImageView>(R.id.gvIconView)
    private val title = itemView.findViewById<AppCompatTextView>(R.id.gvTitle)
    private val subTitle = itemView.findViewById<AppCompatTextView>(R.id.gvSubTitle)
    private val labelTextView = itemView.findViewById<AppCompatTextView>(R.id.labelTextView)

    private val config = ImageOptions.Builder()
            .cornerRadius(DisplayUtils.spToPx(CommonHelper.context, 14f).toInt())
            .build()

    override fun buildView(actionItem: ActionItem, itemIndex: Int) {
        super.buildView(actionItem, itemIndex)
        // An empty or null imgUrl hides the whole cell. INVISIBLE keeps its space, so the grid
        // does not reflow.
        itemView.visibility = if (TextUtils.isEmpty(actionItem.imgUrl)) View.INVISIBLE else View.VISIBLE

        title.text = actionItem.title
        subTitle.text = actionItem.subTitle

        // The label is also INVISIBLE rather than GONE, so an absent label keeps its space in the
        // layout.
        labelTextView.visibility = if (!TextUtils.isEmpty(actionItem.leftBottomLabel)) View.VISIBLE else View.INVISIBLE
        // The text is set even when the label is hidden, so a recycled holder never keeps an old
        // label.
        labelTextView.text = actionItem.leftBottomLabel

        // The load runs even when imgUrl is empty and the cell is hidden.
        ImageLoader.load(actionItem.imgUrl, iconView, config)
    }
}
