package com.torletec.zhuozan.baby.business.util

import android.app.Activity
import android.content.res.Resources

/**
 * Lets a dialog drawn for a design size (in dp) fill the screen: the activity's density is set
 * so that size spans the screen's height (side 0) or width (side 1), until reset.
 */
object DialogSizeUtils {

    fun adaptDensity(activity: Activity, designSize: Float, side: Int) {
        val metrics = activity.resources.displayMetrics
        val system = Resources.getSystem().displayMetrics
        val screen = if (side == 0) metrics.heightPixels else metrics.widthPixels
        val density = screen / designSize
        metrics.density = density
        metrics.scaledDensity = density * (system.scaledDensity / system.density)
        metrics.densityDpi = (density * 160).toInt()
    }

    fun resetDialogSize(activity: Activity) {
        val metrics = activity.resources.displayMetrics
        val system = Resources.getSystem().displayMetrics
        metrics.density = system.density
        metrics.scaledDensity = system.scaledDensity
        metrics.densityDpi = system.densityDpi
    }
}
