package com.torletec.zhuozan.baby.lesson.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 培生课 (Pearson) data: the unit map, the parts of a lesson, the daily clock-in and its ranking.
 */

/**
 * buyStatus 0 is not purchased; startTime is when the course starts (ms).
 */
data class PearsonUnitInfo(val buyStatus: Int, val startTime: Long, val pearsonBuyUrl: String?, val units: List<PearsonUnit>)

/**
 * boxStatus is the reward box: 0 locked, 1 ready to open, 2 opened.
 */
data class PearsonUnit(
        val id: String,
        val description: String?,
        val finishCount: Long,
        val boxStatus: Int,
        val lessons: List<PearsonLesson>?)

/**
 * status: 0 locked until its start time, 1 locked until the lesson before is done, 2 the latest
 * lesson, 3 completed. purchased tells whether the child may take it.
 */
data class PearsonLesson(
        val lessonId: String,
        val lessonName: String,
        val lessonNo: Int,
        val status: Int,
        val purchased: Boolean) {

    fun isTimeLocked() = status == 0

    fun isProgressLocked() = status == 1

    fun isLatest() = status == 2

    fun isPurchased() = purchased
}

/**
 * A group of parts of a lesson, shown under its title.
 */
data class PearsonLessonContent(val title: String?, val parts: List<PearsonPart>)

/**
 * One part: a video (videoUrl) or an H5 game (audioUrl). status: 0 locked, 1 next to learn, 2
 * learned. index is its place in the lesson, from 1.
 */
data class PearsonPart(
        val partId: String,
        val title: String?,
        val type: LessonType,
        var status: Int,
        val videoUrl: String?,
        val audioUrl: String?,
        val index: Int)

enum class LessonType {
    LISTEN, LETTER, WORD_GAME, LEARN_THE_WORDS, SING_BLUE, ANIMATION, SPELLING, SING, WRITE, WRITE_PAGE, LISTEN_TO, SAY
}

/**
 * The clock-in screen: the child, the clock-in days, clockInStatus (0 may not clock in, 1 may
 * clock in today, 2 clocked in today) and the two rankings.
 */
data class PearsonStudyRank(
        val avatar: String?,
        val userName: String?,
        val studentId: String?,
        val classRoomId: String?,
        val clockInNum: Int,
        val clockInStatus: Int,
        val timeRanks: List<TimeRank>,
        val clockRanks: List<ClockRank>) : Parcelable {

    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
            parcel.readInt(), parcel.readInt(),
            ArrayList<TimeRank>().also { list -> repeat(parcel.readInt()) { list.add(TimeRank(parcel.readString(), parcel.readInt(), parcel.readString())) } },
            ArrayList<ClockRank>().also { list -> repeat(parcel.readInt()) { list.add(ClockRank(parcel.readString(), parcel.readInt(), parcel.readString())) } })

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(avatar)
        parcel.writeString(userName)
        parcel.writeString(studentId)
        parcel.writeString(classRoomId)
        parcel.writeInt(clockInNum)
        parcel.writeInt(clockInStatus)
        parcel.writeInt(timeRanks.size)
        timeRanks.forEach {
            parcel.writeString(it.userName)
            parcel.writeInt(it.minutes)
            parcel.writeString(it.headUrl)
        }
        parcel.writeInt(clockRanks.size)
        clockRanks.forEach {
            parcel.writeString(it.userName)
            parcel.writeInt(it.days)
            parcel.writeString(it.headUrl)
        }
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<PearsonStudyRank> {
        override fun createFromParcel(parcel: Parcel) = PearsonStudyRank(parcel)
        override fun newArray(size: Int) = arrayOfNulls<PearsonStudyRank>(size)
    }
}

/**
 * Today's learning minutes of a child in the ranking.
 */
data class TimeRank(val userName: String?, val minutes: Int, val headUrl: String?)

/**
 * The clock-in days of a child in the ranking.
 */
data class ClockRank(val userName: String?, val days: Int, val headUrl: String?)

/**
 * The Pearson growth diary: clock-in days, today's minutes, the share of children surpassed, the
 * share texts, and clockInStatus 1 when today can be clocked in.
 */
data class PearsonGrowthDiary(
        val clockInDays: Int,
        val nickName: String?,
        val avatarUrl: String?,
        val todayMinutes: Int,
        val surpassPercent: Int,
        val shareLinkUrl: String?,
        val shareTitle: String?,
        val shareImageUrl: String?,
        val shareDescription: String?,
        val clockInStatus: Int) : Parcelable {

    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readString(), parcel.readString(), parcel.readInt(),
            parcel.readInt(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readInt())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(clockInDays)
        parcel.writeString(nickName)
        parcel.writeString(avatarUrl)
        parcel.writeInt(todayMinutes)
        parcel.writeInt(surpassPercent)
        parcel.writeString(shareLinkUrl)
        parcel.writeString(shareTitle)
        parcel.writeString(shareImageUrl)
        parcel.writeString(shareDescription)
        parcel.writeInt(clockInStatus)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<PearsonGrowthDiary> {
        override fun createFromParcel(parcel: Parcel) = PearsonGrowthDiary(parcel)
        override fun newArray(size: Int) = arrayOfNulls<PearsonGrowthDiary>(size)
    }
}

/**
 * After a clock-in: coins got (count) and the account's coins now (allCoinNum).
 */
data class LessonClockInData(val count: Int, val allCoinNum: Int)
