package com.torletec.zhuozan.baby.upgrade

/**
 * A screen following the APK download: progress in percent, then success or failure.
 */
interface UpgradeUiCallback {
    fun onProgress(progress: Int)

    fun onSuccess()

    fun onFailure()
}
