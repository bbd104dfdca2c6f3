/*
 * Runs a cloud pronunciation evaluation of one sentence through VoiceManager, recording to a fresh
 * timestamped file once storage and microphone permissions are granted. The caller's result
 * callback is delivered at most once. startRecord stores it, and then either the engine's result
 * or an 8-second timeout armed by stopRecord takes it and clears it, so whichever comes later
 * finds null and does nothing. startRecord disposes any pending timeout, and playLatestVoice
 * replays the file of the last granted start.
 */
package com.torletec.zhuozan.baby.business.util

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.Log
import com.torletec.zhuozan.framework.base.helper.CommonHelper
import com.torletec.zhuozan.framework.base.helper.FileHelper
import com.torletec.zhuozan.framework.base.helper.PermissionHelper
import com.torletec.zhuozan.voicelib.RecordVadListener
import com.torletec.zhuozan.voicelib.RecordVolumeListener
import com.torletec.zhuozan.voicelib.VoiceManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Voice evaluation helper
 */
object EvaluateHelper {

    /**
     * Each status carries an integer code in vadVal.
     */
    enum class VadStatus(val vadVal: Int) {
        VAD_WAIT(0),
        VAD_REC(1),
        VAD_FINISH(2)
    }

    /**
     * Cleared by whichever of the result or the timeout fires first; Volatile makes the null
     * visible across threads.
     */
    @Volatile
    private var evaluateCallback: ((Int, String) -> Unit)? = null

    private var disposable: Disposable? = null

    private var recordFilePath: String? = null

    @SuppressLint("SimpleDateFormat")
    private fun generateFilePath(context: Context) =
        SimpleDateFormat("yyyy-MM-dd_HH.mm.ssss").format(Date(System.currentTimeMillis())).let { timeStamp ->
            FileHelper.createFilePath(context, timeStamp)
        }

    fun stopRecord() {
        VoiceManager.stopEvaluate()
        // Waits 8 seconds for the engine's result after stopping; the result handler disposes this
        // timer if the result arrives first.
        disposable = Observable.timer(8_000, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                Log.e("EvaluateHelper", "Evaluate timeout.")
                evaluateCallback?.let { callback ->
                    evaluateCallback = null
                    callback(0, "Evaluate timeout.")
                }
            }
    }

    fun playLatestVoice(playbackCallback: (Boolean) -> Unit) {
        // Does nothing until a granted start has set the path.
        recordFilePath?.let { filePath ->
            VoiceManager.startPlayback(filePath, playbackCallback)
        }
    }

    fun releaseEngines() {
        VoiceManager.releaseEngines()
    }

    @SuppressLint("CheckResult")
    fun startRecord(
        context: Context,
        evaluateContent: String,
        evaluateCallback: (Int, String) -> Unit,
        volumeListener: RecordVolumeListener? = null,
        vadListener: RecordVadListener? = null
    ) {
        disposable?.dispose()
        this.evaluateCallback = evaluateCallback

        // The cast requires an Activity context; the record path is set only when both permissions
        // are granted.
        PermissionHelper(context as Activity)
            .requestPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO
            ).subscribe {
                if (it) {
                    recordFilePath = generateFilePath(context)
                    VoiceManager.startEvaluate(
                        recordFilePath!!,
                        evaluateContent,
                        { score, info ->
                            this.evaluateCallback?.let {
                                this.evaluateCallback = null
                                it(score, info)
                                disposable?.dispose()
                            }
                        },
                        null,
                        volumeListener,
                        VoiceManager.ScoreType.EN_SENT_EVAL,
                        context,
                        "cloud",
                        null,
                        vadListener
                    )
                }
            }
    }

    fun initVoiceEngines() {
        VoiceManager.initVoiceEngines(CommonHelper.context)
    }
}
