package com.torletec.zhuozan.baby.lesson.nael

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.torletec.zhuozan.baby.lesson.model.NaelExercise
import com.torletec.zhuozan.baby.lesson.model.Step
import com.torletec.zhuozan.baby.lesson.nael.choice.ChoiceItemView
import com.torletec.zhuozan.baby.lesson.nael.choice.ChoiceLayout
import com.torletec.zhuozan.framework.base.provider.model.IelExerciseInfo

/**
 * A question of the interactive video, laid over the video (width x height). It runs the
 * question's steps one after the other (addScore after each), or hands the whole question to
 * handleSubjectCustom; the final score goes to handleScore, which saves the answer and calls the
 * answer callback with the score and the seconds spent. Left alone for a while, the question
 * shows a hint (timeout) until it is touched again.
 */
abstract class NaelSubject(context: Context, width: Int, height: Int) : FrameLayout(context) {

    open var subjectLayout: FrameLayout? = null

    private var answerCallback: ((score: Int, answerTime: Int) -> Unit)? = null
    private var exercise: NaelExercise? = null
    private var exerciseInfo: IelExerciseInfo? = null
    private var partId = ""
    private var steps: List<Step> = emptyList()
    private var stepIndex = 0
    private val stepScores = ArrayList<Int>()
    private val timeoutRunnable = Runnable { timeout() }

    init {
        layoutParams = LayoutParams(width, height, Gravity.CENTER)
        // Known before the first layout, so the steps can place their options at once.
        layout(0, 0, width, height)
    }

    /**
     * Puts the subject's own layout in place; the subclasses call it once they have it.
     */
    fun initSubject() {
        subjectLayout?.let { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)) }
    }

    /**
     * The choice the learner picked last (choice questions).
     */
    fun currentChild(): ChoiceItemView = (subjectLayout as ChoiceLayout).selectedItem!!

    fun setAnswerCallback(callback: (score: Int, answerTime: Int) -> Unit) {
        answerCallback = callback
    }

    fun setPartId(partId: String) {
        this.partId = partId
    }

    fun setExerciseInfo(exerciseInfo: IelExerciseInfo?) {
        this.exerciseInfo = exerciseInfo
    }

    /**
     * Shows the question over the screen and starts it.
     */
    fun setExercise(exercise: NaelExercise) {
        this.exercise = exercise
        // A subject that does not place its own layout (IelSpeech) has it placed here.
        if (subjectLayout?.parent == null) initSubject()
        (context as Activity).window.findViewById<ViewGroup>(android.R.id.content).addView(this)
        if (!handleSubjectCustom(exercise)) {
            NaelCache.NaelScoreSaver.onExerciseStart()
            steps = exercise.steps.orEmpty()
            stepIndex = 0
            handleCurrentStep(steps.firstOrNull())
            restartTimeout()
        }
    }

    abstract fun handleCurrentStep(step: Step?)

    /**
     * A question that runs by itself returns true; it then ends through handleScore.
     */
    open fun handleSubjectCustom(data: NaelExercise): Boolean = false

    open fun stopTimeoutAnimation() {}

    open fun timeout() {}

    /**
     * A step is answered with score: the next step follows, or the question ends with the
     * adjusted average of its steps.
     */
    fun addScore(score: Int) {
        stepScores.add(score)
        stepIndex++
        if (stepIndex < steps.size) {
            handleCurrentStep(steps[stepIndex])
            restartTimeout()
        } else {
            NaelCache.NaelScoreSaver.onSpeechFinished()
            handleScore(NaelRule.scoreAdjust(stepScores.sum() / stepScores.size))
        }
    }

    /**
     * The question is over: its score and coins are saved for the part, the subject leaves the
     * screen and the answer callback runs.
     */
    fun handleScore(score: Int) {
        removeCallbacks(timeoutRunnable)
        stopTimeoutAnimation()
        val answerTime = NaelCache.NaelScoreSaver.getAnswerTime()
        exercise?.let { question ->
            exerciseInfo?.let { info ->
                info.ielExerciseInfo[question.qId] = IelExerciseInfo.ExerciseResult(score, NaelRule.getCoin(score))
                NaelHelper.storeExerciseInfo(partId, info)
            }
        }
        (parent as? ViewGroup)?.removeView(this)
        answerCallback?.invoke(score, answerTime)
    }

    fun onTouchDown() {
        removeCallbacks(timeoutRunnable)
        stopTimeoutAnimation()
    }

    fun onTouchUp() {
        if (parent != null) restartTimeout()
    }

    private fun restartTimeout() {
        removeCallbacks(timeoutRunnable)
        postDelayed(timeoutRunnable, TIMEOUT_MILLIS)
    }

    companion object {
        private const val TIMEOUT_MILLIS = 8000L
    }
}
