/*
 * Draws the full gray track, then the green bar over it from the left edge, both with a corner
 * radius of half the height so the ends are semicircles. setCurrentProgress stores a clamped
 * fraction and asks for a redraw.
 */
package com.torletec.zhuozan.baby.ui.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import com.torletec.zhuozan.baby.R

/**
 * A rounded bar filled to the current progress (0..1).
 */
class GrowthProgressView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var progress = 0f
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ContextCompat.getColor(context, R.color.dada_gray_8) }
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ContextCompat.getColor(context, R.color.main_green) }
    private val rect = RectF()

    fun setCurrentProgress(progress: Float) {
        // Out-of-range values are clamped: 1.4 becomes 1 and -0.2 becomes 0.
        this.progress = progress.coerceIn(0f, 1f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val radius = height / 2f
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(rect, radius, radius, trackPaint)
        // Reuses the same rect with only its right edge moved: a width of 200 and progress of 0.25
        // give a bar 50 px wide.
        rect.right = width * progress
        canvas.drawRoundRect(rect, radius, radius, barPaint)
    }
}
