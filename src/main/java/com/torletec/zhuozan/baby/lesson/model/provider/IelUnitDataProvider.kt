/*
 * Holds a level's unit list and purchase info, plus the lesson the user is currently in, and
 * serves them by index or id. updateUnitInfo must run first, since purchased, getBuyStatus,
 * getLevelName and getBuyUrl read the lateinit unitInfo.
 */
package com.torletec.zhuozan.baby.lesson.model.provider

import com.torletec.zhuozan.baby.lesson.model.IelSyllabus
import com.torletec.zhuozan.baby.lesson.model.IelUnit
import com.torletec.zhuozan.baby.lesson.model.IelUnitInfo

object IelUnitDataProvider {
    //设置课程首页tab点击时的position
    var currentUnitIndex = 0
    lateinit var syllabusList: List<IelSyllabus>
    //当前上课的单元id
    var currentLessonId = ""
    //当前上课单元的名称
    var currentLessonName = ""
    //当前上课的课程在整个上课单元之中的课次编号
    var currentLessonNo = 0
    private lateinit var unitInfo: IelUnitInfo
    private val units = arrayListOf<IelUnit>()

    val purchased: Boolean
        get() = unitInfo.buyStatus != 0

    /**
     * An empty incoming unit list leaves the previous units in place.
     */
    fun updateUnitInfo(info: IelUnitInfo) {
        this.unitInfo = info
        (if (info.units.isEmpty()) null else info.units)?.let {
            units.clear()
            units.addAll(it)
        }
    }

    fun getSize(): Int = units.size

    fun getBuyStatus(): Int = unitInfo.buyStatus

    /**
     * Yields the last matching index, and 0 when the id is empty or not found.
     */
    fun getUnitIdIndexByUnitId(currentUnitId: String): Int {
        var index = 0
        if (currentUnitId.isEmpty()) {
            return index
        }
        units.forEachIndexed { t, s ->
            if (currentUnitId == s.unitId) {
                index = t
            }
        }
        return index
    }

    fun getCurrentUnitInfo(): IelUnit = units[currentUnitIndex]

    fun getLevelName() = unitInfo.title

    fun getUnitFinishCount(index: Int) = "${units[index].lessonNo}"

    fun getBuyUrl(): String? = unitInfo.buyUrl

    fun getUnitInfo(position: Int) = units[position].copy()

    /**
     * Returns the status of the lesson whose id matches, or -1 if none matches; it throws on
     * reaching a unit whose lessons list is null.
     */
    fun getLessonNoById(lessonId: String?): Int {
        units.forEach {
            it.lessons!!.forEach { part ->
                if (part.lessonId == lessonId) {
                    return part.status
                }
            }
        }
        return -1
    }

    fun getCurrentUserUnitId(currentItem: Int) = units[currentItem].unitId

    /**
     * Returns the id of the first unit holding an unlocked lesson, or an empty string if there is
     * none.
     */
    fun getCurrentUserUnitId(): String {
        var unitId = ""
        units.forEach {
            val lessons = it.lessons
            lessons?.forEach { lesson ->
                if (lesson.isUnlocked) {
                    unitId = it.unitId
                    return unitId
                }
            }
        }
        return unitId
    }
}
