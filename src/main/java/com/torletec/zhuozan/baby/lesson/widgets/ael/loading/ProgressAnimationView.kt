/*
 * Draws a horizontal progress bar with a percentage label centred on it. updateProgress stores the
 * percent, requests a redraw and computes where the filled segment ends from the current measured
 * width. onDraw then paints a rounded track, the fill over it and the text. The fill end is
 * recomputed only in updateProgress, so after a size change it keeps its old position until the
 * next call.
 */
package com.torletec.zhuozan.baby.lesson.widgets.ael.loading

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.ext.DisplayUtils

class ProgressAnimationView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var progress = 0

    
    private var xCoordinate = 0F

    private val outerPaint = Paint()
    private val textPaint = Paint()
    private val innerPaint = Paint()

    private val metrics = Paint.FontMetrics()

    private var outerStroke = 0F
    private var innerStroke = 0F

    /**
     * Inset at both ends of the bar, which also leaves room for the round caps that extend half
     * the stroke width past each end point.
     */
    private var margin = 0F

    private fun setProgress(progress: Int) {
        this.progress = progress
        invalidate()
    }


    init {
        outerStroke = DisplayUtils.dpToPx(context, 43F).toFloat()

        innerStroke = DisplayUtils.dpToPx(context, 32F).toFloat()

        margin = DisplayUtils.dpToPx(context, 90F).toFloat()

        outerPaint.color = context.resources.getColor(R.color.bg_animation_outer)
        outerPaint.style = Paint.Style.FILL_AND_STROKE
        outerPaint.strokeWidth = outerStroke
        outerPaint.isAntiAlias = true
        outerPaint.strokeCap = Paint.Cap.ROUND

        textPaint.color = context.resources.getColor(R.color.white)
        textPaint.style = Paint.Style.FILL
        textPaint.textSize = DisplayUtils.dpToPx(context, 22F).toFloat()
        textPaint.isAntiAlias = true
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.getFontMetrics(metrics)


        innerPaint.color = context.resources.getColor(R.color.bg_animation_inner)
        innerPaint.style = Paint.Style.FILL_AND_STROKE
        innerPaint.strokeWidth = innerStroke
        innerPaint.isAntiAlias = true
        innerPaint.strokeCap = Paint.Cap.ROUND

        // Runs before measurement, when measuredWidth is 0; with progress 0 the product is 0, so
        // xCoordinate still lands on margin.
        updateProgress(0)
    }

    private fun getXEndCoordinate(): Float {
        return measuredWidth.toFloat()
    }

    private fun getXStartCoordinate(): Float {
        return left.toFloat()
    }

    private fun getYEndCoordinate(): Float {
        return this.measuredHeight.toFloat()/2
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.drawLine(
                0F + margin, getYEndCoordinate(),
                getXEndCoordinate() - margin, getYEndCoordinate(),
                outerPaint)
        
        
        // Drawn after the track with a thinner stroke, so the track shows as a border around the
        // fill.
        canvas?.drawLine(
                0F+margin, getYEndCoordinate(),
                xCoordinate, getYEndCoordinate(),
                innerPaint)

        // Subtracting half of ascent plus descent centres the glyphs on the line; e.g. ascent -40
        // and descent 10 put the baseline 15 px below the centre.
        canvas?.drawText("$progress%",
                getXEndCoordinate() / 2,
                getYEndCoordinate() - (metrics.ascent + metrics.descent) / 2,
                textPaint)
    }

    fun updateProgress(progress: Int) {
        setProgress(progress)
        val totalXi = getXEndCoordinate() - 2 * margin
        // E.g. a width of 1000 and a margin of 200 give a 600 px track, so 25% ends the fill at
        // 150 + 200 = 350.
        xCoordinate = totalXi * progress / 100 + margin
    }
}
