package com.torletec.zhuozan.baby.community.widget

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import com.torletec.zhuozan.baby.business.util.MediaPlayerManager

/**
 * A voice reply: shows its length in seconds and plays the voice file once it is set.
 */
class VoicePlayButton @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var voicePath: String? = null

    /**
     * duration in milliseconds.
     */
    fun setVoiceDuration(duration: Int?) {
        text = "${((duration ?: 0) + 500) / 1000}\""
    }

    fun setVoicePath(path: String) {
        voicePath = path
    }

    fun startPlay() {
        voicePath?.let { MediaPlayerManager.instance.play(it) }
    }
}
