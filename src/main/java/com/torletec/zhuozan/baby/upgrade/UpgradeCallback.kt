package com.torletec.zhuozan.baby.upgrade

/**
 * What a screen bound to UpgradeService can ask of it.
 */
interface UpgradeCallback {
    fun saveUiCallback(callback: UpgradeUiCallback)

    fun removeUiCallback(callback: UpgradeUiCallback)

    fun isStarted(): Boolean
}
