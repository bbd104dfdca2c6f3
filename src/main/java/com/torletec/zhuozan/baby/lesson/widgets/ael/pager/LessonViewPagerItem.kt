/*
 * Builds one unit page of the lesson map from the unit at a position in LessonDataProvider.
 * setData adds a tile for each of the unit's lessons at a fixed spot, a bubble beside any tile
 * that asks for one, and the reward box. Every view is pinned to the page's bottom-start corner.
 * Its margins are fractions of the screen width, so the layout scales with the width alone.
 * itemClickEvents must be set before setData, because it is handed on to every tile and to the
 * box.
 */
package com.torletec.zhuozan.baby.lesson.widgets.ael.pager

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.AppCompatImageView
import android.view.LayoutInflater
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.ext.DisplayUtils
import com.torletec.zhuozan.baby.lesson.activity.LessonListActivity
import com.torletec.zhuozan.baby.lesson.model.LessonViewCoordinate
import com.torletec.zhuozan.baby.lesson.model.UnitInfo
import com.torletec.zhuozan.baby.lesson.model.provider.LessonDataProvider
import com.torletec.zhuozan.baby.lesson.widgets.activitybar.BoxView
import com.torletec.zhuozan.baby.lesson.widgets.activitybar.BubbleType
import com.torletec.zhuozan.baby.lesson.widgets.activitybar.BubbleView
import com.torletec.zhuozan.baby.lesson.widgets.activitybar.ItemClickEvents
import com.torletec.zhuozan.baby.lesson.widgets.activitybar.LessonView

/**
 * One unit page of the AEL map: the lesson tiles along the path (tag: the lesson's userLessonId),
 * a bubble over the latest lesson and the reward box, placed as fractions of the screen width.
 */
class LessonViewPagerItem(activity: LessonListActivity) : ConstraintLayout(activity) {

    /**
     * Read by addLessonViews and addBoxView; calling setData before it is set throws
     * UninitializedPropertyAccessException.
     */
    lateinit var itemClickEvents: ItemClickEvents

    /**
     * Five tile spots from left to right, each (x, y) being the start and bottom margins as
     * fractions of the screen width; y goes up and down to draw a winding path.
     */
    private val coordinateList = listOf(
            LessonViewCoordinate(0.04, 0.06),
            LessonViewCoordinate(0.19, 0.14),
            LessonViewCoordinate(0.34, 0.05),
            LessonViewCoordinate(0.49, 0.13),
            LessonViewCoordinate(0.64, 0.04))

    init {
        LayoutInflater.from(activity).inflate(R.layout.layout_lesson_pager_item, this, true)
    }

    fun setData(position: Int) {
        val unit = LessonDataProvider.getUnitInfo(position)
        findViewById<AppCompatImageView>(R.id.backgroundImageView).setImageResource(R.mipmap.ael_unit_bg)
        addLessonViews(unit)
        addBoxView(unit)
    }

    private fun addLessonViews(unit: UnitInfo) {
        // Only as many lessons as there are spots are placed, so a sixth or later lesson gets no
        // tile.
        unit.lessons.orEmpty().take(coordinateList.size).forEachIndexed { index, lesson ->
            val lessonView = LessonView(context)
            lessonView.unitName = unit.name
            lessonView.itemClickEvents = itemClickEvents
            lessonView.tag = lesson.userLessonId
            lessonView.layoutParams = generateLayoutParams(coordinateList[index])
            lessonView.setData(lesson)
            addView(lessonView)
            if (lessonView.shouldShowBubbleView()) {
                val bubble = BubbleView(context)
                // The bubble of the first tile gets a left-pointing tail; every other bubble gets
                // the normal one.
                bubble.setBackgroundType(if (index == 0) BubbleType.LEFT else BubbleType.NORMAL)
                bubble.setLessonType(lessonView.type)
                bubble.setLessonView(lessonView)
                // Each bubble sits 0.02 left of its tile and 0.16 higher, e.g. the tile at (0.19,
                // 0.14) gets its bubble at (0.17, 0.30).
                bubble.layoutParams = generateLayoutParams(LessonViewCoordinate(coordinateList[index].x - 0.02, coordinateList[index].y + 0.16))
                addView(bubble)
            }
        }
    }

    private fun addBoxView(unit: UnitInfo) {
        val box = BoxView(context)
        // The box has a fixed id, so other code on the page can find it with findViewById.
        box.id = R.id.box_view_id
        box.itemClickEvents = itemClickEvents
        box.layoutParams = generateLayoutParams(LessonViewCoordinate(0.82, 0.12))
        box.setData(unit)
        addView(box)
    }

    /**
     * Example on a screen 1920 px wide: (0.19, 0.14) gives marginStart 364 and bottomMargin 268,
     * since toInt drops the fractions of 364.8 and 268.8.
     */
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
