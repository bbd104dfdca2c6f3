// Stand-in for the text-to-speech engine of the speech SDK (com.tt), under the name and package
// where VoiceManager calls it: it speaks with the platform's TextToSpeech. appId is the SDK's
// account and is only kept.
package com.torletec.zhuozan.voicelib

import android.content.Context
import android.speech.tts.TextToSpeech

class TtsEngine(val appId: String, context: Context) {

    private val tts = TextToSpeech(context.applicationContext) { }

    /**
     * Stops speaking and frees the engine.
     */
    fun stop() {
        tts.stop()
        tts.shutdown()
    }
}
