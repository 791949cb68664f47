package com.zalneno.smw.ui.amapsdk.amap;

import com.amap.api.maps.model.LatLng;

/**
 * 地图示例用到的坐标。
 */
public class Constants {
    /** 苏州：PolygonActivity 所画多边形的中心（外接矩形的中点） */
    public static final LatLng SUZHOU = new LatLng(31.294760, 120.670799);
}
