package com.torletec.zhuozan.baby.lesson.widgets

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.lesson.nael.setAnimationCallback

/**
 * The result of a finished part over the screen: its stars (0 to 3), the coins won and the coins
 * now. It goes away on a tap or after a while, then onStarAndRewardComplete runs.
 */
class StarAndRewardView(private val activity: Activity) : FrameLayout(activity) {

    var gotCoinNum = 0
    var starNum = 0
    var allCoinNum = 0
    var onStarAndRewardComplete: (() -> Unit)? = null
    private var dismissed = false

    init {
        LayoutInflater.from(activity).inflate(R.layout.layout_star_and_reward, this, true)
        setOnClickListener { dismiss() }
    }

    fun show() {
        val stars = listOf<ImageView>(findViewById(R.id.rewardStar1), findViewById(R.id.rewardStar2), findViewById(R.id.rewardStar3))
        stars.forEachIndexed { index, star ->
            star.setImageResource(if (index < starNum) R.mipmap.nael_journal_image_stars else R.mipmap.nael_journal_image_stars_blank)
        }
        findViewById<TextView>(R.id.rewardGotCoinTextView).text = "+$gotCoinNum"
        findViewById<TextView>(R.id.rewardAllCoinTextView).text = "$allCoinNum"
        activity.window.findViewById<ViewGroup>(android.R.id.content)
                .addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        AnimatorSet().apply {
            playTogether(stars.flatMap {
                listOf(ObjectAnimator.ofFloat(it, "scaleX", 0f, 1.2f, 1f), ObjectAnimator.ofFloat(it, "scaleY", 0f, 1.2f, 1f))
            })
            duration = 600
            setAnimationCallback {
                onEnd { postDelayed({ dismiss() }, SHOW_MILLIS) }
            }
            start()
        }
    }

    private fun dismiss() {
        if (dismissed) return
        dismissed = true
        (parent as? ViewGroup)?.removeView(this)
        onStarAndRewardComplete?.invoke()
    }

    /**
     * What an H5 lesson asks to show (updateRewardV1); callbackName is the page's function to call
     * when it is closed.
     */
    data class JsRewardBean(val gotCoinNum: Int, val starNum: Int, val allCoinNum: Int, val callbackName: String?)

    companion object {
        private const val SHOW_MILLIS = 2500L
    }
}
