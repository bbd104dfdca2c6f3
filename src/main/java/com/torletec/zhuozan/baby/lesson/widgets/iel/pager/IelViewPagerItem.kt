/*
 * Builds one map page for a unit. Given an index, it loads that unit's data, picks a scene
 * resource provider and sets the background. It then adds up to five lesson views, one box view
 * and a bubble for each lesson that asks for one. Every child is placed by generateLayoutParams
 * from fractional coordinates scaled by screen width. addLessonView fills bubbleParams, which
 * addBubbleView later reads, so the call order in setData matters, and itemClickEvents must be set
 * before setData.
 */
package com.torletec.zhuozan.baby.lesson.widgets.iel.pager

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.animation.breathScaleAnimation
import com.torletec.zhuozan.baby.business.animation.swingAnimation
import com.torletec.zhuozan.baby.business.ext.DisplayUtils
import com.torletec.zhuozan.baby.lesson.model.IelLesson
import com.torletec.zhuozan.baby.lesson.model.IelUnit
import com.torletec.zhuozan.baby.lesson.model.LessonViewCoordinate
import com.torletec.zhuozan.baby.lesson.model.provider.IelUnitDataProvider
import com.torletec.zhuozan.baby.lesson.widgets.iel.SceneResProvider
import com.torletec.zhuozan.baby.lesson.widgets.iel.SceneResProviderManager
import com.torletec.zhuozan.baby.lesson.widgets.iel.unit.BoxState
import com.torletec.zhuozan.baby.lesson.widgets.iel.unit.IelBoxView
import com.torletec.zhuozan.baby.lesson.widgets.iel.unit.IelBubbleView
import com.torletec.zhuozan.baby.lesson.widgets.iel.unit.IelLessonView
import com.torletec.zhuozan.baby.aop.TrackHelper
import com.torletec.zhuozan.baby.ui.dialog.DialogHelper

class IelViewPagerItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Assigned first in setData. setBackground and every child view read it, so none of them may
     * run before that assignment.
     */
    private lateinit var resIdProvider: SceneResProvider
    /**
     * A caller must set this before setData, because each lesson and box view copies it while
     * being built, and reading it unset throws.
     */
    lateinit var itemClickEvents: ItemClickEvents
    /**
     * Slot i positions the lesson at index i and, after calculateOffsetCoordinate shifts it, that
     * lesson's bubble. The five slots match the take(5) in addLessonView.
     */
    private val coordinateList: MutableList<LessonViewCoordinate> = ArrayList()
    private var needAddBubbleView = false
    /**
     * Filled by storeBubbleParams during addLessonView and consumed by addBubbleView.
     */
    private val bubbleParams: MutableList<BubbleParam> = ArrayList()


    init {
        LayoutInflater.from(context).inflate(R.layout.layout_iel_pager_item, this, true)

        coordinateList.add(LessonViewCoordinate(0.015, 0.08))
        coordinateList.add(LessonViewCoordinate(0.16, 0.025))
        coordinateList.add(LessonViewCoordinate(0.31, 0.07))
        coordinateList.add(LessonViewCoordinate(0.495, 0.01))
        coordinateList.add(LessonViewCoordinate(0.66, 0.1))
    }

    fun setData(index: Int) {
        val unit = IelUnitDataProvider.getUnitInfo(index)
        resIdProvider = SceneResProviderManager.instance.getSceneResProvider(unit.sceneType)

        setBackground(index, unit.transitionFrame != 0)

        addLessonView(unit)
        addBoxView(unit)
        // Bubbles are added after the lessons and the box so they come last in child order and
        // draw above them.
        addBubbleView() //bubblePosition must place in end.
        findViewById<ConstraintLayout>(R.id.syllabusView).setOnClickListener {
            TrackHelper.sendGaEvent(
                "新美语课",
                "购买课程",
                "地图页课程"
            )

            // The cast throws if this view was created with a context that is not a
            // FragmentActivity.
            DialogHelper.showIelSyllabusListDialog(context as FragmentActivity)
        }
        findViewById<AppCompatTextView>(R.id.lessonDescription).text = unit.description
        findViewById<AppCompatTextView>(R.id.lessonSequenceTitle).text = unit.sequenceTitle
    }


    private fun setBackground(position: Int, transitionFrame: Boolean) {
        val resId = resIdProvider.getBackgroundResId(position, transitionFrame)
        findViewById<AppCompatImageView>(R.id.backgroundImageView)
            .setImageDrawable(ContextCompat.getDrawable(context, resId))
    }

    private fun addBoxView(unitInfo: IelUnit) {
        // A fixed slot further from the start edge than any lesson slot. For example, on a 1080 px
        // wide screen it gives a marginStart of 0.82 × 1080 = 885 px.
        val coordinate = LessonViewCoordinate(0.82, 0.15)

        val box = IelBoxView(context)
        box.setResProvider(resIdProvider)
        box.tag = "box"
        box.itemClickEvents = itemClickEvents
        box.layoutParams = generateLayoutParams(coordinate)
        box.setData(unitInfo)
        box.id = R.id.box_view_id
        // The listener removes itself on the first layout pass, so the shake starts at most once,
        // after setData has set the box state and the view has been laid out.
        box.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                box.viewTreeObserver.removeOnGlobalLayoutListener(this)

                if (box.state == BoxState.UNLOCKED) {
                    startShakeAnimation(box.currentImageView)
                }
            }
        })

        addView(box)
    }

    private fun addLessonView(unit: IelUnit) {
        // lessons!! throws when the unit has no lesson list. take(5) keeps index within
        // coordinateList, and a shorter list simply yields fewer views.
        for ((index, element) in unit.lessons!!.take(5).withIndex()) {
            val lesson = IelLessonView(context)
            lesson.setResProvider(resIdProvider)
            lesson.tag = element.lessonId
            lesson.itemClickEvents = itemClickEvents
            lesson.layoutParams = generateLayoutParams(coordinateList[index])
            addView(lesson)

            // setData runs after addView, and shouldShowBubbleView is only asked once setData has
            // run.
            lesson.setData(element, index)
            if (lesson.shouldShowBubbleView()) {
                needAddBubbleView = true
                storeBubbleParams(index, element.lessonNo, element, lesson)
            }
        }
    }

    private fun storeBubbleParams(index: Int, lessonNo: Int, lessonInfo: IelLesson, lessonView: IelLessonView) {
        bubbleParams.add(
            BubbleParam(
                index,
                lessonInfo,
                lessonNo,
                lessonView
            ))
    }

    private fun addBubbleView() {
        if (!needAddBubbleView) return

        for (param in bubbleParams) {
            val bubble = IelBubbleView(context)
            bubble.setResProvider(resIdProvider)
            // The tag links the bubble to the lesson view it belongs to.
            bubble.tag = param.lessonView
            bubble.setupView(param.lessonInfo)
            bubble.layoutParams =
                    generateLayoutParams(calculateOffsetCoordinate(bubble, param.index))
            addView(bubble)

            startScaleAnimation(bubble)
        }
    }

    private fun startScaleAnimation(view: View) {
        val objectAnimator = view.breathScaleAnimation().apply {
            repeatCount = 2000
            interpolator = LinearInterpolator()
            duration = 3000
        }
        objectAnimator.start()
    }

    private fun startShakeAnimation(view: View) {
        val animator = view.swingAnimation().apply {
            repeatCount = 2000
        }
        animator.start()
    }

    /**
     * make BubbleView point to LessonView icon
     */
    private fun calculateOffsetCoordinate(bubble: IelBubbleView, index: Int): LessonViewCoordinate {
        // Shifts the lesson slot left by 0.03 and up by 0.17, both in screen-width units. For
        // example, slot 1 at (0.16, 0.025) becomes (0.13, 0.195).
        val iconOriginalCoordinate = coordinateList[index]

        return LessonViewCoordinate(
            iconOriginalCoordinate.x - 0.03,
            iconOriginalCoordinate.y + 0.17
        )
    }

    private fun generateLayoutParams(coordinate: LessonViewCoordinate): ConstraintLayout.LayoutParams {
        return ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            // Anchoring to the parent's bottom and start makes both margins act as offsets from
            // the bottom-start corner.
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            // Both margins scale by screen width, so y is measured in width units too. On a 1080
            // px screen, slot 1 gives a marginStart of 172 and a bottomMargin of 27.
            marginStart = (coordinate.x * DisplayUtils.getScreenWidth(context)).toInt()
            bottomMargin = (coordinate.y * DisplayUtils.getScreenWidth(context)).toInt()
        }
    }
}
