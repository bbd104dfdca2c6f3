/*
 * Draws a circular recording indicator in three passes. First a full background ring, then a
 * rounded arc from 12 o'clock sweeping clockwise in proportion to progress (0–100), then a white
 * inner disc with a centred icon. updateProgress stores the value and switches the ring to a
 * warning colour once progress passes warnProgress. toPlayStatus swaps the microphone icon for a
 * trumpet icon. All geometry comes from the bounds width, centred at (w/2, w/2), so the shape fits
 * square bounds.
 */
package com.torletec.zhuozan.baby.lesson.widgets.recording

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.ext.DisplayUtils

class SpeechProgressDrawable(val context: Context) : Drawable() {

    /*view fields*/
    private val fullCirclePaint: Paint
    private val partialCirclePaint: Paint
    private val innerBgPaint: Paint  //内部背景
    /**
     * Treated as a percentage. The sweep is progress * 360 / 100 degrees.
     */
    private var progress: Int = 0
    private var voiceBmp: Bitmap
    //colors
    private val roundColor = Color.parseColor("#00B096")
    /**
     * Used for the background ring once progress exceeds warnProgress.
     */
    private val roundWarnColor = Color.parseColor("#FF8165")
    private val roundProgressColor = ContextCompat.getColor(context, R.color.dada_yellow_1)
    //ring width
    private val roundWidth: Float =
        DisplayUtils.dpToPx(context, 5f).toFloat()
    //警告节点
    var warnProgress = 80
    /**
     * Reused on every draw, so drawing allocates no new Rects.
     */
    private val bitmapRect = Rect()
    private val dstRect = Rect()

    init {
        fullCirclePaint = Paint().also {
            it.color = roundColor
            it.style = Paint.Style.STROKE
            it.strokeWidth = roundWidth
            it.isAntiAlias = true
        }

        partialCirclePaint = Paint().also {
            it.color = roundProgressColor
            it.style = Paint.Style.STROKE
            it.strokeWidth = roundWidth
            it.isAntiAlias = true
            it.strokeCap = Paint.Cap.ROUND
        }

        innerBgPaint = Paint().also {
            it.color = Color.WHITE
            it.style = Paint.Style.FILL
            it.isAntiAlias = true
        }

        // Decoded once here. It is replaced only by toPlayStatus.
        voiceBmp = BitmapFactory.decodeResource(context.resources, R.mipmap.lesson_microphone)
    }
    /*end of fields*/

    /*route public methods*/
    fun updateProgress(progress: Int) {
        this.progress = progress

        // The change only goes one way. Nothing resets the colour, so the ring stays in the
        // warning colour even if progress later drops.
        if (progress > warnProgress) {
            fullCirclePaint.color = roundWarnColor
        }
    }

    fun toPlayStatus() {
        // The old bitmap is recycled before the new one is decoded and assigned. The field is not
        // drawn in between.
        voiceBmp.recycle()
        voiceBmp = BitmapFactory.decodeResource(
            context.resources,
            R.mipmap.nael_speech_topic_icon_trumpet
        )
    }
    /*end of route*/

    /*base draw methods*/
    override fun getIntrinsicWidth(): Int {
        // Intrinsic size mirrors the bounds, so every draw method scales to whatever bounds were
        // set.
        return bounds.width()
    }

    override fun getIntrinsicHeight(): Int {
        return bounds.height()
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun setAlpha(alpha: Int) {
        //nothing
    }

    override fun setColorFilter(cf: ColorFilter?) {
        //nothing
    }

    /**
     * Order matters: the progress arc is painted over the background ring, and the inner disc and
     * icon go on top.
     */
    override fun draw(canvas: Canvas) {
        //画绿色背景
        drawFullCircle(canvas)
        //绘制进度
        drawPartialCircle(canvas)
        //绘制内部背景及喇叭
        drawInnerBg(canvas)
    }

    /*end of base draw methods*/

    /*private methods*/
    private fun drawFullCircle(canvas: Canvas) {
        val x = intrinsicWidth / 2
        val y = x
        // The radius is inset by half the stroke so the ring stays inside the bounds. For example,
        // width 100 and roundWidth 10 give centre 50 and radius 45, so the stroke spans 40 to 50.
        val radius = (x - roundWidth / 2).toInt()
        canvas.drawCircle(x.toFloat(), y.toFloat(), radius.toFloat(), fullCirclePaint)
    }

    private fun drawPartialCircle(canvas: Canvas) {
        val x = intrinsicWidth / 2
        val radius = (x - roundWidth / 2).toInt()
        val left = (x - radius).toFloat()
        val top = (x - radius).toFloat()
        val right = (x + radius).toFloat()
        val bottom = (x + radius).toFloat()
        canvas.drawArc(
            RectF(left, top, right, bottom),
            -90f,
            (progress * 360 / 100).toFloat(),
            false,
            partialCirclePaint
        )
    }

    private fun drawInnerBg(canvas: Canvas) {
        // 内部填充白色圆圈
        val x = intrinsicWidth / 2
        val y = x
        // This radius reaches the inner edge of the ring. In the example above that is 50 − 10 =
        // 40.
        val cr = (x - roundWidth).toInt()
        canvas.drawCircle(x.toFloat(), y.toFloat(), cr.toFloat(), innerBgPaint)

        //图标--矩阵
        bitmapRect.left = 0
        bitmapRect.right = voiceBmp.width
        bitmapRect.top = 0
        bitmapRect.bottom = voiceBmp.height

        //根据Bitmap的宽高等比例显示图标
        val iconWidth: Float  = (intrinsicWidth / 2f)
        // Keeps the bitmap's aspect ratio. Width 100 gives iconWidth 50, so a 40×60 bitmap gets
        // iconHeight 75.
        val iconHeight = iconWidth / voiceBmp.width * voiceBmp.height
        dstRect.left = ((intrinsicWidth - iconWidth) / 2).toInt()
        // Mirroring the truncated left edge keeps the icon horizontally centred. The same applies
        // vertically below.
        dstRect.right = intrinsicWidth - dstRect.left
        dstRect.top = ((intrinsicHeight - iconHeight) / 2).toInt()
        dstRect.bottom = intrinsicHeight - dstRect.top

        canvas.drawBitmap(voiceBmp, bitmapRect, dstRect, null)
    }
    /*end of private methods*/
}
