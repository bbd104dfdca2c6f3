package com.torletec.zhuozan.baby.home.widget

import android.app.Activity
import android.content.Context
import android.support.v4.app.FragmentActivity
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.util.NetworkStateProvider
import com.torletec.zhuozan.baby.home.model.MainPageItemModule
import com.torletec.zhuozan.baby.ui.dialog.DialogHelper
import com.torletec.zhuozan.framework.base.image.ImageLoader
import kotlinx.android.synthetic.main.layout_home_video.view.*

/**
 * The home video block: the cover of its first item with a play button; a tap plays the video in
 * place (off Wi-Fi after the traffic dialog), and when it ends the cover comes back.
 */
class VideoLayout @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr) {

    private var activity: Activity? = null
    private var onStartVideoCallback: (() -> Unit)? = null
    private var videoUrl: String? = null

    /**
     * Set when pausePlay stopped a running video, so that resumePlay goes on with it.
     */
    var shouldResumePlay = false

    init {
        // VideoView takes the focus when it is made, which would scroll the home page down to it.
        descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        LayoutInflater.from(context).inflate(R.layout.layout_home_video, this, true)
        videoCoverLayout.setOnClickListener { onPlayClicked() }
        homeVideoView.setOnCompletionListener {
            shouldResumePlay = false
            videoCoverLayout.visibility = View.VISIBLE
        }
    }

    /**
     * The host activity, for the traffic dialog.
     */
    fun setActivity(activity: Activity?) {
        this.activity = activity
    }

    fun setOnStartVideoCallback(callback: () -> Unit) {
        onStartVideoCallback = callback
    }

    fun setupVideo(items: List<MainPageItemModule>) {
        val item = items.firstOrNull() ?: return
        videoUrl = item.videoUrl
        videoTitleView.text = item.title
        ImageLoader.load(item.imageUrl, videoCoverView)
    }

    private fun onPlayClicked() {
        val url = videoUrl ?: return
        val host = activity as? FragmentActivity
        if (host != null && !NetworkStateProvider.isWiFiState()) {
            DialogHelper.showNetworkTrafficDialog(host) { play(url) }
        } else {
            play(url)
        }
    }

    private fun play(url: String) {
        videoCoverLayout.visibility = View.GONE
        homeVideoView.setVideoPath(url)
        homeVideoView.start()
        onStartVideoCallback?.invoke()
    }

    fun pausePlay() {
        if (homeVideoView.isPlaying) {
            homeVideoView.pause()
            shouldResumePlay = true
        }
    }

    fun resumePlay() {
        shouldResumePlay = false
        homeVideoView.start()
    }
}
