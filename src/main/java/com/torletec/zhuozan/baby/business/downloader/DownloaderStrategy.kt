package com.torletec.zhuozan.baby.business.downloader

/**
 * A file downloader: starts downloads and reports their progress to the registered callbacks.
 */
interface DownloaderStrategy {
    fun start(config: DownloaderConfig)
    fun registerDownloadStatusListener(downloaderCallback: DownloaderCallback?)
    fun unRegisterDownloadStatusListener(downloaderCallback: DownloaderCallback?)
}
