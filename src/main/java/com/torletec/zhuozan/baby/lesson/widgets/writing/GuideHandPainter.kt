package com.torletec.zhuozan.baby.lesson.widgets.writing

import android.view.View
import android.widget.ImageView

/**
 * Moves the guide hand (its fingertip at the top left) along the path HandPathView animates.
 */
class GuideHandPainter(private val hand: ImageView) {

    fun moveTo(x: Float, y: Float) {
        hand.visibility = View.VISIBLE
        hand.x = x
        hand.y = y
    }

    fun hide() {
        hand.visibility = View.INVISIBLE
    }
}
