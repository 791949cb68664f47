/*
 * Starts other apps' activities: openUrl sends an ACTION_VIEW intent for a URL, and launchApp
 * starts an installed package's launcher activity, falling back to openUrl with fallbackUrl when
 * any step throws. Failures are logged and not passed to the caller.
 */
package com.zalneno.smw.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public class IntentUtil {

    public static void openUrl(Context context, String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // A non-Activity context has no task to start into, so startActivity needs NEW_TASK
            // there.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            //todo 打开链接失败
            e.printStackTrace();
        }
    }

    public static void launchApp(Context context, String packageName, String fallbackUrl) {
        try {
            // A missing package throws NameNotFoundException and so goes to the fallback URL.
            PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setPackage(pi.packageName);
            List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(intent, 0);
            // Uses the first launcher activity; an empty list makes next() throw, which also ends
            // in the fallback.
            ResolveInfo ri = apps.iterator().next();
            if (ri != null) {
                String mainClass = ri.activityInfo.packageName;
                String opClass = ri.activityInfo.name;
                Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                ComponentName cn = new ComponentName(mainClass, opClass);
                launchIntent.setComponent(cn);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchIntent);
            }
        } catch (Exception e) {
            openUrl(context, fallbackUrl);
            e.printStackTrace();
        }
    }

}
