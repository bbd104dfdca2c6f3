/*
 * Shows one tappable choice tile: a rounded frame with a slightly smaller content image, loaded
 * from a cached URI, centred over it. Both children are built in onAttachedToWindow, so
 * contentURL, isAnswer, answerURL and a fixed layout size must be set before the view is added. A
 * finger-down plays a correct or error sound and reports isAnswer with answerURL through
 * clickListener. A correct touch also highlights the frame and disables the tile.
 * setIlluminateSelect pulses the tile's scale, and detaching ends that pulse.
 */
package com.torletec.zhuozan.baby.lesson.nael.coloring

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.ext.DisplayUtils
import com.torletec.zhuozan.baby.lesson.sound.SoundPlayer
import com.torletec.zhuozan.baby.lesson.nael.NaelCache
import com.torletec.zhuozan.framework.base.image.ImageLoader
import com.torletec.zhuozan.framework.base.image.ImageOptions

class ColoringItemView @JvmOverloads constructor(context: Context,
                                                 attrs: AttributeSet? = null,
                                                 defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {
    var isAnswer: Boolean = false
    var clickListener: ((isAnswer: Boolean, value: String) -> Unit)? = null
    private val bgView = AppCompatImageView(context)
    private val imageView = AppCompatImageView(context)
    var contentURL: String? = ""
    var answerURL: String? = ""
    val animationSet = AnimatorSet()
    private val imageLoaderConfig = ImageOptions.Builder()
            .cornerRadius(DisplayUtils.dpToPx(context, 18f))
            .build()

    init {
        setOnTouchListener { _, motionEvent ->
            if (motionEvent.actionMasked == MotionEvent.ACTION_DOWN) {
                if (isAnswer) {
                    // A disabled view no longer passes touches to its touch listener, so a correct
                    // tile reacts only once, while wrong tiles stay active for more tries.
                    isEnabled = false
                    bgView.setBackgroundResource(R.drawable.choice_shape_bg)
                    SoundPlayer.play(R.raw.nael_common_correct)
                } else {
                    SoundPlayer.play(R.raw.nael_common_error)
                }
                clickListener?.let { it(isAnswer, answerURL!!) }
            }
            // Returning false leaves the event unconsumed, so the view's own touch handling still
            // runs.
            return@setOnTouchListener false
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The background is added before the image so the image draws on top of it. The parent
        // checks stop a re-attach from adding either child twice.
        initBgView()
        initImageView()
    }

    private fun initImageView() {
        imageView.scaleType = ImageView.ScaleType.FIT_XY
        val contentParam = getContentParams()
        if (imageView.parent == null) addView(imageView, contentParam)
        if (!TextUtils.isEmpty(contentURL)) {
            ImageLoader.load(NaelCache.NaelScoreSaver.toUri(contentURL), imageView, imageLoaderConfig)
        }
    }

    /**
     * Needs layoutParams width and height to be concrete pixel sizes. Example: a 200x200px tile at
     * density 2 turns 11dp into 22px, so the image is 178x178px and centred, leaving an 11px band
     * of frame visible on each side.
     */
    private fun getContentParams(): RelativeLayout.LayoutParams =
            RelativeLayout.LayoutParams(getLayoutParamsWidth() - DisplayUtils.dpToPx(context, 11f), getLayoutParamsHeight() - DisplayUtils.dpToPx(context, 11f))
                    .apply {
                        addRule(RelativeLayout.CENTER_IN_PARENT)
                    }

    private fun initBgView() {
        val params = initBgViewParams()
        bgView.scaleType = ImageView.ScaleType.FIT_XY
        if (bgView.parent == null) addView(bgView, params)
        bgView.setBackgroundResource(R.drawable.coloring_shape_bg)
    }

    private fun getLayoutParamsWidth() = layoutParams.width
    private fun getLayoutParamsHeight() = layoutParams.height

    private fun initBgViewParams() = RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
        addRule(RelativeLayout.CENTER_IN_PARENT)
    }

    override fun onDetachedFromWindow() {
        animationCancel()
        super.onDetachedFromWindow()
    }

    fun setIlluminateSelect(delayTime: Int) {
        startAnimation(delayTime)
    }

    private fun startAnimation(delayTime: Int) {
        // Scale goes from 1 to 1.2 and back to 1 linearly over 1000ms, peaking 500ms after the
        // start delay.
        animationSet.playTogether(
                ObjectAnimator.ofFloat(this, "scaleY", 1f, 1.2f, 1f),
                ObjectAnimator.ofFloat(this, "scaleX", 1f, 1.2f, 1f))
        animationSet.interpolator = LinearInterpolator()
        animationSet.duration = 1000
        animationSet.startDelay = delayTime.toLong()
        animationSet.start()
    }

    fun animationCancel() {
        // end() rather than cancel() jumps the scale to its final value of 1, so a tile never
        // stays enlarged.
        animationSet.end()
    }

}
