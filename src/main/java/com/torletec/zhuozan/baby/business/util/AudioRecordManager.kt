/*
 * Records microphone audio to a file through one shared MediaRecorder held in this singleton.
 * startRecording must run first. stopRecording keeps the file, while cancelRecording deletes it,
 * and both clear the recorder and the isRecording flag. getFilePath and getMaxAmplitude read the
 * state left by the last start.
 */
package com.torletec.zhuozan.baby.business.util

import android.media.MediaRecorder

import java.io.File

object AudioRecordManager {

    private const val TAG = "AudioRecordManager"

    /**
     * Path of the last started recording; cancelRecording deletes this file and getFilePath
     * returns it.
     */
    private var voicePath: String? = null
    private var mediaRecorder: MediaRecorder? = null
    private var isRecording = false

    /**
     * 开始录音
     */
    fun startRecording(path: String) {
        // A recorder that is still running is released before a new one is built, so only one
        // holds the microphone.
        if (isRecording) {
            mediaRecorder!!.release()//如果还在录着就关闭
            mediaRecorder = null
        }
        voicePath = path
        mediaRecorder = MediaRecorder()
        mediaRecorder!!.setAudioSource(MediaRecorder.AudioSource.MIC) //设置音频采集方式
        // Output is AMR narrow-band at 8000 Hz mono, the sampling rate that codec works at.
        mediaRecorder!!.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB) //设置输出文件的格式
        mediaRecorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB) //设置音频的编码格式
        mediaRecorder!!.setAudioSamplingRate(8000) //设置音频的采样频率
        mediaRecorder!!.setAudioChannels(1) //设置所录制的声音的通道个数。
        mediaRecorder!!.setOutputFile(voicePath) //设置输出文件的路径
        mediaRecorder!!.setOnErrorListener { mr, what, extra ->
            mediaRecorder!!.stop()
            mediaRecorder!!.release()
            mediaRecorder = null
            isRecording = false
        }
        try {
            mediaRecorder!!.prepare()
            mediaRecorder!!.start()
            // The flag turns true only after start succeeds. If prepare or start throws, the
            // recorder is released and the flag stays false.
            isRecording = true
        } catch (e: Exception) {
            e.printStackTrace()
            mediaRecorder?.release()
            mediaRecorder = null
        }

    }


    /**
     * 停止录音
     */
    fun stopRecording() {
        try {
            mediaRecorder!!.stop()
            mediaRecorder!!.reset() //重置录音对象以便下次使用
            mediaRecorder!!.release() //释放此对象
            mediaRecorder = null //置空
            isRecording = false
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Runs after the try even when stop throws, so the recorder is released and the flag
            // cleared on either path.
            mediaRecorder?.release()
            mediaRecorder = null
            isRecording = false
        }

    }

    /**
     * 取消录音
     */
    fun cancelRecording() {
        if (mediaRecorder != null) {
            try {
                mediaRecorder!!.release() //释放此对象
                mediaRecorder = null //置空
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // The partly written file is removed only when a recorder existed.
            File(voicePath).delete()
        }
        isRecording = false
    }


    fun getFilePath(): String {
        return voicePath!!
    }

    fun getMaxAmplitude(): Float {
        return if (isRecording) {
            // Scales the peak to about 0..1; a peak of 16384 gives 0.5.
            1f * mediaRecorder!!.maxAmplitude / 32768
        } else 0f
    }

}
