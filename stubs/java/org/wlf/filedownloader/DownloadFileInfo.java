// Stand-in for FileDownloader's record of one download: url, file path and sizes.
package org.wlf.filedownloader;

public class DownloadFileInfo {
    private final String url;
    private final String filePath;
    volatile long downloadedSize;
    volatile long totalSize;

    DownloadFileInfo(String url, String filePath) {
        this.url = url;
        this.filePath = filePath;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getDownloadedSizeLong() {
        return downloadedSize;
    }

    public long getTotalSizeLong() {
        return totalSize;
    }

    @Override
    public String toString() {
        return "DownloadFileInfo{" + url + " -> " + filePath + ", " + downloadedSize + "/" + totalSize + "}";
    }
}
