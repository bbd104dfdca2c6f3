// Stand-in for FileDownloader's (org.wlf.filedownloader) configuration: download folder, parallel
// tasks, retries and connect timeout.
package org.wlf.filedownloader;

import android.content.Context;

public final class FileDownloadConfiguration {
    final String downloadDirectory;
    final int maxTaskCount;
    final int retryTimes;
    final int connectTimeout;

    private FileDownloadConfiguration(Builder builder) {
        downloadDirectory = builder.downloadDirectory;
        maxTaskCount = builder.maxTaskCount;
        retryTimes = builder.retryTimes;
        connectTimeout = builder.connectTimeout;
    }

    public static final class Builder {
        private String downloadDirectory;
        private int maxTaskCount = 2;
        private int retryTimes;
        private int connectTimeout = 15000;

        public Builder(Context context) {
            downloadDirectory = context.getFilesDir().getPath();
        }

        public Builder setDownloadFilePathDirectory(String directory) {
            downloadDirectory = directory;
            return this;
        }

        public Builder setMaxTaskCount(int count) {
            maxTaskCount = count;
            return this;
        }

        public Builder setRetryTimes(int times) {
            retryTimes = times;
            return this;
        }

        public Builder setConnectTimeout(int millis) {
            connectTimeout = millis;
            return this;
        }

        public FileDownloadConfiguration build() {
            return new FileDownloadConfiguration(this);
        }
    }
}
