package com.torletec.zhuozan.voicelib

/**
 * Recording start and voice-activity status (EvaluateHelper.VadStatus: 0 wait, 1 recording, 2
 * finished).
 */
interface RecordVadListener {
    fun onRecordStart()
    fun onVadStatusChange(status: Int)
}
