// Stand-in for FileDownloader's download status listener.
package org.wlf.filedownloader.listener;

import org.wlf.filedownloader.DownloadFileInfo;

public interface OnFileDownloadStatusListener {
    void onFileDownloadStatusWaiting(DownloadFileInfo info);

    void onFileDownloadStatusPreparing(DownloadFileInfo info);

    void onFileDownloadStatusPrepared(DownloadFileInfo info);

    void onFileDownloadStatusDownloading(DownloadFileInfo info, float downloadSpeed, long remainingTime);

    void onFileDownloadStatusPaused(DownloadFileInfo info);

    void onFileDownloadStatusCompleted(DownloadFileInfo info);

    void onFileDownloadStatusFailed(String url, DownloadFileInfo info, FileDownloadStatusFailReason reason);

    class FileDownloadStatusFailReason extends Exception {
        public FileDownloadStatusFailReason(Throwable cause) {
            super(cause.getMessage(), cause);
        }
    }
}
