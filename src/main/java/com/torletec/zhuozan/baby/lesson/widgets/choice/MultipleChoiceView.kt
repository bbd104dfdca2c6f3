/*
 * Shows one answer option of a multiple-choice lesson as a RelativeLayout: a background frame,
 * either text or an image loaded from a file, and two Lottie overlays (a flower burst and a check
 * mark) for a correct pick. setContent must run after construction to size the option and add its
 * children, and taps on the background, text or image then go through one handler. That handler
 * acts only while the parent MultipleChoiceLayout has its loop started. A correct tap plays a
 * sound, a scale pulse and both overlays, while a wrong tap plays a shake and switches to the fail
 * background. The parent can later highlight the option with a delayed bounce and ask whether it
 * was tapped wrongly.
 */
package com.torletec.zhuozan.baby.lesson.widgets.choice

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.net.Uri
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.ext.DisplayUtils
import com.torletec.zhuozan.baby.business.util.SoundPoolManager
import com.torletec.zhuozan.baby.lesson.widgets.FilePathHelper

import java.io.File

class MultipleChoiceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    private var optionWidth: Float = 0F
    private var optionHeight: Float = 0F
    private var isAnswer: Boolean = false
    /**
     * Only read by initBgView, so it changes the first background only if setIlluminateSelect ran
     * before setContent.
     */
    private var select: Boolean = false
    /**
     * Set on every accepted tap and never cleared here; it drives shouldJump and keeps the fail
     * background in setIlluminateSelect.
     */
    private var hasClicked = false


    /**
     * The first argument is isAnswer; the second is false on every accepted tap and true only when
     * the check-mark animation ends.
     */
    var clickListener: ((Boolean, Boolean) -> Unit)? = null
    private var translationXAnimator: ObjectAnimator? = null

    private val selectTrueView: LottieAnimationView = LottieAnimationView(context)
    private val selectFlowerView: LottieAnimationView = LottieAnimationView(context)
    private val bgView: View = View(context)
    private val imageView: AppCompatImageView = AppCompatImageView(context)
    private val textView: AppCompatTextView = AppCompatTextView(context)
    private var imageRadius: Float = 6.5F//图片圆角值
    private var bgViewWidth = 12F
    /*动画时长*/
    var duration: Long = 500
    /**
     * Built at construction with the initial duration of 500 ms, so later changes to duration do
     * not affect it; its 0 to 1 value drives the check mark's progress.
     */
    private var trueAnimator =
        ValueAnimator.ofFloat(0f, 1f).setDuration(duration)
    private var optionType: String = "image"
    private var content: String = ""

    init {
        imageView.isClickable = true
        imageView.setOnClickListener {
            clickAnimator()
        }
        textView.setOnClickListener {
            clickAnimator()
        }
        bgView.setOnClickListener {
            clickAnimator()
        }
    }

    fun setContent(
        width: Float,
        height: Float, isAnswer: Boolean,
        optionType: String, content: String
    ) {
        this.optionWidth = width
        this.optionHeight = height
        this.isAnswer = isAnswer
        this.optionType = optionType
        this.content = content
        // Children are added in this order: flower, background, content, then check mark, so the
        // check mark draws on top and the flower draws underneath.
        initFlowerView()
        initBgView()
        // Any other optionType adds no content view, which leaves only the background to tap.
        if (optionType == "text") {
            initTextView()
        } else if (optionType == "image") {
            initImageView()
        }
        initSelectTrueView()
    }

    private fun clickAnimator() {
        // The parent must be a MultipleChoiceLayout, or this cast throws; taps are ignored until
        // its loop has started.
        if (!(parent as MultipleChoiceLayout).loopStarted) {
            return
        }

        hasClicked = true

        clickListener?.invoke(isAnswer, false)
        if (isAnswer) {
            SoundPoolManager.loadLocalSound(R.raw.multiple_choice_right)
            selectTrueView.visibility = View.VISIBLE
            // A repeated correct tap while the check is still running still plays the sound and
            // reports false, but it does not restart the animations.
            if (trueAnimator.isRunning) return
            trueAnimator.start()
            selectTrueAnimator(this)
            selectFlowerView.visibility = View.VISIBLE
            selectFlowerView.playAnimation()

        } else {
            SoundPoolManager.loadLocalSound(R.raw.multiple_choice_wrong)
            // A new shake starts only when none is running, so rapid wrong taps do not stack
            // offsets.
            if (translationXAnimator == null || translationXAnimator?.isRunning == false) {
                selectFalseAnimator(this)
            }
            bgView.setBackgroundResource(R.mipmap.click_select_view_fail)
        }
    }

    /**
     * Shakes 50 px either side of the current offset and returns to it; from x = 0 it goes -50,
     * 50, 0 over 500 ms.
     */
    fun selectFalseAnimator(target: View) {
        val x = target.translationX
        val translationXAnimator =
            ObjectAnimator.ofFloat(target, "translationX", x - 50f, x + 50f, x)
        translationXAnimator.duration = 500
        translationXAnimator.start()
        this.translationXAnimator = translationXAnimator
    }

    fun selectTrueAnimator(target: View) {

        val scaleXAnimator = ObjectAnimator.ofFloat(target, "scaleX", 1f, 0.95f, 1f)
        val scaleYAnimator = ObjectAnimator.ofFloat(target, "scaleY", 1f, 0.95f, 1f)
        // Scaling is pivoted on the option's centre; a 200 by 100 option pivots at (100, 50).
        target.pivotX = optionWidth / 2
        target.pivotY = optionHeight / 2
        //两个动画同时进行
        var animatorSet = AnimatorSet()
        animatorSet.play(scaleXAnimator).with(scaleYAnimator)
        animatorSet.duration = 500
        animatorSet.start()
    }


    /**
     * 初始化选中正确时的绽放view
     */
    private fun initFlowerView() {
        selectFlowerView.scaleType = ImageView.ScaleType.CENTER_CROP
        selectFlowerView.visibility = View.GONE
        // This loads the animation from assets on the calling thread; if the result is null, the
        // view stays without an animation.
        val composition = LottieComposition.Factory
            .fromFileSync(context, "flower.json")
        selectFlowerView.setImageAssetsFolder("images/")
        if (composition != null) {
            selectFlowerView.setComposition(composition)
        }

        // The flower is twice the option's width and centred, so it reaches half an option width
        // past each side.
        val layoutParams = LayoutParams(
            (optionWidth * 2).toInt(),
            optionHeight.toInt()
        )
        layoutParams.addRule(CENTER_IN_PARENT)
        selectFlowerView.layoutParams = layoutParams
        addView(selectFlowerView, layoutParams)

    }

    /**
     * 初始化正确的view
     */
    private fun initSelectTrueView() {
        selectTrueView.visibility = View.GONE
        val composition = LottieComposition.Factory
            .fromFileSync(context, "true.json")
        selectTrueView.setImageAssetsFolder("images/")
        if (composition != null) {
            selectTrueView.setComposition(composition)
        }
        val layoutParams = LayoutParams(
            (optionWidth * 2).toInt(),
            optionHeight.toInt()
        )
        // The check mark is also twice as wide, but its left margin of half a width starts it at
        // the option's horizontal centre, top-aligned.
        layoutParams.leftMargin = (optionWidth / 2).toInt()
        selectTrueView.layoutParams = layoutParams
        addView(selectTrueView, layoutParams)

        trueAnimator.addUpdateListener { animation ->
            selectTrueView.progress = animation.animatedValue as Float
        }
        trueAnimator.addListener(object : Animator.AnimatorListener {
            // This is only reachable from the correct branch, so it reports (true, true) after
            // hiding the check mark.
            override fun onAnimationEnd(animation: Animator) {
                selectTrueView.visibility = View.GONE
                clickListener?.invoke(isAnswer, true)
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {

            }
        })

    }

    private fun initTextView() {
        val textParams = getContentParams()
        addView(textView, textParams)
        textView.gravity = Gravity.CENTER
        textView.text = content
    }

    private fun initImageView() {
        imageView.scaleType = ImageView.ScaleType.FIT_XY

        imageView.setPadding(5, 5, 5, 5)
        val imageParams = getContentParams()

        addView(imageView, imageParams)
        imageView.setImageURI(imageUri(content))

    }


    /**
     * Builds a file Uri from the path FilePathHelper returns for the content name.
     */
    private fun imageUri(imageName: String): Uri = Uri.fromFile(File(FilePathHelper.getFullPath(imageName)))

    /**
     * The content is inset 22 dp in width and 23 dp in height and centred; at density 2, a 200 px
     * wide option gives 200 - 44 = 156 px.
     */
    private fun getContentParams(): LayoutParams {
        //选项文字
        val textViewWidth = (optionWidth - DisplayUtils.dpToPx(context, 22f)).toInt()
        val testViewHeight = (optionHeight - DisplayUtils.dpToPx(context, 23f)).toInt()
        val textLayoutParams = LayoutParams(textViewWidth, testViewHeight)
        textLayoutParams.addRule(CENTER_IN_PARENT)
        imageView.layoutParams = textLayoutParams
        return textLayoutParams
    }

    private fun initBgView() {
        val bgViewLayoutParams = initBgViewParams()
        addView(bgView, bgViewLayoutParams)
        // Because select starts false, a fresh option shows the common background.
        bgView.setBackgroundResource(if (select) R.mipmap.click_select_view_illuminate else R.mipmap.click_select_view_common)
    }

    private fun initBgViewParams(): LayoutParams {
        val bgViewLayoutParams = LayoutParams(optionWidth.toInt(), optionHeight.toInt())
        bgViewLayoutParams.addRule(CENTER_IN_PARENT)
        bgView.layoutParams = bgViewLayoutParams
        return bgViewLayoutParams
    }


    /**
     * 课程中的点选答案高亮
     */
    fun setIlluminateSelect(select: Boolean, delayTime: Int) {
        this.select = select
        // This never uses the illuminated resource: it shows the fail image after a wrong tap and
        // the common one otherwise.
        bgView.setBackgroundResource(if (hasClicked && !isAnswer) R.mipmap.click_select_view_fail else R.mipmap.click_select_view_common)
        if (select) {
            startAnimation(delayTime)
        }
    }

    /**
     * The option bounces to 1.2 times its size and back with overshoot, starting after delayTime
     * ms. Its pivot is the one last set, which is the centre after a correct tap.
     */
    fun startAnimation(delayTime:Int) {
        val animatorSet = AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(this@MultipleChoiceView, "scaleY", 1f, 1.2f, 1f),
                ObjectAnimator.ofFloat(this@MultipleChoiceView, "scaleX", 1f, 1.2f, 1f)
            )
            interpolator = OvershootInterpolator()
            duration = this@MultipleChoiceView.duration
            startDelay = delayTime.toLong()
            start()
        }
    }

    /**
     * This is true only once a wrong option has been tapped while the loop was running.
     */
    fun shouldJump(): Boolean {
        return hasClicked && (!isAnswer)
    }
}
