/*
 * Builds the icon for a home bottom item: the watch image when type is read, and the play image
 * for any other type.
 */
package com.torletec.zhuozan.baby.home

import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.framework.base.helper.CommonHelper

fun getBottomDrawable(type: String): Drawable? {
    val drawable = when(type) {
        "read" -> ContextCompat.getDrawable(CommonHelper.context, R.mipmap.home_image_watch)
        else -> ContextCompat.getDrawable(CommonHelper.context, R.mipmap.home_image_play)
    }
    // Sets the bounds to the minimum size so the drawable can be drawn at that size; a null result
    // is returned as is.
    drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
    return drawable
}
