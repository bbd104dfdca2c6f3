/*
 * Runs a speech exercise: it hands each exercise to a SpeechExerciseLayout and plays the step's
 * audio prompt. When the layout reports a finished recording, it adjusts the score with
 * NaelRule.scoreAdjust and passes the result to handleScore. NaelScoreSaver is told when each
 * exercise starts and when speech finishes.
 */
package com.torletec.zhuozan.baby.lesson.widgets.recording

import android.content.Context
import android.widget.FrameLayout
import com.torletec.zhuozan.baby.business.util.MediaPlayerManager
import com.torletec.zhuozan.baby.lesson.model.NaelExercise
import com.torletec.zhuozan.baby.lesson.model.Step
import com.torletec.zhuozan.baby.lesson.nael.NaelCache
import com.torletec.zhuozan.baby.lesson.nael.NaelRule
import com.torletec.zhuozan.baby.lesson.nael.NaelSubject

class IelSpeech(context: Context, width: Int, height: Int): NaelSubject(context, width, height) {

    /*routes fields*/
    private val speechLayout = SpeechExerciseLayout(context).apply {
        // Runs when the layout reports a finished recording. The saver is notified before the
        // adjusted score is handled.
        onSpeechComplete = { score ->
            NaelCache.NaelScoreSaver.onSpeechFinished()

            NaelRule.scoreAdjust(score).let {
                // The qualifier is required because inside apply the receiver is the
                // SpeechExerciseLayout, not this subject.
                this@IelSpeech.handleScore(it)
            }
        }
    }
    /*end of fields*/

    /*routes override methods*/
    override var subjectLayout: FrameLayout?
        get() = speechLayout
        set(value) {}

    override fun stopTimeoutAnimation() {

    }

    override fun timeout() {

    }

    override fun handleSubjectCustom(data: NaelExercise): Boolean {
        // The start is recorded before the layout gets its data and builds its views. The method
        // always returns true.
        NaelCache.NaelScoreSaver.onExerciseStart()
        speechLayout.speechData = data
        speechLayout.setupView()
        return true
    }

    override fun handleCurrentStep(step: Step?) {
        // If the audio is null or blank, or getAudioPath yields null, the chain stops and nothing
        // plays.
        step?.audio?.let {
            if (it.isBlank()) null else it
        }?.let {
            NaelCache.NaelScoreSaver.getAudioPath(it)
        }?.let {
            MediaPlayerManager.instance.play(it)
        }
    }
    /*end of routes*/
}
