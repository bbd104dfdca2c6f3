package com.torletec.zhuozan.baby.upgrade

/**
 * A view showing the download progress in percent.
 */
interface UpgradeProgressListener {
    fun setProgress(progress: Int)

    fun resetProgress()

    fun dismiss()
}
