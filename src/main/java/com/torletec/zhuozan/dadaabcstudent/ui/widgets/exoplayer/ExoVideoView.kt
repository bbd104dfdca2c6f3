/*
 * A ConstraintLayout that inflates view_exo_video, creates an ExoMediaPlayer once inflation
 * finishes and binds it to the inflated player view. After that it passes playback, seek, volume
 * and loop-segment calls on to that IMediaPlayer. The player's callbacks come back into the view.
 * A load error shows placeholder artwork, and a 404 also shows a toast and may close the Activity.
 * Load state toggles the loading bar and repeats a seek. The host is expected to forward its
 * lifecycle through onResume, onPause and onDestroy.
 */
package com.torletec.zhuozan.dadaabcstudent.ui.widgets.exoplayer

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.net.Uri
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.framework.base.helper.ToastHelper
import com.google.android.exoplayer2.DefaultControlDispatcher
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import kotlinx.android.synthetic.main.view_exo_video.view.*

class ExoVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    // Null until onFinishInflate runs, so every forwarding call made before inflation does nothing
    // through the safe calls.
    private var videoPlayer: IMediaPlayer? = null

    private var isMinimize: Boolean = false

    var exitEvent: (() -> Unit)? = null

    // Receives true when the controller turns play-when-ready off, and false when it turns it on.
    var pauseListener: ((isPause : Boolean) -> Unit) ?= null

    // Lets addLoopSegments register segments only once per player; onDestroy clears it.
    private var hasSetLoopSegmentModule = false

    private var isDebug = false

    //调试时使用
    private val debugPositionMsList = ArrayList<Long>()

    fun getVolume(): Float = videoPlayer?.getVolume()!!

    // The getter always asks the player, so the assigned backing value is never returned; it is
    // false while no player exists.
    var isPlaying: Boolean = false
        get() = videoPlayer?.isPlaying() ?: false

    fun getProgress(): Long = videoPlayer?.getProgress() ?: 0

    private var isAutoPlay = true

    fun getDuration(): Long = videoPlayer?.getDuration() ?: 0

    override fun onFinishInflate() {
        super.onFinishInflate()
        View.inflate(context, R.layout.view_exo_video, this)
        videoPlayer = ExoMediaPlayer(context)
        // Wraps the default dispatcher so pauseListener hears every play or pause from the
        // controls, while the result of super is returned unchanged.
        videoView.controlDispatcher = object : DefaultControlDispatcher() {
            override fun dispatchSetPlayWhenReady(player: Player, playWhenReady: Boolean): Boolean {
                val b =  super.dispatchSetPlayWhenReady(player, playWhenReady)
                pauseListener?.let {
                    it(!playWhenReady)
                }
                return b
            }
        }
        // Must run after the inflate above, because videoView comes from that layout.
        videoPlayer?.bindPlayerView(videoView)
        initListener()
    }

    // Hides the time and progress widgets, swaps in the app's button icons and makes the parents
    // of the back and pause buttons transparent.
    fun setupVideoView(){
        exo_position.visibility = View.GONE
        exo_progress.visibility = View.GONE
        exo_duration.visibility = View.GONE
        exo_play.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.player_button_play))
        exo_pause.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.player_button_pause))
        exoPlayerBackButton.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.player_button_back))
        val bgColor = android.graphics.Color.TRANSPARENT
        (exoPlayerBackButton.parent as ViewGroup).setBackgroundColor(bgColor)
        (exo_pause.parent as ViewGroup).setBackgroundColor(bgColor)
    }

    fun hideTopController(){
        exo_play_controller_top.visibility = View.GONE
    }

    fun initConfig(
        title: String = "",
        isAutoPlay: Boolean = true,
        isMinimize: Boolean = false
    ) {
        this.isAutoPlay = isAutoPlay
        this.isMinimize = isMinimize
        // In minimized mode both controller bars are hidden, and any title passed in is ignored.
        if(isMinimize){
            exo_play_controller_top.visibility = View.GONE
            exo_play_controller_bottom.visibility = View.GONE
        }else{
            exoPlayerNameTextView.text = title
        }
    }

    // Prepares the source but starts it only when isAutoPlay is true, so initConfig must run
    // before play to take effect.
    fun play(url: String, isLoopPlay : Boolean = false) {
        videoPlayer?.setDataSource(url,isLoopPlay)
        videoPlayer?.prepare()
        if (isAutoPlay) {
            videoPlayer?.start()
        }
    }

    fun play(uri: Uri,isLoopPlay : Boolean = false ) {
        videoPlayer?.setDataSource(uri,isLoopPlay)
        videoPlayer?.prepare()
        if (isAutoPlay){
            videoPlayer?.start()
        }
    }
    fun seekTo(positionMs: Long){
        videoPlayer?.seekTo(positionMs)
    }

    fun onPlayCompleted(listener: () -> Unit) {
        videoPlayer?.mediaPlayerCompleteCallBack = listener
    }

    // The default reads isAutoPlay at call time, so it reflects the last onPause or initConfig.
    fun onResume(autoPlay : Boolean = isAutoPlay) {
        if (autoPlay) {
            videoPlayer?.resume()
        }
    }

    fun onPause(){
        // Forces autoplay on, so a later onResume() without arguments resumes even if initConfig
        // turned autoplay off.
        isAutoPlay = true
        if (isPlaying){
            videoPlayer?.pause()
        }

    }

    // Resetting the flag lets addLoopSegments be called again on the next setup.
    fun onDestroy(){
        videoPlayer?.destroy()
        hasSetLoopSegmentModule = false
        exitEvent = null
    }

    fun interruptCurrentLoop() {
        videoPlayer?.interruptCurrentLoop()
    }

    fun seekToEndMs(){
        videoPlayer?.seekToEndMs()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Landscape fills the view, which may crop. Any other orientation, including a null
        // configuration, fits the video inside.
        if (newConfig?.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            videoView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
        } else {
            videoView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
        }
    }


    private fun initListener() {
        Log.e("videoView","ExoVideoView initListener.")
        exoPlayerBackButton.setOnClickListener {
            exitEvent?.invoke()
        }

        videoPlayer?.mediaLoadErrorCallback = (
                { code, errorMsg ->
                    //触发停止播放
                    videoPlayer?.stop()
                    //播放失败展示占位图
                    videoView.setDefaultArtwork(
                        BitmapFactory.decodeResource(
                            context.resources,
                            R.mipmap.ic_placeholder_img_play
                        )
                    )
                    // Only a 404 reaches the user. It shows a toast, and if the view is not
                    // minimized and the context is an Activity, that Activity finishes. Other
                    // codes are just logged.
                    if (code != null && code==404){
                        ToastHelper.toast(errorMsg ?: "")
                        if (!isMinimize) {
                            (context as? Activity)?.finish()
                        }
                    } else {
                        Log.e("video_view_exo", errorMsg ?: "")
                    }
                }
        )

        //播放进度状态监听
        videoPlayer?.mediaLoadStateListener = ({ isLoad, videoProgress ->
                    if (isLoad) {
                        // When loading starts, the bar shows and the reported progress is
                        // converted to milliseconds for the seek below.
                        exoLoadingProgressBar.visibility = View.VISIBLE
                        videoProgress?.toLong()?.run {
                            // A nonzero position (ms) is sought again; zero skips the seek.
                            if (this != 0L) videoPlayer?.seekTo(this)
                        }
                    } else {
                        exoLoadingProgressBar.visibility = View.GONE
                    }
                })
    }

    fun addLoopSegments(
            loopSegments: List<LoopSegmentModule>,
            event: LoopVideoSegmentEvent
    ){
        if (!hasSetLoopSegmentModule){
            hasSetLoopSegmentModule = true
            // In debug mode each segment start minus 2000 ms is queued and the first is sought.
            // For example, a startMs of 10000 seeks to 8000, two seconds before the first segment.
            if (isDebug){
                loopSegments.forEach {
                    debugPositionMsList.add(it.startMs - 2000)
                }
                if (debugPositionMsList.size>0){
                    val debugPositionMs = debugPositionMsList.removeAt(0)
                    seekTo(debugPositionMs)
                }
            }
            videoPlayer?.addLoopSegments(loopSegments,event)
        }else{
            // A repeat call registers nothing and reports the error through the event instead.
            event.onError("AddLoopSegments 方法不允许重复调用.")
        }

    }

    fun setVolume(volume: Float){
        videoPlayer?.setVolume(volume)
    }

}
