/*
 * Drags itself by translation over its parent. onLayout places it once, and onInterceptTouchEvent
 * leaves taps to the cross until the finger passes the touch slop. onTouchEvent then drags the
 * button, or clicks it when the finger never left the slop. The down position and starting
 * translation are shared between the two touch methods through the fields below.
 */
package com.torletec.zhuozan.baby.business.ui

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.ImageView
import com.torletec.zhuozan.baby.business.R
import com.torletec.zhuozan.framework.base.image.ImageLoader

/**
 * A floating picture button over a page: it can be dragged anywhere inside its parent, shows its
 * pressed picture while touched, and its corner cross closes it. It starts at the right edge, two
 * thirds down.
 */
class DraggableButton(context: Context) : FrameLayout(context) {

    private val density = resources.displayMetrics.density
    private val normalImageView = ImageView(context)
    private val pressedImageView = ImageView(context)
    private val closeView = ImageView(context)
    /**
     * Distance in pixels a finger may move before a touch counts as a drag.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var onCloseListener: (() -> Unit)? = null
    /**
     * Set after the first placement so later layout passes don't undo a drag.
     */
    private var placed = false
    /**
     * Raw screen coordinates are kept because view-relative ones shift as the view itself moves
     * under the finger.
     */
    private var downRawX = 0f
    private var downRawY = 0f
    private var downTranslationX = 0f
    private var downTranslationY = 0f
    private var dragging = false

    init {
        val imageSize = (72 * density).toInt()
        val closeSize = (20 * density).toInt()
        // The image is 72dp and the cross 20dp; margins of half the cross on top and end let the
        // cross sit over the image's corner. For example, at density 2 a 144px image gets 20px
        // margins under a 40px cross.
        val imageParams = LayoutParams(imageSize, imageSize).apply { setMargins(0, closeSize / 2, closeSize / 2, 0) }
        addView(normalImageView, imageParams)
        pressedImageView.visibility = View.INVISIBLE
        addView(pressedImageView, LayoutParams(imageParams))
        closeView.setImageResource(R.drawable.ic_close)
        closeView.setOnClickListener {
            onCloseListener?.invoke()
        }
        addView(closeView, LayoutParams(closeSize, closeSize, Gravity.TOP or Gravity.END))
    }

    /**
     * A missing pressed picture keeps the normal one while touched.
     */
    fun setImages(imageUrl: String?, pressedImageUrl: String?) {
        ImageLoader.load(imageUrl, normalImageView)
        ImageLoader.load(pressedImageUrl ?: imageUrl, pressedImageView)
    }

    fun setOnCloseListener(listener: () -> Unit) {
        onCloseListener = listener
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val parentView = parent as? View ?: return
        if (!placed && parentView.width > 0) {
            placed = true
            // Translation is relative to the laid-out position: in a 1080px-wide parent, a 164px
            // button laid out at left 0 gets translationX 916, which puts its right edge on the
            // parent's. Its top goes to two thirds of the parent's height.
            translationX = (parentView.width - width - left).toFloat()
            translationY = (parentView.height * 2 / 3 - top).toFloat()
        }
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // The cross keeps its own taps; a drag that starts on it still moves the button.
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            // Recorded here too because when the cross takes the down event, onTouchEvent never
            // sees it.
            startTouch(event)
        } else if (event.actionMasked == MotionEvent.ACTION_MOVE) {
            // Returning true takes the gesture from the cross, which gets a cancel, and sends the
            // following events to onTouchEvent.
            return beyondSlop(event)
        }
        return false
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                startTouch(event)
                setPressedImage(true)
            }
            MotionEvent.ACTION_MOVE -> {
                // Once a drag starts it stays on, so moving back inside the slop keeps following
                // the finger.
                if (dragging || beyondSlop(event)) {
                    dragging = true
                    moveTo(event)
                }
            }
            MotionEvent.ACTION_UP -> {
                setPressedImage(false)
                if (!dragging) {
                    performClick()
                }
                dragging = false
            }
            MotionEvent.ACTION_CANCEL -> {
                setPressedImage(false)
                dragging = false
            }
        }
        return true
    }

    private fun startTouch(event: MotionEvent) {
        downRawX = event.rawX
        downRawY = event.rawY
        downTranslationX = translationX
        downTranslationY = translationY
        dragging = false
    }

    private fun beyondSlop(event: MotionEvent): Boolean {
        return Math.abs(event.rawX - downRawX) > touchSlop || Math.abs(event.rawY - downRawY) > touchSlop
    }

    /**
     * Follows the finger, kept inside the parent.
     */
    private fun moveTo(event: MotionEvent) {
        val parentView = parent as? View ?: return
        val x = downTranslationX + event.rawX - downRawX
        val y = downTranslationY + event.rawY - downRawY
        // Clamps translation to the range from -left to parentWidth - width - left, which keeps
        // the view inside the parent.
        translationX = Math.max(-left.toFloat(), Math.min(x, (parentView.width - width - left).toFloat()))
        translationY = Math.max(-top.toFloat(), Math.min(y, (parentView.height - height - top).toFloat()))
    }

    private fun setPressedImage(pressed: Boolean) {
        pressedImageView.visibility = if (pressed) View.VISIBLE else View.INVISIBLE
        normalImageView.visibility = if (pressed) View.INVISIBLE else View.VISIBLE
    }
}
