/*
 * Static helpers that start Activities from a Context, Activity or Fragment, optionally attaching
 * one payload. Object payloads are turned into Gson JSON under KEY and read back with
 * getIntentData, and string or Parcelable-list payloads go under a caller-given key. A helper also
 * checks whether a package is among the installed packages.
 */
package com.zalneno.smw.ui.amapsdk.amap.location.demo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * activity之间跳转
 */

public class JumpUtil {
    /**
     * Shared extra name: the object overloads and getIntentData both use it, so the sender and
     * receiver must agree on it.
     */
    public static final String KEY = "JumpKey";
    public static final int RQ_CODE_COMMENT = 0x0103;
    public static void toSpecActivity(Context context, Class classActivity) {
        toSpecActivity(context, classActivity, null);
    }

    /**
     * A null entity starts the Activity with no extra. Otherwise the entity is serialised with a
     * new Gson instance into a JSON string.
     */
    public static void toSpecActivity(Context context, Class classActivity, Object entity) {
        Intent mIntent = new Intent(context, classActivity);
        if (entity != null)
            mIntent.putExtra(KEY, new Gson().toJson(entity));
        context.startActivity(mIntent);
    }
    /**
     * 通过key传递string值到另一个页面
     * @param mContext
     * @param classActivity
     * @param key
     * @param value
     */
    public static void toSpecActivity(Context mContext,Class classActivity,String key,String value){
        Intent intent = new Intent(mContext, classActivity);
        // The extra is added only when both key and value are non-empty, so a receiver must handle
        // a missing extra.
        if(!TextUtils.isEmpty(key)&&!TextUtils.isEmpty(value)){
            intent.putExtra(key,value);
        }
        mContext.startActivity(intent);
    }

    /**
     * Decodes the JSON stored under KEY into an instance of the given class, here named
     * classActivity. A missing extra passes null to Gson, which returns null.
     */
    public static Object getIntentData(Intent intent, Class classActivity) {
        String json = intent.getStringExtra(JumpUtil.KEY);
        return new Gson().fromJson(json, classActivity);
    }

    public static void toSpecActivityForResult(Activity activity, Class classActivity, int requestCode) {
        Intent mIntent = new Intent(activity, classActivity);
        activity.startActivityForResult(mIntent, requestCode);
    }
    public static void toSpecActivityForResult(Fragment fragment, Class classActivity, int requestCode) {
        Intent mIntent = new Intent(fragment.getContext(), classActivity);
        fragment.startActivityForResult(mIntent, requestCode);
    }
    public static void toSpecActivityForResult(Fragment fragment, Class classActivity,Object entity, int requestCode) {
        Intent mIntent = new Intent(fragment.getContext(), classActivity);
        if (entity != null)
            mIntent.putExtra(KEY, new Gson().toJson(entity));
        fragment.startActivityForResult(mIntent, requestCode);
    }

    public static void toSpecActivityForResult(Activity activity, Class classActivity, Object entity, int requestCode) {
        Intent mIntent = new Intent(activity, classActivity);
        if (entity != null)
            mIntent.putExtra(KEY, new Gson().toJson(entity));
        activity.startActivityForResult(mIntent, requestCode);
    }
    public static void toSpecActivityForResult(Activity activity, Class classActivity, String key, int requestCode) {
        Intent mIntent = new Intent(activity, classActivity);
        // In this overload the key argument is itself the value, stored under KEY, not used as the
        // extra name.
        if (!TextUtils.isEmpty(key))
            mIntent.putExtra(KEY, key);
        activity.startActivityForResult(mIntent, requestCode);
    }
    public static void toSpecActivityForResult(Activity activity, Class classActivity, String key,ArrayList<? extends Parcelable> list, int requestCode) {
        Intent mIntent = new Intent(activity, classActivity);
        // The list is stored under key only when key is non-empty, and it is passed as given,
        // including null.
        if (!TextUtils.isEmpty(key))
            mIntent.putParcelableArrayListExtra(key, list);
        activity.startActivityForResult(mIntent, requestCode);
    }
    public static void toSpecActivityForResult(Fragment fragment, Class classActivity, String key,ArrayList<? extends Parcelable> list, int requestCode) {
        Intent mIntent = new Intent(fragment.getContext(), classActivity);
        if (!TextUtils.isEmpty(key))
            mIntent.putParcelableArrayListExtra(key, list);
        fragment.startActivityForResult(mIntent, requestCode);
    }

    public static void toSpecActivityForResult(Activity activity, Class classActivity, String key,String value, int requestCode) {
        Intent mIntent = new Intent(activity, classActivity);
        if (!TextUtils.isEmpty(key)&&!TextUtils.isEmpty(value))
            mIntent.putExtra(key, value);
        activity.startActivityForResult(mIntent, requestCode);
    }
    public static void toSpecActivityForResult(Fragment fragment, Class classActivity, String key,String value, int requestCode) {
        Intent mIntent = new Intent(fragment.getContext(), classActivity);
        if (!TextUtils.isEmpty(key)&&!TextUtils.isEmpty(value))
            mIntent.putExtra(key, value);
        fragment.startActivityForResult(mIntent, requestCode);
    }

    /**
     * @param mContext
     * @param packageName app包名
     * @return true安装，false未安装
     */
    public static boolean isInstallApk(Context mContext,String packageName){
        PackageManager pm = mContext.getPackageManager();
        // Lists every installed package with flags 0 and compares names exactly, stopping at the
        // first match. A null packageName matches nothing.
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        for(int i = 0;i < pinfo.size();i++){
            String pn = pinfo.get(i).packageName;
            if(pn.equals(packageName)){
                return true;
            }
        }
        return false;
    }
}
