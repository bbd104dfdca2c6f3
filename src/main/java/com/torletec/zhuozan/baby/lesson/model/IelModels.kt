package com.torletec.zhuozan.baby.lesson.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 新美语课 (IEL) data: levels, the unit map of a level, its lessons, and the parts of a lesson.
 */
data class IelLevel(val levelId: Int, val title: String?, val description: String?) : Parcelable {

    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readString(), parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(levelId)
        parcel.writeString(title)
        parcel.writeString(description)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<IelLevel> {
        override fun createFromParcel(parcel: Parcel) = IelLevel(parcel)
        override fun newArray(size: Int) = arrayOfNulls<IelLevel>(size)
    }
}

/**
 * The units of one level. buyStatus 0 is not purchased, 1 and 2 are purchased.
 */
data class IelUnitInfo(val buyStatus: Int, val buyUrl: String?, val title: String?, val units: List<IelUnit>)

/**
 * One unit (a page of the map). lessonNo is how many children are learning it; boxStatus is the
 * reward box: 0 locked, 1 ready to open, 2 opened.
 */
data class IelUnit(
        val unitId: String,
        val lessonNo: Int,
        val sceneType: Int,
        val transitionFrame: Int,
        val description: String?,
        val sequenceTitle: String?,
        val boxStatus: Int,
        val lessons: List<IelLesson>?)

/**
 * status: 0 locked until its start time, 1 locked until the lesson before is done, 2 the latest
 * lesson, 3 completed.
 */
data class IelLesson(
        val lessonId: String,
        val lessonName: String,
        val lessonNo: Int,
        val coverUrl: String?,
        val finishCoverUrl: String?,
        val startTime: String,
        val status: Int) {

    val isUnlocked: Boolean
        get() = status >= 2

    fun isTimeLocked() = status == 0

    fun isProgressLocked() = status == 1

    fun isLatest() = status == 2
}

/**
 * One part of a lesson. status: 0 locked, 1 next to learn, 2 learned. primaryContent is the
 * video, secondaryContent the H5 game; stars are the best result so far (0 before the first).
 */
data class IelPart(
        val id: String,
        val title: String?,
        val coverUrl: String?,
        val iconType: Int,
        val stars: Int,
        var status: Int,
        val primaryContent: String?,
        val secondaryContent: String?)

data class IelSyllabus(val title: String?, val content: String?) : Parcelable {

    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(content)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<IelSyllabus> {
        override fun createFromParcel(parcel: Parcel) = IelSyllabus(parcel)
        override fun newArray(size: Int) = arrayOfNulls<IelSyllabus>(size)
    }
}

/**
 * The scoring rules of the interactive videos (see NaelRule).
 */
data class IelConfig(
        val starRanges: List<StarRange>,
        val scoreRules: List<ScoreRule>,
        val scoreAdjusts: List<ScoreAdjust>,
        val coinRanges: List<CoinRange>) {

    data class StarRange(val min: Int, val max: Int, val star: Int)

    data class ScoreRule(val type: Int, val minScore: Int, val errorDeduct: Int)

    data class ScoreAdjust(val min: Int, val max: Int, val adjust: Int)

    data class CoinRange(val min: Int, val max: Int)
}

/**
 * What enterPart gives for a part: its exercises, the looping background audio and how many coins
 * are still to be won.
 */
data class IelPartExercise(val exercises: List<NaelExercise>?, val loopAudio: String?, val remainCoin: Int)

/**
 * One question of an interactive video. type: 0 speech, 1 drag, 2 choice, 3 coloring, 99 control.
 * Times are in ms; loopTime is the [start, end] of the segment looped while it is answered, and
 * playback goes on at resumeTime.
 */
data class NaelExercise(
        val qId: String,
        val type: Int,
        val startTime: Long,
        val resumeTime: Long,
        val loopTime: List<Long>?,
        val steps: List<Step>?,
        val alphabet: String?,
        val isLargeFont: Boolean?,
        val evaluate_content: String?,
        val totalTime: Long?,
        val speechWords: List<SpeechWord>?) {

    data class SpeechWord(val text: String?)
}

data class Step(val audio: String?, val options: List<NaelOption>?, val answerItems: List<AnswerItem>?) {

    data class AnswerItem(val text: String?)
}

/**
 * An option placed on the question area; the ratios are fractions of its width and height.
 */
data class NaelOption(
        val widthRatio: Double,
        val heightRatio: Double,
        val leftRatio: Double,
        val topRatio: Double,
        val contentUrl: String?,
        val answer: String?)

data class LessonViewCoordinate(val x: Double, val y: Double)

/**
 * The growth diary shown after a lesson; share* are what the share buttons send.
 */
data class IelGrowthDiary(
        val avatarUrl: String?,
        val content: String?,
        val coreWordCount: Int,
        val openWordCount: Int,
        val exceedPercent: Int,
        val progress: Float,
        val progressLabel: String?,
        val star: Int?,
        val shareTitle: String?,
        val shareDescription: String?,
        val shareImageUrl: String?,
        val shareLinkUrl: String?) : Parcelable {

    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString(), parcel.readInt(), parcel.readInt(),
            parcel.readInt(), parcel.readFloat(), parcel.readString(), parcel.readValue(Int::class.java.classLoader) as Int?,
            parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(avatarUrl)
        parcel.writeString(content)
        parcel.writeInt(coreWordCount)
        parcel.writeInt(openWordCount)
        parcel.writeInt(exceedPercent)
        parcel.writeFloat(progress)
        parcel.writeString(progressLabel)
        parcel.writeValue(star)
        parcel.writeString(shareTitle)
        parcel.writeString(shareDescription)
        parcel.writeString(shareImageUrl)
        parcel.writeString(shareLinkUrl)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<IelGrowthDiary> {
        override fun createFromParcel(parcel: Parcel) = IelGrowthDiary(parcel)
        override fun newArray(size: Int) = arrayOfNulls<IelGrowthDiary>(size)
    }
}
