/*
 * Turns each step into slot views and draggable option views inside NoOrderDragLayout, each tagged
 * with its role. When the layout reports the step done, its error count is turned into the step's
 * score through addScore.
 */
package com.torletec.zhuozan.baby.lesson.nael.drag

import android.content.Context
import android.widget.FrameLayout
import com.torletec.zhuozan.baby.lesson.model.NaelOption
import com.torletec.zhuozan.baby.lesson.model.Step
import com.torletec.zhuozan.baby.lesson.nael.NaelRule
import com.torletec.zhuozan.baby.lesson.nael.NaelSubject

/**
 * A drag question: for each of a step's answers, the first option with that answer is a slot (shown
 * faded); the other options are pictures to drag onto the slot of the same value, in any order.
 */
class DragQuestionView(context: Context, width: Int, height: Int) : NaelSubject(context, width, height) {

    private val dragLayout = NoOrderDragLayout(context)

    override var subjectLayout: FrameLayout? = null
        get() = dragLayout

    init {
        initSubject()
        // Set once for the whole question. The error count is reset for each step in
        // handleCurrentStep.
        dragLayout.nextStepCallback = { errorTime -> addScore(NaelRule.getScore(errorTime, 1)) }
    }

    override fun handleCurrentStep(step: Step?) {
        step ?: return
        // All views of the previous step are removed before the new slots and options are added.
        dragLayout.removeAllViews()
        dragLayout.errorTime = 0
        val answers = step.answerItems?.mapNotNull { it.text }.orEmpty()
        val options = step.options.orEmpty()
        // An answer with no matching option gives no slot, and two equal answers give the same
        // option twice.
        val slots = answers.mapNotNull { answer -> options.firstOrNull { it.answer == answer } }
        dragLayout.addSlotViews(ArrayList(slots.map { itemView(it, "slotView") }))
        // Options that equal a slot are left out, so a slot option is never also draggable.
        dragLayout.addOptionViews(ArrayList(options.filter { it !in slots }.map { itemView(it, "optionView") }))
    }

    /**
     * Sizes and margins are ratios of the question's size. A topRatio of 0.5 on 800 px puts the
     * item's top at 400 px.
     */
    private fun itemView(option: NaelOption, role: String) = DragItemView(context).apply {
        layoutParams = FrameLayout.LayoutParams((option.widthRatio * this@DragQuestionView.width).toInt(),
                (option.heightRatio * this@DragQuestionView.height).toInt()).apply {
            leftMargin = (option.leftRatio * this@DragQuestionView.width).toInt()
            topMargin = (option.topRatio * this@DragQuestionView.height).toInt()
        }
        value = option.answer
        contentURL = option.contentUrl
        tag = role
    }

    override fun stopTimeoutAnimation() = dragLayout.stopTimeoutAnimation()

    override fun timeout() = dragLayout.timeout()
}
