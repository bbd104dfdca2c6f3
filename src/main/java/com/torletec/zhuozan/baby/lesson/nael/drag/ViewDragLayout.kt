/*
 * A FrameLayout that lets the user drag child views tagged "optionView" and drop them onto slot
 * views, using a ViewDragHelper fed by the touch overrides and animated frame by frame in
 * computeScroll. On release, the inner callback asks the ViewDragEvent listener for a target view.
 * If it gets one, the dragged view settles onto that view's position and onDragSuccess fires;
 * otherwise errorTime grows, the view settles back to where it was captured, and onDragFailure
 * fires. With no listener set, every drop counts as a failure.
 */
package com.torletec.zhuozan.baby.lesson.nael.drag

import android.content.Context
import android.graphics.Point
import android.support.v4.widget.ViewDragHelper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.torletec.zhuozan.baby.lesson.nael.NaelGuideView
import java.util.ArrayList

/**
 * 拖拽
 */
open class ViewDragLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    var nextStepCallback: ((Int) -> Unit)? = null

    private val dragHelper: ViewDragHelper = ViewDragHelper.create(this, 1.0f, DragHelperCallback())
    var dragEvent: ViewDragEvent? = null

    val guideView = NaelGuideView(context)

    var errorTime = 0

    public override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // MOVE events also go to processTouchEvent so a drag advances before interception begins;
        // any action other than DOWN or MOVE cancels the helper and stops interception.
        var shouldIntercept = dragHelper.shouldInterceptTouchEvent(ev)
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
            }
            MotionEvent.ACTION_MOVE -> dragHelper.processTouchEvent(ev)
            else -> {
                dragHelper.cancel()
                shouldIntercept = false
            }
        }
        return shouldIntercept
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        dragHelper.processTouchEvent(event)
        // Returning true keeps the rest of the gesture coming to this layout.
        return true
    }

    override fun computeScroll() {
        // Advances the settle started by settleCapturedViewAt; each invalidate schedules another
        // frame until settling ends.
        if (dragHelper.continueSettling(true)) {
            invalidate()
        }
    }

    open fun addSlotViews(slotViews: ArrayList<DragItemView>) {
        for (itemView in slotViews) {
            // The slot that receives a drop has this animation stopped in resetDragItem.
            itemView.startAlphaAnimation()
            addView(itemView)
        }
    }

    open fun addOptionViews(optionViews: ArrayList<DragItemView>) {
        for (itemView in optionViews) {
            addView(itemView)
        }
    }

    fun intoTargetRegion(slotView: View): Boolean {
        // True when the captured view lies under the slot's centre point; a slot at x=100 with
        // width 60 is tested at x=130.
        return dragHelper.isCapturedViewUnder((slotView.x + slotView.width / 2).toInt(), (slotView.y + slotView.height / 2).toInt())
    }

    fun requestLayoutChildren(slotView: View, optionView: View) {
        // Throws if optionView's params are not FrameLayout.LayoutParams; copies the slot's size
        // and uses margins to move the option onto it.
        val lp = optionView.layoutParams as FrameLayout.LayoutParams
        lp.width = slotView.width
        lp.height = slotView.height
        lp.leftMargin = slotView.left
        lp.topMargin = slotView.top
        optionView.layoutParams = lp
    }

    open fun stopTimeoutAnimation() {
    }

    open fun timeout() {
    }

    inner class DragHelperCallback : ViewDragHelper.Callback() {

        /**
         * Where the captured view sat when grabbed, used as the return point after a failed drop.
         */
        private val autoBackOriginPos = Point()

        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            // Refuses a new capture while a drag or settle is still running.
            return child.tag == "optionView" && dragHelper.viewDragState == ViewDragHelper.STATE_IDLE
        }

        override fun onViewCaptured(capturedChild: View, activePointerId: Int) {
            super.onViewCaptured(capturedChild, activePointerId)
            // Raises the dragged view so it draws above the slots.
            capturedChild.bringToFront()
            autoBackOriginPos.x = capturedChild.x.toInt()
            autoBackOriginPos.y = capturedChild.y.toInt()
            dragEvent?.onViewCaptured(capturedChild)
        }

        private fun resetDragItem(view: View) {
            (view as DragItemView).stopAlphaAnimation()
        }

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
            val minLeftBound = this@ViewDragLayout.paddingLeft
            // The left padding bounds both sides: width 1000, child 200 and padding 20 give a left
            // range of 20 to 780.
            val maxRightBound = this@ViewDragLayout.width - child.width - minLeftBound
            return Math.min(Math.max(left, minLeftBound), maxRightBound)
        }

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
            val minTopBound = this@ViewDragLayout.paddingTop
            val maxBottomBound = this@ViewDragLayout.height - child.height - minTopBound
            return Math.min(Math.max(top, minTopBound), maxBottomBound)
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            // A non-null result is the slot the view was dropped on.
            val newReplaceView = dragEvent?.tryObtainTargetRegionView(releasedChild)
            if (newReplaceView != null) {
                resetDragItem(newReplaceView!!)
                val finalX = newReplaceView!!.x.toInt()
                val finalY = newReplaceView!!.y.toInt()
                dragHelper.settleCapturedViewAt(finalX, finalY)
                invalidate()
                dragEvent?.onDragSuccess(newReplaceView!!, releasedChild)
            } else {
                startReleaseAnimation()
            }
        }

        private fun startReleaseAnimation() {
            // Counts failed drops; nothing here resets it.
            errorTime++
            startCapturedAnimation()
            dragEvent?.onDragFailure()
        }

        private fun startCapturedAnimation() {
            dragHelper.settleCapturedViewAt(autoBackOriginPos.x, autoBackOriginPos.y)
            invalidate()

        }


    }

    /**
     * Supplied by the owner, which decides the drop target and reacts to each outcome.
     */
    interface ViewDragEvent {
        fun onViewCaptured(capturedChild: View)
        fun onDragSuccess(slotView: View, optionView: View)
        fun onDragFailure()
        fun tryObtainTargetRegionView(child: android.view.View): android.view.View?
    }
}
