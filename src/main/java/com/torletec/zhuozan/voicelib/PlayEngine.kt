/*
 * Plays a local audio file through a single reused MediaPlayer. Each start stops any current
 * playback, resets and prepares the player synchronously, and reports the outcome through a
 * Boolean callback.
 */
package com.torletec.zhuozan.voicelib

import android.media.MediaPlayer
import android.util.Log
import java.io.File

class PlayEngine {
    private val tag: String = javaClass.name
    private val mediaPlayer: MediaPlayer = MediaPlayer()

    fun start(filePath: String, playbackCallback: ((Boolean) -> Unit))  {
        // Stops only while playing; reset below clears the player's state in every case before the
        // new source is set.
        if (mediaPlayer.isPlaying) {
            mediaPlayer.stop()
        }

        val file = File(filePath)
        if (!file.exists()) {
            Log.e(tag, "file not exist")
            // A missing file is reported as false without touching the player.
            playbackCallback(false)
            return
        }

        try {
            mediaPlayer.reset()
            mediaPlayer.setDataSource(filePath)
            //这个是同步设置source和prepare的方式，如果source是网络类型设置异步准备source的方法
            mediaPlayer.prepare()
        } catch (e: Exception) {
            Log.e(tag, "prepare res exception!", e)
            playbackCallback(false)
            return
        }

        //设置好了以后开始播放就行了。
        mediaPlayer.start()
        Log.d(tag, "start playback")

        // Set after start, so the callback reports true only when this file plays to completion.
        mediaPlayer.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(mp: MediaPlayer) {
                Log.d(tag, "finish playback")
                playbackCallback(true)
                mp.stop()
            }
        })
    }

    /**
     * The player cannot be used after release, so start must not be called afterwards.
     */
    fun releaseEngine() {
        mediaPlayer.release()
    }
}
