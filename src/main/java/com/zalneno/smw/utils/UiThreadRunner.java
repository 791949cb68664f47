/*
 * Activity.runOnUiThread runs the task at once if called on the UI thread and posts it otherwise;
 * a null activity drops it unrun.
 */
package com.zalneno.smw.utils;

import android.app.Activity;

/**
 * 用于先保证Activity不为空，
 * 再用于非UI线程回调中刷新UI，避免空指针
 */
public class UiThreadRunner {

    public static void runOnUi(Activity activity, final UiTask task) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                task.runOnUiThread();
            }
        });
    }

    public interface UiTask {
        void runOnUiThread();
    }
}
