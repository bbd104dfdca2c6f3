/*
 * Draws a filled diamond whose four corners touch the midpoints of the view's edges, using one
 * paint set up at construction and one path rebuilt on every draw.
 */
package com.torletec.zhuozan.baby.address.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View

import com.torletec.zhuozan.baby.R

class RhombusView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr) {

    private val paint: Paint = Paint()
    private val path: Path = Path()

    init {
        paint.color = ContextCompat.getColor(context, R.color.dada_brown_5)
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL_AND_STROKE
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // The path field is reused between draws, so it must be reset first or each redraw would
        // add another diamond to it.
        path.reset()
        path.moveTo(0f, height / 2f)
        path.lineTo(width / 2f, 0f)
        path.lineTo(width.toFloat(), height / 2f)
        path.lineTo(width / 2f, height.toFloat())
        canvas?.drawPath(path, paint)
    }
}
