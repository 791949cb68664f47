/*
 * Reads and writes liveness-check settings in the single private preferences file
 * "lf_sp_liveness": two feature switches, the random-motion flag, the output type, the action
 * sequence and the complexity level. Every accessor fetches the file through getLivenessPrefs, so
 * a null Context yields null prefs. The three static helpers then return the caller's default or
 * skip the write.
 */
package com.zalneno.smw.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class LivenessPreferences {
    public static boolean getMusicTipSwitch(Context mContext) {
        // The music tip switch defaults to on when the key was never saved. The video return
        // switch and the random flag default to off.
        return getBooleanPref(getLivenessPrefs(mContext), "lf_music_tips_switch", true);
    }

    public static boolean getReturnVideoSwitch(Context mContext) {
        return getBooleanPref(getLivenessPrefs(mContext), "lf_return_video_switch", false);
    }

    private static SharedPreferences getLivenessPrefs(Context context) {
        SharedPreferences sharedPreferences = null;
        if (context != null) {
            sharedPreferences = context.getSharedPreferences("lf_sp_liveness", Context.MODE_PRIVATE);
        }

        return sharedPreferences;

    }

    public static boolean isRandomMotion(Context context) {
        return getBooleanPref(getLivenessPrefs(context), "lf_use_random_sequence", false);
    }

    public static String getSavedOutputType(Context context, String defaultValue) {
        return getStringPref(getLivenessPrefs(context), "lf_output_type", defaultValue);
    }

    public static String getSavedMotions(Context context) {
        return getStringPref(getLivenessPrefs(context), "lf_action_sequence", "");
    }

    /**
     * Writes the same "lf_detect_complexity" key that getSavedComplexity reads, so a saved value
     * replaces the caller's default from then on.
     */
    public static void saveComplexity(Context context, String complexity) {
        putStringPref(getLivenessPrefs(context), "lf_detect_complexity", complexity);
    }

    public static String getSavedComplexity(Context context, String defaultComplexity) {
        return getStringPref(getLivenessPrefs(context), "lf_detect_complexity", defaultComplexity);
    }

    public static boolean getBooleanPref(SharedPreferences prefs, String key,
                                         boolean defVal) {
        boolean val = defVal;
        if (prefs != null) {
            val = prefs.getBoolean(key, defVal);
        }
        return val;
    }

    public static void putStringPref(SharedPreferences prefs, String key, String value) {
        if (prefs != null) {
            // commit() writes synchronously and returns a success flag, which is not checked here.
            prefs.edit().putString(key, value).commit();
        }
    }

    public static String getStringPref(SharedPreferences prefs, String key,
                                       String defVal) {
        String val = defVal;
        if (prefs != null) {
            val = prefs.getString(key, defVal);
        }
        return val;
    }

}
