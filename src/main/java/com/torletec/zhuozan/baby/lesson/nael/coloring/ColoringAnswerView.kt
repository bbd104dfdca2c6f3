/*
 * An image overlay that moves onto a drag target's position and plays a feedback animation there.
 * startColoringAnimationOnTargetView takes the target's layout params and x/y and brings the
 * overlay to front, then calls startColoringAnimation. That animation is a 300 ms fade-in for a
 * correct answer. For a wrong one, the fade-in is followed by a 500 ms shake that hides the
 * target, then a fade-out. Any running set is cancelled before a new one starts and on detach, so
 * at most one animatorSet drives this view.
 */
package com.torletec.zhuozan.baby.lesson.nael.coloring

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import com.torletec.zhuozan.baby.lesson.nael.NaelCache
import com.torletec.zhuozan.baby.lesson.nael.setAnimationCallback

/**
 * 填色部分特效 View
 */
class ColoringAnswerView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Only non-empty values load an image; assigning null or "" stores the value but keeps the
     * current image.
     */
    var contentFile: String? = ""
        set(value) {
            if (!TextUtils.isEmpty(value)) {
                setImageURI(NaelCache.getUri(value))
            }
            field = value
        }

    private var animatorSet: AnimatorSet? = null
    var animationEndCallback: (() -> Unit)? = null

    init {
        scaleType = ImageView.ScaleType.FIT_XY
    }


    private fun startColoringAnimation(playAll: Boolean, targetView: View) {
        resetAnimation()
        animatorSet = AnimatorSet()

        val startX: Float = translationX
        // 5 * 7 gives a 35 px swing, so from translationX 0 the shake runs 0, 35, 0, −35, 0.
        val endX: Float = startX + 5 * 7
        val idleShow = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f).setDuration(300)
        val shakeAnimation: Animator = ObjectAnimator.ofFloat(this, "translationX", startX, endX, startX, startX - 5 * 7, startX)
                .setDuration(500).apply {
                    interpolator = OvershootInterpolator()
                    setAnimationCallback {
                        onStart {
                            // The target is hidden while the overlay shakes in its place and shown
                            // again when the shake ends.
                            targetView.alpha = 0f
                        }
                        onEnd {
                            targetView.alpha = 1f
                        }
                    }
                }
        val idleDisappear = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f).setDuration(300)
        // playAll 为 true 时依次播放淡入、抖动、淡出
        // 否则仅播放淡入动画
        if (playAll) {
            // The sequence lasts 300 + 500 + 300 = 1100 ms and ends with the overlay at alpha 0.
            animatorSet?.playSequentially(idleShow, shakeAnimation, idleDisappear)
        } else {
            animatorSet?.play(idleShow)
        }
        animatorSet?.setAnimationCallback {
            onEnd {
                animationEndCallback?.invoke()
            }
        }
        animatorSet?.start()
    }

    private fun resetAnimation() {
        // Cancelling before replacing keeps an older set from animating alpha or translationX
        // alongside the new one.
        animatorSet?.cancel()
        animatorSet = null
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        resetAnimation()
    }

    fun startColoringAnimationOnTargetView(view: View, answer: Boolean) {
        // 将 image view 匹配到对应的 target view (拖拽目标)
        layoutParams = view.layoutParams
        x = view.x
        y = view.y
        bringToFront()

        // 开始执行动画
        startColoringAnimation(!answer, view)
    }
}
