/*
 * Runs one update download on a background thread and mirrors its progress in a notification with
 * a fixed id. start() posts the first notification, then the worker builds a single-thread
 * FileDownloader for savePath and downloads. On success the worker removes the notification and
 * starts the installer; every notification change goes to the main thread through the Handler.
 * stop() sets a flag and cancels the downloader, and on failure that flag decides whether the
 * notification is removed or shows the failure text. fileName only titles the notification;
 * FileDownloader names the saved file from the URL.
 */
package com.zalneno.dfh_sdk.common.ui.main.utils.update.notification_update.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zalneno.dfh_sdk.common.ui.main.utils.update.a.DownloadListener;
import com.zalneno.dfh_sdk.common.ui.main.utils.update.a.FileDownloader;
import com.zalneno.dfh_sdk.common.ui.main.utils.update.utils.ApkInstaller;

import java.io.File;

/**
 * Downloads an update in the background with its progress in a notification, then hands the apk
 * to the installer. One download at a time: newInstance replaces the current one, stop cancels it.
 */
public class NotificationDownloader {
    private static final String TAG = "NotificationDownloader";
    private static final int NOTIFICATION_ID = 0x7f0a0001;

    /**
     * Holds the instance made by the last newInstance call; a new call overwrites it without
     * stopping the previous one.
     */
    private static NotificationDownloader instance;

    private Context context;
    private String fileName;
    private String url;
    private String savePath;
    private int icon;
    private FileDownloader downloader;
    private volatile boolean stopped = false;
    /**
     * Bound to the main looper, so notification updates and the install start run on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private NotificationDownloader(Context context) {
        // Keeps the application context, which outlives any activity the caller passed in.
        this.context = context.getApplicationContext();
    }

    public static NotificationDownloader newInstance(Context context) {
        instance = new NotificationDownloader(context);
        return instance;
    }

    /**
     * The downloader made by the last newInstance call, or null before the first.
     */
    public static NotificationDownloader getInstance() {
        return instance;
    }

    public NotificationDownloader setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public NotificationDownloader setUrl(String url) {
        this.url = url;
        return this;
    }

    public NotificationDownloader setSavePath(String savePath) {
        this.savePath = savePath;
        return this;
    }

    public NotificationDownloader setIcon(int icon) {
        this.icon = icon;
        return this;
    }

    /**
     * The setters must be called first: url and savePath are read on the worker thread, and icon
     * and fileName go into the first notification.
     */
    public void start() {
        final NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(icon)
                .setContentTitle(fileName)
                .setContentText("正在下载")
                .setOngoing(true)
                .setProgress(100, 0, false);
        nm.notify(NOTIFICATION_ID, builder.build());

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // With one thread the whole file is a single range. The constructor's length
                    // request also runs here, off the main thread.
                    downloader = new FileDownloader(context, url, new File(savePath), 1);
                    final File file = downloader.getSaveFile();
                    final int length = downloader.getFileLength();
                    // Handles a stop() that arrived before downloader was assigned: the cancel
                    // makes download() throw once its thread ends.
                    if (stopped) {
                        downloader.cancel();
                    }
                    downloader.download(new DownloadListener() {
                        private int lastPercent = 0;

                        @Override
                        public void onProgress(int currentSize) {
                            // Long arithmetic keeps currentSize*100 from overflowing for files
                            // above about 21 MB; for example, 512 of 2048 bytes gives 25.
                            final int percent = (int) ((long) currentSize * 100 / length);
                            // The notification is redrawn only when the percentage changes.
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                // percent is captured as a final value, so each posted update
                                // shows the percentage of this call even if later calls happen
                                // before it runs.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        builder.setProgress(100, percent, false)
                                                .setContentText("已下载" + percent + "%");
                                        nm.notify(NOTIFICATION_ID, builder.build());
                                    }
                                });
                            }
                        }
                    });
                    // Reached only when download() returned normally, meaning every range
                    // completed and no cancel occurred.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            nm.cancel(NOTIFICATION_ID);
                            ApkInstaller.install(context, file);
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "download " + url + " failed", e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A failure after stop() is expected, so the notification is just
                            // removed. Otherwise it stays visible, no longer ongoing, with the
                            // failure text and no progress bar.
                            if (stopped) {
                                nm.cancel(NOTIFICATION_ID);
                            } else {
                                builder.setOngoing(false).setProgress(0, 0, false)
                                        .setContentText("下载失败");
                                nm.notify(NOTIFICATION_ID, builder.build());
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Cancels the running download; the partial file is left for the next attempt to overwrite.
     */
    public void stop() {
        // The flag also covers the case where downloader is still null, and tells the failure path
        // to clear the notification.
        stopped = true;
        if (downloader != null) {
            downloader.cancel();
        }
    }
}
