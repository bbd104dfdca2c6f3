package com.torletec.zhuozan.framework.base.transmit

/**
 * Follows a DownloadManager download to its end.
 */
interface DownloadCallback : DownloadResultListener {
    fun onSuccess()

    fun onFailure()
}
