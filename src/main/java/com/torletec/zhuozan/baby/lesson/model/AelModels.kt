package com.torletec.zhuozan.baby.lesson.model

import java.io.Serializable

/**
 * 美语课 (AEL) data: the units of the unit map and their lessons, and the exercises of a lesson
 * video.
 */

/**
 * One unit (a page of the map). finishCount is how many children have finished it; boxStatus is
 * the reward box: 0 locked, 1 ready to open, 2 opened.
 */
data class UnitInfo(
        val id: String,
        val name: String,
        val description: String,
        val finishCount: Long,
        val boxStatus: Int,
        val lessons: List<LessonInfo>?)

/**
 * A lesson: a video with exercises (resource is its zip, videoUrl its video) or an H5 game
 * (gameUrl). type picks the completed icon: 0 play, 1 learn, 2 sing, 3 talk.
 */
data class LessonInfo(
        val lessonId: String,
        val userLessonId: String,
        val resource: String?,
        val videoUrl: String?,
        val gameUrl: String?,
        val type: Int?,
        val timeLocked: Boolean,
        val tomorrowLocked: Boolean,
        val locked: Boolean,
        val latestLesson: Boolean,
        val forceShare: Boolean) : Serializable {

    /**
     * Where the downloaded lesson lies on the device; set before the lesson starts.
     */
    var actuallyPath: String? = null
}

/**
 * An exercise shown over the lesson video. type: 0 read aloud, 1 multiple choice, 2 hand writing.
 * Times are in ms; rates and ratios are fractions of the exercise area.
 */
data class ExerciseInfo(
        val exerciseId: String,
        val type: Int,
        val startTime: Long,
        val endTime: Long,
        val recordTime: Long?,
        val imageUri: String?,
        val evaluateContent: String?,
        val starRule: List<Int>?,
        val container: Container?,
        val options: List<Option>?,
        val answerIndexes: List<Int>?,
        val timeout: Long?,
        val path2: Path?,
        val checkPoints: List<CheckPoint>?,
        val stroke: Double?) {

    data class Option(
            val marginLeftRate: Double,
            val marginTopRate: Double,
            val widthRate: Double,
            val heightRate: Double,
            val optionType: String?,
            val content: String?)
}

data class Container(val positionRate: Double)

/**
 * The letter to write: its frame and the picture shown once it is written.
 */
data class Path(val x: Double, val y: Double, val width: Double, val height: Double, val frameUrl: String?, val completeUrl: String?)

/**
 * One step of hand writing: the arrows to trace through.
 */
data class CheckPoint(val pathPoints: List<PathPoint>?) {

    data class PathPoint(val x: Double, val y: Double, val width: Double, val height: Double, val rotation: Float)
}

/**
 * The growth diary offered after a lesson (share to get coins).
 */
data class GrowthDiary(
        val diaryId: String,
        val avatarUrl: String?,
        val content: String?,
        val lessonCount: Int,
        val shareTitle: String?,
        val shareDescription: String?,
        val shareImageUrl: String?,
        val shareLinkUrl: String?) : Serializable

data class ShareCoinRes(val gotCoinNum: Int, val coinNum: Int)
