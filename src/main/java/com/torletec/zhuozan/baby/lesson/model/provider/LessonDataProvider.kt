/*
 * Keeps the loaded units in one in-memory list and answers position-, id- and name-based queries
 * on it. Replacing the list also empties a lesson lookup map, which getLessonInfo rebuilds lazily,
 * keyed by unit name and then lesson id. getPreloadResourceUrls gathers lessons with a video URL
 * that come after a given lesson, continuing into later units.
 */
package com.torletec.zhuozan.baby.lesson.model.provider

import com.torletec.zhuozan.baby.lesson.model.LessonInfo
import com.torletec.zhuozan.baby.lesson.model.UnitInfo

object LessonDataProvider {
    private val units = mutableListOf<UnitInfo>()
    /**
     * Maps unit name to a map of lesson id to lesson; initUnitMap fills it, and it is emptied
     * whenever the unit list is replaced.
     */
    private val unitMap = hashMapOf<String, Map<String, LessonInfo>>()

    fun updateUnitList(units: List<UnitInfo>) {
        this.units.clear()
        this.units.addAll(units)
        // Clearing here makes getLessonInfo rebuild the map from the new units rather than return
        // lessons from the old list.
        unitMap.clear()
    }

    fun getSize(): Int = units.size

    fun getUnitDescription(position: Int): String {
        return units[position].description
    }

    fun getUnitInfo(position: Int): UnitInfo {
        return units[position].copy()
    }

    fun getUnitFinishCount(position: Int): Long {
        return units[position].finishCount
    }

    fun getCurrentUserUnitId(currentItem: Int) = units[currentItem].id

    fun getUnitIdIndexByUnitId(unitId: String): Int {
        // The last unit whose id matches wins; with no match the result stays 0, the first
        // position.
        var index = 0
        units.forEachIndexed { tempIndex, unit ->
            if (unitId == unit.id) {
                index = tempIndex
            }
        }
        return index
    }

    fun getUnitIdIndexByUnitName(unitName: String): Int {
        var index = 0
        units.forEachIndexed { i, unit ->
            if (unitName == unit.name) {
                index = i
            }
        }
        return index
    }

    fun getUnitName(index: Int) = units[index].name

    fun getLessonInfo(unitName: String, lessonId: String): LessonInfo? {
        // An empty map means it has not been built since the last update; with no units it stays
        // empty and is rebuilt on every call.
        if (unitMap.isEmpty()) {
            initUnitMap()
        }
        return unitMap[unitName]!![lessonId]
    }

    private fun initUnitMap() {
        units.forEach {
            val lessonMap = hashMapOf<String, LessonInfo>()
            it.lessons?.forEach { lessonInfo ->
                lessonMap[lessonInfo.lessonId] = lessonInfo
            }
            unitMap[it.name] = lessonMap
        }
    }

    private fun getLessonIndex(lessonId: String, lessons: List<LessonInfo>): Int {
        lessons.forEachIndexed { index, lessonInfo ->
            if (lessonId == lessonInfo.lessonId) {
                return index
            }
        }
        return -1
    }

    /**
     * Collects video resources of the lessons following the given one,
     * continuing into the following units until enough are found.
     */
    fun getPreloadResourceUrls(
        unitName: String,
        lessonId: String,
        preloadSize: Int
    ): List<PreloadData> {
        val preloadData = mutableListOf<PreloadData>()
        var unitIndex = getUnitIdIndexByUnitName(unitName)
        val waitPreLoadLessonInfo = mutableListOf<LessonInfo>()
        val lessons = units[unitIndex].lessons as ArrayList<LessonInfo>
        // An unknown lesson id gives -1, so startIndex becomes 0 and the whole unit is queued.
        val startIndex = getLessonIndex(lessonId, lessons) + 1
        for (i in startIndex until lessons.size) {
            waitPreLoadLessonInfo.add(lessons[i])
        }
        // Each pass adds every queued lesson that has a video URL, so the list can pass
        // preloadSize; it then moves to the next unit and stops after the last one.
        while (preloadData.size < preloadSize) {
            waitPreLoadLessonInfo.forEach {
                if (!it.videoUrl.isNullOrEmpty()) {
                    preloadData.add(PreloadData(it.resource!!, units[unitIndex].name, it.lessonId))
                }
            }
            unitIndex++
            if (unitIndex > units.lastIndex) break
            waitPreLoadLessonInfo.clear()
            waitPreLoadLessonInfo.addAll(units[unitIndex].lessons as ArrayList<LessonInfo>)
        }
        return preloadData.take(2)
    }
}
