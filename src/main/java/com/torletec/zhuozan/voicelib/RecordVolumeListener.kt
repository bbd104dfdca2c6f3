/*
 * Callback through which recording code reports changed volume levels.
 */
package com.torletec.zhuozan.voicelib

interface RecordVolumeListener {
    fun onVolumeChanged(volume: Int)
}
