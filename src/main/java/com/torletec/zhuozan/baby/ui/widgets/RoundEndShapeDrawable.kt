package com.torletec.zhuozan.baby.ui.widgets

import android.graphics.drawable.GradientDrawable
import android.support.v4.content.ContextCompat
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.framework.base.helper.CommonHelper

/**
 * A filled label band, square on the left and round on the right end.
 */
class RoundEndShapeDrawable : GradientDrawable() {
    init {
        setColor(ContextCompat.getColor(CommonHelper.context, R.color.main_green))
        val radius = 1000f
        cornerRadii = floatArrayOf(0f, 0f, radius, radius, radius, radius, 0f, 0f)
    }
}
