/*
 * Runs a multiple-choice exercise as an overlay on the activity's content view, with one
 * MultipleChoiceView per option taken from ExerciseInfo, and scores the answers. attachToWindow
 * comes first: it reads the star thresholds, positions this square layout, builds the option views
 * and stores the timeout. changeLoopStatusStart then staggers the entry animations and starts the
 * highlight timers. Each option's click listener counts wrong answers and clears highlights. An
 * option that reports jump ends the exercise: the timers are disposed, the layout is swapped for a
 * mask and a star animation, and completeCallback runs when that animation finishes.
 */
package com.torletec.zhuozan.baby.lesson.widgets.choice

import android.content.Context
import android.support.v7.app.AppCompatActivity
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout

import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.animation.EvaluateAnimationView
import com.torletec.zhuozan.baby.business.ext.DisplayUtils
import com.torletec.zhuozan.baby.business.util.SoundPoolManager
import com.torletec.zhuozan.baby.lesson.model.Container
import com.torletec.zhuozan.baby.lesson.model.ExerciseInfo
import com.torletec.zhuozan.baby.lesson.widgets.LessonBaseView
import com.torletec.zhuozan.baby.lesson.widgets.MaskView
import com.torletec.zhuozan.baby.lesson.widgets.StarRule

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

class MultipleChoiceLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), LessonBaseView {

    override var completeCallback: (() -> Unit)? = null
    override var seekToCallback: (() -> Unit)? = null
    var loopStarted = false

    /**
     * The cast requires the context to be an AppCompatActivity, so constructing this view from any
     * other context throws.
     */
    val rootLayout = (context as AppCompatActivity).window.findViewById<View>(android.R.id.content)!! as FrameLayout
    /**
     * Every size, margin and offset below is a fraction of the screen width, and the layout itself
     * is baseWidth by baseWidth.
     */
    private var baseWidth = DisplayUtils.getScreenWidth(context)
    private val maskView = MaskView(context)
    var duration = 500L
    private var timerDisposable: Disposable? = null
    var disposable: Disposable? = null
    var timeout: Long? = null
    private var hasSelected = false

    override fun changeLoopStatusStart() {
        // Repeated calls do nothing, so the start time and the animations happen only once.
        if (loopStarted) return

        loopStarted = true

        exerciseStartTime = System.currentTimeMillis()

        for (i in 0 until childCount) {
            val view = getChildAt(i) as MultipleChoiceView
            view.duration = duration
            // With three options the animation delays are 0, 200 and 400 ms.
            view.startAnimation(i * 200)
        }

        // The delay waits for the last entry animation to end; for three options at 500 ms it is
        // 500*3 + 200*2 = 1900 ms.
        illuminateInit(duration * childCount + 200 * (childCount - 1), timeout)
    }

    // After the entry animations, periodically highlights the options that are still open;
    // a missing or zero timeout falls back to 5 seconds.
    private fun illuminateInit(delayTime: Long?, timeout: Long?) {
        timerDisposable = Observable.timer(delayTime ?: 0, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Long> {
                    override fun accept(t: Long) {
                        Log.e("illuminateInit", timeout.toString())
                        val interval = timeout ?: 5000L
                        // An interval emits first after one full period, so the first highlight
                        // comes one interval after the entry animations.
                        disposable = Observable.interval(if (interval != 0L) interval else 5000L, TimeUnit.MILLISECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object : Consumer<Long> {
                                    override fun accept(t: Long?) {
                                        illuminateChange()
                                    }
                                })
                    }
                })
    }

    /**
     * Options whose shouldJump is true are left alone. The others are lit with a 200 ms stagger
     * per index, or switched off when hasAnimation is false.
     */
    private fun illuminateChange(hasAnimation: Boolean = true) {
        for (i in 0 until childCount) {
            if ((getChildAt(i) as MultipleChoiceView).shouldJump()) {
                continue
            }
            (getChildAt(i) as MultipleChoiceView).setIlluminateSelect(!hasSelected && hasAnimation, i * 200)
        }
    }

    private var exerciseStartTime: Long = 0
    private var exerciseEndTime: Long = 0

    /**
     * Each error costs 20 points down to a floor of 20, so two errors give 60 and five or more
     * give 20.
     */
    override fun getScore(): Int = Math.max(100 - errorNum * 20, 20)

    /**
     * Whole seconds, truncated; exerciseEndTime is set only in the jump branch of the click
     * listener.
     */
    override fun getExerciseTime(): Int = ((exerciseEndTime - exerciseStartTime) / 1000).toInt()

    private var errorNum = 0

    private fun positionInRootLayout(container: Container?, videoX: Float) {
        if (container == null) return

        val params = LayoutParams(baseWidth, baseWidth)
        // The horizontal offset is positionRate of the screen width plus videoX; a null container
        // leaves the layout unattached.
        x = (baseWidth * container.positionRate).toFloat() + videoX
        rootLayout.addView(this, params)
    }

    private var starRule = ArrayList(listOf(75, 90))

    /**
     * Stars use a milder penalty of 5 per error, so two errors give 90, judged against starRule
     * (default 75 and 90).
     */
    private fun getStar(): Int = StarRule.getStarByScore(100 - errorNum * 5, starRule)

    override fun attachToWindow(exerciseInfo: ExerciseInfo?, videoX: Float) {
        if (exerciseInfo == null)
            return

        val list = exerciseInfo.starRule
        if (list != null) {
            // A star rule with fewer than two entries aborts the whole attach, so no views are
            // positioned or created.
            if (list.size < 2)
                return
            starRule = list as ArrayList<Int>
        }

        positionInRootLayout(exerciseInfo.container, videoX)
        createSelectViews(exerciseInfo)

        SoundPoolManager.initSoundPool()
    }

    private fun removeFromWindow() {
        rootLayout.removeView(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        timerDisposable?.dispose()
        disposable?.dispose()
    }

    private fun createSelectViews(exerciseInfo: ExerciseInfo) {
        exerciseInfo.options?.let {
            for (i in it.indices) {
                val option = it[i]
                // An option is an answer when its index is in answerIndexes; a missing type
                // becomes "image" and missing content becomes empty.
                createSelectView(option.marginLeftRate, option.marginTopRate, option.widthRate, option.heightRate, exerciseInfo.answerIndexes?.contains(i)
                        ?: false, option.optionType ?: "image", option.content ?: "")
            }

            // The timeout is only read when options exist.
            timeout = exerciseInfo.timeout
        }
    }

    private fun createSelectView(marginLeftRate: Double, marginTopRate: Double, widthRate: Double, heightRate: Double, isAnswer: Boolean, optionType: String, content: String) {
        val view = MultipleChoiceView(context)
        view.setContent((baseWidth * widthRate).toFloat(), (baseWidth * heightRate).toFloat(), isAnswer, optionType, content)
        // The view is twice the option's nominal width, and leftMargin centres that nominal width
        // on marginLeftRate: with baseWidth 1000, widthRate 0.2 and marginLeftRate 0.5, the margin
        // is 400 and the width is 400.
        val params = LayoutParams((baseWidth * widthRate).toInt() * 2, (baseWidth * heightRate).toInt())
        params.leftMargin = (baseWidth * marginLeftRate - baseWidth * widthRate / 2).toInt()
        params.topMargin = (baseWidth * marginTopRate).toInt()
        view.layoutParams = params
        view.clickListener = { correct, jump ->
            if (!correct)
                errorNum++

            illuminateChange(false)

            if (jump) {
                // Disposing here keeps the highlight timer from touching views after the layout is
                // removed.
                timerDisposable?.dispose()
                disposable?.dispose()

                exerciseEndTime = System.currentTimeMillis()

                removeFromWindow()

                // The full-screen mask sits over the content while the evaluation animation plays
                // and is removed in finishCallback.
                rootLayout.addView(maskView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

                SoundPoolManager.loadLocalSound(R.raw.cheer)

                val animationView = EvaluateAnimationView(context)
                animationView.attachToWindow()
                animationView.setupAnimation(getStar())
                animationView.finishCallback = {
                    completeCallback?.invoke()
                    animationView.removeFromWindow()
                    rootLayout.removeView(maskView)
                }
                // seekToCallback fires before the animation starts, while completeCallback waits
                // until it finishes.
                seekToCallback?.invoke()
                animationView.start()
            }
        }

        addView(view, params)
    }
}
