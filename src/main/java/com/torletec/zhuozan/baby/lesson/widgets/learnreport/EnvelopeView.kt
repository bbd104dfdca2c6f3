/*
 * Shows a full-screen envelope overlay with a spinning light behind it on top of the activity's
 * content frame. attachToWindow adds the view, starts the endless light rotation and scales the
 * envelope in. Only after that scale-in finishes without being canceled does the envelope become
 * clickable and begin a repeating shake. A click runs endCallback and removes the overlay, and
 * detaching cancels all three animators.
 */
package com.torletec.zhuozan.baby.lesson.widgets.learnreport

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout

import com.torletec.zhuozan.baby.R

class EnvelopeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                               defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Each animator is kept so that onDetachedFromWindow can cancel it.
     */
    private var shakeAnimator: ObjectAnimator? = null
    private var rotationAnimator: ObjectAnimator? = null
    private var envelopeAnimator: AnimatorSet? = null
    private var rootLayout: FrameLayout? = null
    /**
     * Invoked when the enabled envelope is tapped, before the overlay is removed.
     */
    var endCallback: (() -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.envelope_layout, this, true)
        initView()
    }

    fun attachToWindow() {
        attachToWindowInternal()
        startLightAnimation()
        startEnvelopeAnimation()

    }

    private fun initView() {
        val envelopeImageView = findViewById<AppCompatImageView>(R.id.envelopeImageView)
        // The envelope starts disabled, so taps are ignored until the scale-in animation ends and
        // enables it.
        envelopeImageView.isEnabled = false
        findViewById<AppCompatImageView>(R.id.envelopeImageView).setOnClickListener {
            endCallback?.invoke()
            // Removing the view from the content frame triggers onDetachedFromWindow, which stops
            // the animations; rootLayout stays null until attachToWindow runs.
            rootLayout?.removeView(this)
        }
    }

    private fun attachToWindowInternal() {
        // The context must be an AppCompatActivity or this cast throws; the view is laid over
        // android.R.id.content at full size.
        rootLayout = (context as AppCompatActivity).window.findViewById(android.R.id.content)
        rootLayout?.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    private fun startEnvelopeAnimation() {
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(findViewById<AppCompatImageView>(R.id.envelopeImageView), "scaleY", 0.0f, 1.0f),
                ObjectAnimator.ofFloat(findViewById<AppCompatImageView>(R.id.envelopeImageView), "scaleX", 0.0f, 1.0f))
        // OvershootInterpolator lets both scales pass 1.0 before settling, which gives a 700 ms
        // pop-in.
        animatorSet.interpolator = OvershootInterpolator()
        animatorSet.duration = 700
        animatorSet.addListener(object : Animator.AnimatorListener {
            private var canceled = false

            override fun onAnimationRepeat(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                // A cancel is followed by an end callback, so this flag keeps a canceled scale-in
                // from enabling the envelope or starting the shake.
                if (canceled) return
                findViewById<AppCompatImageView>(R.id.envelopeImageView).isEnabled = true
                startShakeAnimation(5.0f)
            }

            override fun onAnimationCancel(animation: Animator) {
                canceled = true
            }

            override fun onAnimationStart(animation: Animator) {}
        })
        envelopeAnimator = animatorSet
        animatorSet.start()
    }


    private fun startShakeAnimation(shakeDegrees: Float) {
        // With 5 degrees the keyframes are 0, -5, 5, -5, 5, 0; six values spread linearly over
        // 1500 ms give five swings of 300 ms each.
        val propertyHolder = PropertyValuesHolder.ofFloat("rotation", 0.toFloat(), -shakeDegrees,
                shakeDegrees, -shakeDegrees, shakeDegrees, 0.toFloat())
        shakeAnimator = ObjectAnimator.ofPropertyValuesHolder(findViewById<AppCompatImageView>(R.id.envelopeImageView), propertyHolder)
        shakeAnimator?.duration = 1500
        shakeAnimator?.setStartDelay(1000)
        shakeAnimator?.interpolator = LinearInterpolator()
        shakeAnimator?.addListener(object : Animator.AnimatorListener {
            private var canceled = false

            override fun onAnimationRepeat(animation: Animator) {}

            // Repeats the shake after a pause until the animator is canceled
            override fun onAnimationEnd(animation: Animator) {
                if (canceled) return
                // The delay is set again on every round, so each cycle is a 1000 ms pause plus
                // 1500 ms of shaking, 2500 ms in all.
                shakeAnimator?.setStartDelay(1000)
                shakeAnimator?.start()
            }

            override fun onAnimationCancel(animation: Animator) {
                canceled = true
            }

            override fun onAnimationStart(animation: Animator) {}
        })
        shakeAnimator?.start()
    }

    private fun startLightAnimation() {
        rotationAnimator =
                ObjectAnimator.ofFloat(findViewById<AppCompatImageView>(R.id.lightImageView), "rotation", 0.toFloat(), 360.toFloat())
        // One full turn every 5000 ms is 72 degrees per second, restarting from 0 until the
        // animator is canceled.
        rotationAnimator?.duration = 5000
        rotationAnimator?.interpolator = LinearInterpolator()
        rotationAnimator?.repeatCount = ObjectAnimator.INFINITE
        rotationAnimator?.repeatMode = ObjectAnimator.RESTART
        rotationAnimator?.start()
    }


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        shakeAnimator?.cancel()
        rotationAnimator?.cancel()
        envelopeAnimator?.cancel()
        // The children are dropped as well, so a later attachToWindow on this instance finds no
        // envelope or light views.
        removeAllViews()
    }
}
