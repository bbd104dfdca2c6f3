// Stand-in for FileDownloader's url detection listener.
package org.wlf.filedownloader.listener;

public interface OnDetectBigUrlFileListener {
    /** A new url: its file name, content type and size (-1 when unknown). */
    void onDetectUrlFileCompleted(String url, String fileName, String contentType, long fileSize);

    /** The url already has a download record. */
    void onDetectBigUrlFile(String url);

    void onDetectUrlFileFailed(String url, DetectBigUrlFileFailReason reason);

    class DetectBigUrlFileFailReason extends Exception {
        public DetectBigUrlFileFailReason(Throwable cause) {
            super(cause);
        }
    }
}
