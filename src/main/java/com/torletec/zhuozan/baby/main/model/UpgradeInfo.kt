package com.torletec.zhuozan.baby.main.model

/**
 * A newer version of the app: its name, the APK to download and what changed.
 */
data class UpgradeInfo(val version: String, val url: String, val content: String?)
