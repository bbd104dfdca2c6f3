package com.torletec.zhuozan.voicelib

/**
 * Credentials of the speech-evaluation service (EvaluationSdk).
 */
object AppConfig {
    fun appKey() = "YOUR_EVALUATION_APP_KEY"

    fun secretKey() = "YOUR_EVALUATION_SECRET_KEY"
}
