/*
 * Draws an outlined rounded rectangle with 3dp corners and a 1dp stroke. The stroke takes the
 * given color, which defaults to R.color.main_green, and dp sizes are converted through
 * CommonHelper.context.
 */
package com.torletec.zhuozan.baby.community.widget

import android.graphics.drawable.GradientDrawable
import android.support.v4.content.ContextCompat
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.ext.DisplayUtils
import com.torletec.zhuozan.framework.base.helper.CommonHelper

/**
 *
 * Round shape drawable
 */
class RoundShapeDrawable(colorValue: Int = ContextCompat.getColor(CommonHelper.context, R.color.main_green)) : GradientDrawable() {
    init {
        cornerRadius = DisplayUtils.dpToPx(CommonHelper.context, 3f).toFloat()
        setStroke(DisplayUtils.dpToPx(CommonHelper.context, 1f), colorValue)
    }
}
