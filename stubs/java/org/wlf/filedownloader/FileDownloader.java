// Stand-in for FileDownloader (org.wlf.filedownloader): downloads over OkHttp on a pool of
// maxTaskCount threads, retrying retryTimes, with one download record per url for the life of
// the process, and reports to the registered status listeners on the main thread. A download is
// not paused or resumed: starting a url again downloads it again.
package org.wlf.filedownloader;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener;
import org.wlf.filedownloader.listener.OnDetectBigUrlFileListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class FileDownloader {
    private static final Pattern DISPOSITION_NAME = Pattern.compile("filename=\"?([^\";]+)\"?");
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final Map<String, DownloadFileInfo> records = new ConcurrentHashMap<>();
    private static final List<OnFileDownloadStatusListener> listeners = new CopyOnWriteArrayList<>();
    private static FileDownloadConfiguration configuration;
    private static OkHttpClient client;
    private static ExecutorService executor;

    private FileDownloader() {
    }

    public static void init(FileDownloadConfiguration config) {
        configuration = config;
        client = new OkHttpClient.Builder().connectTimeout(config.connectTimeout, TimeUnit.MILLISECONDS).build();
        executor = Executors.newFixedThreadPool(Math.max(1, config.maxTaskCount));
    }

    /** Asks the server for the url's file name, type and size, unless the url has a record. */
    public static void detect(String url, OnDetectBigUrlFileListener listener) {
        if (records.containsKey(url)) {
            main.post(() -> listener.onDetectBigUrlFile(url));
            return;
        }
        executor.execute(() -> {
            try (Response response = client.newCall(new Request.Builder().url(url).head().build()).execute()) {
                if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                String name = fileName(response);
                String type = response.header("Content-Type");
                String length = response.header("Content-Length");
                long size = length == null ? -1 : Long.parseLong(length);
                main.post(() -> listener.onDetectUrlFileCompleted(url, name, type, size));
            } catch (IOException | RuntimeException e) {
                main.post(() -> listener.onDetectUrlFileFailed(url, new OnDetectBigUrlFileListener.DetectBigUrlFileFailReason(e)));
            }
        });
    }

    private static String fileName(Response response) {
        String disposition = response.header("Content-Disposition");
        if (disposition != null) {
            Matcher matcher = DISPOSITION_NAME.matcher(disposition);
            if (matcher.find()) return matcher.group(1);
        }
        List<String> segments = response.request().url().pathSegments();
        String last = segments.isEmpty() ? "" : segments.get(segments.size() - 1);
        return last.isEmpty() ? "download" : last;
    }

    /** Downloads url into directory (the configured one when null) under fileName. */
    public static void start(String url, String directory, String fileName) {
        File file = new File(directory != null ? directory : configuration.downloadDirectory, fileName);
        DownloadFileInfo info = new DownloadFileInfo(url, file.getPath());
        records.put(url, info);
        enqueue(info);
    }

    /** Downloads a url that has a record again, into the record's file. */
    public static void start(String url) {
        DownloadFileInfo info = records.get(url);
        if (info == null) {
            IOException missing = new IOException("no download record for " + url);
            notifyListeners(l -> l.onFileDownloadStatusFailed(url, null,
                    new OnFileDownloadStatusListener.FileDownloadStatusFailReason(missing)));
            return;
        }
        enqueue(info);
    }

    public static DownloadFileInfo getDownloadFile(String url) {
        return records.get(url);
    }

    /** Drops the url's record, and its file when deleteDownloadedFile is set. */
    public static void delete(String url, boolean deleteDownloadedFile, OnDeleteDownloadFileListener listener) {
        DownloadFileInfo info = records.remove(url);
        main.post(() -> {
            if (info == null) {
                listener.onDeleteDownloadFileFailed(null,
                        new OnDeleteDownloadFileListener.DeleteDownloadFileFailReason("no download record for " + url));
            } else {
                File file = new File(info.getFilePath());
                if (deleteDownloadedFile && file.exists() && !file.delete()) {
                    listener.onDeleteDownloadFileFailed(info,
                            new OnDeleteDownloadFileListener.DeleteDownloadFileFailReason("cannot delete " + file));
                } else {
                    listener.onDeleteDownloadFileSuccess(info);
                }
            }
            listener.onDeleteDownloadFileCompleted(info);
        });
    }

    public static void registerDownloadStatusListener(OnFileDownloadStatusListener listener) {
        listeners.add(listener);
    }

    public static void unregisterDownloadStatusListener(OnFileDownloadStatusListener listener) {
        listeners.remove(listener);
    }

    private static void enqueue(DownloadFileInfo info) {
        notifyListeners(l -> l.onFileDownloadStatusWaiting(info));
        executor.execute(() -> {
            notifyListeners(l -> l.onFileDownloadStatusPreparing(info));
            IOException failure = null;
            for (int attempt = 0; attempt <= configuration.retryTimes; attempt++) {
                try {
                    download(info);
                    notifyListeners(l -> l.onFileDownloadStatusCompleted(info));
                    return;
                } catch (IOException e) {
                    failure = e;
                }
            }
            OnFileDownloadStatusListener.FileDownloadStatusFailReason reason =
                    new OnFileDownloadStatusListener.FileDownloadStatusFailReason(failure);
            notifyListeners(l -> l.onFileDownloadStatusFailed(info.getUrl(), info, reason));
        });
    }

    private static void download(DownloadFileInfo info) throws IOException {
        try (Response response = client.newCall(new Request.Builder().url(info.getUrl()).build()).execute()) {
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
            ResponseBody body = response.body();
            // Every attempt, whether a retry or a later start of the same url, counts from zero,
            // and the FileOutputStream below overwrites the file; the library instead carries on a
            // partly downloaded file from where it stopped.
            info.downloadedSize = 0;
            info.totalSize = body.contentLength();
            notifyListeners(l -> l.onFileDownloadStatusPrepared(info));
            File file = new File(info.getFilePath());
            File parent = file.getParentFile();
            if (parent != null) parent.mkdirs();
            long started = SystemClock.elapsedRealtime(), reported = started;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    info.downloadedSize += read;
                    long now = SystemClock.elapsedRealtime();
                    if (now - reported >= 200) {
                        reported = now;
                        // speed in KB/s, remaining time in seconds (-1 when the size is unknown)
                        float speed = info.downloadedSize / 1024f / Math.max(1, now - started) * 1000;
                        long remaining = info.totalSize < 0 ? -1
                                : (long) ((info.totalSize - info.downloadedSize) / 1024f / Math.max(speed, 0.001f));
                        notifyListeners(l -> l.onFileDownloadStatusDownloading(info, speed, remaining));
                    }
                }
            }
            if (info.totalSize < 0) info.totalSize = info.downloadedSize;
        }
    }

    private static void notifyListeners(Event event) {
        main.post(() -> {
            for (OnFileDownloadStatusListener listener : listeners) event.to(listener);
        });
    }

    private interface Event {
        void to(OnFileDownloadStatusListener listener);
    }
}
