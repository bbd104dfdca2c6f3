package com.torletec.zhuozan.baby.lesson.widgets

import com.torletec.zhuozan.baby.lesson.model.ExerciseInfo
import com.torletec.zhuozan.baby.lesson.model.LessonInfo
import com.torletec.zhuozan.dadaabcstudent.ui.widgets.exoplayer.LoopSegmentModule
import java.io.File

/**
 * The AEL lesson being learned: where its downloaded files lie (LessonInfo.actuallyPath) and its
 * exercises.
 */
object FilePathHelper {
    private var lesson: LessonInfo? = null

    fun saveLesson(lesson: LessonInfo) {
        this.lesson = lesson
    }

    fun saveExercises(exercises: ArrayList<ExerciseInfo>?) {
        LessonVideoHelper.setExercises(exercises.orEmpty())
    }

    /**
     * The local file of a resource of the lesson: its name (the last part of the url) in the
     * lesson's folder.
     */
    fun getFullPath(url: String?): String {
        val name = url.orEmpty().substringAfterLast('/')
        return File(lesson?.actuallyPath.orEmpty(), name).path
    }

    /**
     * The lesson video and the loops of its exercises (ms): an exercise shows when playback comes
     * back to the start of its loop, once.
     */
    object LessonVideoHelper {
        private val exercises = ArrayList<ExerciseInfo>()
        private var current: ExerciseInfo? = null

        internal fun setExercises(list: List<ExerciseInfo>) {
            exercises.clear()
            exercises.addAll(list.sortedBy { it.startTime })
            current = null
        }

        fun getVideoPath(): String = getFullPath(lesson?.videoUrl)

        fun getSegments(progress: Long): List<LoopSegmentModule> =
                exercises.filter { it.endTime >= progress }.map { LoopSegmentModule(it.startTime, it.endTime) }

        /**
         * Playback goes on from position: the exercises before it are skipped.
         */
        fun setSavedPosition(position: Long) {
            exercises.removeAll { it.endTime < position }
        }

        fun hasQuestionAt(startMs: Long) = exercises.any { it.startTime == startMs }

        /**
         * The exercise of the loop starting at startMs, taken off the list, or null.
         */
        fun getExerciseAt(startMs: Long): ExerciseInfo? =
                exercises.firstOrNull { it.startTime == startMs }?.also {
                    exercises.remove(it)
                    current = it
                }

        fun getStartMs(): Long = current?.startTime ?: 0L

        fun getEndMs(): Long = current?.endTime ?: 0L

        /**
         * The last position of the current exercise's loop.
         */
        fun getLastPosition(): Long = current?.endTime ?: 0L
    }
}
