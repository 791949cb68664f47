package com.zalneno.smw.ui.amapsdk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalneno.smw.ui.amapsdk.amap.location.demo.JumpUtil;

/**
 * Starts turn-by-turn navigation to a point: in the AMap app when it is installed, otherwise on
 * AMap's navigation web page.
 */
public class MapUtils {

    private static final String AMAP_PACKAGE = "com.autonavi.minimap";

    /**
     * lat and lng are the destination's latitude and longitude as decimal text.
     */
    public static void goToNaviActivity(Context context, String lat, String lng) {
        Intent intent;
        if (JumpUtil.isInstallApk(context, AMAP_PACKAGE)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("androidamap://navi?sourceApplication="
                    + Uri.encode(context.getPackageName()) + "&lat=" + lat + "&lon=" + lng + "&dev=0&style=2"));
            intent.setPackage(AMAP_PACKAGE);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://uri.amap.com/navigation?to="
                    + lng + "," + lat + "&mode=car&src=" + Uri.encode(context.getPackageName())));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
