/*
 * Draws a thin horizontal bar whose filled width follows a 0–100 progress value. The paint is set
 * up once at construction, setProgress stores a new value and requests a redraw, and onDraw sizes
 * the bar from the current view width.
 */
package com.torletec.zhuozan.baby.web.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View

import com.torletec.zhuozan.baby.R

class WebViewProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    companion object {
        /**
         * Companion fields are shared by every instance, so changing them affects all bars.
         */
        private var strokeWidth = 5
        private var barHeight = 5
    }

    private lateinit var paint: Paint
    /**
     * Starting at 1 rather than 0 leaves a sliver visible before the first setProgress call.
     */
    private var progress: Int = 1

    init {
        initPaint(context)
    }

    private fun initPaint(context: Context) {
        paint = Paint(Paint.DITHER_FLAG)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = strokeWidth.toFloat()
        paint.isAntiAlias = true
        paint.isDither = true
        paint.color = ContextCompat.getColor(context, R.color.colorPrimary)
    }

    fun setProgress(progress: Int) {
        this.progress = progress
        invalidate()
    }

    // Bar width is the progress percentage of the view width.
    override fun onDraw(canvas: Canvas) {
        // Integer math multiplies before dividing so small widths don't truncate to zero; width
        // 1080 and progress 37 give 39960 / 100 = 399 px.
        val right = (width * progress / 100).toFloat()
        canvas.drawRect(0.toFloat(), 0.toFloat(), right, barHeight.toFloat(), paint)
    }
}
