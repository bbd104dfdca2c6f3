/*
 * Wraps one ExoPlayer behind IMediaPlayer: the constructor builds the player and registers a state
 * listener, setDataSource turns a URL or Uri into a media source chosen by content type, and
 * prepare hands that source to the player, so setDataSource must run before prepare. Load errors,
 * player errors and state changes are passed on through the three callback properties.
 * addLoopSegments starts a timer that polls the position every 100 ms; when playback passes the
 * end of the current segment it seeks back to the segment start and mutes, and
 * interruptCurrentLoop moves on to the next segment and restores the volume. startMs and endMs are
 * shared between the timer thread and the main handler, and both set to Long.MAX_VALUE means no
 * segment is active.
 */
package com.torletec.zhuozan.dadaabcstudent.ui.widgets.exoplayer

import android.content.Context
import android.net.Uri
import android.util.Log
import android.view.View

import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.framework.base.helper.CommonHelper
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.LoopingMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MediaSourceEventListener
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.trackselection.TrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.util.Util

import java.io.IOException
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

/**
 * The constructor context is not stored as a property; it is used in init for the renderers and by
 * eventListener for the 404 message.
 */
class ExoMediaPlayer(
    context: Context
) : IMediaPlayer {

    private var player: ExoPlayer? = null
    /**
     * Built by createVideoSource and left null for an unsupported content type, in which case
     * prepare does nothing.
     */
    private var videoSource: MediaSource? = null
    private var uri: Uri? = null

    override var mediaPlayerCompleteCallBack: (() -> Unit)? = null
    /**
     * isLoad is true for the idle and buffering states and false for ready and ended;
     * videoProgress is the position captured at the last timeline change.
     */
    override var mediaLoadStateListener: ((isLoad: Boolean, videoProgress: Long?) -> Unit)? = null
    override var mediaLoadErrorCallback: ((errorCode: Int?, errorMsg: String?) -> Unit)? = null

    /**
     * Drives LoopTimerTask; each loop() call replaces it, and destroy cancels it.
     */
    private var timer: Timer? = null

    /**
     * Walks a snapshot of loopEventList: loop() takes the first segment and interruptCurrentLoop
     * takes each later one.
     */
    private var iterator: Iterator<LoopSegmentModule>? = null
    private var loopVideoSegmentEvent: LoopVideoSegmentEvent? = null
    /**
     * Set the first time the learn-finished check passes, so onLearnFinished fires at most once
     * per instance; addLoopSegments does not reset it.
     */
    private var isOnLearnFinishedInvoked = false
    /**
     * Volume saved when a segment end is first hit and the player is muted; 0 means nothing is
     * saved. Example: at volume 0.7 it stores 0.7 and sets the player to 0, and
     * interruptCurrentLoop restores 0.7 and clears it back to 0.
     */
    @Volatile
    private var currentVolume = 0F
    private var videoProgress: Long? = null
    /**
     * Polling interval in milliseconds for LoopTimerTask.
     */
    private var timerPeriod = 100L
    private val loopEventList = ArrayList<LoopSegmentModule>()

    /**
     * Bounds of the current segment, read on the timer thread and written by loop and
     * interruptCurrentLoop. While endMs is Long.MAX_VALUE, position > endMs can never hold, so the
     * timer only reports positions.
     */
    @Volatile
    private var startMs = Long.MAX_VALUE
    @Volatile
    private var endMs = Long.MAX_VALUE

    /**
     * Listener of playback errors.
     * 数据传输错误回调
     */
    private val eventListener = object : MediaSourceEventListener {
        // Only onLoadError acts; the other callbacks are required by the interface and left empty.
        override fun onDownstreamFormatChanged(
            trackType: Int,
            trackFormat: Format?,
            trackSelectionReason: Int,
            trackSelectionData: Any?,
            mediaTimeMs: Long
        ) {
        }

        override fun onLoadStarted(
            dataSpec: DataSpec?,
            dataType: Int,
            trackType: Int,
            trackFormat: Format?,
            trackSelectionReason: Int,
            trackSelectionData: Any?,
            startTime: Long,
            endTime: Long,
            elapsedRealtimeMs: Long
        ) {

        }

        override fun a(
            dataSpec: DataSpec?,
            dataType: Int,
            trackType: Int,
            trackFormat: Format?,
            trackSelectionReason: Int,
            trackSelectionData: Any?,
            startTime: Long,
            endTime: Long,
            initializationDurationMs: Long,
            mediaLoadDurationMs: Long,
            bytesLoaded: Long
        ) {

        }

        override fun onLoadError(
            dataSpec: DataSpec?,
            dataType: Int,
            trackType: Int,
            trackFormat: Format?,
            trackSelectionReason: Int,
            trackSelectionData: Any?,
            startTime: Long,
            endTime: Long,
            initializationDurationMs: Long,
            mediaLoadDurationMs: Long,
            bytesLoaded: Long,
            e: IOException?,
            wasCanceled: Boolean
        ) {
            // Only an InvalidResponseCodeException carries a response code, so any other
            // IOException yields a null code.
            val errorCode = (e as? HttpDataSource.InvalidResponseCodeException)?.responseCode
            // Example: a 404 response maps to the localized string, while a 403 response or a
            // timeout passes the exception message through.
            val msg = when (errorCode) {
                404 -> {
                    context.resources.getString(R.string.video_toast_error_404)
                }
                //todo 考虑可能还有其它类型
                else -> {
                    e?.message
                }
            }
            // Delivered through the handler passed to createMediaSource, which is
            // CommonHelper.mainHandler.
            mediaLoadErrorCallback?.invoke(errorCode, msg)
        }

        override fun b(
            dataSpec: DataSpec?,
            dataType: Int,
            trackType: Int,
            trackFormat: Format?,
            trackSelectionReason: Int,
            trackSelectionData: Any?,
            startTime: Long,
            endTime: Long,
            initializationDurationMs: Long,
            mediaLoadDurationMs: Long,
            bytesLoaded: Long
        ) {

        }

        override fun onUpstreamDiscarded(trackType: Int, mediaStartTimeMs: Long, mediaEndTimeMs: Long) {

        }
    }

    /**
     * The bandwidth meter feeds the adaptive selection factory, which feeds the track selector.
     * initListener has to come last because it registers on the player assigned here.
     */
    init {
        // 1. Create a default TrackSelector
        // 1. 创建一个默认的 TrackSelector
        val bandwidthMeter =
            DefaultBandwidthMeter()
        val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory(bandwidthMeter)

        val trackSelector: TrackSelector = DefaultTrackSelector(
            videoTrackSelectionFactory
        )
        val loadControl = DefaultLoadControl()

        // 2. Create a default ExoPlayer
        // 2. 创建一个默认的 ExoPlayer
        player = ExoPlayerFactory.newSimpleInstance(
            DefaultRenderersFactory(context),
            trackSelector,
            loadControl
        )
        initListener()
    }

    // 绑定播放器到view
    override fun bindPlayerView(view: View) {
        (view as? PlayerView)?.let {
            //关闭自动显示控制器
            it.setControllerAutoShow(false)
            // Any view that is not a PlayerView is ignored without an error.
            it.setPlayer(player)
        }
    }

    override fun start() {
        player?.a(true)
    }

    /**
     * Does nothing until setDataSource has produced a source; a second call prepares the same
     * source again.
     */
    override fun prepare() {
        videoSource?.let { videoSource ->
            player?.prepare(videoSource)
        }
    }

    /**
     * Makes the same call as start.
     */
    override fun resume() {
        player?.a(true)
    }

    override fun pause() {
        player?.a(false)
    }

    override fun stop() {
        player?.h()
    }

    /**
     * Cancelling the timer stops LoopTimerTask; the segment list and bounds are left as they are.
     */
    override fun destroy() {
        player?.a(false)
        player?.h()
        player?.i()
        timer?.cancel()
    }

    /**
     * If Uri.parse throws, code 500 is reported and no new source is built, so any earlier
     * videoSource stays in place.
     */
    override fun setDataSource(url: String, isLoopPlay: Boolean) {
        try {
            this.uri = Uri.parse(url)
        } catch (e: Exception) {
            mediaLoadErrorCallback?.invoke(500, e.message)
            return
        }
        createVideoSource(isLoopPlay)
    }

    /**
     * Same flow as the String overload, but with an already parsed Uri.
     */
    override fun setDataSource(uri: Uri, isLoopPlay: Boolean) {
        try {
            this.uri = uri
        } catch (e: Exception) {
            mediaLoadErrorCallback?.invoke(500, e.message)
            return
        }
        createVideoSource(isLoopPlay)
    }

    override fun isPlaying(): Boolean {
        return player?.d() == true
    }

    override fun seekTo(positionMs: Long) {
        player?.seekTo(positionMs)
    }

    override fun getProgress(): Long {
        return player?.o() ?: 0
    }

    override fun getDuration(): Long {
        return player?.n() ?: 0
    }

    /**
     * Falls back to 0 when the player is not a SimpleExoPlayer.
     */
    override fun getVolume(): Float {
        return (player as? SimpleExoPlayer)?.j() ?: 0F
    }

    override fun setVolume(volume: Float) {
        (player as? SimpleExoPlayer)?.setVolume(volume)
    }

    /**
     * Seeks only while a segment is active. Example: for a segment 5000..12000 it seeks to 12000,
     * and once playback passes that point the timer jumps back to 5000 unless interruptCurrentLoop
     * has advanced first.
     */
    override fun seekToEndMs() {
        if (endMs > 0 && endMs < Long.MAX_VALUE) {
            seekTo(endMs)
        } else {
            Log.e("video_view_exo", "EndMs value is illegal.")
        }
    }

    /**
     * Replaces any earlier segments and restarts from the first one of the new list.
     */
    override fun addLoopSegments(loopSegments: List<LoopSegmentModule>, event: LoopVideoSegmentEvent) {
        loopEventList.clear()
        loopEventList.addAll(loopSegments)

        loopVideoSegmentEvent = event

        loop()
    }

    private fun loop() {
        // Iterating a copy means a later clear and addAll on loopEventList cannot invalidate this
        // iterator. With an empty list, startMs and endMs keep their previous values.
        iterator = loopEventList.toList().iterator()
        iterator?.takeIf { it.hasNext() }?.next()?.also {
            startMs = it.startMs
            endMs = it.endMs
        }
        // Cancelling first leaves only one task polling.
        timer?.cancel()
        timer = Timer("loopTimer")
        // Starts at once and repeats about ten times a second, so playback can run up to about one
        // period past endMs before it is sent back.
        timer?.schedule(LoopTimerTask(), 0, timerPeriod)
    }

    private inner class LoopTimerTask : TimerTask() {

        /**
         * Runs on the timer thread; each tick posts the current position to the main handler.
         */
        override fun run() {
            val position = getProgress()
            CommonHelper.mainHandler.post {
                loopVideoSegmentEvent?.onPositionChanged(position)
            }
            //达到预定的开始播放和结束播放的位置
            if (position > endMs) {
                CommonHelper.mainHandler.post {
                    // interruptCurrentLoop may have moved on to the next segment since the check.
                    if (position <= endMs) return@post
                    loopVideoSegmentEvent?.onSegmentStart(startMs)
                    // A segment whose start equals its end is a pause point: playback stops there
                    // instead of looping, and interruptCurrentLoop resumes it.
                    if (startMs == endMs && startMs != Long.MAX_VALUE) {
                        pause()
                    } else {
                        seekTo(startMs)
                    }
                    // Mutes only on the first pass over the end; while a volume is saved, later
                    // repeats keep that saved value.
                    player?.also {
                        if (currentVolume <= 0) {
                            currentVolume = (it as SimpleExoPlayer).j()
                            it.setVolume(0F)
                        }
                    }
                }
            }
            // The duration check stops isLearnFinished from passing on a zero duration, where any
            // positive progress would exceed the 80% threshold of 0.
            if (getDuration() > 0 && !isOnLearnFinishedInvoked && isLearnFinished()) {
                isOnLearnFinishedInvoked = true
                loopVideoSegmentEvent?.onLearnFinished()
            }
        }
    }

    // 是否已经完成最后一次循环学习,进度播到80%以上，所有环节看完就返回true
    fun isLearnFinished(): Boolean {
        // Example: with a duration of 100000 the threshold is 80000; at progress 80001 the result
        // is true when there are no segments or all of them are done.
        return if (getProgress() <= getDuration() * 0.8F) {
            false
        } else if (loopEventList.isEmpty()) {
            true
        } else {
            // Becomes true only after interruptCurrentLoop has moved past the last segment.
            startMs == Long.MAX_VALUE
        }
    }

    // 结束当前循环段并切换到下一段
    override fun interruptCurrentLoop() {
        // A pause point was stopped on the main handler, so it is resumed there as well.
        if (startMs == endMs && startMs != Long.MAX_VALUE) {
            CommonHelper.mainHandler.post {
                resume()
            }
        }
        // Once every segment is done there is nothing to advance, and onNextSegment is not sent
        // again.
        if (endMs == Long.MAX_VALUE) {
            // 全部的学习段落已完成
            return
        }
        // A null iterator means loop never ran, so the bounds go straight to the no-segment value.
        iterator?.also {
            if (it.hasNext()) {
                val next = it.next()
                startMs = next.startMs
                endMs = next.endMs
            } else {
                startMs = Long.MAX_VALUE
                endMs = Long.MAX_VALUE
            }
        } ?: run {
            startMs = Long.MAX_VALUE
            endMs = Long.MAX_VALUE
        }
        // Posted to the same handler as the mute, so the saved volume is restored in order after
        // any pending mute.
        CommonHelper.mainHandler.post {
            player?.also {
                if (currentVolume > 0) (it as SimpleExoPlayer).setVolume(currentVolume)
                //还原读取时的音量
                currentVolume = 0F
            }
            loopVideoSegmentEvent?.onNextSegment()
        }
    }

    private fun initListener() {
        Log.e("ExoPlayer", "player:$player")
        player?.a(object : Player.EventListener {

            override fun onTimelineChanged(timeline: Timeline?, manifest: Any?, reason: Int) {
                // Saves the position at each timeline change; it is reported with every later load
                // state.
                videoProgress = player?.o()
            }

            override fun a(isLoading: Boolean) {
            }

            override fun b(isLoading: Boolean) {
            }

            override fun onPlaybackParametersChanged(
                playbackParameters: PlaybackParameters?
            ) {
            }

            override fun onTracksChanged(trackGroups: TrackGroupArray?, trackSelections: TrackSelectionArray?) {
            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    Player.STATE_IDLE -> {
                        mediaLoadStateListener?.invoke(true, videoProgress)
                    }
                    Player.STATE_BUFFERING -> {
                        mediaLoadStateListener?.invoke(true, videoProgress)
                    }
                    Player.STATE_READY -> {
                        // 倍速播放 loading状态过渡快，在此隐藏
                        mediaLoadStateListener?.invoke(false, videoProgress)
                    }
                    // Sends completion first and then clears the loading state.
                    Player.STATE_ENDED -> {
                        Log.e("ExoPlayer", "STATE_ENDED,player:$player,this:$this")
                        // 播放完成回调
                        mediaPlayerCompleteCallBack?.invoke()
                        mediaLoadStateListener?.invoke(false, videoProgress)
                    }
                    // Any other state value is ignored; only 7 is reported, with code 500 and the
                    // generic video error text.
                    7 -> {
                        mediaLoadErrorCallback?.invoke(
                            500,
                            CommonHelper.context.resources.getString(R.string.video_toast_error)
                        )
                    }
                }
            }

            override fun a(i: Int) {
            }

            override fun onPlayerError(
                error: ExoPlaybackException?
            ) {
                // Every player error is reported with code 500 and the exception message.
                mediaLoadErrorCallback?.invoke(500, error?.message)
            }

            override fun onSeekProcessed() {
            }

            override fun b(i: Int) {
            }
        })
    }

    // 通过传入进来的source类型构建不同类型的视频资源
    private fun createVideoSource(isLoopPlay: Boolean) {
        // The user agent is built from the simple class name of the application context.
        val httpDataSourceFactory = DefaultDataSourceFactory(
            CommonHelper.context,
            Util.getUserAgent(
                CommonHelper.context,
                CommonHelper.context.applicationContext.javaClass.simpleName
            ),
            DefaultBandwidthMeter()
        )

        // Local copy of the field; createVideoSource runs only after setDataSource has assigned
        // it.
        val uri = uri
        // The type comes from the URI path, for example a path ending in .m3u8 gives 2 and one
        // ending in .mpd gives 0.
        val type = Util.inferContentType(uri)
        videoSource = when (type) {
            // dash视频
            0 -> {
                DashMediaSource.Factory(
                    DefaultDashChunkSource.Factory(httpDataSourceFactory),
                    httpDataSourceFactory
                ).createMediaSource(uri, CommonHelper.mainHandler, eventListener)
            }
            // ss视频
            1 ->
                SsMediaSource.Factory(
                    DefaultSsChunkSource.Factory(httpDataSourceFactory),
                    httpDataSourceFactory
                ).createMediaSource(uri, CommonHelper.mainHandler, eventListener)
            // HLS（HTTP Live Streaming）直播视频
            2 ->
                HlsMediaSource.Factory(httpDataSourceFactory)
                    .createMediaSource(uri, CommonHelper.mainHandler, eventListener)
            // other视频，进行其他处理
            3 -> {
                ExtractorMediaSource.Factory(httpDataSourceFactory)
                    .createMediaSource(uri, CommonHelper.mainHandler, eventListener)
            }
            else -> {
                // An unsupported type is reported with code 500 and leaves no source, so a later
                // prepare does nothing.
                mediaLoadErrorCallback?.invoke(
                    500,
                    CommonHelper.context.resources.getString(R.string.video_toast_error_format)
                )
                null
            }
        }

        // Looping repeats the whole source; it is separate from the segment looping done by
        // addLoopSegments.
        videoSource = if (isLoopPlay) {
            LoopingMediaSource(videoSource)
        } else {
            videoSource
        }
    }
}
