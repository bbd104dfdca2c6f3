/*
 * Plays one local audio file at a time through a single MediaPlayer held by a lazily created
 * shared instance. play checks the path, tears down any current player through stop, then builds
 * and synchronously prepares a new one. onPrepared starts playback and reports the duration
 * through preparedEvent. Completion or an explicit stop notifies observers, removes them all, and
 * releases the player.
 */
package com.torletec.zhuozan.baby.business.util

import android.media.AudioManager
import android.media.MediaPlayer
import android.text.TextUtils
import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.util.Observable

class MediaPlayerManager : Observable(), MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    private var mediaPlayer: MediaPlayer? = null
    var preparedEvent: ((duration: Int) -> Unit)? = null

    /**
     * Returns leaving the current player untouched when the path is empty or the file is missing;
     * otherwise the existing player is stopped first, so only one player is alive.
     */
    fun play(path: String) {
        if (TextUtils.isEmpty(path) || !File(path).exists()) {
            Log.e(TAG, "未设置声音路径")
            return
        }
        if (mediaPlayer != null)
            stop()
        try {
            mediaPlayer = MediaPlayer()
            mediaPlayer?.apply {
                setOnPreparedListener(this@MediaPlayerManager)
                setOnCompletionListener(this@MediaPlayerManager)
                setAudioStreamType(AudioManager.STREAM_MUSIC)
                reset()
                // use closes the stream once setDataSource has taken its descriptor; prepare then
                // blocks until the file is ready.
                FileInputStream(path).use { setDataSource(it.fd) }
                prepare()
            }
        } catch (e: Exception) {
            // A half-built player is released and cleared, so later pause, resume or setLoop calls
            // do nothing.
            Log.e(TAG, "play init error!", e)
            mediaPlayer?.release()
            mediaPlayer = null
        }
    }

    override fun onPrepared(player: MediaPlayer?) {
        mediaPlayer?.start()
        // Duration is in milliseconds, or 0 when no player is passed.
        preparedEvent?.invoke(player?.duration?:0)
    }

    override fun onCompletion(player: MediaPlayer?) {
        Log.e(TAG, "onCompletion")
        stop()
    }

    fun setLoop(loop: Boolean) {
        mediaPlayer?.isLooping = loop
    }

    fun pause() {
        mediaPlayer?.pause()
    }

    fun resume() {
        mediaPlayer?.start()
    }

    private fun isPlaying(): Boolean {
        return mediaPlayer?.isPlaying==true
    }

    /**
     * Observers are notified even when no player exists, then all removed, so each observer hears
     * at most one stop.
     */
    fun stop() {
        setChanged()
        notifyObservers()
        deleteObservers()
        mediaPlayer?.run {
            stop()
            release()
            mediaPlayer = null
        }
    }

    companion object {
        private const val TAG = "MediaPlayerManager"
        val instance by lazy {
            MediaPlayerManager()
        }
    }
}
