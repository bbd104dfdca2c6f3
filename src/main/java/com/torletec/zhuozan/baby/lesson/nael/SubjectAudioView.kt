/*
 * Shows a tappable icon that plays or stops a lesson audio clip through the shared
 * MediaPlayerManager. A click resolves the stored file name with
 * NaelCache.NaelScoreSaver.getAudioPath, then stops or plays depending on the playing flag. Once
 * the player is prepared, the view observes the manager and animates the icon, and the next
 * notification resets the icon, clears the flag and runs the end callback.
 */
package com.torletec.zhuozan.baby.lesson.nael

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.ext.DisplayUtils
import com.torletec.zhuozan.baby.business.util.MediaPlayerManager
import java.util.Observable
import java.util.Observer

class SubjectAudioView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener, Observer {

    private var audioFile = ""
    /**
     * Set true only in the prepared event and false in update; it decides between stop and play on
     * a tap.
     */
    private var playing = false
    private var audioPlayEndCallback: (() -> Unit)? = null

    private val audioImageView = AppCompatImageView(context).apply {
        x = DisplayUtils.dpToPx(context, 20f).toFloat()
        y = DisplayUtils.dpToPx(context, 20f).toFloat()
        setImageResource(R.mipmap.nael_coloring_icon_d)
        setOnClickListener(this@SubjectAudioView)
        // Hidden at first, though performOnce can still fire its click listener.
        visibility = View.INVISIBLE
    }

    init {
        addView(audioImageView, LayoutParams(DisplayUtils.dpToPx(context, 40f), DisplayUtils.dpToPx(context, 40f)))
    }

    fun setAudioFile(audioFile: String) {
        this.audioFile = audioFile
    }

    fun getAudioFile(): String {
        return audioFile
    }

    fun performOnce() {
        audioImageView.performClick()
    }

    fun setAudioPlayEndCallback(audioPlayEndCallback: (() -> Unit)?) {
        this.audioPlayEndCallback = audioPlayEndCallback
    }

    fun getAudioPlayEndCallback(): (() -> Unit)? {
        return audioPlayEndCallback
    }

    override fun onClick(v: View?) {
        toPlay(NaelCache.NaelScoreSaver.getAudioPath(audioFile))
    }

    private fun toPlay(path: String) {
        if (playing)
            stop()
        else tryPlay(path)
    }

    private fun tryPlay(path: String) {
        // The prepared event lives on the shared manager, so each play replaces the previous
        // view's handler.
        MediaPlayerManager.instance
            .preparedEvent = {
                playing = true
                MediaPlayerManager.instance
                    .addObserver(this@SubjectAudioView)
                audioImageView.setImageResource(R.drawable.audio_animlist)
                (audioImageView.drawable as AnimationDrawable).start()
            }
        MediaPlayerManager.instance.play(path)
    }

    private fun stop() {
        MediaPlayerManager.instance.stop()
    }

    /**
     * Any notification from the manager is treated as the end of playback.
     */
    override fun update(o: Observable?, arg: Any?) {
        audioImageView.setImageResource(R.mipmap.nael_coloring_icon_d)
        playing = false
        audioPlayEndCallback?.invoke()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the shared player only while this view is playing, so its audio does not outlive
        // the view.
        if (playing) {
            stop()
        }
    }
}
