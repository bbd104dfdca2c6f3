package com.torletec.zhuozan.baby.business.util

import android.app.Activity
import android.graphics.Color
import com.torletec.zhuozan.framework.base.widget.statusbar.StatusBarHelper

/**
 * The look of the app's white screens: a see-through status bar with dark icons over them.
 */
object ActivityStyleHelper {

    fun setupStatusBar(activity: Activity) {
        StatusBarHelper.setStatusBarColor(activity, Color.TRANSPARENT)
        StatusBarHelper.setLightStatusBar(activity, true)
    }
}
