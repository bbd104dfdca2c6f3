package com.torletec.zhuozan.baby.lesson.widgets.pearson.pager

import android.app.Activity
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.AppCompatImageView
import android.view.LayoutInflater
import android.view.View
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.ext.DisplayUtils
import com.torletec.zhuozan.baby.lesson.model.LessonViewCoordinate
import com.torletec.zhuozan.baby.lesson.model.PearsonUnit
import com.torletec.zhuozan.baby.lesson.model.provider.UnitDataProvider
import com.torletec.zhuozan.baby.lesson.widgets.pearson.unit.BubbleType
import com.torletec.zhuozan.baby.lesson.widgets.pearson.unit.PearsonBoxView
import com.torletec.zhuozan.baby.lesson.widgets.pearson.unit.PearsonBubbleView
import com.torletec.zhuozan.baby.lesson.widgets.pearson.unit.PearsonLessonView

/**
 * One unit page of the Pearson map: the lesson tiles along the path (tag: the lesson id), a
 * bubble over the latest lesson and the reward box, placed as fractions of the screen width.
 */
class PearsonViewPagerItem(activity: Activity) : ConstraintLayout(activity) {

    lateinit var itemClickEvents: ItemClickEvents

    private val coordinateList = listOf(
            LessonViewCoordinate(0.04, 0.06),
            LessonViewCoordinate(0.19, 0.14),
            LessonViewCoordinate(0.34, 0.05),
            LessonViewCoordinate(0.49, 0.13),
            LessonViewCoordinate(0.64, 0.04))

    init {
        LayoutInflater.from(activity).inflate(R.layout.layout_pearson_pager_item, this, true)
    }

    fun setData(position: Int) {
        val unit = UnitDataProvider.getUnitInfo(position)
        findViewById<AppCompatImageView>(R.id.backgroundImageView).setImageResource(R.mipmap.pearson_unit_bg)
        addLessonViews(unit)
        addBoxView(unit)
    }

    /**
     * The first unit's page marks where the path starts.
     */
    fun setupFirstPage() {
        findViewById<View>(R.id.startSignView).visibility = View.VISIBLE
    }

    private fun addLessonViews(unit: PearsonUnit) {
        unit.lessons.orEmpty().take(coordinateList.size).forEachIndexed { index, lesson ->
            val lessonView = PearsonLessonView(context)
            lessonView.unitName = unit.id
            lessonView.itemClickEvents = itemClickEvents
            lessonView.tag = lesson.lessonId
            lessonView.layoutParams = generateLayoutParams(coordinateList[index])
            lessonView.setData(lesson, index)
            addView(lessonView)
            if (lessonView.shouldShowBubbleView()) {
                val bubble = PearsonBubbleView(context)
                bubble.setBackgroundType(if (index == 0) BubbleType.LEFT else BubbleType.NORMAL)
                bubble.tag = lessonView
                bubble.setupView(lesson.lessonNo)
                bubble.layoutParams = generateLayoutParams(LessonViewCoordinate(coordinateList[index].x - 0.02, coordinateList[index].y + 0.16))
                addView(bubble)
            }
        }
    }

    private fun addBoxView(unit: PearsonUnit) {
        val box = PearsonBoxView(context)
        box.id = R.id.box_view_id
        box.tag = unit.id
        box.itemClickEvents = itemClickEvents
        box.layoutParams = generateLayoutParams(LessonViewCoordinate(0.82, 0.12))
        box.setData(unit)
        addView(box)
    }

    private fun generateLayoutParams(coordinate: LessonViewCoordinate): LayoutParams {
        val screenWidth = DisplayUtils.getScreenWidth(context)
        return LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            bottomToBottom = LayoutParams.PARENT_ID
            startToStart = LayoutParams.PARENT_ID
            marginStart = (coordinate.x * screenWidth).toInt()
            bottomMargin = (coordinate.y * screenWidth).toInt()
        }
    }
}
