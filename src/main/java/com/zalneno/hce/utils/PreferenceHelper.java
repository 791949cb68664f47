/*
 * Reads and writes string values in a named private SharedPreferences file through a lazily
 * created shared instance; each call looks the file up again through the given Context.
 */
package com.zalneno.hce.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper{

  public static PreferenceHelper instance;

  public static PreferenceHelper getInstance(){
    if (instance == null){
      instance = new PreferenceHelper();
    }

    return instance;
  }

  private SharedPreferences getPreferences(Context ctx, String preferenceName){
    return ctx.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
  }

  private SharedPreferences.Editor getEditor(Context ctx, String preferenceName){
    return getPreferences(ctx, preferenceName).edit();
  }

  public boolean putString(Context context, String preferenceName, String key, String value){
    // commit writes synchronously and returns whether the write succeeded.
    return getEditor(context, preferenceName).putString(key, value).commit();
  }

  public String getString(Context context, String preferenceName, String key){
    // A missing key reads as the empty string.
    return getPreferences(context, preferenceName).getString(key, "");
  }

}
