package com.zalneno.smw.ui.amapsdk.util;

import android.util.Log;

/**
 * Debug log of the map screens, under one tag.
 */
public class ULog {

    private static final String TAG = "AMapSdk";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }
}
