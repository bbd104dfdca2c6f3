package com.torletec.zhuozan.dadaabcstudent.ui.widgets.exoplayer

import android.net.Uri
import android.view.View

/**
 * The player behind ExoVideoView: plays a url or uri, reports completion, loading and errors, and
 * loops segments of the video.
 */
interface IMediaPlayer {
    var mediaPlayerCompleteCallBack: (() -> Unit)?
    var mediaLoadStateListener: ((isLoad: Boolean, videoProgress: Long?) -> Unit)?
    var mediaLoadErrorCallback: ((errorCode: Int?, errorMsg: String?) -> Unit)?

    fun bindPlayerView(view: View)
    fun start()
    fun prepare()
    fun resume()
    fun pause()
    fun stop()
    fun destroy()
    fun setDataSource(url: String, isLoopPlay: Boolean)
    fun setDataSource(uri: Uri, isLoopPlay: Boolean)
    fun isPlaying(): Boolean
    fun seekTo(positionMs: Long)
    fun getProgress(): Long
    fun getDuration(): Long
    fun getVolume(): Float
    fun setVolume(volume: Float)
    fun seekToEndMs()
    fun addLoopSegments(loopSegments: List<LoopSegmentModule>, event: LoopVideoSegmentEvent)
    fun interruptCurrentLoop()
}
