/*
 * Parses a hex color given without '#', and falls back to a fixed color when parsing fails.
 */
package com.torletec.zhuozan.baby.community.widget

import android.graphics.Color

fun RecommendLayout.parseColorValue(colorValue: String?): Int {
    return try {
        Color.parseColor("#$colorValue")
    } catch (e: Exception) {
        Color.parseColor("#00CDAF")
    }
}
