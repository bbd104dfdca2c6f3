/*
 * Declares the Retrofit GET endpoints behind the lesson screens for three course families:
 * playground lessons, the newAmerican (Iel) levels and the pearson units. Read calls fetch levels,
 * syllabus, units, lessons, parts and exercises, and report calls send finish, quit, pick, share
 * and score values as query parameters. Each response is wrapped in Result. The ids link the
 * calls: levelId selects units and syllabus, lessonId selects lessons, partId drives enter,
 * exercise, finish and quit, and userUnitId selects reports and box picks.
 */
package com.torletec.zhuozan.baby.lesson.model.api

import com.torletec.zhuozan.baby.lesson.model.ExerciseInfo
import com.torletec.zhuozan.baby.lesson.model.GrowthDiary
import com.torletec.zhuozan.baby.lesson.model.IelConfig
import com.torletec.zhuozan.baby.lesson.model.IelGrowthDiary
import com.torletec.zhuozan.baby.lesson.model.IelLevel
import com.torletec.zhuozan.baby.lesson.model.IelPart
import com.torletec.zhuozan.baby.lesson.model.IelPartExercise
import com.torletec.zhuozan.baby.lesson.model.IelReportData
import com.torletec.zhuozan.baby.lesson.model.IelSyllabus
import com.torletec.zhuozan.baby.lesson.model.IelUnitInfo
import com.torletec.zhuozan.baby.lesson.model.LearningGoal
import com.torletec.zhuozan.baby.lesson.model.LearningReportRespData
import com.torletec.zhuozan.baby.lesson.model.LessonClockInData
import com.torletec.zhuozan.baby.lesson.model.PearsonGrowthDiary
import com.torletec.zhuozan.baby.lesson.model.PearsonLessonContent
import com.torletec.zhuozan.baby.lesson.model.PearsonStudyRank
import com.torletec.zhuozan.baby.lesson.model.PearsonUnitInfo
import com.torletec.zhuozan.baby.lesson.model.UnitInfo
import com.torletec.zhuozan.baby.lesson.model.ShareCoinRes
import com.torletec.zhuozan.framework.base.provider.model.Result
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Each call returns an Observable, so the request is sent when subscribed, and subscribing again
 * sends it again; for the finish, quit, pick and score calls that repeats the report. A Result's
 * data is nullable, so callers must handle a successful Result with no data.
 */
interface LessonApi {
	/**
	 * With no leading slash, Retrofit resolves this path against the base URL's own path. Paths
	 * that start with "/" replace that path and resolve from the host root, so the two forms
	 * differ whenever the base URL has a path segment.
	 */
	@GET("appapi/course/newAmerican/unit")
	fun getIelUnits(@Query("levelId") levelId: Int): Observable<Result<IelUnitInfo>>

	/**
	 * Returns the same IelReportData type as the finish calls. type is passed through unchanged.
	 */
	@GET("/appapi/playground/course/pickBox")
	fun pickBox(
		@Query("userUnitId") userUnitId: String,
		@Query("type") type: Int
	): Observable<Result<IelReportData>>

	@GET("appapi/playground/course/unitV5")
	fun getPlaygroundUnits(): Observable<Result<List<UnitInfo>>>

	/**
	 * The data is typed Any, so nothing in the reply is mapped to a model and callers can only
	 * check the Result itself.
	 */
	@GET("/appapi/course/pearson/quitPart")
	fun quitPearsonPart(
		@Query("partId") partId: String,
		@Query("duration") duration: Int
	): Observable<Result<Any>>

	/**
	 * Shares its path with reportExerciseAnswer. Retrofit appends query parameters in declaration
	 * order, so this sends score, answerTime, qId with no type.
	 */
	@GET("/appapi/playground/course/exerciseScore")
	fun reportExerciseScore(
		@Query("score") score: Int,
		@Query("answerTime") answerTime: Int,
		@Query("qId") qId: String
	): Observable<Result<Any>>

	/**
	 * Keyed by userLessonId, whereas quitLesson takes the lessonId.
	 */
	@GET("/appapi/playground/course/lessonFinishV2")
	fun finishLesson(@Query("userLessonId") userLessonId: String): Observable<Result<IelReportData>>

	@GET("appapi/course/pearson/unit")
	fun getPearsonUnits(): Observable<Result<PearsonUnitInfo>>

	/**
	 * The client supplies star and coin here, unlike finishPearsonPart, which sends only the
	 * partId.
	 */
	@GET("/appapi/course/newAmerican/finishPart")
	fun finishIelPart(
		@Query("partId") partId: String,
		@Query("star") star: Int,
		@Query("coin") coin: Int
	): Observable<Result<IelReportData>>

	/**
	 * The payload arrives as a plain String rather than a model.
	 */
	@GET("/appapi/playground/course/voicePackage")
	fun getVoicePackage(): Observable<Result<String>>

	@GET("appapi/course/pearson/lesson")
	fun getPearsonLessons(@Query("lessonId") lessonId: String): Observable<Result<List<PearsonLessonContent>>>

	@GET("/appapi/course/newAmerican/quitPart")
	fun quitIelPart(
		@Query("partId") partId: String,
		@Query("duration") duration: Int
	): Observable<Result<Any>>

	@GET("appapi/course/newAmerican/outline")
	fun getIelSyllabus(@Query("levelId") levelId: Int): Observable<Result<List<IelSyllabus>>>

	@GET("appapi/playground/lesson/shareOk")
	fun reportShareSuccess(@Query("userLessonId") userLessonId: String): Observable<Result<ShareCoinRes>>

	@GET("appapi/course/pearson/growthDiary")
	fun getPearsonGrowthDiary(): Observable<Result<PearsonGrowthDiary>>

	@GET("appapi/playground/lesson/quitLesson")
	fun quitLesson(
		@Query("lessonId") lessonId: String,
		@Query("duration") duration: Int
	): Observable<Result<Any>>

	@GET("/appapi/course/pearson/finishPart")
	fun finishPearsonPart(@Query("partId") partId: String): Observable<Result<IelReportData>>

	/**
	 * The path segment is dialogShare, but the reply is read as GrowthDiary.
	 */
	@GET("appapi/playground/lesson/dialogShare")
	fun getGrowthDiary(): Observable<Result<GrowthDiary>>

	@GET("appapi/course/pearson/studyRank")
	fun getPearsonStudyRank(): Observable<Result<PearsonStudyRank>>

	@GET("/appapi/course/pearson/partExercise")
	fun getPearsonPartExercise(@Query("partId") partId: String): Observable<Result<List<ExerciseInfo>>>

	/**
	 * Returns the same LearningReportRespData type as getLearningReport, from a separate
	 * newAmerican path.
	 */
	@GET("/appapi/course/newAmerican/studyReport")
	fun getIelLearningReport(@Query("userUnitId") userUnitId: String): Observable<Result<LearningReportRespData>>

	/**
	 * The token is sent as a query parameter beside lessonId, so it forms part of the request URL.
	 */
	@GET("/appapi/playground/course/exerciseInfo")
	fun getExerciseInfo(
		@Query("lessonId") lessonId: String,
		@Query("token") token: String
	): Observable<Result<List<ExerciseInfo>>>

	@GET("appapi/course/pearson/lessonClock")
	fun getLessonClockIn(): Observable<Result<LessonClockInData>>

	@GET("appapi/course/newAmerican/lesson")
	fun getIelLessons(@Query("lessonId") lessonId: String): Observable<Result<List<IelPart>>>

	/**
	 * Same endpoint as reportExerciseScore, with an added type parameter; here qId comes first in
	 * the query string.
	 */
	@GET("/appapi/playground/course/exerciseScore")
	fun reportExerciseAnswer(
		@Query("qId") qId: String,
		@Query("score") score: Int,
		@Query("answerTime") answerTime: Int,
		@Query("type") type: Int
	): Observable<Result<Any>>

	@GET("appapi/course/pearson/goal")
	fun getLearningGoal(): Observable<Result<LearningGoal>>

	@GET("appapi/course/newAmerican/enterPart")
	fun enterIelPart(@Query("partId") partId: String): Observable<Result<IelPartExercise>>

	@GET("appapi/course/newAmerican/config")
	fun getIelConfig(): Observable<Result<IelConfig>>

	@GET("appapi/course/newAmerican/level")
	fun getIelLevelList(): Observable<Result<List<IelLevel>>>

	/**
	 * Unlike getPearsonGrowthDiary, this diary is fetched per lesson through lessonId.
	 */
	@GET("/appapi/course/newAmerican/growthDiary")
	fun getIelGrowthDiary(@Query("lessonId") lessonId: String): Observable<Result<IelGrowthDiary>>

	@GET("appapi/playground/study/report")
	fun getLearningReport(@Query("userUnitId") userUnitId: String): Observable<Result<LearningReportRespData>>
}
