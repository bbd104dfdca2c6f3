/*
 * Keeps a rolling window of at most BARS clamped samples and redraws after each change. onDraw
 * places them as centred vertical lines, right-aligned, so the row appears to scroll left as
 * samples arrive.
 */
package com.torletec.zhuozan.baby.community.widget.publish

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * The loudness of the recording as bars, the newest on the right; each sample is 0..1.
 */
class LineWaveView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val samples = ArrayList<Float>()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        strokeWidth = 3 * resources.displayMetrics.density
        strokeCap = Paint.Cap.ROUND
    }

    fun refreshVoiceWave(maxAmplitude: Float) {
        samples.add(maxAmplitude.coerceIn(0f, 1f))
        // Once the window passes BARS, the oldest sample is dropped.
        if (samples.size > BARS) samples.removeAt(0)
        invalidate()
    }

    fun reset() {
        samples.clear()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val step = width.toFloat() / BARS
        val middle = height / 2f
        samples.forEachIndexed { index, sample ->
            val x = width - (samples.size - index - 0.5f) * step
            // Each line is at least half the stroke width, so a silent sample still shows as a
            // dot.
            val half = Math.max(sample * middle, paint.strokeWidth / 2)
            canvas.drawLine(x, middle - half, x, middle + half, paint)
        }
    }

    companion object {
        private const val BARS = 20
    }
}
