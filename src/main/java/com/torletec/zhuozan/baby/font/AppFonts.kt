package com.torletec.zhuozan.baby.font

import android.graphics.Typeface

/**
 * The typeface of the lesson numbers on the maps.
 */
object AppFonts {
    private val lessonTypeface: Typeface by lazy { Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD) }

    fun getTypeface(): Typeface = lessonTypeface
}
