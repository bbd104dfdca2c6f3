/*
 * Converts dp and sp to pixels and reads the screen size from the context's display metrics.
 */
package com.torletec.zhuozan.baby.business.ext

import android.content.Context
import android.util.TypedValue

/**
 * Screen size and unit conversion.
 */
object DisplayUtils {

    /**
     * Adding 0.5 before truncating rounds: 10dp at density 2.75 is 27.5, giving 28.
     */
    fun dpToPx(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    fun spToPx(context: Context, sp: Float): Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.resources.displayMetrics)

    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}
