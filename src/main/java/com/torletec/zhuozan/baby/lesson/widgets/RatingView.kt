/*
 * Shows an end-of-lesson score screen over the activity's decor view. A bar grows to the score,
 * coins light up as the bar passes each threshold, earned coins fly into a box, and a panda
 * animation plays before the view removes itself. Callers set the thresholds, currentScore,
 * coinNum and coinFull before setupView runs. Control then passes through chained end listeners:
 * animateWidth, collectCoins, playRatingAnim and finishRating, which detaches the view and invokes
 * onRatingComplete. setupView chooses soundResId, progressSoundResId, progressTime3 and
 * coinToCollect from the score band, later steps read them, and animDispose gathers the animators
 * that onDetachedFromWindow cancels.
 */
package com.torletec.zhuozan.baby.lesson.widgets

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.PointF
import android.support.constraint.ConstraintLayout
import android.support.constraint.Guideline
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.animation.scaleAnimation
import com.torletec.zhuozan.baby.business.ext.startSvag
import com.torletec.zhuozan.baby.business.util.ViewUtil
import com.torletec.zhuozan.baby.lesson.sound.SoundPlayer
import com.opensource.svgaplayer.SVGAImageView

class RatingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Shown as "+N" after the coins land. Zero or less skips the panda cheer and finishes after
     * one second instead; how many coins fly depends on the score band, not on this value.
     */
    var coinNum: Int = 0
    /**
     * Invoked by finishRating right after the view has removed itself from contentLayout.
     */
    var onRatingComplete: (() -> Unit)? = null
    /**
     * When true, setupView hides the box and all three coins and queues no coin to fly, and the
     * bar lights no coin, so only the bar, sounds and panda run.
     */
    var coinFull: Boolean = false

    /**
     * The context must be an AppCompatActivity whose decor view is a FrameLayout; otherwise either
     * cast throws during construction.
     */
    private val contentLayout: FrameLayout = ((context as AppCompatActivity).window).decorView as FrameLayout
    /**
     * Target bar width in pixels, set in setupView as coinLayout width times score over 100; for
     * example, width 500 and score 80 give 400.
     */
    private var animWidth: Int = 0

    /**
     * setupView replaces these defaults according to the score band before any sound plays; a
     * progressSoundResId of Int.MIN_VALUE means no progress sound.
     */
    private var soundResId: Int = R.raw.not_bad
    private var progressSoundResId: Int = R.raw.score_progress_1000ms

    /**
     * Bar durations in milliseconds; progressTime3 takes 1000 below coin2Threshold, 2000 below
     * coin3Threshold and 2500 from coin3Threshold up.
     */
    private val progressTime = 1000
    private val progressTime1 = 2000
    private val progressTime2 = 2500
    private var progressTime3: Int = progressTime
    /**
     * Each earned coin paired with its flash animation view; setupView fills it and collectCoins
     * flies the coins in list order, which also sets each coin's launch delay.
     */
    private val coinToCollect = ArrayList<Pair<View, SVGAImageView>>()


    /**
     * Percent scores that mark the three coins. They position the guidelines and the pixel points
     * where the bar lights each coin, and the band checks in setupView expect them in ascending
     * order.
     */
    var coin1Threshold = 60
    var coin2Threshold = 75
    var coin3Threshold = 90

    /**
     * Negative values are stored as 0 (-5 reads back as 0); values above 100 are kept as given.
     */
    var currentScore: Int = 80
        set(value) {
            if (value < 0) {
                field = 0
            } else {
                field = value
            }
        }
    /**
     * Animators cancelled on detach: the bar animator and the outer coin-collection set, which
     * contains the per-coin flight animators.
     */
    private val animDispose = HashSet<Animator>()

    init {
        View.inflate(context, R.layout.layout_rating_view, this)
    }

    /**
     * Each coin has its own setter, so each keeps a separate flag; lazy creation makes the setter
     * on the first bar update that reaches that coin.
     */
    private val setImgRes1 by lazy { createImgResSetter() }
    private val setImgRes2 by lazy { createImgResSetter() }
    private val setImgRes3 by lazy { createImgResSetter() }

    /**
     * Last step of the chain: plays the band's voice and background music, then finishes after one
     * second when coinNum is 0 or less, or otherwise when the one-shot cheer animation calls back.
     */
    private fun playRatingAnim() {
        SoundPlayer.play(soundResId)
        SoundPlayer.play(R.raw.score_bgm)
        if (coinNum <= 0) {
            postDelayed({
                finishRating()
            }, 1000)
        } else {
            findViewById<SVGAImageView>(R.id.pandaAnimSvga).apply {
                apply {
                    d()
                    startSvag("pingfen_huanhu.svga", 1, object : com.opensource.svgaplayer.a_2 {
                        override fun a(i: Int, d: Double) {

                        }

                        // finishRating runs from this override; the other two overrides do
                        // nothing.
                        override fun a() {
                            finishRating()
                        }

                        override fun b() {}
                    })
                }
            }
        }
    }

    /**
     * Detaching first fires onDetachedFromWindow, which strips listeners and cancels everything in
     * animDispose before the caller's callback runs.
     */
    private fun finishRating() {
        detachFromWindow()
        onRatingComplete?.invoke()
    }

    /**
     * Moves a guideline to a fraction of its parent. A guideline without layout params is left as
     * it is, and reassigning the params makes the change take effect.
     */
    private fun setGuideLinePercent(percent: Float, guideline: Guideline) {
        val guideBeginLp = guideline.layoutParams as ConstraintLayout.LayoutParams?
        if (guideBeginLp != null) {
            guideBeginLp.guidePercent = percent
            guideline.layoutParams = guideBeginLp
        }

    }

    /**
     * Places the threshold guidelines immediately. Then, in a posted block that runs once the
     * children have sizes, it picks the score band and starts the bar animation.
     */
    fun setupView() {

        setGuideLinePercent(coin1Threshold / 100f, findViewById(R.id.guideLine1))
        setGuideLinePercent(coin2Threshold / 100f, findViewById(R.id.guideLine2))
        setGuideLinePercent(coin3Threshold / 100f, findViewById(R.id.guideLine3))

        //确保所有view attached后在确定位置
        post {
            // Each highlighted coin background copies the measured width of its plain background,
            // which reads as zero until layout has run.
            findViewById<View>(R.id.coin1BgViewSelect).layoutParams.width = findViewById<View>(R.id.coin1BgView).width
            findViewById<View>(R.id.coin2BgViewSelect).layoutParams.width = findViewById<View>(R.id.coin2BgView).width
            findViewById<View>(R.id.coin3BgViewSelect).layoutParams.width = findViewById<View>(R.id.coin3BgView).width

            findViewById<View>(R.id.coinSelectBgLayout).requestLayout()


            // Reparents the coins into rootLayout while their measured sizes are known;
            // flyCoinAnimator later removes them from this new parent when they land.
            findViewById<AppCompatImageView>(R.id.coin1).attachToRoot()
            findViewById<AppCompatImageView>(R.id.coin2).attachToRoot()
            findViewById<AppCompatImageView>(R.id.coin3).attachToRoot()
            // With coinFull, the box and all three coins are hidden, but the bar still animates.
            findViewById<AppCompatImageView>(R.id.coinBoxImageView).apply {
                visibility = if (coinFull) View.INVISIBLE else View.VISIBLE
            }
            findViewById<AppCompatImageView>(R.id.coin1).apply {
                if (coinFull) {
                    visibility = View.INVISIBLE
                }
            }
            findViewById<AppCompatImageView>(R.id.coin2).apply {
                if (coinFull) {
                    visibility = View.INVISIBLE
                }
            }
            findViewById<AppCompatImageView>(R.id.coin3).apply {
                if (coinFull) {
                    visibility = View.INVISIBLE
                }
            }
            when {
                // This condition holds only for a score of exactly 0: no description image, no
                // progress sound (the Int.MIN_VALUE marker) and a hidden highlight bar.
                currentScore >= 0 && currentScore <= 0 -> {
                    findViewById<AppCompatImageView>(R.id.coinBoxImageView).visibility = View.INVISIBLE
                    findViewById<AppCompatImageView>(R.id.ratingDescImageView).setImageDrawable(null)
                    soundResId = R.raw.it_is_ok
                    progressTime3 = progressTime
                    progressSoundResId = Int.MIN_VALUE
                    findViewById<LinearLayout>(R.id.coinSelectBgLayout).apply {
                        visibility = View.GONE
                    }
                }

                (1 <= currentScore && coin1Threshold - 1 >= currentScore) -> {
                    findViewById<AppCompatImageView>(R.id.coinBoxImageView).visibility = View.INVISIBLE
                    findViewById<AppCompatImageView>(R.id.ratingDescImageView).setImageResource(R.mipmap.nael_score_notbad)
                    soundResId = R.raw.not_bad
                    progressTime3 = progressTime
                    progressSoundResId = R.raw.score_progress_1000ms
                }
                (coin1Threshold <= currentScore && coin2Threshold - 1 >= currentScore) -> {
                    findViewById<AppCompatImageView>(R.id.ratingDescImageView).setImageResource(R.mipmap.nael_score_goodjob)
                    soundResId = R.raw.good_job
                    if (!coinFull)
                        coinToCollect.add(Pair(
                            findViewById(R.id.coin1),
                            findViewById(R.id.coin1FlashSvag)
                        ))
                    progressTime3 = progressTime
                    progressSoundResId = R.raw.score_progress_1000ms
                }
                (coin2Threshold <= currentScore && coin3Threshold - 1 >= currentScore) -> {
                    findViewById<AppCompatImageView>(R.id.ratingDescImageView).setImageResource(R.mipmap.nael_score_perfect)
                    soundResId = R.raw.perfect
                    if (!coinFull) {
                        coinToCollect.add(Pair(
                            findViewById(R.id.coin1),
                            findViewById(R.id.coin1FlashSvag)
                        ))
                        coinToCollect.add(Pair(
                            findViewById(R.id.coin2),
                            findViewById(R.id.coin2FlashSvag)
                        ))
                    }
                    progressTime3 = progressTime1
                    progressSoundResId = R.raw.score_progress_2000ms
                }
                else -> {
                    findViewById<AppCompatImageView>(R.id.ratingDescImageView).setImageResource(R.mipmap.nael_score_notbad_super)
                    soundResId = R.raw.super_sound
                    if (!coinFull) {
                        coinToCollect.add(Pair(
                            findViewById(R.id.coin1),
                            findViewById(R.id.coin1FlashSvag)
                        ))
                        coinToCollect.add(Pair(
                            findViewById(R.id.coin2),
                            findViewById(R.id.coin2FlashSvag)
                        ))
                        coinToCollect.add(Pair(
                            findViewById(R.id.coin3),
                            findViewById(R.id.coin3FlashSvag)
                        ))
                    }
                    progressTime3 = progressTime2
                    progressSoundResId = R.raw.score_progress_2500ms
                }
            }
            //动画
            animWidth = findViewById<ConstraintLayout>(R.id.coinLayout).width * currentScore / 100

            // Starts the bar from zero to animWidth; the rest of the chain follows from this
            // animator's end listener.
            animateWidth()

            // The idle panda loop runs while the bar fills; playRatingAnim later starts the cheer
            // on this same view if there are coins.
            findViewById<SVGAImageView>(R.id.pandaAnimSvga).apply {
                startSvag("pingfen_daiji.svga", 0)
            }

        }
    }

    /**
     * Reparents a coin into rootLayout at the same size, pinned by start and top margins to the
     * point that ViewUtil.getViewLeftTop reports. It must run after layout, because it reads width
     * and height here.
     */
    private fun View.attachToRoot() {
        val child: View = this
        val lp = ConstraintLayout.LayoutParams(child.width, child.height)

        val vp = getViewPoint(child)

        lp.leftMargin = vp.x.toInt()
        lp.topMargin = vp.y.toInt()
        lp.startToStart = this@RatingView.findViewById<ConstraintLayout>(R.id.rootLayout).id
        lp.topToTop = this@RatingView.findViewById<ConstraintLayout>(R.id.rootLayout).id
        (child.parent as ViewGroup).removeView(child)
        this@RatingView.findViewById<ConstraintLayout>(R.id.rootLayout).addView(child, lp)
    }

    /**
     * Grows coinSelectBgLayout from 0 to animWidth over progressTime3 ms with deceleration, and
     * when it ends it calls collectCoins with a 500 ms delay.
     */
    private fun animateWidth(): ValueAnimator =
        ValueAnimator.ofInt(0, animWidth)
            .apply {
                if (progressSoundResId != Int.MIN_VALUE) {
                    SoundPlayer.play(progressSoundResId)
                }
                duration = progressTime3.toLong()
                interpolator = DecelerateInterpolator()
                animDispose.add(this)
                addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                    // Skips repeated integer frames so that layout is not requested again for an
                    // unchanged width.
                    private var lastValue = Int.MIN_VALUE

                    // Pixel positions are fixed when the listener is created. For example, a
                    // coinLayout width of 500 with thresholds 60, 75 and 90 gives 300, 375 and
                    // 450, so a bar ending at 400 lights only the first two coins.
                    private val coin1Position: Int = findViewById<ConstraintLayout>(R.id.coinLayout).width * this@RatingView.coin1Threshold / 100
                    private val coin2Position: Int = findViewById<ConstraintLayout>(R.id.coinLayout).width * this@RatingView.coin2Threshold / 100
                    private val coin3Position: Int = findViewById<ConstraintLayout>(R.id.coinLayout).width * this@RatingView.coin3Threshold / 100

                    override fun onAnimationUpdate(animation: ValueAnimator) {
                        val i = animation.animatedValue as Int
                        if (lastValue == i) return
                        lastValue = i
                        findViewById<LinearLayout>(R.id.coinSelectBgLayout).layoutParams.width = i
                        findViewById<LinearLayout>(R.id.coinSelectBgLayout).requestLayout()

                        if (!coinFull) {
                            // A setter runs on every frame past its coin, but its one-time step
                            // runs only on the first of those frames.
                            if (i >= coin1Position) {
                                setImgRes1(
                                    findViewById(R.id.coin1),
                                    findViewById(R.id.coin1FlashSvag),
                                    R.mipmap.nael_score_coin_filld
                                )
                            }
                            if (i >= coin2Position) {
                                setImgRes2(
                                    findViewById(R.id.coin2),
                                    findViewById(R.id.coin2FlashSvag),
                                    R.mipmap.nael_score_coin_filld
                                )
                            }
                            if (i >= coin3Position) {
                                setImgRes3(
                                    findViewById(R.id.coin3),
                                    findViewById(R.id.coin3FlashSvag),
                                    R.mipmap.nael_score_coin_filld
                                )
                            }
                        }
                    }
                })
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        RatingView@ this@RatingView.collectCoins(coinToCollect, 500)
                    }
                })
                start()
            }

    /**
     * Flies each queued coin to the box, then pops the box and shows "+coinNum" before
     * playRatingAnim runs. With nothing queued, it just waits delay ms and moves on.
     */
    private fun collectCoins(ictViewPair: List<Pair<View, SVGAImageView>>, delay: Long) {
        if (ictViewPair.isEmpty()) {
            postDelayed({
                playRatingAnim()
            }, delay)
            return
        }
        val allAnimator = ArrayList<Animator>()
        val pathDuration = 800
        ictViewPair.forEachIndexed { index: Int, pair: Pair<View, SVGAImageView> ->
            val animator = pair.first.flyCoinAnimator(pathDuration.toLong())
            // Staggers the launches 200 ms apart, so with three coins the last one lands 400 + 800
            // = 1200 ms after the set starts.
            animator.startDelay = index * 200L
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    kotlin.run {
                        // The flash starts only when this check returns false; return@run leaves
                        // only this block, so the box flash below can still start.
                        if (pair.second.d()) return@run
                        pair.second.apply {
                            d()
                            startSvag("pingfen_cainbolang.svga", 1)
                        }
                    }
                    // Only the first coin to land starts the box's looping flash, with
                    // clearsAfterStop set to false; later coins leave it as it is.
                    if (index == 0) {
                        kotlin.run {
                            if (findViewById<SVGAImageView>(R.id.coinBoxImageViewFlashSvag).d()) return@run
                            findViewById<SVGAImageView>(R.id.coinBoxImageViewFlashSvag).apply {
                                d()
                                clearsAfterStop = false
                                startSvag("pingfen_cainzhong.svga", 0)
                            }
                        }
                    }
                }
            })
            allAnimator.add(animator)
        }
        // The flights run together, each with its own start delay, and the box scale plays only
        // after all of them end; the outer set's startDelay holds the whole sequence back by
        // delay.
        val allAnimatorSet = AnimatorSet().apply {
            this.playTogether(allAnimator)
        }
        AnimatorSet().apply {
            this.playSequentially(
                allAnimatorSet,
                findViewById<AppCompatImageView>(R.id.coinBoxImageView).scaleAnimation()
            )
            animDispose.add(this)
            startDelay = delay
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    // The "+N" text is shown only for a positive coinNum; playRatingAnim runs in
                    // every case.
                    if (coinNum > 0) {
                        findViewById<AppCompatTextView>(R.id.gotCoinNumTextView).visibility = View.VISIBLE
                        findViewById<AppCompatTextView>(R.id.gotCoinNumTextView).text = "+$coinNum"
                    }
                    playRatingAnim()
                }
            })
            start()
        }
    }

    /**
     * Returns a closure with its own flag, so the call on the flash view happens only on the first
     * invocation, while the image resource is set on every call.
     */
    private fun createImgResSetter(): (ImageView, SVGAImageView, Int) -> Unit {
        var flag = false
        return { i, s, r ->
            if (!flag) {
                s.d()
                flag = true
            }
            i.setImageResource(r)
        }
    }

    private fun getViewPoint(view: View): PointF {
        return ViewUtil.getViewLeftTop(view)
    }

    /**
     * Adds half the size using integer division; for example, a 45 by 45 view adds 22 to each
     * coordinate.
     */
    private fun getViewCenter(view: View): PointF {
        return getViewPoint(view).apply {
            x += (view.width / 2).toFloat()
            y += (view.height / 2).toFloat()
        }
    }

    /**
     * Builds a quadratic flight from this view's centre to the top centre of the coin box,
     * expressed as offsets from the start point, and removes the view from its parent when the
     * flight ends.
     */
    private fun View.flyCoinAnimator(duration: Long, animEnd: (() -> Unit)? = null): ValueAnimator {
        val start = getViewCenter(this)
        val end = getViewCenter(this@RatingView.findViewById<AppCompatImageView>(R.id.coinBoxImageView)).apply {
            y -= this@RatingView.findViewById<AppCompatImageView>(R.id.coinBoxImageView).height / 2
        }
        val diff = PointF(end.x - start.x, end.y - start.y)
        val quadPath = Path()
        quadPath.moveTo(0f, 0f)
        // For example, offsets dx 200 and dy -300 put the control point at (50, -500), so the coin
        // arcs above the top of the box before coming down onto it.
        quadPath.quadTo(diff.x / 4, 1.6666667f * diff.y, diff.x, diff.y)

        val measure = PathMeasure(quadPath, false)
        // Animating the distance along the path with a linear interpolator gives constant speed
        // along the curve, not along each axis.
        val animator = ValueAnimator.ofFloat(0f, measure.length)

        animator.duration = duration
        animator.interpolator = LinearInterpolator()
        // One array is reused across frames; getPosTan overwrites it on each update.
        val pos = FloatArray(2)

        val updatePos = { distance: Float ->
            measure.getPosTan(distance, pos, null)
            pos
        }
        animator.addUpdateListener {
            // The path holds offsets from the coin's own place, so they move it by translation.
            val floatArray = updatePos(it.animatedValue as Float)
            translationX = floatArray[0]
            translationY = floatArray[1]
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                // The null check skips removal when the coin has already left its parent.
                if (this@flyCoinAnimator.parent != null)
                    (this@flyCoinAnimator.parent as ViewGroup).removeView(this@flyCoinAnimator)
                animEnd?.invoke()
            }
        })
        return animator
    }

    /**
     * Adds this view directly to the activity's decor FrameLayout, so it draws over the whole
     * window content.
     */
    fun attachToWindow() {
        contentLayout.addView(this)
    }

    /**
     * Removal fires onDetachedFromWindow; finishRating calls this before it invokes
     * onRatingComplete.
     */
    fun detachFromWindow() {
        contentLayout.removeView(this)
    }

    /**
     * The listeners go before cancel(), which would otherwise end the animators and run their end
     * listeners (collectCoins, the sounds and the completion callback) after removal.
     */
    override fun onDetachedFromWindow() {
        animDispose.toMutableList().forEach {
            it.removeAllListeners()
            it.cancel()
        }
        super.onDetachedFromWindow()
    }
}
