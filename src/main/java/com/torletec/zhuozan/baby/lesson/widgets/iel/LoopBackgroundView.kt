package com.torletec.zhuozan.baby.lesson.widgets.iel

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.support.annotation.DrawableRes
import android.util.AttributeSet
import android.view.View

/**
 * A background that repeats its picture sideways, as far as the view is wide.
 */
class LoopBackgroundView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr) {

    fun setBackgroundImg(@DrawableRes resId: Int) {
        val bitmap = BitmapFactory.decodeResource(resources, resId) ?: return
        background = BitmapDrawable(resources, bitmap).apply {
            setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.CLAMP)
        }
    }
}
