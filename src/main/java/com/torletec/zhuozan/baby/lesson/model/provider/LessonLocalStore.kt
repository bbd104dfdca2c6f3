package com.torletec.zhuozan.baby.lesson.model.provider

import com.torletec.zhuozan.baby.lesson.model.PearsonLessonContent
import com.torletec.zhuozan.baby.lesson.model.PearsonPart

/**
 * The parts of the Pearson lesson on screen, and the progress made in them before the server
 * hears of it.
 */
object LessonLocalStore {
    private var lessonId = ""
    private val contents = arrayListOf<PearsonLessonContent>()

    private fun parts(): List<PearsonPart> = contents.flatMap { it.parts }

    fun saveLessonContent(lessonId: String, data: List<PearsonLessonContent>) {
        this.lessonId = lessonId
        contents.clear()
        contents.addAll(data)
    }

    fun getLessonContents(): List<PearsonLessonContent> = contents

    fun clearLessonData(lessonId: String) {
        if (this.lessonId == lessonId) {
            contents.clear()
        }
    }

    /**
     * The part's place in the lesson, from 1; 0 when it is not in the lesson.
     */
    fun getPartNo(partId: String): Int = parts().indexOfFirst { it.partId == partId } + 1

    fun getPartTitle(partId: String): String = parts().firstOrNull { it.partId == partId }?.title.orEmpty()

    /**
     * The part to learn now: the first one not yet learned, or the last one when all are.
     */
    fun currentPartId(): String {
        val parts = parts()
        return (parts.firstOrNull { it.status != 2 } ?: parts.lastOrNull())?.partId.orEmpty()
    }

    /**
     * The part after partId, or "" when it is the last one or not in the lesson.
     */
    fun getNextPartId(partId: String): String {
        val parts = parts()
        val index = parts.indexOfFirst { it.partId == partId }
        return if (index >= 0 && index < parts.lastIndex) parts[index + 1].partId else ""
    }

    /**
     * Marks the part learned and opens the next one.
     */
    fun markPartComplete(partId: String) {
        val parts = parts()
        val index = parts.indexOfFirst { it.partId == partId }
        if (index >= 0) {
            parts[index].status = 2
            if (index < parts.lastIndex && parts[index + 1].status == 0) {
                parts[index + 1].status = 1
            }
        }
    }
}
