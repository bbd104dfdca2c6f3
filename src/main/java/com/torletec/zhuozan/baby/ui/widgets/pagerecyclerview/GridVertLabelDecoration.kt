/*
 * Decorates a two-column vertical RecyclerView grid with group labels supplied by
 * DecorationCallback. getItemOffsets pushes the first row of each group down by decorationHeight,
 * and onDraw paints a rounded badge with the label text into that gap. Both paths use
 * isSecondInGroup to decide which children start a group, so the offsets and the drawing pick the
 * same rows.
 */
package com.torletec.zhuozan.baby.ui.widgets.pagerecyclerview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.text.TextPaint
import android.view.View
import com.torletec.zhuozan.baby.business.ext.DisplayUtils
import com.torletec.zhuozan.baby.ui.widgets.RoundEndShapeDrawable

/**
 * 竖向分组：每行两个条目，分组的第一行上方绘制分组标签
 */
class GridVertLabelDecoration(private val context: Context?, private val decorationCallback: DecorationCallback) : RecyclerView.ItemDecoration() {
    private val textPaint = TextPaint()
    /**
     * Height in pixels of the gap above a group's first row, converted once from 55dp in init.
     */
    private val decorationHeight: Int
    private val paint = Paint()
    private val drawable = RoundEndShapeDrawable()
    private val metrics: Paint.FontMetrics

    init {
        textPaint.color = Color.WHITE
        textPaint.textSize = DisplayUtils.dpToPx(context!!, 13F).toFloat()
        textPaint.isAntiAlias = true
        textPaint.isFakeBoldText = true
        textPaint.textAlign = Paint.Align.LEFT

        decorationHeight = DisplayUtils.dpToPx(context, 55F)
        paint.color = Color.RED

        metrics = textPaint.fontMetrics
    }

    /**
     * Full font height from top to bottom, rounded up; it is used only to shift the text baseline.
     */
    private fun getLabelHeight(): Double {
        return Math.ceil((metrics.bottom - metrics.top).toDouble())
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // Both items of a group's first row get this offset, so the two columns stay aligned.
        if (isSecondInGroup(parent.getChildAdapterPosition(view))) {
            outRect.top = decorationHeight
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight
        val childCount = parent.childCount
        drawLabelText(c, parent, left, right, childCount)
    }

    private fun drawLabelText(canvas: Canvas, view: RecyclerView, left: Int, right: Int, childCount: Int) {
        for (i in 0 until childCount) {
            val childAt = view.getChildAt(i)
            val childAdapterPosition = view.getChildAdapterPosition(childAt)
            if (isSecondInGroup(childAdapterPosition)) {
                val label = decorationCallback.getGroupLabel(childAdapterPosition) ?: return

                val top = childAt.top
                val decorationTop = top - decorationHeight
                // The badge spans x from 0 to 145dp and is inset 10dp from the top and bottom of
                // the gap.
                val padding = DisplayUtils.dpToPx(context!!, 10F)

                //绘制的矩形区域
                drawable.setBounds(0, decorationTop + padding, DisplayUtils.dpToPx(context, 145F), top - padding)
                drawable.draw(canvas)
                val textX = (left + 30).toFloat() //间隔

                // The baseline sits at the middle of the gap plus a quarter of the label height;
                // for example, top 500, gap 110 and label height 36 give 500 - 55 + 9 = 454.
                val textBaseLineHeight = top - decorationHeight / 2 + getLabelHeight().toFloat() / 4
                canvas.drawText(label, textX, textBaseLineHeight, textPaint)
            }
        }
    }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(canvas, parent, state)
    }

    interface DecorationCallback {
        fun getGroupLabel(position: Int): String?
    }

    private fun isSecondInGroup(position: Int): Boolean {
        // With two items per row, position - 2 is the item directly above. A different label means
        // this row opens a new group, and positions 0 and 1 always open one.
        return if (position == 0 || position == 1) true else {
            decorationCallback.getGroupLabel(position - 2) != decorationCallback.getGroupLabel(position)
        }
    }
}
