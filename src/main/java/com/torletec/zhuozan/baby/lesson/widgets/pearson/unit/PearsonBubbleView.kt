/*
 * Shows a lesson number over one of three bubble background images. When clicked, it forwards the
 * click to the view kept in its tag.
 */
package com.torletec.zhuozan.baby.lesson.widgets.pearson.unit

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.font.AppFonts
import kotlinx.android.synthetic.main.layout_pearson_bubble_view.view.*

class PearsonBubbleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        // Attaching the layout to this view makes bubbleBackground and lessonNoTextView children
        // of it, so the synthetic lookups below find them.
        LayoutInflater.from(context).inflate(R.layout.layout_pearson_bubble_view, this, true)
    }

    fun setBackgroundType(type: BubbleType) {
        when (type) {

            BubbleType.LEFT -> {
                bubbleBackground.setImageResource(R.mipmap.pearson_bubble_left_bg)
            }
            BubbleType.NORMAL -> {
                bubbleBackground.setImageResource(R.mipmap.pearson_bubble_bg)
            }
            BubbleType.RIGHT -> {
                bubbleBackground.setImageResource(R.mipmap.pearson_bubble_right_bg)
            }
        }
    }

    // The tag must hold a View before the bubble is clicked, because the listener casts it on
    // every click.
    fun setupView(lessonNo: Int) {
        lessonNoTextView.typeface = AppFonts.getTypeface()
        // Fake bold is set on the paint, so the text is drawn bold with the app typeface.
        lessonNoTextView.paint.isFakeBoldText = true
        lessonNoTextView.text = lessonNo.toString()
        // Forwards the click to the view stored in the tag
        setOnClickListener { (tag as View).performClick() }
    }
}
