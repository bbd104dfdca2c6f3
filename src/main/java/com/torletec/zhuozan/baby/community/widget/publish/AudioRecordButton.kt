/*
 * Press-and-hold button that records a voice clip. A touch down overlays a RecordingView on the
 * root FrameLayout, starts AudioRecordManager writing to a new file and starts a 100 ms ticker
 * that adds to duration and passes the current amplitude to the overlay. Dragging outside the
 * button's bounds switches to the cancel state. Lifting the finger then either discards the clip
 * or reports its duration and file path through recordCompleteEvent. resetState is the shared
 * teardown that stops the ticker, zeroes duration and removes the overlay, and it runs before the
 * recorder is stopped or cancelled.
 */
package com.torletec.zhuozan.baby.community.widget.publish

import android.content.Context
import android.support.v7.widget.AppCompatButton
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.widget.FrameLayout
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.util.AudioRecordManager
import com.torletec.zhuozan.framework.base.helper.CommonHelper
import com.torletec.zhuozan.framework.base.helper.FileHelper
import com.torletec.zhuozan.framework.base.helper.ToastHelper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.UUID
import java.util.concurrent.TimeUnit

class AudioRecordButton @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : AppCompatButton(context, attrs, defStyleAttr) {

    /**
     * Holds one of the companion state constants; ACTION_MOVE only updates it while it is not
     * RECORDING_IDLE.
     */
    private var currentState = 0
    /**
     * Milliseconds recorded, counted in 100 ms ticks; the first tick fires at once, so 800 ms
     * after touch down it already reads 900.
     */
    private var duration = 0
    private var timer: Disposable? = null

    private val recordingView = RecordingView(context)
    var recordCompleteEvent: ((Int, String) -> Unit)? = null

    companion object {
        const val RECORDING_IDLE = 0
        const val START_RECORDING = 1
        const val STATE_CANCEL = 2
    }

    /**
     * controller time duration
     */
    private fun startTimer() {
        // Ticks on the main thread so the overlay can be updated directly; reaching the take limit
        // completes the stream, which ends the recording as if the finger were lifted.
        timer = Observable.interval(0, 100, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .take(600)//60s
                .subscribe({
                    duration += 100
                    computeCurrentVoice()
                }, {

                }, {
                    recordComplete()
                    ToastHelper.toast(context.getString(R.string.record_exceed))
                })
    }

    /**
     * update voice wave
     */
    private fun computeCurrentVoice() {
        val maxAmplitude = AudioRecordManager.getMaxAmplitude()
        recordingView.refreshVoiceWave(maxAmplitude)
    }


    private fun cancelRecording() {
        resetState()
        AudioRecordManager.cancelRecording()
    }

    private fun recordComplete() {
        // Copied first because resetState zeroes the field before the callback reads it.
        val duration = duration
        resetState()
        AudioRecordManager.stopRecording()
        recordCompleteEvent?.invoke(duration, AudioRecordManager.getFilePath())
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        val x = event?.x
        val y = event?.y
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                // Removing first keeps addView from failing when the overlay still has a parent.
                rootFrameLayout().removeView(recordingView)
                rootFrameLayout().addView(recordingView, generateCenterParams())
                startTimer()
                val uuid = UUID.randomUUID().toString()
                AudioRecordManager.startRecording(FileHelper.getVoicePath(CommonHelper.context, uuid))
                changeState(START_RECORDING)
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                if (currentState != RECORDING_IDLE) {
                    if (isCancel(x!!, y!!)) {
                        changeState(STATE_CANCEL)
                    } else {
                        changeState(START_RECORDING)
                    }

                }
            }
            MotionEvent.ACTION_UP -> {
                // Fewer than nine ticks (under 900 ms) discards the clip instead of sending it.
                if (currentState == STATE_CANCEL || duration < 900)
                    cancelRecording()
                else if (currentState == START_RECORDING)
                    recordComplete()
            }
            MotionEvent.ACTION_CANCEL -> {
                cancelRecording()
            }

        }

        // ACTION_DOWN returns above without reaching super; the other actions still go through the
        // button's default handling.
        return super.onTouchEvent(event)
    }

    private fun resetState() {
        changeState(RECORDING_IDLE)
        timer?.dispose()
        duration = 0
        recordingView.reset()
        rootFrameLayout().removeView(recordingView)
    }

    private fun generateCenterParams(): FrameLayout.LayoutParams {
        val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        layoutParams.gravity = Gravity.CENTER
        return layoutParams
    }

    /**
     * Allows 50 px of slack above and below but none sideways; with height 100, y = -40 keeps
     * recording and y = -60 cancels.
     */
    private fun isCancel(x: Float, y: Float): Boolean = x < 0 || x > width || y < -50 || y > height + 50

    /**
     * Requires the window's root view to be a FrameLayout, otherwise the cast throws.
     */
    private fun rootFrameLayout(): FrameLayout = rootView as FrameLayout

    private fun changeState(state: Int) {
        currentState = state
        when (state) {
            RECORDING_IDLE -> {
                text = "按住说话"
            }
            START_RECORDING -> {
                recordingView.changeStateRecoding()
                text = "松开发送"
            }
            STATE_CANCEL -> {
                recordingView.changeStateCancel()
                text = "松开取消发送"
            }
        }
    }


}
