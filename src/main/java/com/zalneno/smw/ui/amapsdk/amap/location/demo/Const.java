package com.zalneno.smw.ui.amapsdk.amap.location.demo;

import android.graphics.Color;

/**
 * 定位蓝点的颜色。
 */
public class Const {
    /** 定位精度圈的边框颜色 */
    public static final int STROKE_COLOR = Color.argb(180, 3, 145, 255);
    /** 定位精度圈的填充颜色 */
    public static final int FILL_COLOR = Color.argb(10, 0, 0, 180);
}
