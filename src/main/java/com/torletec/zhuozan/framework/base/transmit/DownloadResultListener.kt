package com.torletec.zhuozan.framework.base.transmit

/**
 * Told how far a download has come: bytes so far, total bytes, and whether it is done.
 */
interface DownloadResultListener {
    fun onProgress(bytesRead: Long, contentLength: Long, done: Boolean)
}
