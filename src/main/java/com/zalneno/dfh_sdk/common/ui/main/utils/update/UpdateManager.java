/*
 * Checks a server for a newer build of the app and, based on the reply, either forces a blocking
 * APK download with an in-app progress dialog or offers an optional download through a
 * notification-based downloader. Both check methods read the local versionCode into the static
 * clientVersion and post it with a city code to the mobile operation URL. They then compare the
 * returned version_id and use isupload to choose the forced or the optional path. The forced path
 * runs downloadApk, whose worker thread reports progress to downloadHandler, which installs
 * smw.apk and exits the process once the bar is full. A shared-preferences flag written by
 * saveUpdateFlag marks whether an update is in progress, and clearing it cancels the current
 * FileDownloader.
 */
package com.zalneno.dfh_sdk.common.ui.main.utils.update;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalneno.dfh_sdk.common.ui.main.utils.update.a.DownloadListener;
import com.zalneno.dfh_sdk.common.ui.main.utils.update.a.FileDownloader;
import com.zalneno.dfh_sdk.common.ui.main.utils.update.notification_update.notification.NotificationDownloader;
import com.zalneno.dfh_sdk.common.ui.main.utils.update.utils.ApkInstaller;
import com.zalneno.dfh_sdk.common.ui.main.utils.update.utils.HttpRequestTask;
import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.UpdateResponse;
import com.zalneno.smw.utils.DateUtils;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.FileUtil;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class UpdateManager {
    /**
     * Prompt for an optional update; checkForUpdateWithHandler keeps this one instead of building
     * a new one when AppContext.haveNewVersion is already set.
     */
    private Dialog updateDialog;
    public static final int DEFAULT_CODE = 0;
    /**
     * The bar and its label are bound in initForceUpdateDialog and written by downloadHandler, so
     * they must exist before any progress message arrives; downloadApk builds them first for that
     * reason.
     */
    private ProgressBar progressBar;
    private TextView progressText;
    /**
     * One Gson instance both serializes the request parameters and parses the update response
     * body.
     */
    private Gson gson = new Gson();
    public static final String LOG_TAG = "a";
    private Dialog forceUpdateDialog;
    /**
     * Static, so readVersionCode's result is shared by every instance; the check methods read this
     * field rather than the return value, and it keeps its previous value if the package lookup
     * fails.
     */
    public static String clientVersion = "";
    /**
     * Forced-update prompt; its click listener reads this field at click time, so it must be
     * assigned from showConfirmDialog before the user can press a button.
     */
    private Dialog confirmDialog = null;
    /**
     * Holds the latest downloader created by startNotificationDownload; it is static because that
     * method is static.
     */
    private static NotificationDownloader notificationDownloader;

    /**
     * Writes with commit, so the flag is stored before the method returns, and MODE_MULTI_PROCESS
     * lets other processes reading the same file see it. Passing false also cancels the current
     * FileDownloader, which is how the cancel buttons and the error paths stop a forced download.
     */
    public void saveUpdateFlag(Context context, boolean updating) {
        context.getSharedPreferences("shared_data_process", Context.MODE_MULTI_PROCESS).edit().putBoolean("UPDATE_KEY", updating).commit();
        if (downloadTask != null && !updating) {
            downloadTask.cancel();
        }
    }

    /**
     * Assigned on the download worker thread in downloadApk and read by saveUpdateFlag from
     * whichever thread calls it.
     */
    private FileDownloader downloadTask;
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the UpdateManager; that thread must have a looper, normally the main thread, for
     * the view updates below. Every message sent to it carries the Context in obj.
     */
    private Handler downloadHandler = new Handler() {
        public void handleMessage(Message message) {
            switch (message.what) {
            // Progress message: size is the downloaded amount reported by FileDownloader, and the
            // bar's max is the file length set in downloadApk.
            case 1:
                int size = message.getData().getInt("size");
                progressBar.setProgress(size);

                // For example, a size of 512000 against a max of 2048000 gives 0.25, shown as 25
                // percent; the int cast truncates, so 99.9 percent shows as 99.
                double fraction = (double) size / progressBar.getMax();

                int percent = (int) (fraction * 100.0);

                progressText.setText("已下载" + percent + "%");

                // Only an exact match with the max starts installation; if the last reported value
                // stays below the file length, the dialog stays up.
                if (progressBar.getProgress() == progressBar.getMax()) {
                    forceUpdateDialog.dismiss();
                    // Clearing the flag here also calls cancel on downloadTask, which is still set
                    // at this point.
                    saveUpdateFlag((Context) message.obj, false);
                    // 自动安装apk
                    File apkFileDir = new File(FileUtil.getDownloadDir((Context) message
                            .obj));
                    // Installation always uses this fixed name in the download directory, while
                    // downloadApk hands FileDownloader only that directory.
                    File apkFileName = new File(apkFileDir, "smw.apk");
                    ApkInstaller.install((Context) message.obj, apkFileName);
                    // Ends the process right after handing the APK to the installer.
                    System.exit(0);
                }
                break;
            // Failure code sent by downloadApk when FileDownloader throws.
            case -1:
                forceUpdateDialog.dismiss();
                saveUpdateFlag((Context) message.obj, false);
                DialogUtil.showMessage((Context) message.obj, "更新失败");
                break;
            }
        }
    };

    /**
     * 这个方法获得本地版本号
     *
     * @param context
     */
    public String readVersionCode(Context context) {
        // On success, stores the number in clientVersion and also returns it; for example,
        // versionCode 42 gives "42".
        try {
            clientVersion = String.valueOf(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode);
            return clientVersion;
        } catch (PackageManager.NameNotFoundException e) {
            DialogUtil.showMessage(context, "版本检测失败");
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reports each outcome to the user through DialogUtil messages or confirm dialogs; fromRemote
     * is only passed through to HttpRequestTask.
     */
    public void checkForUpdate(final Context context, boolean fromRemote) {
        readVersionCode(context);
        // 读取服务器版本号并进行比较
        String updateUrl = ServerConfig.getMobileOperationUrl();

        Map<String, String> paramsMap = new HashMap<String, String>();

        // clientVersion holds the value just stored by readVersionCode, or the earlier value if
        // that lookup failed.
        paramsMap.put("CLIENT_VERSION", clientVersion);

        String cityCode = "";
        // When the configured city is DEFAULT, the fixed code "9999" is sent instead of the saved
        // city selection.
        if (AppConfig.city != AppConfig.CITYLIST.DEFAULT) {
            cityCode = PrefsUtil.getString(context, "selected_city_code");
        } else {
            cityCode = "9999";
        }

        paramsMap.put("CLIENT_OS", cityCode);

        // The request runs asynchronously with the operation code "CW0301", an empty JSON object
        // and the Gson-serialized parameter map; onResult gets the response head and body as
        // strings, and all the logic below runs inside that callback.
        new HttpRequestTask(context, new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(String head, String body) {
                try {
                    // The head is a JSON object; a missing rtnCode or rtnMsg throws JSONException,
                    // which lands in the catch below and is reported as a failed check.
                    JSONObject jsonobject = new JSONObject(head);
                    String rtnCode = jsonobject.getString("rtnCode");
                    jsonobject.getString("rtnMsg");
                    String version_id = "";
                    // Only the code "000000" counts as success; any other code is reported to the
                    // user as already up to date.
                    if ("000000".equals(rtnCode)) {
                        // The server signals that there is no update with the literal body text
                        // null, matched here ignoring case.
                        if (body.equalsIgnoreCase("null")) {
                            DialogUtil.showMessage(context, "当前版本已经是最新版本");
                            saveUpdateFlag(context, false);
                            return;
                        }
                        final UpdateResponse response = gson.fromJson(body, UpdateResponse.class);
                        String upgrand_desc = response.upgrand_desc;
                        version_id = response.version_id;
                        // Saves the server's version for later reads before any decision is made.
                        PrefsUtil.put(context, "remote_version_id", version_id);
                        // 判断版本号
                        if (!clientVersion.equalsIgnoreCase(version_id)) {
                            // An isupload value of 1 selects the forced path, whose prompt says
                            // the app can only be used after upgrading.
                            if (response.isupload == 1) {
                                confirmDialog = DialogUtil.showConfirmDialog(
                                        context,
                                        "版本提示",
                                        "检测到有新版本，只有升级后才可正常使用，现在就升级么？\n"
                                                + upgrand_desc,
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                AppContext.haveNewVersion = true;
                                                confirmDialog.dismiss();

                                                // 检查更新文件夹
                                                File Dir = new File(FileUtil
                                                        .getDownloadDir(context));
                                                File apkDir = null;
                                                // Creates the download directory if it is missing,
                                                // so FileDownloader has a place to write.
                                                if (!Dir.exists()
                                                        && !Dir.isDirectory()) {
                                                    Dir.mkdirs();
                                                }
                                                apkDir = new File(FileUtil
                                                        .getDownloadDir(context)
                                                        + File.separatorChar
                                                        + "smw.apk");
                                                // Marks an update as in progress before the download
                                                // starts.
                                                saveUpdateFlag(context, true);
                                                downloadApk(
                                                        context,
                                                        ServerConfig
                                                                .getFileUrl()
                                                                + response.download_path,
                                                        Dir);
                                            }
                                        }, new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                // Declining a forced update clears the flag and ends
                                                // the process.
                                                saveUpdateFlag(context, false);
                                                System.exit(0);
                                            }
                                        });
                                // Neither the back key nor a touch outside can dismiss the prompt,
                                // so the user must pick one of the two buttons.
                                confirmDialog.setCancelable(false);
                                confirmDialog.setCanceledOnTouchOutside(false);
                            } else {
                                // Optional path: the update downloads in the background through
                                // the notification downloader while the app keeps running.
                                PrefsUtil.put(context, "remote_virsion", 1);
                                // 检测是否发现已有更新
                                AppContext.haveNewVersion = true;
                                updateDialog = DialogUtil.showConfirmDialog(
                                        context,
                                        "版本提示",
                                        upgrand_desc,
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                updateDialog.dismiss();
                                                saveUpdateFlag(context, true);
                                                startNotificationDownload(
                                                        ServerConfig
                                                                .getFileUrl()
                                                                + response.download_path,
                                                        context);
                                            }
                                        }, new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                updateDialog.dismiss();
                                                saveUpdateFlag(context, false);
                                            }
                                        });
                                updateDialog.setCancelable(false);
                                updateDialog.setCanceledOnTouchOutside(false);
                            }
                        } else {
                            DialogUtil.showMessage(context, "当前版本已经是最新版本");
                            saveUpdateFlag(context, false);
                        }
                    } else {
                        DialogUtil.showMessage(context, "当前版本已经是最新版本");
                        saveUpdateFlag(context, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogUtil.showMessage(context, "版本检测失败");
                    saveUpdateFlag(context, false);
                }
            }
        }, false, fromRemote, 0).execute(updateUrl, "CW0301", "{}",
                gson.toJson(paramsMap));
    }

    /**
     * Uses the same request and decision logic as checkForUpdate, but reports outcomes to the
     * caller's Handler as message codes instead of on-screen messages; only the update prompts are
     * still shown. Code 254653565 is sent when no update is needed or the optional update is
     * declined, 254653445 on a failed check, and 32153565 when the optional update is accepted.
     */
    public void checkForUpdateWithHandler(final Context context,
                                          boolean fromRemote, final Handler handler) {
        readVersionCode(context);
        // 读取服务器版本号并进行比较
        String updateUrl = ServerConfig.getMobileOperationUrl();

        Map<String, String> paramsMap = new HashMap<String, String>();

        paramsMap.put("CLIENT_VERSION", clientVersion);

        String cityCode = "";
        if (AppConfig.city != AppConfig.CITYLIST.DEFAULT) {
            cityCode = PrefsUtil.getString(context, "selected_city_code");
        } else {
            cityCode = "9999";
        }

        paramsMap.put("CLIENT_OS", cityCode);

        new HttpRequestTask(context, new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(String head, String body) {
                try {
                    JSONObject jsonobject = new JSONObject(head);
                    String rtnCode = jsonobject.getString("rtnCode");
                    jsonobject.getString("rtnMsg");
                    String version_id = "";
                    if ("000000".equals(rtnCode)) {
                        // Unlike checkForUpdate, a null or empty body also means no update, and
                        // the null text is matched case-sensitively.
                        if (body == null || body.isEmpty()
                                || body.equals("null")) {
                            // The check time is recorded in last_update_datetime on the no-update,
                            // matching-version and optional paths, but not on the forced one.
                            String currentDateTime = DateUtils
                                    .getCurrentDateTime();
                            PrefsUtil.put(context, "last_update_datetime",
                                    currentDateTime);
                            handler.sendEmptyMessage(254653565);
                            saveUpdateFlag(context, false);
                            return;
                        }
                        final UpdateResponse response = gson.fromJson(body,
                                UpdateResponse.class);
                        Log.i("UpdateUtil", response.toString());
                        String upgrand_desc = response.upgrand_desc;
                        version_id = response.version_id;
                        PrefsUtil.put(context, "remote_version_id", version_id);
                        // 判断版本号
                        if (!clientVersion.equalsIgnoreCase(version_id)) {
                            if (response.isupload == 1) {
                                confirmDialog = DialogUtil.showConfirmDialog(
                                        context,
                                        "版本提示",
                                        "检测到有新版本，只有升级后才可正常使用，现在就升级么？\n"
                                                + upgrand_desc,
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Log.i(LOG_TAG, "dialog = "
                                                        + confirmDialog
                                                        .toString());
                                                AppContext.haveNewVersion = true;
                                                confirmDialog.dismiss();

                                                // 检查更新文件夹
                                                File Dir = new File(FileUtil
                                                        .getDownloadDir(context));
                                                if (!Dir.exists()
                                                        && !Dir.isDirectory()) {
                                                    Dir.mkdirs();
                                                }
                                                saveUpdateFlag(context, true);
                                                downloadApk(
                                                        context,
                                                        ServerConfig
                                                                .getFileUrl()
                                                                + response.download_path,
                                                        Dir);
                                            }
                                        }, new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                saveUpdateFlag(context, false);
                                                System.exit(0);
                                            }
                                        });

                                Log.i(LOG_TAG, "dialog = "
                                        + confirmDialog.toString());
                                confirmDialog.setCancelable(false);
                                confirmDialog.setCanceledOnTouchOutside(false);
                            } else {
                                PrefsUtil.getInt(context, "remote_virsion");
                                String currentDateTime = DateUtils.getCurrentDateTime();
                                PrefsUtil.put(context, "last_update_datetime", currentDateTime);

                                // A new optional prompt is built only if this instance has none
                                // yet or no earlier check set haveNewVersion; otherwise the
                                // existing updateDialog is only reconfigured below. haveNewVersion
                                // is static on AppContext, but updateDialog belongs to the
                                // instance, so a fresh UpdateManager still builds a prompt.
                                if (!AppContext.haveNewVersion || updateDialog == null) {
                                    updateDialog = DialogUtil.showConfirmDialog(
                                            context,
                                            "版本提示",
                                            upgrand_desc,
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Tells the caller the update was accepted before
                                                    // the dialog closes and the background download
                                                    // starts.
                                                    handler.sendEmptyMessage(32153565);
                                                    updateDialog.dismiss();
                                                    saveUpdateFlag(context, true);
                                                    startNotificationDownload(
                                                            ServerConfig
                                                                    .getFileUrl()
                                                                    + response.download_path,
                                                            context);
                                                }
                                            }, new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    updateDialog.dismiss();
                                                    handler.sendEmptyMessage(254653565);
                                                    saveUpdateFlag(context, false);
                                                }
                                            }
                                    );
                                }
                                // Set after the dialog step, so a later check on this instance
                                // skips building another prompt.
                                AppContext.haveNewVersion = true;
                                updateDialog.setCancelable(false);
                                updateDialog.setCanceledOnTouchOutside(false);
                            }
                        } else {
                            String currentDateTime = DateUtils
                                    .getCurrentDateTime();
                            PrefsUtil.put(context, "last_update_datetime",
                                    currentDateTime);
                            handler.sendEmptyMessage(254653565);
                            saveUpdateFlag(context, false);
                        }
                    } else {
                        // A non-success rtnCode is reported with the same code as an exception.
                        handler.sendEmptyMessage(254653445);
                        saveUpdateFlag(context, false);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(254653445);
                    e.printStackTrace();
                    saveUpdateFlag(context, false);
                }
            }
        }, false, fromRemote, 0).execute(updateUrl, "CW0301", "{}",
                gson.toJson(paramsMap));
    }

    /**
     * Parses both strings as floats, so "2" against "10" counts as older (2 < 10), but "1.2"
     * against "1.10" does not, because 1.10 parses as 1.1. Unparseable input logs the error and
     * returns false.
     */
    public static boolean isVersionOlder(String clientVersion,
                                         String serverVersion) {
        try {
            if (Float.valueOf(clientVersion) < Float.valueOf(serverVersion)) {
                return true;
            } else {
                return false;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 初始化强制更新的对话框
     *
     * @param context
     */
    private void initForceUpdateDialog(final Context context) {
        // Builds a fresh dialog on every call, looking up the style, layout and view IDs by
        // resource name through ResourceHelper.
        forceUpdateDialog = new Dialog(context, ResourceHelper.getInstance(
                context).getStyleId("dialog"));
        forceUpdateDialog.setCanceledOnTouchOutside(false);
        forceUpdateDialog.setContentView(ResourceHelper
                .getInstance(context)
                .getLayoutId("force_update"));
        progressBar = (ProgressBar) forceUpdateDialog.findViewById(ResourceHelper
                .getInstance(context)
                .getViewId("pbDownload"));
        // Resets the bar so a second download does not start from the earlier progress.
        progressBar.setProgress(0);

        progressText = (TextView) forceUpdateDialog.findViewById(ResourceHelper
                .getInstance(context)
                .getViewId("tvProcess"));

        Button btnCancel = (Button) forceUpdateDialog.findViewById(ResourceHelper
                .getInstance(context)
                .getViewId("btnCancel"));
        // Cancelling the forced download clears the flag, which cancels downloadTask, and then
        // ends the process.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveUpdateFlag(context, false);
                System.exit(0);
            }
        });
    }

    /**
     * Shows the blocking progress dialog on the calling thread, which therefore must be able to
     * show dialogs, then downloads on a new thread. localFile is the directory the caller created;
     * installation happens in downloadHandler once progress reaches the file length.
     */
    public void downloadApk(final Context context, final String url,
                            final File localFile) {
        initForceUpdateDialog(context);
        forceUpdateDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    downloadTask = new FileDownloader(context, url,
                            localFile, 1);
                    // The file length becomes the bar's max, which the handler's percentage and
                    // completion checks depend on.
                    int fileLength = downloadTask.getFileLength();
                    progressBar.setMax(fileLength);
                    downloadTask.download(new DownloadListener() {
                        @Override
                        public void onProgress(int currentSize) {
                            Message msg = new Message();
                            msg.obj = context;
                            msg.what = 1;
                            msg.getData().putInt("size", currentSize);
                            // Values above the file length are dropped, so the handler never sees
                            // progress beyond the bar's max.
                            if (currentSize <= progressBar.getMax()) {
                                downloadHandler.sendMessage(msg);
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.e(LOG_TAG, e.getMessage(), e);
                    Message msg = new Message();
                    // the handler reads the context from obj
                    msg.obj = context;
                    // The failure code makes the handler close the dialog, clear the flag and tell
                    // the user the update failed.
                    msg.what = -1;
                    downloadHandler.sendMessage(msg);
                }
                // Runs after download returns or throws, so the flag is also cleared from the
                // worker thread; because downloadTask is set by then, this also calls cancel on
                // it.
                saveUpdateFlag(context, false);
            }
        }).start();
    }

    /**
     * Static, so it uses only its arguments and the static downloader field.
     */
    private static void startNotificationDownload(String downloadUrl,
                                                  Context context) {
        // Stops any download the shared NotificationDownloader instance is running; failures are
        // logged and ignored, so the new download still starts.
        try {
            NotificationDownloader.getInstance().stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        notificationDownloader = NotificationDownloader.newInstance(context);
        // The file name is the text after the last slash, so files/app-3.apk gives app-3.apk;
        // split drops trailing empty strings, so files/app/ gives app. The file is saved under a
        // DFHUpdate folder at the root of external storage, not in the download directory the
        // forced path uses.
        notificationDownloader
                .setFileName(
                        downloadUrl.split("/")[downloadUrl
                                .split("/").length - 1])
                .setUrl(downloadUrl)
                .setSavePath(Environment.getExternalStorageDirectory()
                        + "/DFHUpdate")
                .setIcon(ResourceHelper
                        .getInstance(context)
                        .getDrawableId(AppConfig.launcherIcon))
                .start();
    }
}
