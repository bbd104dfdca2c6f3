/*
 * A vertical container whose inflated layout puts a header, made of a title, an optional subtitle,
 * a divider and a "more" view, above the block's content. Callers read and write the header text
 * through the title and subtitle properties and show or hide the header and divider together. They
 * opt in to the "more" view by registering a click callback, which also makes that view visible.
 */
package com.torletec.zhuozan.baby.home.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.torletec.zhuozan.baby.R
import kotlinx.android.synthetic.main.layout_home_block.view.*

/**
 * desc: this is a common block layout contains header and content
 */
class BlockLayout @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        LinearLayout(context, attrs, defStyleAttr) {

    init {
        orientation = LinearLayout.VERTICAL
        LayoutInflater.from(context).inflate(R.layout.layout_home_block, this, true)
    }

    /*** block title ***/
    var title: String
        get() = headerTitle.text.toString()
        set(value) {
            headerTitle.text = value
        }

    /*** block subtitle ***/
    var subtitle: String
        get() = headerSubtitle.text.toString()
        set(value) {
            // Setting any subtitle, even an empty one, reveals the subtitle view; reading it never
            // changes visibility.
            headerSubtitle.visibility = View.VISIBLE
            headerSubtitle.text = value
        }

    // The header and divider always share one visibility, GONE or VISIBLE, so hiding removes their
    // space from the layout too.
    fun hideHeaderView(hide: Boolean) {
        if (hide) {
            headerView.visibility = View.GONE
            dividerLine.visibility = View.GONE
        } else {
            headerView.visibility = View.VISIBLE
            dividerLine.visibility = View.VISIBLE
        }
    }

    /** block more view click listener **/
    fun onMoreViewClicked(clickedCallback: () -> Unit) {
        // Nothing happens when the inflated layout has no moreView. Otherwise the view is shown
        // and its listener is replaced, so only the most recent callback runs.
        if (moreView != null) {
            moreView!!.visibility = View.VISIBLE
            moreView!!.setOnClickListener {
                clickedCallback()
            }
        }
    }
}
