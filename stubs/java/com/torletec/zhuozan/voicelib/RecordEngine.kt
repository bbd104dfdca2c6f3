// Stand-in for the recording engine of the speech SDK (com.tt), under the name and package where
// VoiceManager calls it. Here EvaluationSdk records by itself, so the engine holds nothing; it
// only ends what EvaluationSdk still records.
package com.torletec.zhuozan.voicelib

import com.torletec.zhuozan.framework.base.helper.CommonHelper

class RecordEngine private constructor() {

    fun releaseEngine() {
        EvaluationSdk.getInstance(CommonHelper.context).init()
    }

    companion object {
        val instance by lazy { RecordEngine() }
    }
}
