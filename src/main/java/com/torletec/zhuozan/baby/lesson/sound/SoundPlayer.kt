package com.torletec.zhuozan.baby.lesson.sound

import android.annotation.SuppressLint
import android.support.annotation.RawRes
import com.torletec.zhuozan.baby.business.util.SoundPoolManager
import com.torletec.zhuozan.baby.lesson.DownloadEvent
import com.torletec.zhuozan.baby.lesson.LessonDownloadHelper
import com.torletec.zhuozan.baby.lesson.model.api.LessonApiService
import com.torletec.zhuozan.framework.base.helper.CommonHelper
import com.torletec.zhuozan.framework.base.provider.storage.PropertyPreference
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * The sounds of the lesson maps. A named sound ("clickLesson", "unit1"...) is <name>.mp3 in the
 * voice package, a zip the server names (voicePackage) and that is kept until it changes; the
 * others are raw resources.
 */
object SoundPlayer {

    private val voiceDir: File
        get() = LessonDownloadHelper.getLessonFile("sound", "voice")

    /**
     * Readies the sound pools and fetches the voice package when the server names a new one.
     */
    @SuppressLint("CheckResult")
    fun init() {
        SoundPoolManager.initSoundPool()
        LessonApiService.getVoicePackage()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    result.data?.takeIf { result.code == 0 && it.isNotBlank() }?.let { downloadVoicePackage(it) }
                }, { })
    }

    private fun downloadVoicePackage(packageUrl: String) {
        val preference = PropertyPreference(CommonHelper.context)
        if (preference.getLocalVoiceResFileName() == packageUrl && LessonDownloadHelper.isComplete(voiceDir)) {
            return
        }
        voiceDir.deleteRecursively()
        LessonDownloadHelper.download("sound", "voice", object : DownloadEvent {
            override var url = packageUrl
            override var path = voiceDir.path
            override fun onProgress(url: String?, bytesRead: Long?, contentLength: Long?, speed: Long) {}
            override fun onDownloaded(url: String?, path: String?) {
                preference.storeLocalVoiceResFileName(packageUrl)
            }

            override fun onFailed(url: String?) {}
            override fun postToMain(callback: () -> Unit) {
                CommonHelper.mainHandler.post(callback)
            }
        })
    }

    fun play(name: String) {
        val file = File(voiceDir, "$name.mp3")
        if (file.exists()) {
            SoundPoolManager.playMultiFromPath(file.path)
        }
    }

    fun play(@RawRes rawId: Int) {
        SoundPoolManager.playLocalRes(rawId)
    }

    fun release() {
        SoundPoolManager.release()
    }
}
