/*
 * Holds the state of one interactive lesson part in a process-wide object. Setting ielPartExercise
 * sorts its exercises by start time, moves type 99 control items into their own queue and starts
 * the part's looping background audio. Playback then takes due exercises from getExercise, builds
 * loop segments from the exercises left, and drives the pause and resume state of the background
 * player. Answers are saved per user through IelPreference, keyed by part id. Set partId and
 * unitName before the part, because the audio path is built from them as soon as it starts.
 */
package com.torletec.zhuozan.baby.lesson.nael

import android.net.Uri
import android.text.TextUtils
import com.torletec.zhuozan.baby.business.util.JWTHelper
import com.torletec.zhuozan.baby.business.util.MediaPlayerManager
import com.torletec.zhuozan.baby.lesson.LessonDownloadHelper
import com.torletec.zhuozan.baby.lesson.model.IelPartExercise
import com.torletec.zhuozan.baby.lesson.model.NaelExercise
import com.torletec.zhuozan.dadaabcstudent.ui.widgets.exoplayer.LoopSegmentModule
import com.torletec.zhuozan.framework.base.account.AccountManagerImpl
import com.torletec.zhuozan.framework.base.helper.CommonHelper
import com.torletec.zhuozan.framework.base.provider.model.IelExerciseInfo
import com.torletec.zhuozan.framework.base.provider.storage.IelPreference
import java.io.File
import java.util.LinkedList

// 存储互动课练习数据
object NaelHelper {
    private val playIng = 0
    private val pause = 1
    private val pauseForAppBackground = 2
    /**
     * pauseStatus records why the player is paused. backgroudStatus records whether the app is in
     * the background, whatever the pause reason.
     */
    private var pauseStatus = playIng
    private var backgroudStatus = false

    var partId: String = ""
    var unitName: String = ""

    var ielPartExercise: IelPartExercise? = null
        set(value) {
            field = value
            if (value != null) {
                // `as?` casts without copying, so the sorting and removals below change the part's
                // own exercise list. If that list is not an ArrayList, exerciseInfos becomes null.
                exerciseInfos = value.exercises as? ArrayList<NaelExercise>
                loopAudio = value.loopAudio
            }
        }

    private var exerciseInfos: ArrayList<NaelExercise>? = null
        set(value) {
            if (value != null && value.size > 1)
                value.sortWith(compareBy { it.startTime })
            // Control items are moved out after sorting, so the queue holds them in start-time
            // order. The queue is appended to, not replaced; only clear() empties it.
            generateControlExercise(value)
            field = value
        }

    private var controlExercise: LinkedList<NaelExercise> = LinkedList()

    private fun generateControlExercise(exercises: ArrayList<NaelExercise>?) {
        val iter = exercises?.iterator() ?: return
        while (iter.hasNext()) {
            val item = iter.next()
            // 类型 99 为控制类练习
            if (item.type == 99) {
                controlExercise.add(item)
                iter.remove()
            }
        }
    }

    /**
     * Loop audio from ielpart
     */
    private var loopAudio: String? = null
        set(value) {
            if (!TextUtils.isEmpty(value)) {
                // Plays at once, so partId and unitName must already point at the downloaded unit.
                mediaPlayerManager.play(getFilePath(value))
                mediaPlayerManager.setLoop(true)
            }
            field = value
        }

    private val mediaPlayerManager: MediaPlayerManager by lazy {
        MediaPlayerManager()
    }

    // 互动课答题时间记录,用来设置录音答题时间
    var currentStartTime = -1L
        private set
    var currentLoopStartTime = -1L
        private set
    var currentLoopEndTime = -1L
        private set

    /**
     * Built once and then reused, so the pending item captured inside the closure survives
     * clear(), which only empties the queue.
     */
    val controlLoopAudioVolume: (startTime: Long) -> Unit by lazy {
        controlLoopAudioVolume()
    }

    // 依次取出控制类练习
    private fun controlLoopAudioVolume(): (startTime: Long) -> Unit {
        var nextControlExercise: NaelExercise? = null
        // Keeps one pending control item and drops it once playback reaches its start. Example:
        // with items at 5000 and 9000, a call at 3000 takes 5000 from the queue and keeps it. A
        // call at 6000 drops it, and the next call takes 9000.
        return { startTime ->
            if (nextControlExercise == null && controlExercise.isNotEmpty()) {
                nextControlExercise = controlExercise.poll()
            }
            if (nextControlExercise?.let { startTime >= it.startTime } == true) {
                nextControlExercise = null
            }
        }
    }

    /**
     * 保存回答结果
     */
    fun storeExerciseInfo(partId: String, ielExerciseInfo: IelExerciseInfo) {
        // A null or blank user id makes this a no-op, and the same holds for the three methods
        // below; getExerciseInfo returns null instead.
        val userID = JWTHelper.getUserIdFromToken(AccountManagerImpl.getToken()).takeIf { !it.isNullOrBlank() }
        userID?.let {
            IelPreference(it, CommonHelper.context)
                    .saveIelExerciseInfo(partId, ielExerciseInfo)
        }
    }

    /**
     * 根据id获取保存数据
     */
    fun getExerciseInfo(partId: String): IelExerciseInfo? {
        val userID = JWTHelper.getUserIdFromToken(AccountManagerImpl.getToken()).takeIf { !it.isNullOrBlank() }
        return userID?.let { IelPreference(it, CommonHelper.context) }
                ?.getIelExerciseInfo(partId)
    }

    /**
     * 删除指定资源
     */
    fun rmExerciseInfo(partId: String) {
        val userID = JWTHelper.getUserIdFromToken(AccountManagerImpl.getToken()).takeIf { !it.isNullOrBlank() }
        userID?.let {
            IelPreference(it, CommonHelper.context).removeInfo(partId)
        }
    }

    /**
     * 清空数据
     */
    fun clearExerciseInfo() {
        val userID = JWTHelper.getUserIdFromToken(AccountManagerImpl.getToken()).takeIf { !it.isNullOrBlank() }
        userID?.let {
            IelPreference(it, CommonHelper.context).clearData()
        }
    }

    fun generateLoopSegmentModule(progress: Long): List<LoopSegmentModule> {
        val loopSegments = ArrayList<LoopSegmentModule>()
        exerciseInfos?.forEach {
            var time = it.loopTime
            // Keeps segments that have not ended yet. For a loopTime of [2000, 4000], progress
            // 3000 adds the segment and progress 4500 skips it. A non-empty loopTime must have at
            // least two entries.
            if (time != null && time.isNotEmpty() && progress <= time[1])
                loopSegments.add(LoopSegmentModule(time[0], time[1]))
        }
        return loopSegments
    }

    /**
     * 移除进度之前的练习
     */
    fun removeExercisesBeforeProgress(progress: Long) {
        val iter = exerciseInfos?.iterator()?: return
        while (iter.hasNext()) {
            val item = iter.next()
            // Every remaining exercise needs a loopTime, or `!!` throws. Exercises whose loop ends
            // at or before the progress are removed.
            val time = item.loopTime!!
            if (progress >= time[1]) {
                iter.remove()
            }
        }
    }

    fun getExercise(startTime: Long): NaelExercise? {
        // Only the earliest exercise is checked, at 100 ms granularity. For an item at 1299, a
        // start of 1250 gives 12 >= 12 and matches, while 1199 gives 11 and returns null.
        val item = exerciseInfos?.firstOrNull()?.takeIf { startTime/100 >= it.startTime/100 }
        item?.let {
            currentStartTime = it.startTime
            currentLoopStartTime = it.loopTime?.get(0) ?: 0
            currentLoopEndTime = it.loopTime?.get(1) ?: 0
            // Removing the item lets the next call see the following exercise.
            exerciseInfos?.remove(item)
            return item
        }
        return null
    }

    fun pauseBgMediaAppBackground() {
        backgroudStatus = true
        // Only playing audio is marked as paused for the background, so a user pause is not undone
        // when the app returns.
        if (playIng == pauseStatus) {
            pauseStatus = pauseForAppBackground
            mediaPlayerManager.pause()
        }
    }

    fun resumeBgMediaFromBackground() {
        backgroudStatus = false
        if (pauseStatus == pauseForAppBackground) {
            pauseStatus = playIng
            mediaPlayerManager.resume()
        }
    }

    fun pauseBgMedia() {
        pauseStatus = pause
        mediaPlayerManager.pause()
    }

    fun resumeBgMedia() {
        // While backgrounded, the resume is deferred: the state is marked so
        // resumeBgMediaFromBackground will start the audio.
        if (backgroudStatus || pauseStatus == pauseForAppBackground) {
            pauseStatus = pauseForAppBackground
            return
        }
        pauseStatus = playIng
        mediaPlayerManager.resume()
    }

    /**
     * True once every question of the part has been taken.
     */
    fun isFinishedAll(): Boolean = exerciseInfos.isNullOrEmpty()

    fun coinFull(): Boolean {
        // With no part set, this returns false.
        return ielPartExercise?.let { it.remainCoin <= 0 } ?: false
    }

    fun loopTimeEqual():Boolean{
        // After getExercise takes an item without loopTime, both values are 0, so this returns
        // true.
        return currentLoopEndTime != -1L && currentLoopStartTime == currentLoopEndTime
    }

    fun clear() {
        pauseStatus = playIng
        // Clearing before nulling also empties the part's own exercise list, which is the same
        // object.
        exerciseInfos?.clear()
        controlExercise.clear()
        exerciseInfos = null
        ielPartExercise = null
        currentStartTime = -1L
        currentLoopStartTime = -1L
        currentLoopEndTime = -1L
        mediaPlayerManager.stop()
    }

    fun getFilePath(url: String?): String {
        return LessonDownloadHelper.getUnitDir(partId, unitName)
                .path + getNameWithSuffix(url)
    }

    fun getImageUri(url: String?): Uri? {
        val uri = getFilePath(url)
        return Uri.fromFile(File(uri))
    }

    private fun getNameWithSuffix(url: String?): String {
        var result = ""
        if (url != null) {
            // The result keeps the slash, so "a/b/c.mp3" gives "/c.mp3". A url with no slash makes
            // substring(-1) throw. A null url gives "", so the path is the unit directory itself.
            result = url.substring(url.indexOfLast { it == '/' })
            return result
        }
        return result
    }
}
