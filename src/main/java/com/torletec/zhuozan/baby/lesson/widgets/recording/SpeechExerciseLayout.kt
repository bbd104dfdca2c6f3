/*
 * Runs one speech exercise on screen. The word text and the microphone button slide in, then a
 * ready sequence pulses two circles and fills a timed progress ring, and EvaluateHelper records
 * while the ring fills. Recording stops when the ring finishes, on a tap, or on a VAD finish
 * status. A loading view then shows until the score callback arrives, after which the latest voice
 * plays back with outward ripples and the score goes to onSpeechComplete. Callers set speechData
 * before setupView. Each animator started with start() is kept in animDispose so detaching cancels
 * it, and the detached flag stops end listeners from chaining new animations.
 */
package com.torletec.zhuozan.baby.lesson.widgets.recording

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.animation.scaleAnimation
import com.torletec.zhuozan.baby.business.util.EvaluateHelper
import com.torletec.zhuozan.baby.business.util.ViewUtil
import com.torletec.zhuozan.baby.lesson.sound.SoundPlayer
import com.torletec.zhuozan.baby.lesson.model.NaelExercise
import com.torletec.zhuozan.framework.base.AppLogger
import com.torletec.zhuozan.voicelib.RecordVadListener
import kotlinx.android.synthetic.main.layout_speech_exercise.view.*

class SpeechExerciseLayout : FrameLayout {

    // Runs before the secondary constructor body, so the child views behind the synthetic
    // accessors exist once construction finishes.
    init {
        View.inflate(context, R.layout.layout_speech_exercise, this)
    }

    // Created in setupView and null before it, which is why later uses go through ?.
    private var speechDrawable: SpeechProgressDrawable? = null

    // Must be assigned before setupView; reading it earlier throws
    // UninitializedPropertyAccessException.
    lateinit var speechData: NaelExercise

    // Receives scoreGot once playback of the recorded voice has finished.
    var onSpeechComplete: ((score: Int) -> Unit)? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
            : super(context, attrs, defStyleAttr)

    // Needs speechData with non-null evaluate_content and totalTime, or the !! throws. totalTime
    // becomes the progress duration in milliseconds, so 5000 gives a five-second recording window.
    fun setupView() {
        speechDrawable = SpeechProgressDrawable(context)
        voiceBtnCircle.background = speechDrawable

        topAlphabet.text = speechData.alphabet
        if (speechData.isLargeFont == true) {
            topAlphabet.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 58f)
        }

        evaluateContent = speechData.evaluate_content!!
        progressTotalTime = speechData.totalTime!!.toInt()

        // With no words, an empty list or a blank first word, the text and the button enter
        // together; otherwise the text enters first and the button follows.
        if (speechData.speechWords.let {
                    it == null || it.isEmpty() || it[0].text.isNullOrBlank()
                }) {
            showSpeechTextAndVoiceViewAnim()
        } else {
            showSpeechTextBeforeVoiceViewAnim()
        }
    }

    // 有跟读单词时：先文字进场，再话筒进场
    private fun showSpeechTextBeforeVoiceViewAnim() {
        // Waits for a layout pass so the heights and positions used for the slide offsets are
        // known. Removing the listener first makes the animation start only once.
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                val speechTextAnimator = speechTextDownAnim(topAlphabet)
                speechTextAnimator.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // Cancelling on detach also ends this animator, so without the check a new
                        // animator would start on a detached view.
                        if (detached) return
                        val voiceViewAnim = voiceViewUpAnim(voiceBtnCircle)
                        voiceViewAnim.addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                playAnimation()
                            }
                        })
                        animDispose.add(voiceViewAnim)
                        voiceViewAnim.start()
                    }
                })
                animDispose.add(speechTextAnimator)
                speechTextAnimator.start()
            }
        })
    }

    private fun showSpeechTextAndVoiceViewAnim() {
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                val animator = AnimatorSet()
                animator.playTogether(speechTextDownAnim(topAlphabet), voiceViewUpAnim(voiceBtnCircle))
                animator.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        playAnimation()
                    }
                })
                animDispose.add(animator)
                animator.start()
            }
        })
    }

    // 文字下移进场动画
    private fun speechTextDownAnim(view: View): Animator {
        // The text starts raised by its top y plus its height, so it begins above its slot. For
        // example, y 120 and height 80 start it at -200, and it moves to 0 in 300 ms.
        val speechDownAnimator = ObjectAnimator.ofFloat(view,
                "translationY", -calcSpeechTranslationY(view), 0.0f
        )
        speechDownAnimator.interpolator = LinearInterpolator()
        speechDownAnimator.duration = 300L
        return speechDownAnimator
    }


    // 录音话筒上移进场动画
    private fun voiceViewUpAnim(view: View): Animator {
        // Made visible before the offset is applied. The start offset is this layout's height
        // minus the button's y, so height 1000 and y 700 start it 300 px lower.
        view.visibility = View.VISIBLE
        val voiceUpAnimator = ObjectAnimator.ofFloat(view, "translationY",
                calcVoiceBtnTranslationY(view), 0.0f)
        voiceUpAnimator.interpolator = LinearInterpolator()
        voiceUpAnimator.duration = 300L
        return voiceUpAnimator
    }

    private fun calcSpeechTranslationY(view: View) =
            (ViewUtil.getViewLeftTop(view).y + view.height).toFloat()

    private fun calcVoiceBtnTranslationY(view: View) =
            (this.height - ViewUtil.getViewLeftTop(view).y).toFloat()

    // Kept so later steps can cancel them: the ready sequence, the playback ripples and the
    // recording progress.
    private var playAnim: Animator? = null
    private var recordAnim: Animator? = null
    private var recordProgressAnim: Animator? = null

    // 开始录音动画
    private fun playAnimation() {
        if (detached) return
        val playAnimator = AnimatorSet()
        circle1.visibility = View.VISIBLE
        circle2.visibility = View.VISIBLE
        val playAnim1 = playAnimation(circle1)
        val playAnim2 = playAnimation(circle2).apply {
            // A 1000 ms offset is half of the 2000 ms cycle, so the two circles pulse alternately.
            startDelay = 1000
        }
        playAnimator.playTogether(playAnim1, playAnim2)
        playAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator?) {
                SoundPlayer.play(R.raw.speech_ready2)
                recordProgressAnim()
            }
        })

        val recordAnimator = AnimatorSet()
        recordAnimator.playSequentially(voiceBtnCircle.scaleAnimation(), playAnimator)
        SoundPlayer.play(R.raw.speech_ready1)
        animDispose.add(recordAnimator)
        recordAnimator.start()
        playAnim = recordAnimator
    }

    // Only added to, and read in onDetachedFromWindow to cancel what is still running.
    private val animDispose = hashSetOf<Animator>()

    private var detached = false

    // Converging pulse: each circle shrinks from double size while fading in to half opacity. It
    // repeats forever, so only cancel stops it.
    private fun playAnimation(view: View): ObjectAnimator {
        val itemAnimatorList = listOf(
                PropertyValuesHolder.ofFloat("scaleX", 2.0f, 1.0f),
                PropertyValuesHolder.ofFloat("scaleY", 2.0f, 1.0f),
                PropertyValuesHolder.ofFloat("alpha", 0.0f, 0.5f)
        )
        return ObjectAnimator.ofPropertyValuesHolder(view, *itemAnimatorList.toTypedArray()
        ).apply {
            interpolator = LinearInterpolator()
            duration = 2000
            repeatCount = ValueAnimator.INFINITE
        }
    }

    // Outward ripple used during playback. It also switches the drawable to its play status and
    // redraws the button.
    private fun recordAnimation() {
        val recordAnimator = AnimatorSet()
        circle1.visibility = View.VISIBLE
        circle2.visibility = View.VISIBLE
        val recordAnim1 = recordAnimation(circle1)
        val recordAnim2 = recordAnimation(circle2).apply {
            startDelay = 1000
        }
        recordAnimator.playTogether(recordAnim1, recordAnim2)
        speechDrawable?.toPlayStatus()
        voiceBtnCircle.invalidate()
        animDispose.add(recordAnimator)
        recordAnimator.start()
        recordAnim = recordAnimator
    }

    private fun recordingAnimStop() {
        recordAnim?.cancel()
    }

    // Called from the score callback. The ripples run until EvaluateHelper reports that playback
    // has finished, then the score is reported.
    private fun playVoice() {
        recordAnimation()
        EvaluateHelper.playLatestVoice() {
            recordingAnimStop()
            onSpeechComplete?.invoke(scoreGot)
        }
    }

    // Mirror of the converging pulse: the circle grows to double size while fading out.
    private fun recordAnimation(view: View): ObjectAnimator {
        val itemAnimatorList = listOf(
                PropertyValuesHolder.ofFloat("scaleX", 1.0f, 2.0f),
                PropertyValuesHolder.ofFloat("scaleY", 1.0f, 2.0f),
                PropertyValuesHolder.ofFloat("alpha", 0.5f, 0.0f)
        )
        return ObjectAnimator.ofPropertyValuesHolder(view, *itemAnimatorList.toTypedArray()
        ).apply {
            interpolator = LinearInterpolator()
            duration = 2000
            repeatCount = ValueAnimator.INFINITE
        }
    }

    // Defaults, overwritten by setupView.
    var progressTotalTime = 5000
    var evaluateContent = "a"
    // Stays -1 until the evaluator's score callback sets it.
    private var scoreGot = -1

    // Counts 0 to 100 over progressTotalTime after a 1000 ms delay. With 5000 ms, each step takes
    // about 50 ms. lastProgress lets the ring redraw only when the integer changes, not on every
    // frame. A natural end stops the recording.
    private fun recordProgressAnim(): ValueAnimator {
        val animator = ValueAnimator.ofInt(0, 100).apply {
            recordProgressAnim = this
            duration = progressTotalTime.toLong()
            startDelay = 1000
            interpolator = LinearInterpolator()
            addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                private var lastProgress = Int.MIN_VALUE

                override fun onAnimationUpdate(animation: ValueAnimator) {
                    val newValue = animation.animatedValue as Int
                    if (lastProgress != newValue) {
                        lastProgress = newValue
                        speechDrawable?.updateProgress(newValue)
                        voiceBtnCircle?.invalidate()
                    }
                }
            })
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    handleRecordStop()
                }

                // A cancelled run still shows a full ring.
                override fun onAnimationCancel(animation: Animator?) {
                    speechDrawable?.updateProgress(100)

                    voiceBtnCircle?.invalidate()
                }

                // Recording begins when the ring begins. A tap only stops it after 500 ms, and
                // only if the progress is still running by then.
                override fun onAnimationStart(animation: Animator?) {
                    startRecord()
                    // 延迟500毫秒后置监听器
                    postDelayed({
                        if (recordProgressAnim?.isStarted == true) {
                            voiceBtnCircle!!.setOnClickListener {
                                handleRecordStop()
                            }
                        }
                    }, 500L)
                }
            })
            animDispose.add(this)
            start()
        }
        return animator
    }

    private fun recordProgressAnimStop() {
        recordProgressAnim?.cancel()
    }

    // 开始录音
    private fun startRecord() {
        AppLogger.verbose(TAG, "start record...")
        // The score arrives after stopRecord. The loading view set up by handleRecordStop is
        // hidden, and the recording is played back.
        EvaluateHelper.startRecord(context, evaluateContent, { score, _ ->
            scoreGot = score

            AppLogger.verbose(TAG, "scoreGot: $score; scoreAdjust: $scoreGot")

            loadingAnimStop()
            playVoice()
        }, null, object : RecordVadListener {
            override fun onRecordStart() {
                AppLogger.verbose(TAG, "REC_START STATUS...")
            }

            override fun onVadStatusChange(status: Int) {
                AppLogger.verbose(TAG, "VAD STATUS: $status")
                // VAD_REC shows the star animation while speech is detected; VAD_FINISH ends the
                // recording the same way a timeout or a tap does.
                if (status == EvaluateHelper.VadStatus.VAD_REC.vadVal) {
                    recordingStarAnimStart()
                } else if (status == EvaluateHelper.VadStatus.VAD_FINISH.vadVal) {
                    handleRecordStop()
                }
            }
        })
    }

    // 结束录音
    fun handleRecordStop() {
        // The click listener is cleared first so further taps do nothing. Then the ready and star
        // animations stop, the engine stops, the ring is cancelled, and loading shows until the
        // score callback hides it.
        voiceBtnCircle.setOnClickListener(null)
        playAnimationStop()
        stopRecord()
        recordProgressAnimStop()
        loadingAnimStart()
    }

    fun recordingStarAnimStart() {
        starRecordView.visibility = View.VISIBLE
        starRecordView.playAnimation()
    }

    // 录音结束动画
    private fun playAnimationStop() {
        // Hides the star animation as well as cancelling the ready sequence.
        starRecordView.cancelAnimation()
        starRecordView.visibility = View.GONE

        playAnim?.cancel()
    }

    // 等待评测loading动画
    private fun loadingAnimStart() {
        loadingView.visibility = View.VISIBLE
        loadingView.playAnimation()
    }

    private fun loadingAnimStop() {
        loadingView.cancelAnimation()
        loadingView.visibility = View.GONE
    }

    /**
     * 关闭语音评测
     */
    private fun stopRecord() {
        // Stops the evaluator, which is expected to lead to the score callback given to
        // startRecord.
        AppLogger.verbose(TAG, "stop record...")
        EvaluateHelper.stopRecord()
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Cleared so a reattached view can run its animation chain again.
        detached = false
    }

    override fun onDetachedFromWindow() {
        // Cancelling also fires onAnimationEnd; end listeners that would start new animators
        // check detached first, and the loop runs over a copy to avoid changing the set while
        // iterating it.
        detached = true
        ArrayList(animDispose).forEach { it.cancel() }
        super.onDetachedFromWindow()
    }

    companion object {
        const val TAG = "SpeechExerciseLayout"
    }

}
