package com.torletec.zhuozan.baby.main.widget.guide

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.torletec.zhuozan.baby.R

/**
 * The first-run guide layer laid over the whole window (see HomeGuideManager); while it is the
 * top view, the bottom tabs ignore taps.
 *
 * It shows its steps one at a time, in the order of their step numbers: the window is dimmed
 * except for the step's target, and the step's hint pictures are drawn. A tap goes on to the next
 * step (a tap on the target runs the step's click first); after the last one the layer removes
 * itself.
 */
class GuideView(activity: Activity) : FrameLayout(activity) {

    interface GuideListener {
        fun onComplete()

        fun onDismiss()
    }

    /**
     * One step. With an anchor, the page is first scrolled to margin and the rects are taken
     * relative to the anchor's place in the window; without one they are window coordinates.
     */
    class GuideData(
            val targetRect: RectF,
            val items: List<GuideItem>,
            val margin: Int,
            val click: View.OnClickListener?,
            val anchor: View?,
            val step: Int) {

        var tag: String = ""

        class GuideItem(@DrawableRes val imageRes: Int, val rect: RectF)
    }

    private val guideDataList = mutableListOf<GuideData>()
    private var currentIndex = -1
    private var guideListener: GuideListener? = null
    private var guideCallback: GuideCallback? = null

    /** Where the current step's target is drawn, in this view's coordinates. */
    private val shownTarget = RectF()
    private var offsetX = 0f
    private var offsetY = 0f

    private val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.dim_background)
    }
    private val maskPath = Path().apply { fillType = Path.FillType.EVEN_ODD }
    private val cornerRadius = 8 * resources.displayMetrics.density

    init {
        setWillNotDraw(false)
    }

    fun hasGuide(tag: String) = guideDataList.any { it.tag == tag }

    fun addGuideData(guideData: GuideData) {
        guideDataList.add(guideData)
    }

    fun clear() {
        guideDataList.clear()
    }

    fun setGuideListener(listener: GuideListener) {
        guideListener = listener
    }

    fun setGuideCallback(callback: GuideCallback) {
        guideCallback = callback
    }

    /**
     * Lays the guide over parent and shows its first step. Without steps nothing is shown and the
     * guide completes at once.
     */
    fun show(parent: ViewGroup) {
        if (guideDataList.isEmpty()) {
            guideListener?.onComplete()
            return
        }
        guideDataList.sortBy { it.step }
        parent.addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        guideCallback?.onScrollLock()
        showStep(0)
    }

    private fun showStep(index: Int) {
        currentIndex = index
        val guideData = guideDataList[index]
        offsetX = 0f
        offsetY = 0f
        guideData.anchor?.let { anchor ->
            guideCallback?.onAbortAnimation()
            guideCallback?.onScrollTo(guideData.margin)
            val anchorLocation = IntArray(2)
            val ownLocation = IntArray(2)
            anchor.getLocationInWindow(anchorLocation)
            getLocationInWindow(ownLocation)
            offsetX = (anchorLocation[0] - ownLocation[0]).toFloat()
            offsetY = (anchorLocation[1] - ownLocation[1]).toFloat()
        }
        shownTarget.set(guideData.targetRect)
        shownTarget.offset(offsetX, offsetY)
        guideCallback?.onStep(guideData.step)
        invalidate()
    }

    private fun dismiss() {
        (parent as? ViewGroup)?.removeView(this)
        currentIndex = -1
        guideCallback?.onScrollReset()
        guideListener?.onDismiss()
        guideListener?.onComplete()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val guideData = guideDataList.getOrNull(currentIndex) ?: return
        maskPath.reset()
        maskPath.addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
        maskPath.addRoundRect(shownTarget, cornerRadius, cornerRadius, Path.Direction.CW)
        canvas.drawPath(maskPath, maskPaint)
        for (item in guideData.items) {
            ContextCompat.getDrawable(context, item.imageRes)?.run {
                setBounds((item.rect.left + offsetX).toInt(), (item.rect.top + offsetY).toInt(),
                        (item.rect.right + offsetX).toInt(), (item.rect.bottom + offsetY).toInt())
                draw(canvas)
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Every touch stays on the guide, so nothing under it reacts.
        if (event.action == MotionEvent.ACTION_UP && currentIndex >= 0) {
            if (shownTarget.contains(event.x, event.y)) {
                guideDataList[currentIndex].click?.onClick(this)
            }
            if (currentIndex + 1 < guideDataList.size) {
                showStep(currentIndex + 1)
            } else {
                dismiss()
            }
        }
        return true
    }
}
