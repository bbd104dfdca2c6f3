/*
 * Presents a set of positioned choice images for a lesson step and, once the choice layout reports
 * the learner's pick, plays the current child's animation and then adds a score. handleCurrentStep
 * builds ChoiceItemView children from the step's options and hands them to choiceLayout. The
 * layout's next-step callback drives completeChoice, which passes along the picked view and the
 * error count. timeout and stopTimeoutAnimation only forward to the layout's show and clear.
 */
package com.torletec.zhuozan.baby.lesson.nael.choice

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.torletec.zhuozan.baby.lesson.model.NaelOption
import com.torletec.zhuozan.baby.lesson.model.Step
import com.torletec.zhuozan.baby.lesson.nael.NaelRule
import com.torletec.zhuozan.baby.lesson.nael.NaelSubject

class NaelChoice(context: Context, width: Int, height: Int) : NaelSubject(context, width, height) {

    private var choiceLayout: ChoiceLayout = ChoiceLayout(context)

    /**
     * The getter always returns choiceLayout, so a value assigned to this property is stored but
     * never read back.
     */
    override var subjectLayout: FrameLayout? = null
        get() = choiceLayout

    init {
        initSubject()
        choiceLayout.setNextStepCallback { child: View, errorTime: Int ->
            completeChoice(child, errorTime)
        }
    }

    private fun completeChoice(child: View, errorTime: Int) {
        currentChild().scale(child, 1.5f, 1.5f)
        // Removing and re-adding puts the current child last in the FrameLayout, so it draws above
        // the choice items.
        choiceLayout.removeView(currentChild() as View)
        choiceLayout.addView(currentChild() as View)
        currentChild().start()
        currentChild().setAnimationCallback {
            onEnd {
                // The child is hidden when its animation ends, and the score is posted 800 ms
                // later on choiceLayout, so scoring follows the hide.
                currentChild().visibility = View.INVISIBLE
                choiceLayout.postDelayed({
                    addScore(NaelRule.getScore(errorTime, 2))
                }, 800)
            }
        }
    }

    override fun handleCurrentStep(step: Step?) {
        step?.let {
            // Answer items with null text become "", so the answer list holds no nulls; a null
            // step returns without touching the layout.
            setChoiceLayoutChildren(it.options, it.answerItems?.map { answerItem -> answerItem.text?:"" })
        } ?: return
    }

    private fun setChoiceLayoutChildren(options: List<NaelOption>?, answers: List<String>?) {
        val children = ArrayList<ChoiceItemView>()
        options?.forEach {
            val choiceImage = ChoiceItemView(context)
            choiceImage.layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT).apply {
                // Sizes and margins are ratios of this subject's size, truncated by toInt, e.g.
                // heightRatio 0.25 with height 800 gives 200 px.
                height = (it.heightRatio * this@NaelChoice.height).toInt()
                width = (it.widthRatio * this@NaelChoice.width).toInt()
                leftMargin = (it.leftRatio * this@NaelChoice.width).toInt()
                topMargin = (it.topRatio * this@NaelChoice.height).toInt()
            }
            choiceImage.contentURL = it.contentUrl
            // Matching is exact string equality against the option's answer; when answers is null,
            // the item is never an answer.
            choiceImage.isAnswer = answers?.contains(it.answer) ?: false
            children.add(choiceImage)
        }
        choiceLayout.setChoices(children)
    }

    override fun stopTimeoutAnimation() {
        choiceLayout.clear()
    }

    override fun timeout() {
        choiceLayout.show()
    }

}
