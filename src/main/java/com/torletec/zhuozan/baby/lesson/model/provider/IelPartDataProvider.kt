/*
 * Keeps one lesson's parts in memory and tracks unlock state through each part's status: 2 marks a
 * finished part and 1 the next unlocked part. Call loadUnlockProgressFromLocal before
 * addLessonParts, which applies the saved completed part id to the newly loaded list. unlockPart
 * then advances progress, and saveUnlockResult writes it back to PropertyPreference and empties
 * the list.
 */
package com.torletec.zhuozan.baby.lesson.model.provider

import com.torletec.zhuozan.baby.lesson.model.IelPart
import com.torletec.zhuozan.framework.base.helper.CommonHelper
import com.torletec.zhuozan.framework.base.provider.storage.PropertyPreference
import kotlin.math.max

/**
 * 本地创建Part,模拟Part状态，处理数据后提交给上层
 */
object IelPartDataProvider {
    var currentPartId: String = ""
    private val parts = arrayListOf<IelPart>()
    var pp = PropertyPreference(CommonHelper.context)
    //已解锁到的那个part
    private lateinit var completedPartId: String

    /**
     * Replaces any previous list and then overlays saved progress; it throws if
     * loadUnlockProgressFromLocal has not yet set completedPartId.
     */
    fun addLessonParts(lessonId: String, list: List<IelPart>) {
        parts.clear()
        parts.addAll(list)
        modifyRemoteData()
    }

    /**
     * Each part up to and including completedPartId is set to 2, and the part after it is raised
     * to at least 1. For example, with four parts and part 1 saved, statuses become 2, 2, at least
     * 1, unchanged.
     */
    private fun modifyRemoteData() {
        if (completedPartId.isEmpty()) {
            return
        }
        val maxIndex = parts.lastIndex
        for (index in parts.indices) {
            parts[index].status = 2
            if (parts[index].id == completedPartId) {
                if (maxIndex != index) {//不是最后一个需要将next标记为解锁
                    parts[index + 1].status = max(1, parts[index + 1].status)
                }
                return
            }
        }
    }

    fun getPartList(): ArrayList<IelPart> {
        return parts
    }

    /**
     * Returns the id that follows currentPartId, or an empty string when that part is last or
     * absent.
     */
    fun getNextPartId(currentPartId: String): String {
        var id = ""
        parts.forEachIndexed { index, s ->
            if (!isLastIndex(index, parts.size)) {
                if (s.id == currentPartId) {
                    id = parts[index + 1].id
                }
            }
        }
        return id
    }

    fun getLastIndexedPartId(): String {
        // Throws on an empty list.
        return parts[parts.lastIndex].id
    }

    fun getPartInfo(partId: String?): IelPart? {
        var partInfo: IelPart?
        parts.forEach {
            if (partId == it.id) {
                partInfo = it
                return partInfo
            }
        }
        return null
    }

    fun unlockPart(partId: String) {
        val index = getPartIndex(partId)
        if (index >= 0) {
            parts[index].status = 2
            if (!isLastIndex(index, parts.size)) {
                parts[index + 1].status = max(1, parts[index + 1].status)
            }
        }
    }

    fun getPartIndex(partId: String): Int {
        for (i in parts.indices) {
            if (partId == parts[i].id) {
                return i
            }
        }
        return -1
    }

    private fun isLastIndex(index: Int, listSize: Int) = index == listSize - 1

    /**
     * Stores the id of the part just before the first status-1 part, or an empty string if that is
     * the first part; statuses 2,2,1,0 save the second part's id. A list whose last part is 2
     * saves the last id instead, and the list is cleared either way.
     */
    fun saveUnlockResult(lessonId: String) {
        if (parts.lastIndex >= 0) {
            for (i in 0..parts.lastIndex) {
                if (parts[i].status == 1) {
                    val completedId =  if (i == 0) "" else parts[i-1].id
                    pp.savePartUnlockedProgress(lessonId, completedId)
                    break
                }
            }
        }
        if (parts.isNotEmpty() && parts.last().status == 2) {
            pp.savePartUnlockedProgress(lessonId, parts.last().id)
        }
        clear()
    }

    private fun clear() {
        parts.clear()
        currentPartId = ""
    }

    fun loadUnlockProgressFromLocal(lessonId: String) {
        completedPartId = pp.getPartUnlockedProgress(lessonId)
    }
}
