/*
 * Wraps a Retrofit-built LessonApi in a singleton, so callers reach the general lesson, Pearson
 * and Iel endpoints through plain Kotlin functions that return RxJava Observables of Result. Every
 * function forwards its arguments unchanged to the same-named interface method, except for two.
 * getPartExercises calls getPearsonPartExercise, and reportExerciseAnswer adds a fixed fourth
 * argument. Every call goes through one shared apiImpl instance, and no call depends on another
 * having run first.
 */
package com.torletec.zhuozan.baby.lesson.model.api

import com.torletec.zhuozan.baby.business.ext.defaultService
import com.torletec.zhuozan.baby.lesson.model.GrowthDiary
import com.torletec.zhuozan.baby.lesson.model.IelGrowthDiary
import com.torletec.zhuozan.baby.lesson.model.IelLevel
import com.torletec.zhuozan.baby.lesson.model.IelSyllabus
import com.torletec.zhuozan.baby.lesson.model.LearningReportRespData
import com.torletec.zhuozan.baby.lesson.model.PearsonGrowthDiary
import com.torletec.zhuozan.baby.lesson.model.PearsonStudyRank
import com.torletec.zhuozan.baby.lesson.model.ShareCoinRes
import com.torletec.zhuozan.baby.lesson.model.UnitInfo
import com.torletec.zhuozan.baby.lesson.model.ExerciseInfo
import com.torletec.zhuozan.baby.lesson.model.IelConfig
import com.torletec.zhuozan.baby.lesson.model.IelPart
import com.torletec.zhuozan.baby.lesson.model.IelPartExercise
import com.torletec.zhuozan.baby.lesson.model.IelUnitInfo
import com.torletec.zhuozan.baby.lesson.model.LessonClockInData
import com.torletec.zhuozan.baby.lesson.model.IelReportData
import com.torletec.zhuozan.baby.lesson.model.LearningGoal
import com.torletec.zhuozan.baby.lesson.model.PearsonLessonContent
import com.torletec.zhuozan.baby.lesson.model.PearsonUnitInfo
import com.torletec.zhuozan.framework.base.network.RetrofitFactory
import com.torletec.zhuozan.framework.base.provider.model.Result
import io.reactivex.Observable

/**
 * As a Kotlin object, it is initialized once on first access, and that is when apiImpl is created.
 */
object LessonApiService {

    /**
     * Built once by the defaultService extension on RetrofitFactory and reused by every function
     * below. The object holds no other state.
     */
    private val apiImpl = RetrofitFactory.defaultService(LessonApi::class.java)

    fun getPlaygroundUnits(): Observable<Result<List<UnitInfo>>> {
        return apiImpl.getPlaygroundUnits()
    }

    fun getExerciseInfo(lessonId: String, token: String): Observable<Result<List<ExerciseInfo>>> {
        return apiImpl.getExerciseInfo(lessonId, token)
    }

    /**
     * Returns the same IelReportData type as pickBox, finishPearsonPart and finishIelPart, so one
     * report handler can serve all four.
     */
    fun finishLesson(lessonId: String): Observable<Result<IelReportData>> {
        return apiImpl.finishLesson(lessonId)
    }

    /**
     * The parameter order here is score, exerciseTime, qId, while reportExerciseAnswer takes qId
     * first. Because both are Int, swapping score and exerciseTime at a call site still compiles.
     */
    fun reportExerciseScore(score: Int, exerciseTime: Int, qId: String): Observable<Result<Any>> {
        return apiImpl.reportExerciseScore(score, exerciseTime, qId)
    }

    /**
     * Callers that omit lessonType send 0. For example, pickBox("u1") forwards ("u1", 0).
     */
    fun pickBox(unitId: String, lessonType: Int = 0): Observable<Result<IelReportData>> {
        return apiImpl.pickBox(unitId, lessonType)
    }

    fun getVoicePackage(): Observable<Result<String>> {
        return apiImpl.getVoicePackage()
    }

    fun getGrowthDiary(): Observable<Result<GrowthDiary>> {
        return apiImpl.getGrowthDiary()
    }

    fun reportShareSuccess(userLessonId: String): Observable<Result<ShareCoinRes>> {
        return apiImpl.reportShareSuccess(userLessonId)
    }

    /**
     * The duration is passed through as an Int with no check, so a zero or negative value reaches
     * the API as given.
     */
    fun quitLesson(lessonId: String, duration: Int): Observable<Result<Any>> {
        return apiImpl.quitLesson(lessonId, duration)
    }

    fun getLearningReport(userUnitId: String): Observable<Result<LearningReportRespData>> {
        return apiImpl.getLearningReport(userUnitId)
    }

    fun quitPearsonPart(partId: String, duration: Int): Observable<Result<Any>> {
        return apiImpl.quitPearsonPart(partId, duration)
    }

    fun getPearsonUnits(): Observable<Result<PearsonUnitInfo>> {
        return apiImpl.getPearsonUnits()
    }

    fun getPearsonLessons(lessonId: String): Observable<Result<List<PearsonLessonContent>>> {
        return apiImpl.getPearsonLessons(lessonId)
    }

    fun quitIelPart(partId: String, duration: Int): Observable<Result<Any>> {
        return apiImpl.quitIelPart(partId, duration)
    }

    fun getPearsonGrowthDiary(): Observable<Result<PearsonGrowthDiary>> {
        return apiImpl.getPearsonGrowthDiary()
    }

    fun finishPearsonPart(partId: String): Observable<Result<IelReportData>> {
        return apiImpl.finishPearsonPart(partId)
    }

    /**
     * The public name differs from the interface method getPearsonPartExercise. A search for that
     * interface method will find only this wrapper.
     */
    fun getPartExercises(partId: String): Observable<Result<List<ExerciseInfo>>> {
        return apiImpl.getPearsonPartExercise(partId)
    }

    fun getPearsonStudyRank(): Observable<Result<PearsonStudyRank>> {
        return apiImpl.getPearsonStudyRank()
    }

    fun getLessonClockIn(): Observable<Result<LessonClockInData>> {
        return apiImpl.getLessonClockIn()
    }

    fun getLearningGoal(): Observable<Result<LearningGoal>> {
        return apiImpl.getLearningGoal()
    }

    /**
     * Iel units and syllabus are keyed by an Int levelId, while lessons, parts and reports use
     * String ids.
     */
    fun getIelUnits(levelId: Int): Observable<Result<IelUnitInfo>> {
        return apiImpl.getIelUnits(levelId)
    }

    fun getIelLessons(lessonId: String): Observable<Result<List<IelPart>>> {
        return apiImpl.getIelLessons(lessonId)
    }

    fun getIelSyllabus(levelId: Int): Observable<Result<List<IelSyllabus>>> {
        return apiImpl.getIelSyllabus(levelId)
    }

    fun enterIelPart(partId: String): Observable<Result<IelPartExercise>> {
        return apiImpl.enterIelPart(partId)
    }

    fun getIelConfig(): Observable<Result<IelConfig>> {
        return apiImpl.getIelConfig()
    }

    fun getIelLevelList(): Observable<Result<List<IelLevel>>> {
        return apiImpl.getIelLevelList()
    }

    /**
     * The star and coin values are forwarded with no range or sign check.
     */
    fun finishIelPart(partId: String, star: Int, coin: Int): Observable<Result<IelReportData>> {
        return apiImpl.finishIelPart(partId, star, coin)
    }

    fun getIelGrowthDiary(lessonId: String): Observable<Result<IelGrowthDiary>> {
        return apiImpl.getIelGrowthDiary(lessonId)
    }

    fun getIelLearningReport(userUnitId: String): Observable<Result<LearningReportRespData>> {
        return apiImpl.getIelLearningReport(userUnitId)
    }

    /**
     * The wrapper reorders its arguments to (qId, score, exerciseTime) and always appends the
     * constant 2. Callers cannot change that value through this function.
     */
    fun reportExerciseAnswer(qId: String, score: Int, exerciseTime: Int): Observable<Result<Any>> {
        return apiImpl.reportExerciseAnswer(qId, score, exerciseTime, 2)
    }


}
