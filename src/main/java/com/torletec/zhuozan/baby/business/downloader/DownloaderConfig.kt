package com.torletec.zhuozan.baby.business.downloader

/**
 * One download: the url, the file name (null takes the server's), the folder, and whether an
 * earlier download of the url is replaced.
 */
data class DownloaderConfig(
    val url: String,
    val fileName: String?,
    val directory: String?,
    val forceDownload: Boolean = false
)
