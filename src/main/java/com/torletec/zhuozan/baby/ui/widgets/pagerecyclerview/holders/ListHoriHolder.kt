/*
 * Binds one ActionItem into a horizontal-list row. After the base holder's binding, it picks a hot
 * or new label from the item. It then shows top and bottom spacer views by position and fills the
 * title, description, tags and rounded image. The spacer choice compares itemIndex with the
 * itemSize given at construction, so the holder needs the list's item count.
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

class ListHoriHolder(itemView: View, private val itemSize: Int) : BaseHolder(itemView, itemSize) {

    private val tabGroup = itemView.findViewById<TabGroupLayout>(R.id.lhTabGroup)
    private val content = itemView.findViewById<HalfTextView>(R.id.lhContent)
    private val iconView = itemView.findViewById<AppCompatImageView>(R.id.lhIconView)
    private val title = itemView.findViewById<AppCompatTextView>(R.id.lhTitle)
    private val blankTop = itemView.findViewById<View>(R.id.blankTop)
    private val blankBottom = itemView.findViewById<View>(R.id.blankBottom)
    private val tagIconTextView = itemView.findViewById<AppCompatTextView>(R.id.tagIconTextView)

    /**
     * The 10 dp corner radius is converted to pixels once per holder, using the shared context,
     * and reused for every bind.
     */
    private val config = ImageOptions.Builder()
            .cornerRadius(DisplayUtils.dpToPx(CommonHelper.context, 10f))
            .build()

    override fun buildView(actionItem: ActionItem, itemIndex: Int) {
        super.buildView(actionItem, itemIndex)

        // An obj of false hides the hot/new label
        val showLabelIcon = actionItem.obj as? Boolean

        if (showLabelIcon != null && showLabelIcon == false) {
            tagIconTextView.visibility = View.GONE
        } else {
            // Hot is checked before new, so an item flagged both ways shows the hot label.
            if (actionItem.isHot()) {
                tagIconTextView.visibility = View.VISIBLE
                tagIconTextView.setBackgroundResource(R.mipmap.anima_label_hot)
                tagIconTextView.text = "hot"
            } else if (actionItem.isNew()) {
                tagIconTextView.visibility = View.VISIBLE
                tagIconTextView.setBackgroundResource(R.mipmap.anima_label_new)
                tagIconTextView.text = "new"
            } else {
                tagIconTextView.visibility = View.GONE
            }
        }

        // For example, with itemSize 3, index 0 shows only blankTop, index 2 shows only
        // blankBottom and index 1 shows neither. With itemSize 1, both show.
        blankTop.visibility = if (itemIndex == 0) View.VISIBLE else View.GONE
        // itemSize is fixed when the holder is built, so the last row is whichever index equals
        // that count minus one.
        blankBottom.visibility = if (itemIndex != (itemSize - 1)) {
            View.GONE
        } else {
            View.VISIBLE
        }

        title.text = actionItem.title

        content.text = actionItem.desc

        tabGroup.setupTabGroup(actionItem.tags)

        ImageLoader.load(actionItem.imgUrl, iconView, config)
    }

}
