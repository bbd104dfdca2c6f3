/*
 * A bubble overlay that inflates its own layout, then lets callers swap the background image by
 * bubble type and the content image by lesson type. A click does nothing until setLessonView links
 * a LessonView, after which each click on the bubble is forwarded to that view's click handling,
 * so both respond the same way.
 */
package com.torletec.zhuozan.baby.lesson.widgets.activitybar

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import com.torletec.zhuozan.baby.R
import kotlinx.android.synthetic.main.layout_lesson_bubble_view.view.*

class BubbleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                           defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr) {

    private lateinit var lessonView: LessonView

    init {
        // Passing attachToRoot true makes this view the parent of the inflated children, which the
        // synthetic bubbleBackground and lessonContentView lookups then find.
        LayoutInflater.from(context).inflate(R.layout.layout_lesson_bubble_view, this, true)
    }

    fun setBackgroundType(type: BubbleType) {
        when (type) {
            BubbleType.NORMAL -> bubbleBackground.setImageResource(R.mipmap.ael_bubble_bg)
            BubbleType.RIGHT -> bubbleBackground.setImageResource(R.mipmap.ael_bubble_right_bg)
            BubbleType.LEFT -> bubbleBackground.setImageResource(R.mipmap.ael_bubble_left_bg)
        }
    }

    fun setLessonType(type: LessonType) {
        when (type) {
            LessonType.LEARN -> lessonContentView.setImageResource(R.mipmap.ael_bubble_learn)
            LessonType.TALK -> lessonContentView.setImageResource(R.mipmap.ael_bubble_exercise)
            LessonType.PLAY -> lessonContentView.setImageResource(R.mipmap.ael_bubble_play)
            LessonType.SING -> lessonContentView.setImageResource(R.mipmap.ael_bubble_sing)
        }
    }

    fun setLessonView(lessonView: LessonView) {
        this.lessonView = lessonView
        // The lambda reads the field at click time, so a later setLessonView call redirects clicks
        // to the newer view.
        setOnClickListener({ this.lessonView.performClick() })
    }
}
