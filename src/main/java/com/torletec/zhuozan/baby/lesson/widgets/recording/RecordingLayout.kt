/*
 * Runs a timed read-aloud exercise. Construction covers the activity content with a mask, plays
 * the ready/go sound, and scales a "ready" image and then a "go" image in that content frame.
 * After that, this layout is raised to the front and switchStatus steps through three states: a
 * one-second pulse of the top image, then a ring animation that fills over the set time while
 * EvaluateHelper records, then hiding the bottom panel once the score callback arrives. The status
 * field is shared by the click handler, switchStatus and onDetachedFromWindow. setImageUri must be
 * called before the go animation ends, or the top image gets no URI.
 */
package com.torletec.zhuozan.baby.lesson.widgets.recording

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.graphics.drawable.Animatable
import android.net.Uri
import android.support.annotation.DrawableRes
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.view.animation.Transformation
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.torletec.zhuozan.baby.DecoratedViewUseSurface
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.animation.EvaluateAnimationView
import com.torletec.zhuozan.baby.business.util.EvaluateHelper
import com.torletec.zhuozan.baby.business.util.SoundPoolManager
import com.torletec.zhuozan.baby.lesson.widgets.FilePathHelper
import com.torletec.zhuozan.baby.lesson.widgets.LessonBaseView
import com.torletec.zhuozan.baby.lesson.widgets.MaskView
import com.torletec.zhuozan.baby.lesson.widgets.StarRule
import kotlinx.android.synthetic.main.layout_recording.view.*
import java.io.File

/**
 * 跟读页面。
 */
class RecordingLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr), Animatable, LessonBaseView {
    /**
     * Values held in status; only switchStatus assigns them.
     */
    companion object {
        const val STATE_PRE_RECORDING = 1  // 录音前
        const val STATE_RECORDING = 2      // 圆环动画；录音中
        const val STATE_POST_RECORDING = 3 // 录音结束
    }

    /**
     * The context is cast to Activity, so building this view from any other context throws
     * ClassCastException. The content frame hosts the mask and the ready/go images, outside this
     * layout.
     */
    val rootLayout = (context as Activity).findViewById<FrameLayout>(android.R.id.content)

    /**
     * This block runs before the properties declared below it are initialised. The ready/go
     * animations it starts are asynchronous, so those fields are set before they are read.
     */
    init {
        SoundPoolManager.initSoundPool()
        initView()
    }

    /**
     * Stays null until setNextStepView runs, so the ?. calls before then do nothing.
     */
    private var circleDrawable: CircleProgressDrawable? = null
    /**
     * Ring fill in percent, from 0 to 100.
     */
    private var recordProgress: Int = 0

    private var uri: Uri? = null


    private lateinit var maskView: View
    private var status: Int = STATE_PRE_RECORDING
    /**
     * Recording length in seconds. It is truncated to whole seconds when the animation duration is
     * set.
     */
    private var progressTotalTime = 5f
    private var evaluateContent: String = "a"
    /**
     * Stays -1 until the EvaluateHelper callback supplies a result.
     */
    private var score = -1
    /**
     * Passed unchanged with score to StarRule.getStarByScore.
     */
    var starRule = arrayListOf(60, 80)
    /**
     * While true, onInterceptTouchEvent takes every touch from the children, so bottomCircle's
     * click handler only fires after disableTouchInterception.
     */
    private var needInterceptTouch = true

    fun setRecordTime(time: Float) {
        progressTotalTime = time
    }


    fun setImageUri(url: String?) {
        val path = FilePathHelper.getFullPath(url)
        // Only stored here; it is applied to topAlphabet in setNextStepView.
        uri = Uri.fromFile(File(path))
    }

    fun setEvaluateContent(content: String) {
        evaluateContent = content
    }

    private fun initView() {
        // Inflates into this layout, which creates the synthetic views used below (bottomLayout,
        // bottomCircle, circle1, circle2, topAlphabet, loadingView).
        View.inflate(context, R.layout.layout_recording, this)
        maskView = MaskView(context)
        // -1 is MATCH_PARENT for both sizes, so the mask fills the content frame until stop()
        // removes it.
        rootLayout?.addView(maskView, -1, -1)
        startReadyAnimation()
        SoundPoolManager.playLocalRes(R.raw.speaking_readygo)
    }

    override var seekToCallback: (() -> Unit)? = null

    override fun disableTouchInterception() {
        needInterceptTouch = false
    }

    override var completeCallback: (() -> Unit)? = null

    private fun startReadyAnimation() {
        val readyView = generateScaleView(R.mipmap.recording_ready)
        // Scales from 1 to 1.2 over 700 ms. The end listener removes the image and chains to the
        // go step, so the ready and go images are never shown together.
        readyView.animate()
                .scaleY(1.2f)
                .scaleX(1.2f)
                .setDuration(700)
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {
                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        readyView.clearAnimation()
                        rootLayout.removeView(readyView)
                        startGoAnimation()
                    }

                    override fun onAnimationCancel(animation: Animator?) {
                    }

                    override fun onAnimationStart(animation: Animator?) {
                    }

                })
                .start()
    }

    /**
     * 生成view加到root布局里
     */
    private fun generateScaleView(@DrawableRes resId: Int): AppCompatImageView {
        val imageView = AppCompatImageView(context)
        // A wrap-content image centred in the content frame. Each caller must remove it again.
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER
        }
        imageView.layoutParams = params
        imageView.setImageResource(resId)
        rootLayout.addView(imageView, params)
        return imageView
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return needInterceptTouch
    }

    private fun startGoAnimation() {
        // Waits 100 ms, then scales over 400 ms. Its end hands over to setNextStepView.
        val readyView = generateScaleView(R.mipmap.recording_go)
        readyView.animate()
                .scaleY(1.2f)
                .scaleX(1.2f)
                .setDuration(400)
                .setStartDelay(100)
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {
                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        readyView.clearAnimation()
                        rootLayout.removeView(readyView)
                        setNextStepView()
                    }

                    override fun onAnimationCancel(animation: Animator?) {
                    }

                    override fun onAnimationStart(animation: Animator?) {
                    }

                })
                .start()
    }


    /**
     * 读ready go 结束后显示的view
     */
    private fun setNextStepView() {
        // Raises this layout to the top of its parent's child order.
        bringToFront()
        bottomLayout.setAnimatable(this)
        circleDrawable = CircleProgressDrawable(context)
        bottomCircle.background = circleDrawable
        // Only acts while recording. Cancelling the ring animation runs its end listener, so
        // recording stops early with progress set to 100.
        bottomCircle.setOnClickListener {
            if (status == STATE_RECORDING) {
                bottomCircle?.animation?.cancel()
            }
        }
        circle1.setLevel(0)
        circle2.setLevel(1)
        topAlphabet.setImageURI(uri)
        switchStatus(STATE_PRE_RECORDING)
    }

    private fun startScaleAnimation(target: View?) {
        // Scales from 1 to 1.2 around the centre over 500 ms. ScaleInListener is given the return
        // animation, which also takes 500 ms; only when that second animation ends does the
        // recording state begin.
        val firstAnimation = ScaleAnimation(1f, 1.2f, 1f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        firstAnimation.duration = 500
        val secondAnimation = ScaleAnimation(1.2f, 1f, 1.2f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        secondAnimation.duration = 500
        val listener = ScaleInListener(target, secondAnimation)
        firstAnimation.setAnimationListener(listener)
        secondAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                switchStatus(STATE_RECORDING)
            }

            override fun onAnimationStart(animation: Animation) {
            }

        })
        target?.startAnimation(firstAnimation)
    }

    private fun startRecord() {
        // The callback's second value is ignored. The score moves the view to the post-recording
        // state and hides the loading view that stopRecord showed.
        EvaluateHelper.startRecord(context, evaluateContent, { s, _ ->
            score = s
            switchStatus(STATE_POST_RECORDING)
            loadingView.visibility = View.GONE
        })
    }

    private fun stopRecord() {
        // The loading view stays visible from here until the score callback arrives.
        EvaluateHelper.stopRecord()
        loadingView.visibility = View.VISIBLE
    }

    fun switchStatus(state: Int) {
        // Assigned before the branch, so the click handler and onDetachedFromWindow already see
        // the new state.
        status = state
        when (state) {
            STATE_PRE_RECORDING -> {
                startScaleAnimation(topAlphabet)
                bottomCircle?.visibility = View.VISIBLE
                bottomLayout?.startShowAnimation()
            }
            STATE_RECORDING -> {
                val animation1 = object : Animation() {
                    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                        // Maps the animation's 0..1 time to percent; for example, 0.25 becomes 25.
                        recordProgress = (0 + interpolatedTime * 100).toInt()
                        circleDrawable?.setProgress(recordProgress)
                        bottomCircle?.invalidate()
                    }
                }
                // toInt runs before the multiply. For example, 5f gives 5000 ms, and 2.5f gives
                // 2000 ms, not 2500.
                animation1.duration = progressTotalTime.toInt() * 1000.toLong()

                animation1.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationRepeat(animation: Animation) {
                    }

                    override fun onAnimationEnd(animation: Animation) {
                        // Forces 100, because the last frame, or a cancel from the click handler,
                        // may leave the ring short of full.
                        recordProgress = 100
                        circleDrawable?.setProgress(recordProgress)
                        bottomCircle?.invalidate()
                        bottomCircle?.clearAnimation()
                        circle1?.updateShaderMatrix()
                        circle2?.updateShaderMatrix()
                        stopRecord()
                    }

                    // Recording begins when the ring starts, so the recorded span matches the
                    // ring's duration.
                    override fun onAnimationStart(animation: Animation) {
                        recordProgress = 0
                        circleDrawable?.setProgress(recordProgress)
                        bottomCircle?.invalidate()
                        circle1?.updateShader()
                        circle2?.updateShader()
                        circle1?.visibility = View.VISIBLE
                        circle2?.visibility = View.VISIBLE
                        startRecord()
                    }

                })
                SoundPoolManager.playLocalRes(R.raw.ready)
                bottomCircle?.startAnimation(animation1)
            }
            STATE_POST_RECORDING -> {
                // Only hides the bottom panel. The score was already stored by the callback before
                // this state was entered.
                bottomLayout?.startHideAnimation()
            }
        }
    }

    /**
     * This runs on every detach, including removal through stop(). Only after recording has
     * finished does it play the cheer sound and attach an evaluation animation surface.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (status != STATE_POST_RECORDING) {
            return
        }
        SoundPoolManager.playLocalRes(R.raw.cheer)
        val evaluateAnimationView = EvaluateAnimationView(context)
        val decoratedView = DecoratedViewUseSurface(context, evaluateAnimationView)
        decoratedView.attachToWindow()
        decoratedView.update(EvaluateStartRunnable(this, evaluateAnimationView, decoratedView))
    }


    private fun getStar(): Int {
        // Before a result arrives, this passes the initial score of -1.
        return StarRule.getStarByScore(score, starRule)
    }

    override fun getScore(): Int {
        return score
    }

    /**
     * The mask goes, and removing the view from its parent triggers onDetachedFromWindow. A view
     * with no parent is left as it is.
     */
    override fun stop() {
        rootLayout?.removeView(maskView)
        if (parent != null) {
            val viewGroup = parent as ViewGroup
            viewGroup.removeView(this)
        }
    }

    /**
     * Does nothing; the sequence starts from the constructor instead.
     */
    override fun start() {
    }

    /**
     * Always reports 0, whatever time was recorded.
     */
    override fun getExerciseTime(): Int {
        return 0
    }

    override fun isRunning(): Boolean {
        return false
    }
}
