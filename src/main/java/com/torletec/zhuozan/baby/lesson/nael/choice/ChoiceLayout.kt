package com.torletec.zhuozan.baby.lesson.nael.choice

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.lesson.sound.SoundPlayer

/**
 * The pictures of a choice step: a wrong pick counts an error, the right one ends the step with
 * the number of errors.
 */
class ChoiceLayout(context: Context) : FrameLayout(context) {
    private var nextStepCallback: ((View, Int) -> Unit)? = null
    private val choices = ArrayList<ChoiceItemView>()
    private var errorTime = 0

    /**
     * The picture picked last.
     */
    var selectedItem: ChoiceItemView? = null
        private set

    fun setNextStepCallback(callback: (View, Int) -> Unit) {
        nextStepCallback = callback
    }

    fun setChoices(items: List<ChoiceItemView>) {
        choices.forEach { removeView(it) }
        choices.clear()
        choices.addAll(items)
        errorTime = 0
        items.forEach { item ->
            item.setOnClickListener {
                selectedItem = item
                if (item.isAnswer) {
                    SoundPlayer.play(R.raw.nael_common_correct)
                    choices.forEach { it.isClickable = false }
                    nextStepCallback?.invoke(item, errorTime)
                } else {
                    errorTime++
                    SoundPlayer.play(R.raw.nael_common_error)
                    item.shake()
                }
            }
            addView(item)
        }
    }

    /**
     * Stops the hints.
     */
    fun clear() = choices.forEach { it.stopIlluminate() }

    /**
     * Hints: the pictures pulse one after the other.
     */
    fun show() = choices.forEachIndexed { index, item -> item.illuminate(index * 1000L) }
}
