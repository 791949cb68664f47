/*
 * Converts screen measures for the map pages, giving the display height and turning dp into
 * rounded pixels from the device density.
 */
package com.zalneno.smw.ui.amapsdk.amap.location.demo;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 地图页面用到的屏幕尺寸换算。
 */
public class Utils {

    /**
     * 屏幕高度，单位像素
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * dp 换算成像素，四舍五入
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 10.2 dp at
        // density 3 gives 30.6 + 0.5 = 31.1, which becomes 31.
        return (int) (dpValue * scale + 0.5f);
    }
}
