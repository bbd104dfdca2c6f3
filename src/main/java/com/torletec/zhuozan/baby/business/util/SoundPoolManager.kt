/*
 * Plays short sounds through two SoundPools: a single-stream pool for path sounds and explicit
 * local loads, and a five-stream pool where sounds may overlap. initSoundPool must run first,
 * since each player goes through a nullable pool and does nothing while it is null. Each loaded
 * sound id is cached per pool, keyed by path or raw resource id, so later requests play it without
 * reloading. release frees both pools and clears every cache, after which initSoundPool builds
 * fresh ones.
 */
package com.torletec.zhuozan.baby.business.util

import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import com.torletec.zhuozan.framework.base.helper.CommonHelper

object SoundPoolManager {
    private var soundPoolMulti: SoundPool? = null
    private var soundPool: SoundPool? = null
    /**
     * Stream id of the last play started from a load-complete callback on the single pool; -1
     * after reset.
     */
    private var streamId: Int? = -1

    // id cache
    private val soundIdMapMulti = HashMap<String, Int>()
    private val soundIdMap = HashMap<String, Int>()
    private val soundIdMapMultiLocalRes = HashMap<Int, Int> ()

    /**
     * Status 0 means the sample loaded; only then does a first-time path request on the single
     * pool actually sound.
     */
    private val onLoadComplete: (SoundPool, Int, Int) -> Unit = { soundPool, sampleId, status ->
        if (status == 0)
           streamId = playInternal(sampleId, soundPool)
    }
    private val onLoadCompleteMulti: (SoundPool, Int, Int) -> Unit = { soundPool, sampleId, status ->
        if (status == 0)
           playInternal(sampleId, soundPool)
    }

    /**
     * Synchronized and idempotent: each pool is built and given its listener only once until
     * release nulls it.
     */
    @Synchronized
    fun initSoundPool() {
        if (soundPool == null) {
            soundPool = createSoundPool(1)
            soundPool!!.setOnLoadCompleteListener(OnLoadCompleteAdapter(onLoadComplete))
        }

        if (soundPoolMulti == null) {
            soundPoolMulti = createSoundPool(5)
            soundPoolMulti!!.setOnLoadCompleteListener(OnLoadCompleteAdapter(onLoadCompleteMulti))
        }
    }

    private fun createSoundPool(maxStreams: Int): SoundPool {
        var soundPool: SoundPool
        // SoundPool.Builder exists from API 21; older devices use the deprecated constructor on
        // the music stream with source quality 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            soundPool = SoundPool.Builder().setMaxStreams(maxStreams).build()
        } else {
            soundPool = SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0)
        }
        return soundPool
    }

    private fun resetFields() {
        streamId = -1
        soundIdMap.clear()
        soundIdMapMulti.clear()
        soundIdMapMultiLocalRes.clear()
    }

    fun loadLocalSound(rawId: Int) {
        soundPool?.load(CommonHelper.context, rawId, 1)
        // Replaces the single pool's adapter listener, so later loads on that pool, including
        // playFromPath misses, play through PlayOnLoadListener.
        soundPool?.setOnLoadCompleteListener(PlayOnLoadListener)
    }

    fun playLocalRes(rawId: Int) {
        val streamId = findLocalResStreamId(rawId)
        if (streamId < 0) {
            soundPoolMulti?.let {
                val soundId = it.load(CommonHelper.context, rawId, 1)
                if (soundId > 0) {
                    soundIdMapMultiLocalRes[rawId]  = soundId
                    soundPoolMulti?.let { playInternal(soundId, it) }
                }
            }
        } else {
            soundPoolMulti?.let { playInternal(streamId, it) }
        }
    }

    /**
     * Returns the cached sound id for a raw resource, or -1 when it has not been loaded into the
     * multi pool.
     */
    private fun findLocalResStreamId(rawId: Int): Int {
        return soundIdMapMultiLocalRes[rawId] ?: -1
    }

    fun playFromPath(path: String) {
        soundPool?.let {
            playPathInternal(path, soundIdMap, it)
        }
    }

    fun playMultiFromPath(path: String) {
        soundPoolMulti?.let {
            playPathInternal(path, soundIdMapMulti, it)
        }
    }

    @Synchronized
    fun release() {
        try {
            soundPool?.release()
            soundPoolMulti?.release()
        } finally {
            soundPool = null
            soundPoolMulti = null
            resetFields()
        }
    }

    private fun playPathInternal(path: String, map: HashMap<String, Int>, soundPool: SoundPool) {
        val soundId = findSoundId(path, map)
        // Cache miss: loading is asynchronous, so playback is left to the pool's load-complete
        // listener; load returns 0 on failure, hence only positive ids are cached.
        if (soundId < 0) {
            val newId = soundPool.load(path, 1)
            if (newId > 0)
                map[path] = newId
        } else {
            playInternal(soundId, soundPool)
        }
    }

    private fun playInternal(soundId: Int, soundPool: SoundPool): Int {
        // Both channels at 0.8 volume, priority 100, no looping, normal rate; SoundPool returns
        // the new stream id, or 0 on failure.
        return soundPool.play(soundId, 0.8f, 0.8f, 100, 0, 1.0f)
    }

    private fun findSoundId(path: String, map: HashMap<String, Int>): Int {
        return map.get(path) ?: -1
    }

    private object PlayOnLoadListener : SoundPool.OnLoadCompleteListener {
        override fun onLoadComplete(soundPool: SoundPool, sampleId: Int, status: Int) {
            if (status == 0)
               streamId = soundPool.play(sampleId, 0.8f, 0.8f, 100, 0, 1.0f)
        }
    }
}
