/*
 * Wraps the FileDownloader library behind DownloaderStrategy. A one-time companion init sets the
 * library's directory, task limit, retries and timeout. Then start detects the URL and either
 * starts a new download, restarts a known one, or deletes the known one and starts again. Library
 * status events reach callers through FileDownloadStatusListener, which passes on only the
 * prepared, downloading, completed and failed events to a DownloaderCallback. The listeners map
 * ties each callback to its adapter, so unregistering hands the library the same object it was
 * given.
 */
package com.torletec.zhuozan.baby.business.downloader

import android.util.Log
import com.torletec.zhuozan.framework.base.helper.CommonHelper
import com.torletec.zhuozan.framework.base.helper.FileHelper
import java.io.File
import org.wlf.filedownloader.FileDownloadConfiguration
import org.wlf.filedownloader.FileDownloader
import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener
import org.wlf.filedownloader.listener.OnDetectBigUrlFileListener
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener

class DownloaderIml : DownloaderStrategy {
    companion object {
        /**
         * Runs once, when the class is first initialized, so FileDownloader is set up before any
         * instance calls start or registers a listener.
         */
        init {
            val configuration = FileDownloadConfiguration.Builder(CommonHelper.context)
            configuration.setDownloadFilePathDirectory(FileHelper.getDownloadDir(CommonHelper.context).path)
            // set the max count of task, more than this maxCount tasks will in a WAITING state
            configuration.setMaxTaskCount(3)
            // set the retry times, when download failed
            configuration.setRetryTimes(1)
            // set the timeout's duration
            configuration.setConnectTimeout(20 * 1000)
            // init the FileDownloader with the configuration
            FileDownloader.init(configuration.build())
        }
    }

    /**
     * One adapter per callback, with null allowed as a key, so unregister can find the exact
     * instance that was registered.
     */
    private val listeners = HashMap<DownloaderCallback?, FileDownloadStatusListener>()

    override fun start(config: DownloaderConfig) {
        // detect the url file's info
        FileDownloader.detect(config.url, object : OnDetectBigUrlFileListener {
            // Called when detection finishes normally; config.fileName wins over the server's
            // name, so a null config name with a server name of "a.mp4" downloads as "a.mp4".
            override fun onDetectUrlFileCompleted(url: String?, fileName: String?, contentType: String?, fileSize: Long) {
                var newName = config.fileName
                if (newName == null) {
                    newName = fileName
                }
                // start the downloader task
                FileDownloader.start(url!!, config.directory, newName)
            }

            // Called when the library already has a record for this URL.
            override fun onDetectBigUrlFile(url: String?) {
                val downloadFile = FileDownloader.getDownloadFile(url)

                // reuse an already downloaded file unless a fresh download is forced
                if(!config.forceDownload && File(downloadFile.filePath).exists()){
                    // Starts the existing record by URL alone, without passing a directory or
                    // name.
                    FileDownloader.start(url!!)
                }else{
                    // Delete reports back through this listener, so the restart waits for the
                    // success callback instead of running right after this call.
                    FileDownloader.delete(url!!, true, object : OnDeleteDownloadFileListener {
                        override fun onDeleteDownloadFileFailed(info: org.wlf.filedownloader.DownloadFileInfo?, reason: OnDeleteDownloadFileListener.DeleteDownloadFileFailReason?) {
                            Log.e("delete", reason.toString())
                        }

                        override fun onDeleteDownloadFileSuccess(fileInfo: org.wlf.filedownloader.DownloadFileInfo?) {
                            Log.e("delete", fileInfo.toString())
                            // Repeats the whole start, including detection, with the same config.
                            // Only after a delete that worked: a failed one would find the same
                            // record and fail again, for good.
                            start(config)
                        }

                        // Left empty because success and failure are handled in their own
                        // callbacks.
                        override fun onDeleteDownloadFileCompleted(fileInfo: org.wlf.filedownloader.DownloadFileInfo?) {
                        }
                    })

                }
            }

            // Detection failure is only logged; no DownloaderCallback hears of it, so onFailed is
            // not called for this case.
            override fun onDetectUrlFileFailed(url: String?, reason: OnDetectBigUrlFileListener.DetectBigUrlFileFailReason?) {
                Log.e("DownloaderIml", "onDetectUrlFileFailed, URL:" + url)
            }
        })
    }

    override fun registerDownloadStatusListener(downloaderCallback: DownloaderCallback?) {
        // Each registration wraps the callback in a new adapter.
        val listener = FileDownloadStatusListener(downloaderCallback)
        listeners[downloaderCallback] = listener
        FileDownloader.registerDownloadStatusListener(listener)
    }

    override fun unRegisterDownloadStatusListener(downloaderCallback: DownloaderCallback?) {
        // remove returns null for a callback that was never registered, which makes this call do
        // nothing.
        val listener = listeners.remove(downloaderCallback)

        if(listener != null){
            FileDownloader.unregisterDownloadStatusListener(listener)
        }
    }

    /**
     * Ignores the preparing, waiting and paused events; the others are passed to the callback with
     * null-safe calls, so a null callback or a null file info sends nulls or nothing.
     */
    inner class FileDownloadStatusListener(private val downloaderCallback: DownloaderCallback?) : OnFileDownloadStatusListener {

        override fun onFileDownloadStatusPreparing(downloadFileInfo: org.wlf.filedownloader.DownloadFileInfo?) {
        }

        override fun onFileDownloadStatusWaiting(downloadFileInfo: org.wlf.filedownloader.DownloadFileInfo?) {
        }

        override fun onFileDownloadStatusCompleted(downloadFileInfo: org.wlf.filedownloader.DownloadFileInfo?) {
            downloaderCallback?.onCompleted(downloadFileInfo?.url, downloadFileInfo?.filePath)
        }

        override fun onFileDownloadStatusPaused(downloadFileInfo: org.wlf.filedownloader.DownloadFileInfo?) {
        }

        override fun onFileDownloadStatusPrepared(downloadFileInfo: org.wlf.filedownloader.DownloadFileInfo?) {
            downloaderCallback?.onPrepared(downloadFileInfo?.url)
        }

        override fun onFileDownloadStatusDownloading(downloadFileInfo: org.wlf.filedownloader.DownloadFileInfo?, downloadSpeed: Float, remainingTime: Long) {
            // Download speed is dropped; sizes are passed as nullable Longs taken from the file
            // info.
            downloaderCallback?.onDownloading(downloadFileInfo?.url, downloadFileInfo?.downloadedSizeLong, downloadFileInfo?.totalSizeLong, remainingTime)
        }

        override fun onFileDownloadStatusFailed(url: String?, downloadFileInfo: org.wlf.filedownloader.DownloadFileInfo?, reason: OnFileDownloadStatusListener.FileDownloadStatusFailReason?) {
            // Uses the separate url parameter and passes the reason's message, or null when there
            // is no reason.
            downloaderCallback?.onFailed(url, reason?.message)
        }
    }
}
