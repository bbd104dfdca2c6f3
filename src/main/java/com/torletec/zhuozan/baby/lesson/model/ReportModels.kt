package com.torletec.zhuozan.baby.lesson.model

import java.io.Serializable

/**
 * The coins a finished lesson, part or reward box brought: gotCoinNum won this time, allCoinNum
 * the child's coins now; shared tells whether the diary was already shared, finishedCount how
 * many times the lesson has been finished.
 */
data class IelReportData(val allCoinNum: Int, val shared: Boolean, val gotCoinNum: Int, val finishedCount: Int = 0)

/**
 * The learning report of a unit: what was learned (content), what was achieved (achieve) and the
 * radar of abilities (radar, values 0..100).
 */
data class LearningReportRespData(
        val title: String?,
        val avatarUrl: String?,
        val nickName: String?,
        val content: List<ContentInfo>?,
        val achieve: List<ContentInfo>?,
        val radar: List<RadarInfo>?,
        val shareUrl: String?) : Serializable

data class ContentInfo(val title: String?, val number: Int, val unit: String?) : Serializable

data class RadarInfo(val tag: String, val value: Int) : Serializable

/**
 * The learning goal of the Pearson course.
 */
data class LearningGoal(val title: String?, val content: String?)
