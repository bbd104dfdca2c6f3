/*
 * Draws the text's layout a first time with a wide stroke, then lets TextView draw the fill over
 * it, so the outline shows only outside the glyphs.
 */
package com.torletec.zhuozan.baby.business.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet

/**
 * Text with an outline: drawn once as a wide stroke in strokeColor, then filled in the text
 * colour on top.
 */
class StrokeTextView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private val strokeColor = Color.parseColor("#8D4A00")
    private val strokeWidth = 4 * resources.displayMetrics.density

    override fun onDraw(canvas: Canvas) {
        // Before the first layout there is no text layout, and only the normal text is drawn.
        layout?.let {
            val textColor = currentTextColor
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = strokeWidth
            paint.color = strokeColor
            canvas.save()
            // Moves the canvas to where TextView puts its text, so the outline and the fill line
            // up.
            canvas.translate(compoundPaddingLeft.toFloat(), extendedPaddingTop.toFloat())
            it.draw(canvas)
            canvas.restore()
            // Restores the fill style and the text colour for super's pass.
            paint.style = Paint.Style.FILL
            paint.color = textColor
        }
        super.onDraw(canvas)
    }
}
