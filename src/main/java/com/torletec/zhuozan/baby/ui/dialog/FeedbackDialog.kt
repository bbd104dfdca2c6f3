/*
 * A CardDialog showing a title, the screenshot bitmap from its arguments and one button. The
 * button runs the click callback and then dismisses. autoDismiss schedules dismiss five seconds
 * later on the main handler, and calling it again restarts the countdown. onDestroy removes the
 * pending task so it cannot fire after the dialog is gone.
 */
package com.torletec.zhuozan.baby.ui.dialog

import android.graphics.Bitmap
import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.widget.ImageView
import android.widget.LinearLayout
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.framework.base.helper.CommonHelper

/**
 * Offers feedback on a screenshot just taken: the picture and a button; goes away by itself.
 */
class FeedbackDialog : CardDialog() {

    private var clickCallback: (() -> Unit)? = null
    /**
     * A single Runnable instance, so removeCallbacks can find the exact task that was posted.
     */
    private val autoDismissTask = Runnable { dismiss() }

    fun setClickCallback(callback: (() -> Unit)?) {
        clickCallback = callback
    }

    fun autoDismiss() {
        // Removing first makes each call restart the five-second countdown instead of adding a
        // second task.
        CommonHelper.mainHandler.removeCallbacks(autoDismissTask)
        CommonHelper.mainHandler.postDelayed(autoDismissTask, AUTO_DISMISS_MS)
    }

    override fun fillCard(card: LinearLayout) {
        card.addText(getString(R.string.feedback_screenshot_title), 16f)
        val shot = AppCompatImageView(card.context)
        shot.scaleType = ImageView.ScaleType.FIT_CENTER
        // Without arguments the image view gets null and stays blank.
        shot.setImageBitmap(arguments?.getParcelable(KEY_BITMAP))
        card.addView(shot, LinearLayout.LayoutParams(dp(120), dp(200)).apply { topMargin = dp(12) })
        card.addButton(getString(R.string.feedback_screenshot_button)) {
            clickCallback?.invoke()
            dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        CommonHelper.mainHandler.removeCallbacks(autoDismissTask)
    }

    companion object {
        private const val KEY_BITMAP = "bitmap"
        private const val AUTO_DISMISS_MS = 5000L

        fun newInstance(bitmap: Bitmap) = FeedbackDialog().apply {
            // The bitmap travels in the arguments so fillCard can read it whenever the view is
            // built.
            arguments = Bundle().apply { putParcelable(KEY_BITMAP, bitmap) }
        }
    }
}
