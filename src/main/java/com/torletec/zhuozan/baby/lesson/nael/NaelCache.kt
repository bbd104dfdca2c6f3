package com.torletec.zhuozan.baby.lesson.nael

import android.net.Uri
import android.os.SystemClock
import com.torletec.zhuozan.baby.lesson.model.IelPartExercise
import com.torletec.zhuozan.baby.lesson.model.NaelExercise
import com.torletec.zhuozan.dadaabcstudent.ui.widgets.exoplayer.LoopSegmentModule
import com.torletec.zhuozan.framework.base.provider.model.IelExerciseInfo

/**
 * What the interactive video of a part needs while it plays: its questions and loops (kept by
 * NaelHelper), the answer timer and the answers saved so far.
 */
object NaelCache {

    val scoreSaver = NaelScoreSaver

    fun setUnit(unitName: String) {
        NaelHelper.unitName = unitName
    }

    fun setPart(partId: String) {
        NaelHelper.partId = partId
    }

    /**
     * The answers saved for the part by the current user, or null when nobody is logged in.
     */
    fun loadExerciseInfo(partId: String): IelExerciseInfo? = NaelHelper.getExerciseInfo(partId)

    fun clearPart(partId: String) = NaelHelper.rmExerciseInfo(partId)

    /**
     * Playback goes on from progress: the questions before it are skipped.
     */
    fun setStartMs(progress: Long) = NaelHelper.removeExercisesBeforeProgress(progress)

    fun getLoopSegments(progress: Long): List<LoopSegmentModule> = NaelHelper.generateLoopSegmentModule(progress)

    /**
     * The question that starts at progress, taken off the list, or null.
     */
    fun getExerciseAt(progress: Long): NaelExercise? = NaelHelper.getExercise(progress)

    fun getStartMs() = NaelHelper.currentStartTime

    fun getEndMs() = NaelHelper.currentLoopStartTime

    fun getLoopEndMs() = NaelHelper.currentLoopEndTime

    fun isFinishedAll() = NaelHelper.isFinishedAll()

    fun getProgressCallback(): (Long) -> Unit = NaelHelper.controlLoopAudioVolume

    fun getUri(url: String?): Uri? = NaelHelper.getImageUri(url)

    fun pauseTimer() {
        NaelScoreSaver.pause()
        NaelHelper.pauseBgMediaAppBackground()
    }

    fun resumeTimer() {
        NaelScoreSaver.resume()
        NaelHelper.resumeBgMediaFromBackground()
    }

    /**
     * The part is reported: the background loop stops under the reward.
     */
    fun onReportDone() = NaelHelper.pauseBgMedia()

    fun release() {
        NaelScoreSaver.onSpeechFinished()
        NaelHelper.clear()
    }

    /**
     * The part's resources and answers: where its files lie, and how long the current question
     * has been answered (the timer stops while the video is paused).
     */
    object NaelScoreSaver {
        private var startedAt = 0L
        private var elapsed = 0L
        private var running = false
        private var active = false

        fun save(part: IelPartExercise) {
            NaelHelper.ielPartExercise = part
        }

        fun getAudioPath(url: String?): String = NaelHelper.getFilePath(url)

        fun toUri(url: String?): Uri? = NaelHelper.getImageUri(url)

        fun onExerciseStart() {
            elapsed = 0L
            startedAt = SystemClock.elapsedRealtime()
            running = true
            active = true
        }

        fun onSpeechFinished() {
            pause()
            active = false
        }

        /**
         * Seconds spent on the current question.
         */
        fun getAnswerTime(): Int = ((elapsed + if (running) SystemClock.elapsedRealtime() - startedAt else 0L) / 1000).toInt()

        internal fun pause() {
            if (running) {
                elapsed += SystemClock.elapsedRealtime() - startedAt
                running = false
            }
        }

        internal fun resume() {
            if (active && !running) {
                startedAt = SystemClock.elapsedRealtime()
                running = true
            }
        }

        /**
         * Drops the answers saved for the logged-in user.
         */
        fun clear() = NaelHelper.clearExerciseInfo()
    }
}
