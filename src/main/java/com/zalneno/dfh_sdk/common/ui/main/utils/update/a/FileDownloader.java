/*
 * Downloads a URL into a file using several threads, each writing its own byte range in place. The
 * constructor probes the server with a GET and records the content length. download() sizes the
 * file to that length, splits it into equal ranges, starts one DownloadThread per range and joins
 * them all. The threads share the downloaded counter through a synchronized method and read the
 * volatile cancelled flag; each stores its failure in a field that download() checks after the
 * joins.
 */
package com.zalneno.dfh_sdk.common.ui.main.utils.update.a;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file into saveDir, under the last segment of the URL's path (".../smw.apk" gives
 * saveDir/smw.apk), split over threadNum threads, each fetching its own byte range. The
 * constructor asks the server for the file length; download() blocks until every thread has
 * finished, failed, or the download was cancelled.
 */
public class FileDownloader {
    private static final String TAG = "FileDownloader";
    /**
     * Ten seconds, used for connect and read timeouts on every connection here.
     */
    private static final int TIMEOUT = 10 * 1000;

    private String downloadUrl;
    private File saveFile;
    private int threadNum;
    private int fileLength;
    private int downloadedSize = 0;
    /**
     * Volatile so that a cancel() from another thread is seen by the copy loops.
     */
    private volatile boolean cancelled = false;

    public FileDownloader(Context context, String downloadUrl, File saveDir, int threadNum) throws IOException {
        this.downloadUrl = downloadUrl;
        // Only the URL's path is used, so a query string is not part of the name:
        // ".../smw.apk?v=2" still saves as smw.apk.
        String path = new URL(downloadUrl).getPath();
        this.saveFile = new File(saveDir, path.substring(path.lastIndexOf('/') + 1));
        this.threadNum = threadNum;

        HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("GET");
            // The probe reads only the status and length; the finally block disconnects whether or
            // not the status check throws.
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("Server response " + code + " for " + downloadUrl);
            }
            // getContentLength returns -1 when the length is unknown or does not fit in an int;
            // any value that is not positive is rejected below.
            fileLength = conn.getContentLength();
        } finally {
            conn.disconnect();
        }
        if (fileLength <= 0) {
            throw new IOException("Unknown file size: " + downloadUrl);
        }
    }

    public int getFileLength() {
        return fileLength;
    }

    public File getSaveFile() {
        return saveFile;
    }

    /**
     * Stops the running threads after their current block; download() then throws.
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * Returns the number of bytes written, which is the file length on success.
     */
    public int download(DownloadListener listener) throws Exception {
        File dir = saveFile.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // Setting the full length first lets each thread seek to its own offset and write there,
        // whatever order the ranges finish in.
        RandomAccessFile file = new RandomAccessFile(saveFile, "rw");
        file.setLength(fileLength);
        file.close();

        // Ceiling division makes the ranges cover every byte. For example, length 10 with 3
        // threads gives block 4 and ranges 0-3, 4-7 and 8-9, the last one cut short by Math.min.
        int block = (fileLength + threadNum - 1) / threadNum;
        DownloadThread[] threads = new DownloadThread[threadNum];
        for (int i = 0; i < threadNum; i++) {
            int start = i * block;
            int end = Math.min(start + block, fileLength) - 1;
            threads[i] = new DownloadThread(start, end, listener);
            threads[i].start();
        }
        // Every thread is joined before any error is thrown, so no worker is still writing when
        // download() returns or throws.
        for (DownloadThread thread : threads) {
            thread.join();
        }
        // Only the first failed thread's exception, in range order, is rethrown.
        for (DownloadThread thread : threads) {
            if (thread.error != null) {
                throw thread.error;
            }
        }
        // Errors are checked before cancellation, so a thread failure is reported in preference to
        // the cancelled message.
        if (cancelled) {
            throw new IOException("Download cancelled: " + downloadUrl);
        }
        // Returns the running total summed over all threads.
        return downloadedSize;
    }

    /**
     * Synchronized because every thread adds to this shared counter; the returned total is what
     * the listener receives.
     */
    private synchronized int addDownloaded(int size) {
        downloadedSize += size;
        return downloadedSize;
    }

    /**
     * Returns file itself when no such file exists, otherwise the first free "name(n).ext" beside
     * it.
     */
    public static File uniqueFile(File file) {
        // Example: if smw.apk exists, this tries smw(1).apk, then smw(2).apk, and so on. A name
        // with no dot, or with only a leading dot, gets the number appended at its end.
        if (!file.exists()) {
            return file;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        int n = 1;
        File candidate;
        do {
            candidate = new File(file.getParentFile(), base + "(" + n + ")" + ext);
            n++;
        } while (candidate.exists());
        return candidate;
    }

    private class DownloadThread extends Thread {
        private final int start;
        private final int end;
        private final DownloadListener listener;
        Exception error;

        DownloadThread(int start, int end, DownloadListener listener) {
            this.start = start;
            this.end = end;
            this.listener = listener;
        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            RandomAccessFile file = null;
            try {
                conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
                conn.setConnectTimeout(TIMEOUT);
                conn.setReadTimeout(TIMEOUT);
                // Range ends are inclusive, so bytes=0-3 asks for four bytes.
                conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
                int code = conn.getResponseCode();
                // A server that ignores Range sends the whole file, which is only right for the
                // block that starts at 0.
                if (code != HttpURLConnection.HTTP_PARTIAL && !(code == HttpURLConnection.HTTP_OK && start == 0)) {
                    throw new IOException("Server response " + code + " for range " + start + "-" + end);
                }
                InputStream in = conn.getInputStream();
                file = new RandomAccessFile(saveFile, "rw");
                file.seek(start);
                byte[] buffer = new byte[8192];
                // Each read is capped by remaining, so a server that sends the whole file (the 200
                // case) cannot write past this block.
                int remaining = end - start + 1;
                int len;
                while (remaining > 0 && !cancelled
                        && (len = in.read(buffer, 0, Math.min(buffer.length, remaining))) != -1) {
                    file.write(buffer, 0, len);
                    remaining -= len;
                    // The listener runs on this worker thread and receives the total over all
                    // threads, not just this range.
                    int total = addDownloaded(len);
                    if (listener != null) {
                        listener.onProgress(total);
                    }
                }
                in.close();
                // A stream that ends early is an error, unless the loop stopped because of a
                // cancel, which download() reports itself.
                if (remaining > 0 && !cancelled) {
                    throw new IOException("Connection closed before range " + start + "-" + end + " was complete");
                }
            } catch (Exception e) {
                Log.e(TAG, "download " + downloadUrl + " failed", e);
                // The exception is stored for download() to rethrow after the joins, instead of
                // being lost with the thread.
                error = e;
            } finally {
                if (file != null) {
                    try {
                        file.close();
                    } catch (IOException e) {
                        Log.w(TAG, e);
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }
}
