/*
 * Draws a row of small dots inside the inflated layout's parentLayout, all using either the locked
 * or the unlocked divider drawable.
 */
package com.torletec.zhuozan.baby.lesson.widgets.pearson.lesson

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.ext.DisplayUtils

class DividerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attrs, defStyle) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_pearson_divider, this, true)
    }
    /**
     * Adds count dots, each 5dp square with 2dp margins on both sides; a count of zero or less
     * adds none, and repeated calls append more dots rather than replacing the old ones.
     */
    fun setData(count:Int,isLock:Boolean){
        repeat(count) {
            val view = View(context)
            // The choice is made per dot, but every dot in one call gets the same drawable.
            view.background = if (isLock){
               ContextCompat.getDrawable(context,R.drawable.divider_pearson_part_lock)
            } else{
                 ContextCompat.getDrawable(context,R.drawable.divider_pearson_part)
            }
            val width = DisplayUtils.dpToPx(context, 5F)
            val height = DisplayUtils.dpToPx(context, 5F)
            val params = LayoutParams(width,height)
            params.marginStart = DisplayUtils.dpToPx(context, 2F)
            params.marginEnd = DisplayUtils.dpToPx(context, 2F)
            findViewById<LinearLayout>(R.id.parentLayout).addView(view,params)
        }
    }
}
