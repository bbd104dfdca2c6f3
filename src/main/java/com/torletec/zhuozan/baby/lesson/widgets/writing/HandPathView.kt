package com.torletec.zhuozan.baby.lesson.widgets.writing

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Where the learner writes a letter: the finger leaves a stroke, and each check point (rect view)
 * the stroke passes over is reported; when all of a step's check points are passed the step is
 * done. Until the learner touches it, a guide hand runs along the step's path.
 */
class HandPathView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr) {

    private val strokes = Path()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        color = Color.parseColor("#FF7043")
        strokeWidth = 20f
    }
    private val rectViews = ArrayList<View>()
    private var stepContinueCallback: (() -> Unit)? = null
    private var pointIntersectCallback: ((View) -> Unit)? = null
    private var painter: GuideHandPainter? = null
    private var guidePath: Path? = null
    private var guideAnimator: ValueAnimator? = null
    private var drawingView: View? = null

    fun setOnStepContinueCallback(callback: () -> Unit) {
        stepContinueCallback = callback
    }

    fun setPointIntersectCallback(callback: (View) -> Unit) {
        pointIntersectCallback = callback
    }

    fun setRectViews(views: List<View>) {
        rectViews.clear()
        rectViews.addAll(views)
    }

    fun setPathPainter(painter: GuideHandPainter) {
        this.painter = painter
    }

    fun setPath(path: Path) {
        guidePath = path
    }

    /**
     * Runs the guide hand along the path from the fraction start to end, with the animator's
     * repeat mode and count.
     */
    fun startPathAnimation(start: Float, end: Float, repeatMode: Int, repeatCount: Int) {
        val path = guidePath ?: return
        val measure = PathMeasure(path, false)
        val point = FloatArray(2)
        guideAnimator?.cancel()
        guideAnimator = ValueAnimator.ofFloat(start, end).apply {
            duration = GUIDE_MILLIS
            this.repeatMode = repeatMode
            this.repeatCount = repeatCount
            addUpdateListener {
                measure.getPosTan(measure.length * (it.animatedValue as Float), point, null)
                painter?.moveTo(point[0], point[1])
            }
            start()
        }
    }

    /**
     * The stroke is drawn only over this view (the letter's frame), when one is set.
     */
    fun setDrawingView(view: View?) {
        drawingView = view
    }

    fun setGestureStrokeWidth(width: Float) {
        paint.strokeWidth = width
    }

    /**
     * Wipes the stroke and stops the guide.
     */
    fun clear() {
        strokes.reset()
        stopGuide()
        invalidate()
    }

    private fun stopGuide() {
        guideAnimator?.cancel()
        guideAnimator = null
        painter?.hide()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                stopGuide()
                strokes.moveTo(event.x, event.y)
            }
            MotionEvent.ACTION_MOVE -> strokes.lineTo(event.x, event.y)
            else -> return true
        }
        checkIntersections(event.x + x, event.y + y)
        invalidate()
        return true
    }

    private fun checkIntersections(touchX: Float, touchY: Float) {
        val hit = rectViews.filter { touchX >= it.x && touchX <= it.x + it.width && touchY >= it.y && touchY <= it.y + it.height }
        if (hit.isEmpty()) return
        rectViews.removeAll(hit)
        hit.forEach { pointIntersectCallback?.invoke(it) }
        if (rectViews.isEmpty()) {
            stepContinueCallback?.invoke()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.save()
        drawingView?.let { canvas.clipRect(it.x - x, it.y - y, it.x - x + it.width, it.y - y + it.height) }
        canvas.drawPath(strokes, paint)
        canvas.restore()
    }

    companion object {
        private const val GUIDE_MILLIS = 2000L
    }
}
