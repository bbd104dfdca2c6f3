// Stand-in for FileDownloader's delete listener: success or failure, then completed.
package org.wlf.filedownloader.listener;

import org.wlf.filedownloader.DownloadFileInfo;

public interface OnDeleteDownloadFileListener {
    void onDeleteDownloadFileFailed(DownloadFileInfo info, DeleteDownloadFileFailReason reason);

    void onDeleteDownloadFileSuccess(DownloadFileInfo info);

    void onDeleteDownloadFileCompleted(DownloadFileInfo info);

    class DeleteDownloadFileFailReason extends Exception {
        public DeleteDownloadFileFailReason(String message) {
            super(message);
        }
    }
}
