/*
 * Downloads a file over HTTP on a background thread for each start request, shows its progress in
 * an ongoing notification, and hands the finished file to ApkInstaller. onStartCommand builds the
 * notification and a DownloadTask, stores the task in the static downloadTasks map under a
 * notification id, then calls startDownload. The worker thread writes into the download directory
 * and posts messages to DownloadHandler: code 3 for progress, 2 for completion and 4 for failure.
 * The handler updates or cancels the notification, installs the file or shows the error. The next
 * notification id, the active download count that decides when the service stops, and the
 * qqDownloading and wechatDownloading flags are static and shared across starts.
 */
package com.zalneno.dfh_sdk.common.ui.main.utils.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Debug;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.widget.RemoteViews;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.FileUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.zalneno.dfh_sdk.common.ui.main.utils.update.a.FileDownloader;
import com.zalneno.dfh_sdk.common.ui.main.utils.update.utils.ApkInstaller;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateService extends Service {

    public static final String TAG = UpdateService.class.getSimpleName();
    /**
     * These keys are prefixed with the fully qualified class name, so callers must use the
     * constants. The icon, type and origin extras read in onStartCommand use plain string keys
     * instead.
     */
    public static final String EXTRA_DOWNLOAD_URL = UpdateService.class.getName() + ".downloadUrl";
    public static final String EXTRA_DOWNLOAD_FILE_NAME = UpdateService.class.getName() + ".downloadFileName";
    public static final String EXTRA_DOWNLOAD_APP_NAME = UpdateService.class.getName() + ".downloadAppName";

    /**
     * Each download thread checks this on every loop pass. When it is true, the loop stops, no
     * completion message is sent and the partial file is deleted.
     */
    private boolean cancelled = false;
    private DownloadHandler handler;
    private UpdateManager updateManager;
    /**
     * A flag is set when a start of type 1 or 2 is accepted and cleared when that download
     * finishes or fails. While it is set, a second request of the same type is refused.
     */
    private static transient boolean qqDownloading, wechatDownloading;

    /**
     * Incremented after each download thread starts and decremented by the handler on messages 2
     * and 4. The service stops itself when the count reaches zero.
     */
    private static int activeDownloads = 0;
    /**
     * Keyed by notification id. An entry is added before the first message is sent and removed on
     * completion or failure, and the handler finds tasks only through this map.
     */
    private static final SparseArray<DownloadTask> downloadTasks = new SparseArray<UpdateService.DownloadTask>();
    /**
     * Static, so ids stay distinct across service instances in the same process: the first start
     * uses 0, the next 1, and so on.
     */
    private static int notificationId = 0;

    private NotificationManager notificationManager;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent comes from a system restart of the service. It stops only when no download
        // is running, and START_NOT_STICKY keeps it from being restarted again with nothing to do.
        if (intent == null) {
            if (activeDownloads == 0) {
                stopSelf(startId);
            }
            return START_NOT_STICKY;
        }

        // Captured before the counter is advanced, so the notification, the map entry, the
        // messages and the thread all share one id.
        final int myNotificationId = notificationId;
        final int downloadIcon = intent.getIntExtra("download_icon", 0);
        final int downloadType = intent.getIntExtra("download_type", -1);

        Log.i(TAG, "type = " + downloadType) ;

        updateManager = new UpdateManager();

        // The type gate applies only while DEFAULT_CODE is 0. Type 0 always proceeds, while types
        // 1 and 2 are refused if their flag is already set.
        if (UpdateManager.DEFAULT_CODE == 0) {
            //检查下载类型中qq和wechat的下载状态
            switch (downloadType) {
                case 0:
                    Log.i(TAG, "开始下载更新....") ;
                    break;
                case 1:
                    if (qqDownloading) {
                        DialogUtil.showToast(this, "正在下载QQ, 请您稍等");
                        // A refused request returns before creating a notification or a task, so
                        // activeDownloads is left unchanged.
                        return super.onStartCommand(intent, flags, startId);
                    } else {
                        qqDownloading = true;
                    }
                    break;
                case 2:
                    if (wechatDownloading) {
                        DialogUtil.showToast(this, "正在下载微信, 请您稍等");
                        return super.onStartCommand(intent, flags, startId);
                    } else {
                        wechatDownloading = true;
                    }
                    break;
                default:
                    break;
            }
        }

        //1.创建一个通知
        notificationManager = (NotificationManager) this.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        final Notification notification = new Notification();
        notification.flags = Notification.FLAG_NO_CLEAR; // 通知不可被清除
        notification.icon = android.R.drawable.stat_sys_download;
        String downloadAppName = intent.getStringExtra(EXTRA_DOWNLOAD_APP_NAME);
        // When no app name is given, the name is taken from AppConfig's array indexed by the city
        // ordinal. It feeds only the ticker text, since the layout shows serviceNames.
        downloadAppName = TextUtils.isEmpty(downloadAppName) ? AppConfig.shortServiceNames[AppConfig.city.ordinal()] : downloadAppName;
        notification.tickerText = downloadAppName + "下载";
        notification.when = System.currentTimeMillis(); // 通知产生的时间，通知在状态栏显示的时间
        notification.defaults = Notification.DEFAULT_LIGHTS;

        //2.加载下载通知的RemoteViews
        RemoteViews contentView = new RemoteViews(getPackageName(),
                ResourceHelper.getInstance(this).getLayoutId("update"));

        //3.为其中的控件赋值
        contentView.setTextViewText(ResourceHelper.getInstance(this).getId("tvDownloadAppName"),
                AppConfig.serviceNames[AppConfig.city.ordinal()]);

        //4.将RemoteViews加入到Notification中去
        notification.contentView = contentView;

        // An icon of 0, the default when the extra is absent, leaves the layout's own logo in
        // place.
        if (downloadIcon != 0) {
            contentView.setImageViewResource(ResourceHelper.getInstance(this).getId("ivLogo"), downloadIcon);
        }

        //5.制定一个pending intent（待执行意图）
        Class<?> targetClass;
        int comeFrom = intent.getIntExtra("come_from", -1);
        // A come_from of 1 makes a tap open LoginActivity. Any other value, including the default
        // -1, opens MainActivity.
        if (comeFrom == 1) {
            targetClass = LoginActivity.class;
        } else {
            targetClass = MainActivity.class;
        }

        Intent notificationIntent = new Intent(this, targetClass);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        notification.contentIntent = contentIntent;

        //6.将通知传送到状态栏，为通知管理器调用它的notify（）显示通知
        notificationManager.notify(myNotificationId, notification);

        // The handler is created once per service instance on the looper of the thread running
        // onStartCommand. All message handling then runs on that thread, which owns the
        // notification updates.
        if (handler == null) {
            handler = new DownloadHandler(Looper.myLooper(), this);
        }
        final DownloadTask task = new DownloadTask();
        task.notification = notification;
        task.remoteViews = contentView;
        task.downloadType = downloadType;
        // The task must be in the map before message 3 is sent, because the handler looks it up by
        // id when the message arrives.
        downloadTasks.put(myNotificationId, task);

        // 3: 更新进度
        Message msg = handler.obtainMessage(3,
                myNotificationId);
        // This first progress message shows 0% before any bytes arrive.
        handler.sendMessage(msg);

        //下载更新文件
        final String downloadUrl = intent.getStringExtra(EXTRA_DOWNLOAD_URL);
        final String downloadFileName = intent.getStringExtra(EXTRA_DOWNLOAD_FILE_NAME);
        startDownload(downloadUrl, downloadFileName, myNotificationId, task);
        notificationId += 1;
        // The handler runs on the same looper as this method, so no completion or failure message
        // can decrement the count before it is incremented here.
        activeDownloads += 1;

        return super.onStartCommand(intent, flags, startId);
    }

    //下载更新文件
    private void startDownload(final String downloadUrl, final String downloadFileName, final int notificationId, final DownloadTask task) {
        Log.d(TAG, "更新文件地址:" + downloadUrl);

        Thread download = new Thread() {
            public void run() {

                // Preset before any work starts, so every failure path shows this text in the
                // toast.
                task.errorMessage = "下载更新文件失败";
                HttpEntity entity;
                InputStream is = null;
                FileOutputStream fileOutputStream = null;
                DefaultHttpClient httpClient = new DefaultHttpClient();
                try {
                    entity = httpClient
                            .execute(new HttpGet(downloadUrl)).getEntity();
                    long length = entity.getContentLength();
                    is = entity.getContent();
                    File file = null;
                    if (is != null) {
                        Log.d(TAG, "启动下载");
                        //创建文件存储目录
                        File fileDir = new File(
                                FileUtil.getDownloadPath(getApplicationContext()));
                        // A failed mkdirs is only logged. The later file creation or opening then
                        // throws and ends in failure message 4.
                        if (!fileDir.exists() && !fileDir.isDirectory()) {

                            if (!fileDir.mkdirs()) {
                                Log.e(TAG, "Create folder failed");
                            }

                        }

                        String updateFileName = downloadFileName;
                        if (TextUtils.isEmpty(updateFileName)) {
                            updateFileName = "tmp.apk";
                        }

                        file = new File(
                                FileUtil.getDownloadPath(getApplicationContext()),
                                updateFileName);

                        // The canonical path check rejects names such as "../x.apk" that resolve
                        // outside the download directory. The IOException leads to message 4.
                        if (!isInsideDirectory(fileDir, file)) {
                            throw new IOException("Invalid download file name: " + updateFileName);
                        }

                        // When DEFAULT_CODE is 1, FileDownloader.uniqueFile chooses the target.
                        // Otherwise any existing file or directory with this name is removed and
                        // an empty file is created in its place.
                        if (UpdateManager.DEFAULT_CODE == 1) {
                            file = FileDownloader.uniqueFile(file);
                        } else {
                            UpdateService.deleteRecursively(file);
                            file.createNewFile();
                        }

                        Log.d(TAG, "更新文件保存位置:" + file);
                        task.file = file;

                        // 使用输入流接收
                        BufferedInputStream bufferedInputStream = new BufferedInputStream(is);

                        // 准备写入到本地
                        fileOutputStream = new FileOutputStream(file);
                        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
                                fileOutputStream);

                        long downloadDataLength = 0; // 已下载大小
                        byte[] buffer = new byte[1024];
                        int lastPercent = 0;
                        int count = 0;
                        // The read happens before cancelled is checked, so a chunk read just after
                        // cancellation is dropped, not written.
                        while ((count = bufferedInputStream.read(buffer)) != -1
                                && !cancelled) {
                            bufferedOutputStream.write(buffer, 0, count);
                            downloadDataLength += count;
                            // For example, with a length of 2,000,000 and 20,480 bytes read, 20480
                            // / 2000000 * 100 = 1.024, which truncates to 1.
                            int percent = (int)((double) downloadDataLength / length * 100);
                            //当下载百分比变化时,发送handler
                            if ((percent - lastPercent) >= 1) {
                                // A message is posted only when the percentage rises by at least
                                // one, so there are at most about 100 progress messages instead of
                                // one for each 1024-byte read.
                                task.progress = percent;
                                Message msgPro = handler.obtainMessage(
                                        3, notificationId);
                                handler.sendMessage(msgPro);
                                lastPercent = percent;
                            }

                        }

                        // Closing the buffered output stream also closes fileOutputStream. The
                        // finally block closes the raw streams again, which does nothing for a
                        // stream that is already closed.
                        bufferedOutputStream.flush();
                        bufferedOutputStream.close();
                        fileOutputStream.flush();
                        fileOutputStream.close();
                        // 关闭输入流
                        is.close();
                        bufferedInputStream.close();
                    }

                    if (!cancelled) {
                        // 2: 下载完成
                        Message msgEnd = handler.obtainMessage(
                                2, notificationId);
                        handler.sendMessage(msgEnd);
                    } else {
                        file.delete();
                    }

                    // On success, the type's gate is released, or for type 0 the update flag is
                    // saved as false. Case 4 of the handler does the same on failure.
                    if (UpdateManager.DEFAULT_CODE == 0) {
                        switch(task.downloadType) {
                            case 0:
                                updateManager.saveUpdateFlag(UpdateService.this, false);
                                break;
                            case 1:
                                qqDownloading = false;
                                break;
                            case 2:
                                wechatDownloading = false;
                                break;
                            default:
                                break;
                        }
                    }

                } catch (ClientProtocolException e) {
                    Log.e(TAG, e.toString());
                    Message msgEnd = handler.obtainMessage(
                            4, notificationId);
                    handler.sendMessage(msgEnd);
                } catch (IOException e) {
                    Log.e(TAG, e.toString());
                    Message msgEnd = handler.obtainMessage(
                            4, notificationId);
                    handler.sendMessage(msgEnd);
                }
                catch (Exception e)
                {
                    Log.e(TAG, e.toString());
                    Message msgEnd = handler.obtainMessage(
                            4, notificationId);
                    handler.sendMessage(msgEnd);
                }
                finally {
                    // Runs whether or not the download succeeded, closing the raw streams and
                    // shutting down the client's connections.
                    closeQuietly(fileOutputStream);
                    closeQuietly(is);
                    httpClient.getConnectionManager().shutdown();
                }
            }
        };

        download.start();
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    /**
     * Example: the directory /data/dl becomes "/data/dl/". The file /data/dl/a.apk passes, while
     * ../b.apk resolves to /data/b.apk and fails. The trailing separator stops /data/dl2/x from
     * matching /data/dl.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(dirPath);
    }

    /**
     * Deletes a plain file directly, or a directory's children depth-first and then the directory
     * itself. A path that does not exist is left alone.
     */
    private static void deleteRecursively(File f) {
        if (f.isFile()) {
            deleteFile(f);
        } else if (f.isDirectory()) {
            File[] files = f.listFiles();
            if (files == null || files.length == 0) {
                deleteFile(f);

                return;
            }

            for (int i = 0; i < files.length; i++) {
                deleteRecursively(files[i]);
            }
            deleteFile(f);
        }
    }

    /**
     * Renames the file to its path plus the current milliseconds, then deletes under the new name
     * and returns that result. If the rename fails, the delete targets a path that does not exist
     * and returns false, leaving the original in place.
     */
    public static boolean deleteFile(File f) {
        if (null != f) {
            File newFile = new File(f.getAbsolutePath() + System.currentTimeMillis());
            f.renameTo(newFile);
            return newFile.delete();
        }

        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and is driven only through start
        // intents.
        return null;
    }

    /**
     * State for one download. The worker thread writes progress, file and errorMessage, and the
     * handler reads them on its own thread.
     */
    class DownloadTask {
        String errorMessage;
        int downloadType;
        int progress;
        File file;
        RemoteViews remoteViews;
        Notification notification;
    }

    /**
     * Handles the numeric codes the worker posts: 0 shows a toast, 2 installs, 3 redraws progress
     * and 4 reports failure.
     */
    class DownloadHandler extends Handler {

        private Context context;
        public DownloadHandler(Looper looper, Context context) {
            super(looper);
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {

                // Every message's obj is unboxed as the notification id before the switch, and
                // that id selects the task from the shared map.
                int notificationId = (Integer) msg.obj;
                DownloadTask task = downloadTasks.get(notificationId);

                switch (msg.what) {
                    // On failure it releases the type gate or saves the update flag, cancels the
                    // notification, drops the task, shows the task's error text, and stops the
                    // service if this was the last active download.
                    case 4: // 下载失败
                        if (UpdateManager.DEFAULT_CODE == 0) {
                            switch (task.downloadType) {
                                case 0:
                                    updateManager.saveUpdateFlag(UpdateService.this, false);
                                    break;
                                case 1:
                                    qqDownloading = false;
                                    break;
                                case 2:
                                    wechatDownloading = false;
                                    break;
                                default:
                                    break;
                            }
                        }
                        String errorMessage = task.errorMessage;
                        // The message text is read before the task is removed from the map.
                        notificationManager.cancel(notificationId);
                        downloadTasks.remove(notificationId);
                        DialogUtil.showToast(UpdateService.this, errorMessage);
                        activeDownloads -= 1;
                        if (activeDownloads == 0) {
                            UpdateService.this.stopSelf();
                        }
                        break;
                    case 0: // 显示提示消息
                        DialogUtil.showToast(context, msg.obj.toString());
                        break;
                    case 2: // 下载完成
                        File file = task.file;

                        //取消通知
                        notificationManager.cancel(notificationId);

                        ApkInstaller.install(context, file);
                        downloadTasks.remove(notificationId);
                        activeDownloads -= 1;
                        if (activeDownloads == 0) {
                            UpdateService.this.stopSelf();
                        }
                        break;
                    case 3: // 更新进度
                        int progress = task.progress;
                        RemoteViews remoteViews = task.remoteViews;
                        Notification notification = task.notification;
                        // The text and the bar share the same value, with the bar's maximum fixed
                        // at 100. Re-notifying under the same id replaces the existing
                        // notification instead of adding one.
                        remoteViews.setTextViewText(ResourceHelper.getInstance(context).getId("tvProcess"), "已下载" + progress + "%");
                        remoteViews.setProgressBar(ResourceHelper.getInstance(context).getId("pbDownload"), 100, progress, false);

                        notification.contentView = remoteViews;
                        notificationManager.notify(notificationId, notification);

                        break;
                    default:
                        break;
                }
            }
        }
    }
}
