/*
 * Overlay shown while a voice clip is recorded, built by inflating record_layout into itself.
 * AudioRecordButton switches it between a recording look, with the wave visible, and a cancel
 * look, with the cancel icon visible. The button also forwards amplitude samples and resets to the
 * LineWaveView inside.
 */
package com.torletec.zhuozan.baby.community.widget.publish

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.torletec.zhuozan.baby.R

class RecordingView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.record_layout, this, true)
        // Clickable, so touches that land on the overlay are consumed instead of reaching the
        // views beneath it.
        isClickable = true
    }

    fun changeStateRecoding() {
        findViewById<ConstraintLayout>(R.id.parentView).setBackgroundResource(R.drawable.recoding_bg)
        findViewById<LineWaveView>(R.id.lineWaveView).visibility = View.VISIBLE
        // INVISIBLE rather than GONE keeps the hidden view's space in the layout, so nothing
        // shifts when the two states swap.
        findViewById<AppCompatImageView>(R.id.recorder_cancel).visibility = View.INVISIBLE
        findViewById<AppCompatTextView>(R.id.recorderDescTextView).text = "松开发送，上滑取消"

    }

    fun changeStateCancel() {
        findViewById<ConstraintLayout>(R.id.parentView).setBackgroundResource(R.drawable.recoding_bg_cancel)
        findViewById<AppCompatImageView>(R.id.recorder_cancel).visibility = View.VISIBLE
        findViewById<LineWaveView>(R.id.lineWaveView).visibility = View.INVISIBLE
        findViewById<AppCompatTextView>(R.id.recorderDescTextView).text = "手指松开，取消发送"
    }

    fun reset() {
        findViewById<LineWaveView>(R.id.lineWaveView).reset()
    }

    fun refreshVoiceWave(maxAmplitude: Float) {
        findViewById<LineWaveView>(R.id.lineWaveView).refreshVoiceWave(maxAmplitude)
    }
}
