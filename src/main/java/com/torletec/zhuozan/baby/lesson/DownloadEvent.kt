package com.torletec.zhuozan.baby.lesson

/**
 * Follows one download of LessonDownloadHelper: url is what is fetched, path the folder it is
 * kept in. Progress gives the bytes so far and the total.
 */
interface DownloadEvent {
    var url: String
    var path: String

    fun onDownloadStart(url: String?, path: String?) {}

    fun onProgress(url: String?, bytesRead: Long?, contentLength: Long?, speed: Long)

    fun onDownloaded(url: String?, path: String?)

    fun onFailed(url: String?)

    fun onCancelled(url: String?, path: String?) {}

    /**
     * Runs callback on the main thread.
     */
    fun postToMain(callback: () -> Unit)
}
