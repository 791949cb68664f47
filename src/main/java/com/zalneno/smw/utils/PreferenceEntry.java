/*
 * Holds one preference in memory: the constructor reads it through PrefsUtil, setValue changes
 * only this copy, and nothing is stored until save writes value back under the same key.
 */
package com.zalneno.smw.utils;

import android.content.Context;

public class PreferenceEntry {
    final Context context;
    final String key;
    String value;

    public PreferenceEntry(Context ctx, String key) {
        this.context = ctx;
        this.key = key;
        this.value = PrefsUtil.getString(context, key);
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    public void save() {
        PrefsUtil.put(context, key, value);
    }
}
