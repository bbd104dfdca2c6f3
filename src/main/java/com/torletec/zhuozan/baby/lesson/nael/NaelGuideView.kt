/*
 * Animates a hand picture back and forth between the centres of two views to show how a question
 * is answered. attach adds it to a group, showGuide starts or replaces the animation after the
 * next layout pass, and detach cancels the animation and takes the view away.
 */
package com.torletec.zhuozan.baby.lesson.nael

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.view.View
import android.view.ViewGroup
import com.torletec.zhuozan.baby.R

/**
 * A hand that shows the first move of a question: it glides from one view to another, again and
 * again, until it is detached.
 */
class NaelGuideView(context: Context) : AppCompatImageView(context) {
    private var animator: ObjectAnimator? = null

    init {
        setImageResource(R.mipmap.nael_guide_hand)
    }

    fun attach(group: ViewGroup) {
        if (parent == null) {
            // Added only while it has no parent, because adding a view that already has a parent
            // throws.
            group.addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

    fun showGuide(from: View, to: View) {
        // Posted so that the positions and sizes of from and to are read after they have been laid
        // out.
        post {
            animator?.cancel()
            // Any earlier animator is cancelled first. x and y move the picture's top-left corner
            // from the centre of from to the centre of to.
            animator = ObjectAnimator.ofPropertyValuesHolder(this,
                    PropertyValuesHolder.ofFloat("x", from.x + from.width / 2, to.x + to.width / 2),
                    PropertyValuesHolder.ofFloat("y", from.y + from.height / 2, to.y + to.height / 2)).apply {
                duration = 1500
                // Repeats without end, so only detach or a later showGuide stops it.
                repeatCount = ValueAnimator.INFINITE
                start()
            }
        }
    }

    fun detach(group: ViewGroup) {
        animator?.cancel()
        animator = null
        group.removeView(this)
    }
}
