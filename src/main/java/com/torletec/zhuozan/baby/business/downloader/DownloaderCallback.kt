/*
 * Stages of one download by url: prepared, progress with sizes, completed with its path, or
 * failed.
 */
package com.torletec.zhuozan.baby.business.downloader

interface DownloaderCallback {
    fun onPrepared(url: String?)
    fun onDownloading(url: String?, downloadedSize: Long?, totalSize: Long?, remainingTime: Long)
    fun onCompleted(url: String?, filePath: String?)
    fun onFailed(url: String?, message: String?)
}
