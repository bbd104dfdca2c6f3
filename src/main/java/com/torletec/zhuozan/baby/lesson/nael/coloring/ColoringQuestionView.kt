/*
 * Builds each step's colour options from positions given as ratios and marks an option right when
 * its answer value is among the step's answer texts. Each pick goes to ColoringAnswerView, which
 * animates the colour onto the target area. Only a right pick scores the step, once its animation
 * has ended, counting the wrong picks made before it.
 */
package com.torletec.zhuozan.baby.lesson.nael.coloring

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.torletec.zhuozan.baby.lesson.model.Step
import com.torletec.zhuozan.baby.lesson.nael.NaelRule
import com.torletec.zhuozan.baby.lesson.nael.NaelSubject

/**
 * A coloring question: the step's options are colours to tap; the picked colour is laid over the
 * picture (the top of the question area), fading in when right and shaking off when wrong.
 */
class ColoringQuestionView(context: Context, width: Int, height: Int) : NaelSubject(context, width, height) {

    private val coloringLayout = FrameLayout(context)
    private val targetView = View(context)
    private val answerView = ColoringAnswerView(context)
    private val items = ArrayList<ColoringItemView>()
    private var errorTime = 0

    /**
     * Always returns coloringLayout, so initSubject in init adds it right away.
     */
    override var subjectLayout: FrameLayout? = null
        get() = coloringLayout

    init {
        initSubject()
        // The target spans the full width and the top two thirds. For a question 900 px high it is
        // 600 px tall.
        coloringLayout.addView(targetView, FrameLayout.LayoutParams(width, height * 2 / 3))
        coloringLayout.addView(answerView)
    }

    override fun handleCurrentStep(step: Step?) {
        step ?: return
        // Only the previous step's options are removed. targetView and answerView stay for the
        // whole question.
        items.forEach { coloringLayout.removeView(it) }
        items.clear()
        errorTime = 0
        val answers = step.answerItems?.mapNotNull { it.text }.orEmpty()
        step.options.orEmpty().forEach { option ->
            val item = ColoringItemView(context)
            // Ratios are of the question's size. A widthRatio of 0.2 on 1000 px gives an option
            // 200 px wide.
            item.layoutParams = FrameLayout.LayoutParams((option.widthRatio * width).toInt(), (option.heightRatio * height).toInt()).apply {
                leftMargin = (option.leftRatio * this@ColoringQuestionView.width).toInt()
                topMargin = (option.topRatio * this@ColoringQuestionView.height).toInt()
            }
            item.contentURL = option.contentUrl
            item.answerURL = option.contentUrl
            item.isAnswer = option.answer in answers
            item.clickListener = { isAnswer, answerUrl -> onColorPicked(isAnswer, answerUrl) }
            items.add(item)
            coloringLayout.addView(item)
        }
    }

    private fun onColorPicked(isAnswer: Boolean, answerUrl: String) {
        answerView.contentFile = answerUrl
        // A wrong pick counts an error and clears the end callback, so its animation scores
        // nothing. After one wrong pick, a right pick later scores getScore(1, 3).
        answerView.animationEndCallback = if (isAnswer) {
            { addScore(NaelRule.getScore(errorTime, 3)) }
        } else {
            errorTime++
            null
        }
        answerView.startColoringAnimationOnTargetView(targetView, isAnswer)
    }

    override fun stopTimeoutAnimation() = items.forEach { it.animationCancel() }

    /**
     * The hint pulses start one second apart, in the order of the options.
     */
    override fun timeout() = items.forEachIndexed { index, item -> item.setIlluminateSelect(index * 1000) }
}
