/*
 * Draws a radar chart with concentric polygon rings, spokes from the centre, a boxed label at each
 * vertex and a filled shape whose vertex distances follow fractions. Callers append (tag,
 * fraction) pairs through addData and then call refresh. onSizeChanged fixes the centre and
 * radius. onDraw derives the vertex count and angle step from the data, then draws spokes, rings,
 * labels and the overlay, in that order, so the overlay ends up on top. Vertex i lies i angle
 * steps clockwise from straight up.
 */
package com.torletec.zhuozan.baby.lesson.widgets.learnreport

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.support.v4.content.ContextCompat
import android.support.v4.util.Pair
import android.util.AttributeSet
import android.view.View
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.ext.DisplayUtils
import java.util.ArrayList

class RadarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    companion object {
    }

    /**
     * Set in onSizeChanged to half the smaller side times radarScale. Labels sit one text line
     * height beyond it.
     */
    private var radius: Float = 0.toFloat()//网中闪电形图的半径
    private var centerX: Float = 0.toFloat()//中心X
    private var centerY: Float = 0.toFloat()
    /**
     * Recomputed in onDraw from radarData.size, and every draw helper loops over it.
     */
    private var netCount: Int = 0//字及雷达图覆盖的数量
    private var angle: Float = 0.toFloat()//角度
    /**
     * Holds a tag and a fraction per vertex, in insertion order. A fraction of 1 reaches the outer
     * ring.
     */
    private val radarData = ArrayList<Pair<String, Float>>()
    private var tagCount = 5//层数 +1  例如 2则是层数为3
    private var vertexCircleRadius = 3f//顶点小圆的半径
    private var radarScale = 0.5f

    private var netColor: Int = 0//网圈颜色
    private var overlayColor: Int = 0//覆盖色
    private var textColor: Int = 0//文字颜色
    private var circleColor: Int = 0//小圆颜色
    private var textBackgroundColor: Int = 0//文字背景颜色
    private var innerNetColor = 0
    /**
     * Applied to textPaint only in init, so assigning it later leaves textPaint unchanged.
     */
    var textSize = 0f
    /**
     * Copied into overlayPaint only in init. The default is 100 out of 255.
     */
    var overlayAlpha: Int = 0

    private val netPaint: Paint
    private val textBackgroundPaint: Paint
    private val overlayPaint: Paint
    private val overlayCirclePaint: Paint
    private val textPaint: Paint
    private val path: Path

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.RadarView, defStyleAttr, 0)
        netColor = typedArray.getColor(R.styleable.RadarView_netColor, ContextCompat.getColor(context, R.color.radarNetColor))
        overlayColor = typedArray.getColor(R.styleable.RadarView_overlayColor, ContextCompat.getColor(context, R.color.radarOverlayColor))
        textColor = typedArray.getColor(R.styleable.RadarView_textColor, ContextCompat.getColor(context, R.color.radarTextColor))
        circleColor = typedArray.getColor(R.styleable.RadarView_circleColor, ContextCompat.getColor(context, R.color.radarCircleColor))
        textBackgroundColor = typedArray.getColor(R.styleable.RadarView_textBackgroundColor, ContextCompat.getColor(context, R.color.radarTextBackgroundColor))
        overlayAlpha = typedArray.getInteger(R.styleable.RadarView_overlayAlpha, 100)
        textSize = typedArray.getDimension(R.styleable.RadarView_textSize, 24f)
        // With no tagCounts attribute this becomes 1 + 5 = 6 rings. The first ring sits at the
        // centre with length 0, which leaves 5 visible spacings.
        tagCount = 1 + typedArray.getInteger(R.styleable.RadarView_tagCounts, tagCount)
        vertexCircleRadius = typedArray.getDimension(R.styleable.RadarView_vertexCircleRadius, vertexCircleRadius)
        innerNetColor = typedArray.getColor(R.styleable.RadarView_innerNetColor, ContextCompat.getColor(context, R.color.radarNetColor))
        radarScale = typedArray.getFloat(R.styleable.RadarView_radarScale, radarScale)
        typedArray.recycle()
        netPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        netPaint.color = innerNetColor
        netPaint.strokeWidth = DisplayUtils.dpToPx(context, 2f).toFloat()
        netPaint.style = Paint.Style.STROKE
        textBackgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        textBackgroundPaint.color = textBackgroundColor
        textBackgroundPaint.style = Paint.Style.FILL
        overlayPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        overlayPaint.color = overlayColor
        // Alpha is set after color because setting a colour also replaces the paint's alpha with
        // the colour's own alpha.
        overlayPaint.alpha = overlayAlpha
        overlayPaint.style = Paint.Style.FILL

        overlayCirclePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        overlayCirclePaint.color = circleColor
        overlayCirclePaint.style = Paint.Style.FILL

        textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        textPaint.color = textColor
        textPaint.textSize = textSize
        path = Path()

    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Math.min(w, h) / 2 is integer division done before scaling. For example, w = 600 and h =
        // 401 give 200 * 0.5 = 100 px of radius, with the centre at (300, 200).
        radius = Math.min(w, h) / 2 * radarScale
        centerX = (w / 2).toFloat()
        centerY = (h / 2).toFloat()
        postInvalidate()
    }

    /**
     * Treats AT_MOST (wrap_content) on an axis as a 240dp default and otherwise takes the spec
     * size. UNSPECIFIED is not special-cased, so its spec size is used as given.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        //如果组件宽高都是wrap_content ,以240dp为参照物
        val defaultSize = 240
        val defaultMeasureValue = DisplayUtils.dpToPx(context, defaultSize.toFloat())

        val widthSpecMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSpecSize = MeasureSpec.getSize(widthMeasureSpec)

        val heightSpecMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSpecSize = MeasureSpec.getSize(heightMeasureSpec)

        if (widthSpecMode == MeasureSpec.AT_MOST && heightSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(defaultMeasureValue, defaultMeasureValue)
        } else if (widthSpecMode == MeasureSpec.AT_MOST) {  //只有宽度是wrap_content
            setMeasuredDimension(defaultMeasureValue, heightSpecSize)
        } else if (heightSpecMode == MeasureSpec.AT_MOST) {  //只有高度是wrap_content
            setMeasuredDimension(widthSpecSize, defaultMeasureValue)
        } else {  //宽和高都是精确的
            setMeasuredDimension(widthSpecSize, heightSpecSize)
        }
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // With no data, all geometry is skipped and a hint string is centred horizontally on the
        // view centre.
        if (radarData.size <= 0) {
            val hint = "请添加数据后查看效果!"
            canvas.drawText(hint, centerX - textPaint.measureText(hint) / 2, centerY, textPaint)
            return
        }
        netCount = radarData.size
        // For example, 5 entries give a step of 2π/5 ≈ 1.257 rad, which is 72° between
        // neighbouring vertices.
        angle = (Math.PI * 2 / netCount).toFloat()
        drawLine(canvas)
        drawNet(canvas)
        drawText(canvas)
        drawOverlay(canvas)
    }

    /**
     * Each vertex sits at radius times its fraction along its spoke. With radius 100 and fraction
     * 0.5 at i = 1 (72°), x ≈ centerX + 47.6 and y ≈ centerY − 15.5.
     */
    private fun drawOverlay(canvas: Canvas) {
        path.reset()
        for (i in 0 until netCount) {
            val percent = radarData[i].second!!
            val x = (centerX + radius * Math.sin((angle * i).toDouble()) * percent).toFloat()
            val y = (centerY - radius * Math.cos((angle * i).toDouble()) * percent).toFloat()
            if (i == 0) {
                path.moveTo(centerX, y)
            } else {
                path.lineTo(x, y)
            }
        }
        path.close()
        canvas.drawPath(path, overlayPaint)
    }

    /**
     * Places each label one text line height (descent − ascent) beyond the radius on its spoke,
     * then picks an anchor by angle. At 0 the label is centred above the point. In (0, π) the text
     * starts at the point, in [π, 3π/2) it is centred below, and otherwise it ends at the point.
     * With 5 entries, indices 1 and 2 go right, 3 goes below and 4 goes left.
     */
    private fun drawText(canvas: Canvas) {
        val circleRadius = DisplayUtils.dpToPx(context, 12f).toFloat()
        val fontMetrics = textPaint.fontMetrics
        val des = fontMetrics.descent - fontMetrics.ascent
        for (i in 0 until netCount) {
            val text = radarData[i].first
            val textWidth = textPaint.measureText(text)
            val x = (centerX + (radius + des) * Math.sin((angle * i).toDouble())).toFloat()
            val y = (centerY - (radius + des) * Math.cos((angle * i).toDouble())).toFloat()
            // The width of three spaces. It serves as horizontal padding inside each rounded
            // background, and half of it nudges the side labels down.
            val leftMargin=textPaint.measureText("   ")
            val rectF = RectF()
            when {
                angle * i == 0f -> {
                    val halfFontWidth = textWidth / 2
                    val left = x - halfFontWidth
                    rectF.set(left-leftMargin, y - des, x + halfFontWidth+leftMargin, y + des / 2)
                    canvas.drawRoundRect(rectF, circleRadius, circleRadius, textBackgroundPaint)
                    canvas.drawText(text!!, left, y, textPaint)
                }
                angle * i > 0 && angle * i < Math.PI -> {
                    canvas.drawRoundRect(RectF(x-leftMargin, y + leftMargin / 2 - des, x+leftMargin + textWidth, y + des / 2 + leftMargin / 2), circleRadius, circleRadius, textBackgroundPaint)
                    canvas.drawText(text!!, x, y + leftMargin / 2, textPaint)
                }
                // Angles in [π, 3π/2) move the baseline down by half a line so the label hangs
                // below the point.
                angle * i >= Math.PI && angle * i < Math.PI * 3 / 2 -> {
                    val halfFontWidth = textWidth / 2
                    val left = x - halfFontWidth
                    rectF.set(left-leftMargin, y - des / 2, x + halfFontWidth+leftMargin, y + des)
                    canvas.drawRoundRect(rectF, circleRadius, circleRadius, textBackgroundPaint)
                    canvas.drawText(text!!, left, y + des / 2, textPaint)
                }
                else -> {
                    // The remaining angles, from 3π/2 up to 2π, end the text at the point so the
                    // label extends leftward.
                    val left = x - textWidth
                    rectF.set(left-leftMargin, y + leftMargin / 2 - des, x+leftMargin, y + des / 2 + leftMargin / 2)
                    canvas.drawRoundRect(rectF, circleRadius, circleRadius, textBackgroundPaint)
                    canvas.drawText(text!!, left, y + leftMargin / 2, textPaint)
                }
            }
        }
    }


    /**
     * Runs i from 1 to netCount. At i = netCount the angle is 2π, the same point as index 0, so
     * each vertex gets one spoke and one small filled circle. The circle is drawn before its
     * spoke.
     */
    private fun drawLine(canvas: Canvas) {
        for (i in 1..netCount) {
            path.reset()
            path.moveTo(centerX, centerY)
            val x = (centerX + radius * Math.sin((angle * i).toDouble())).toFloat()
            val y = (centerY - radius * Math.cos((angle * i).toDouble())).toFloat()
            path.lineTo(x, y)
            canvas.drawCircle(x, y, vertexCircleRadius, overlayCirclePaint)
            canvas.drawPath(path, netPaint)
        }
    }

    private fun drawNet(canvas: Canvas) {
        // Ring spacing example: radius 100 with tagCount 6 gives 20, so rings are drawn at 0, 20,
        // 40, 60, 80 and 100.
        val radiusDivider = radius / (tagCount - 1)
        for (i in 0 until tagCount) {
            // Only the outermost ring switches to netColor; inner rings use innerNetColor, which is
            // restored after each pass.
            if (i == tagCount - 1) {
                netPaint.color = netColor
            }
            val length = radiusDivider * i
            path.reset()
            for (j in 0 until netCount) {
                if (j == 0) {
                    path.moveTo(centerX, centerY - length)
                } else {
                    path.lineTo((centerX + length * Math.sin((angle * j).toDouble())).toFloat(), (centerY - length * Math.cos((angle * j).toDouble())).toFloat())
                }
            }
            path.close()
            canvas.drawPath(path, netPaint)
        }
        // drawLine also strokes with netPaint and runs before drawNet on the next frame, so this
        // reset keeps the spokes in innerNetColor.
        netPaint.color = innerNetColor
    }

    /**
     * postInvalidate may be called from any thread. Call this after a batch of addData calls,
     * because adding data does not redraw by itself.
     */
    fun refresh() {
        postInvalidate()
    }

    /**
     * Appends one vertex and returns true. Entries accumulate in call order, and nothing in this
     * class removes them.
     */
    fun addData(tag: String, percent: Float): Boolean {
        return if (radarData != null) {
            radarData.add(Pair(tag, percent))
            true
        } else false
    }

    /**
     * Converts a whole percent to a fraction, so 80 becomes 0.8f.
     */
    fun addData(tag: String, percent: Int): Boolean {
        return addData(tag, percent / 100f)
    }
}
