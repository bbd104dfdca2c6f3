/*
 * Shows a picture loaded from a cached URI whenever contentURL is set, stretched to fill the view.
 * It offers two separate effects: an endless fade that blinks the picture, run as a view
 * Animation, and a scale pulse run by an AnimatorSet. Detaching from the window stops both.
 */
package com.torletec.zhuozan.baby.lesson.nael.drag

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.text.TextUtils
import android.util.AttributeSet
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import com.torletec.zhuozan.baby.lesson.nael.NaelCache

class DragItemView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : AppCompatImageView(context, attrs, defStyleAttr) {
    var value: String? = ""
    var contentURL: String? = ""
        set(url) {
            // An empty or null URL keeps the picture already shown, but the value is still stored.
            if (!TextUtils.isEmpty(url)) {
                setImageURI(NaelCache.NaelScoreSaver.toUri(url))
            }
            field = url
        }
    val animationSet = AnimatorSet()

    init {
        scaleType = ImageView.ScaleType.FIT_XY
    }

    companion object {
        private const val ALPHA_DURATION = 800L
    }

    fun startAlphaAnimation() {
        val currentAnim = animation
        // A fade that is still running is not restarted, so repeated calls don't snap the view
        // back to full opacity.
        if (currentAnim != null && !currentAnim.hasEnded()) {
            return
        }
        val alpha = AlphaAnimation(1f, .1f)
        alpha.duration = ALPHA_DURATION
        // Fades from 1 to 0.1 over 800ms and then back, with no end: one full blink takes 1600ms,
        // until stopAlphaAnimation or detaching clears it.
        alpha.repeatMode = Animation.REVERSE
        alpha.repeatCount = Animation.INFINITE
        startAnimation(alpha)
    }

    fun stopAlphaAnimation() {
        clearAnimation()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        clearAnimation()
        animationCancel()
    }

    fun setIlluminateSelect(delayTime: Int) {
        animationSet.playTogether(
                ObjectAnimator.ofFloat(this, "scaleY", 1f, 1.2f, 1f),
                ObjectAnimator.ofFloat(this, "scaleX", 1f, 1.2f, 1f)
        )
        animationSet.interpolator = LinearInterpolator()
        animationSet.duration = 1000
        animationSet.startDelay = delayTime.toLong()
        animationSet.start()
    }

    fun animationCancel() {
        // Ends the pulse at scale 1 instead of leaving the view part-way through growing.
        animationSet.end()
    }

}
