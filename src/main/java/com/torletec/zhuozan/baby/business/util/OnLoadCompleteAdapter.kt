/*
 * Adapts a three-argument Kotlin lambda to SoundPool's load-complete listener, passing the pool
 * (asserted non-null), sample id and status straight through.
 */
package com.torletec.zhuozan.baby.business.util

import android.media.SoundPool

class OnLoadCompleteAdapter(private val callback: (SoundPool, Int, Int) -> Unit) : SoundPool.OnLoadCompleteListener {
    override fun onLoadComplete(soundPool: SoundPool?, sampleId: Int, status: Int) {
        callback(soundPool!!, sampleId, status)
    }
}
