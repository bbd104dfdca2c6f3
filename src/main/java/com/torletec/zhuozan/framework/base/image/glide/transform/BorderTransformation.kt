package com.torletec.zhuozan.framework.base.image.glide.transform

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * Crops the image to a circle and rings it with a border of borderWidth pixels in borderColor.
 */
class BorderTransformation(private val borderWidth: Float, private val borderColor: Int) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val circle = TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight)
        if (borderWidth > 0) {
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                style = Paint.Style.STROKE
                strokeWidth = borderWidth
                color = borderColor
            }
            val half = circle.width / 2f
            Canvas(circle).drawCircle(half, circle.height / 2f, half - borderWidth / 2, paint)
        }
        return circle
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("BorderTransformation($borderWidth,$borderColor)".toByteArray())
    }

    override fun equals(other: Any?) = other is BorderTransformation && other.borderWidth == borderWidth && other.borderColor == borderColor

    override fun hashCode() = "BorderTransformation($borderWidth,$borderColor)".hashCode()
}
