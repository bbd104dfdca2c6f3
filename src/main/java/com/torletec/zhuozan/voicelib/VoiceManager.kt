/*
 * Holds the text-to-speech, evaluation and playback engines in a singleton, creating each lazily
 * and forwarding evaluation and playback requests to them. setTtsAppID must run before
 * initVoiceEngines, which otherwise throws. startEvaluate re-initialises the evaluation engine
 * whenever the requested server type changes. releaseEngines drops every engine reference, so
 * later calls build fresh ones.
 */
package com.torletec.zhuozan.voicelib

import android.content.Context
import android.util.Log

object VoiceManager {

    private var ttsEngine: TtsEngine? = null
    var evaluateEngine: EvaluateEngine? = null
    private var playEngine: PlayEngine? = null

    /**
     * Empty means unset. The text-to-speech engine is never built until setTtsAppID stores a
     * non-empty value.
     */
    private var ttsAppId: String = ""

    /**
     * 设置语音合成的AppID
     * @param appId 语音合成的AppId
     */
    fun setTtsAppID(appId: String) {
        ttsAppId = appId
    }

    /**
     * 初始化语音引擎
     *
     * @param serverType 评测服务类型，默认为cloud
     */
    fun initVoiceEngines(context: Context, serverType: String = "cloud") {
        // The text-to-speech step runs first, so a missing app ID throws before the other two
        // engines are created.
        initTtsEngineIfNecessary(context)
        initEvaluateEngineIfNecessary(context, serverType)
        initPlayEngineIfNecessary()
    }

    private fun initTtsEngineIfNecessary(context: Context) {
        if (ttsEngine == null) {
            // This throw escapes to the caller. A failing constructor below is only logged, which
            // leaves ttsEngine null so the next init call retries.
            if (ttsAppId.isEmpty()) throw IllegalStateException("ttsAppId is empty.")
            try {
                ttsEngine = TtsEngine(ttsAppId, context)
            } catch (e: Exception) {
                Log.e("DadaAbc", "TtsEngine init crash")
            }
        }
    }

    private fun initEvaluateEngineIfNecessary(context: Context, serverType: String) {
        if (evaluateEngine == null) {
            evaluateEngine = EvaluateEngine(context, serverType)
        } else if (evaluateEngine?.serverType != serverType) {
            evaluateEngine?.releaseEngine()
            evaluateEngine?.init(serverType)
        }
    }
    private fun initPlayEngineIfNecessary() {
        if (playEngine == null) {
            playEngine = PlayEngine()
        }
    }

    // 开始语音评测
    fun startEvaluate(filePath: String, text: String,
                      evaluateCallback: (Int, String) -> Unit,
                      evaluateOnErrorCallback: (() -> Unit)?,
                      volumeListener: RecordVolumeListener?,
                      coreType: ScoreType = ScoreType.EN_SENT_EVAL,
                      context: Context,
                      serverType: String,
                      initErrorCallback: (() -> Unit)?,
                      vadListener: RecordVadListener?) {

        // Each call may name a different server type, and this switches the engine before
        // starting.
        initEvaluateEngineIfNecessary(context, serverType)

        evaluateEngine?.start(
                coreType.value,
                filePath,
                text,
                evaluateCallback,
                volumeListener,
                evaluateOnErrorCallback,
                initErrorCallback,
                vadListener)
    }

    // 停止评测
    fun stopEvaluate() {
        // This does nothing if no evaluate engine was created.
        evaluateEngine?.stop()
    }

    // 播放音频文件
    fun startPlayback(filePath: String, playbackCallback: (Boolean) -> Unit) {
        // Playback works without a prior initVoiceEngines call, because the engine is created here
        // on demand.
        initPlayEngineIfNecessary()
        playEngine?.start(filePath, playbackCallback)
    }

    /**
     * 释放所有引擎
     */
    fun releaseEngines() {
        ttsEngine?.stop()
        // Clearing each reference makes the next init call construct new engines.
        ttsEngine = null
        evaluateEngine?.releaseEngine()
        evaluateEngine = null
        playEngine?.releaseEngine()
        playEngine = null
        RecordEngine.instance.releaseEngine()
    }

    /**
     * The string value is what startEvaluate passes to the engine as the core type.
     */
    enum class ScoreType(val value: String) {
        EN_WORD_EVAL("word.eval"),
        EN_SENT_EVAL("sent.eval"),
        EN_PARA_EVAL("para.eval")
    }
}
