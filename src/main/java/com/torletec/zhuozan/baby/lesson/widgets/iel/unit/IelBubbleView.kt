/*
 * Inflates a bubble layout into this ConstraintLayout and fills it from one lesson: the cover
 * image and title come from the lesson, and the title colour and background image come from a
 * SceneResProvider. setResProvider must be called before setupView, because setupView reads the
 * lateinit provider and throws if it is still unset.
 */
package com.torletec.zhuozan.baby.lesson.widgets.iel.unit

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.lesson.model.IelLesson
import com.torletec.zhuozan.baby.lesson.widgets.iel.SceneResProvider
import com.torletec.zhuozan.framework.base.image.ImageLoader
import kotlinx.android.synthetic.main.layout_iel_bubble_view.view.*

class IelBubbleView @JvmOverloads constructor(context: Context,
                                              attrs: AttributeSet? = null,
                                              defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    private lateinit var resIdProvider: SceneResProvider

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_iel_bubble_view, this, true)
    }

    fun setResProvider(resIdProvider : SceneResProvider) {
        this.resIdProvider = resIdProvider
    }

    fun setupView(data: IelLesson){
        // Clicks are forwarded to the view stored in this view's tag
        this.setOnClickListener {
            (tag as View).performClick()
        }
        ImageLoader.load(data.coverUrl, lessonBubbleCover)
        lessonBubbleTitle.text = data.lessonName
        // The provider returns a colour resource id, which is resolved to an actual colour here.
        lessonBubbleTitle.setTextColor(resources.getColor(resIdProvider.bubbleTitleColor()))
        bubbleBackground.setImageResource(resIdProvider.bubbleBackground())
    }
}
