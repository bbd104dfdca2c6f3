/*
 * Holds the most recently added unit info and its unit list, answering purchase fields and
 * per-position unit queries. Before any info is added, purchase fields fall back to 0, 0L or an
 * empty string.
 */
package com.torletec.zhuozan.baby.lesson.model.provider

import com.torletec.zhuozan.baby.lesson.model.PearsonUnit
import com.torletec.zhuozan.baby.lesson.model.PearsonUnitInfo

object UnitDataProvider {
    private var unitInfo: PearsonUnitInfo? = null
    private val units = arrayListOf<PearsonUnit>()

    fun addPearsonUnits(info: PearsonUnitInfo) {
        this.unitInfo = info
        // Clearing first means new info replaces the previous units instead of appending to them.
        units.clear()
        units.addAll(info.units)
    }

    fun getBuyStatus() = unitInfo?.buyStatus ?: 0

    fun getStartTime() = unitInfo?.startTime ?: 0L

    fun getSize(): Int = units.size

    fun getUnitDescription(position: Int): CharSequence? {
        return units[position].description
    }

    fun getUnitFinishCount(position: Int): Long {
        return units[position].finishCount
    }

    fun getUnitName(index: Int): String {
        return units[index].id
    }

    fun getUnitIdIndexByUnitId(currentUnitId: String): Int {
        // The last matching id wins, and an unknown id gives 0.
        var index = 0
        units.forEachIndexed { tempIndex, unit ->
            if (currentUnitId == unit.id) {
                index = tempIndex
            }
        }
        return index
    }

    fun getUnitInfo(position: Int): PearsonUnit {
        return units[position].copy()
    }

    fun getPearsonBuyUrl(): String {
        return unitInfo?.pearsonBuyUrl.orEmpty()
    }

    /**
     * Units are scanned in order, and the number of the first lesson with this id is returned, or
     * -1 if none matches; each unit's lessons list must be non-null.
     */
    fun getLessonNoById(lessonId: String?): Int {
        units.forEach { pearsonUnit ->
            pearsonUnit.lessons!!.forEach { pearsonLesson ->
                if (pearsonLesson.lessonId == lessonId) {
                    return pearsonLesson.lessonNo
                }
            }
        }
        return -1
    }
}
