/*
 * Shows lesson loading progress in an inflated layout and plays a finishing animation once loading
 * completes. updateProgress wraps each report in a Runnable that updates the child views, stores
 * it in action and tries to post it through drainAction. Before the view is attached there is no
 * handler, so the Runnable waits until onAttachedToWindow posts it. When the full animation ends,
 * it calls the listener set through setOnStopListener.
 */
package com.torletec.zhuozan.baby.lesson.widgets.ael.loading

import android.animation.Animator
import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.torletec.zhuozan.baby.R

class LoadingAnimationView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context,
        attrs,
        defStyleAttr) {
    companion object {
        private val TAG = LoadingAnimationView::class.java.simpleName
    }

    /**
     * Invoked when the full animation ends; because it is lateinit, setOnStopListener must be
     * called before then or the call throws.
     */
    private lateinit var listener: () -> Unit

    /**
     * Holds at most one pending UI update; each updateProgress call replaces it, so while the view
     * is detached only the latest progress survives.
     */
    private var action: Runnable = Runnable {

    }

    fun setOnStopListener(listener: () -> Unit) {
        this.listener = listener
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_lesson_loading, this, true)

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        Log.e(TAG, "onAttachedToWindow")
        // Before attach, handler is null and posts are skipped, so the stored action is replayed
        // here. The action is cleared once posted, so a later attach does not post it again.
        drainAction()

    }

    // Runs the pending action once the view has a handler
    private fun drainAction() {
        val h = handler ?: return
        h.post(action)
        action = Runnable {
        }
    }

    fun updateProgress(progress: Long, totalLength: Long) {
        Log.e(TAG, "updateProgress:$progress")
        if (progress < totalLength) {
            action = Runnable {
                // The multiplication happens in Long before the division, so the percent is not
                // truncated early; e.g. 50 of 200 gives 5000 / 200 = 25.
                findViewById<ProgressAnimationView>(R.id.progressView).updateProgress((progress * 100 / totalLength).toInt())
            }
            drainAction()

        } else if (progress == totalLength) {
            Log.e(TAG, "updateProgress:$progress")
            // Swaps the half animation for the full one and reports completion only after it
            // finishes playing; a progress above totalLength matches neither branch and is
            // ignored.
            action = Runnable {
                findViewById<ProgressAnimationView>(R.id.progressView).updateProgress(100)
                findViewById<LottieAnimationView>(R.id.halfView).visibility = View.GONE
                findViewById<LottieAnimationView>(R.id.fullView).visibility = View.VISIBLE
                findViewById<LottieAnimationView>(R.id.fullView).addAnimatorListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {

                    }

                    override fun onAnimationCancel(animation: Animator?) {
                    }

                    override fun onAnimationStart(animation: Animator?) {
                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        listener()
                    }
                })
                findViewById<LottieAnimationView>(R.id.fullView).playAnimation()
            }
            drainAction()

        }
    }

}
