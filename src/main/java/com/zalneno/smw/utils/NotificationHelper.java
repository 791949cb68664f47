/*
 * Posts this app's notifications through one lazily created shared instance. sendNotification
 * raises a running counter and uses it both as the notification id and as the PendingIntent
 * request code, so each message gets its own entry and its own MainActivity intent carrying the
 * NotificationModel. showNotification times alerts against the last one: within 6000 ms of it, the
 * notification is marked to alert only once. cancelAll clears every notification the app has
 * posted.
 */
package com.zalneno.smw.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.model.NotificationModel;
import com.zalneno.smw.ui.activity.MainActivity;

public class NotificationHelper {

    private static NotificationHelper instance;

    private int baseId = 100;
    private int notifyCount = 0;
    /**
     * Time of the last alert on the elapsedRealtime clock. It starts at 0, so the first alert
     * after boot counts as spaced.
     */
    private long lastNotifyTime;

    static final String TAG = "w";

    public static NotificationHelper getInstance() {
        if (instance == null) {
            instance = new NotificationHelper();
        }
        return instance;
    }

    private NotificationHelper() {

    }

    private void showNotification(Context context, PendingIntent pendingIntent, String title, String msg, int id) {
        long now = SystemClock.elapsedRealtime();
        boolean isTwoNotifySpaceValid;
        // lastNotifyTime moves forward only when the window has passed. In a burst, every
        // notification is measured from the first one, not the previous one.
        if (now - lastNotifyTime > 6000) {
            lastNotifyTime = now;
            isTwoNotifySpaceValid = true;
        } else {
            isTwoNotifySpaceValid = false;
        }

        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(ResourceHelper.getInstance(context).getDrawableId(AppConfig.NOTIFICATION_ICON))
                .setContentTitle(title)
                .setContentText(msg)
                .setContentIntent(pendingIntent)
                .build();

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        if (!isTwoNotifySpaceValid) {
            notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
        }
        notification.defaults = Notification.DEFAULT_SOUND;

        nm.notify(id, notification);
    }

    public void sendNotification(Context context, String title, String msg, NotificationModel model) {
        // Starts at 1 and only grows, so ids never repeat within the process. FLAG_UPDATE_CURRENT
        // therefore never replaces the extras of an earlier notification's intent.
        notifyCount++;
        showNotification(context, buildPendingIntent(context, model, notifyCount), title, msg, notifyCount);
    }

    public String getContentByType(Context context, String title, NotificationModel model) {
        String resultContent = "";
        // Every listed type returns the model's message content, and any other type leaves the
        // result as "".
        switch (model.getType()) {
            case SYSTEM:
                resultContent = model.getMsgContent();
                break;
            case SERVICE:
                resultContent = model.getMsgContent();
                break;
            case QUESTION:
                resultContent = model.getMsgContent();
                break;
            case NEWS:
                resultContent = model.getMsgContent();
                break;
            case INFORMATION:
                resultContent = model.getMsgContent();
                break;
            case REWARDTASK:
                resultContent = model.getMsgContent();
                break;
            case GETTASK:
                resultContent = model.getMsgContent();
                break;
            case WARNING:
                resultContent = model.getMsgContent();
                break;
        }
        return resultContent;
    }

    public void cancelAll(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
    }

    private PendingIntent buildPendingIntent(Context context, NotificationModel model, int id) {
        Intent intent = new Intent(context, MainActivity.class);
        if (model != null) {
            intent.putExtra("msg_data", model);
            Log.d("bxxx", "message content="+model.getMsgContent() + ",type=" + model.getType());
        }

        // CLEAR_TOP makes a MainActivity already in the task receive the intent after the
        // activities above it are finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

}
