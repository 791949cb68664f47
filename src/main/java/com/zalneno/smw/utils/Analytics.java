/*
 * Wraps the analytics SDK behind one lazily created shared instance: initUmeng sets logging and
 * session timing, the two track methods send a named event with or without the parameters from
 * CommonParams, and onResume and onPause forward each activity's lifecycle to MobclickAgent so
 * sessions are counted.
 */
package com.zalneno.smw.utils;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.zalneno.smw.plugin.params.CommonParams;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.dplus.UMADplus;
import com.umeng.commonsdk.UMConfigure;

public class Analytics {
    private static Analytics instance;
    public static String defaultTag = "";

    private Analytics() {

    }

    public static Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public void initUmeng() {
        UMConfigure.setLogEnabled(true);
        MobclickAgent.openActivityDurationTrack(false);
        // Coming back within 1000 ms of leaving continues the same session instead of starting a
        // new one.
        MobclickAgent.setSessionContinueMillis(1000L);
    }

    public void trackWithPlugin(@NonNull Context context, String eventName) {
        MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_DUM_NORMAL);
        // Adds the common parameter map built from the context; trackEvent below sends the event
        // name alone.
        UMADplus.track(context, eventName, CommonParams.getCommonParams(context));
    }

    public void trackEvent(@NonNull Context context, String eventName) {
        MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_DUM_NORMAL);
        UMADplus.track(context, eventName);
    }

    public void onResume(Activity activity) {
        MobclickAgent.onResume(activity);
    }

    public void onPause(Activity activity) {
        MobclickAgent.onPause(activity);
    }
}
