package com.zalneno.smw.ui.amapsdk.amap.cluster;

import com.amap.api.maps.model.LatLng;

/**
 * 可参与聚合显示的地图点。
 */
public interface ClusterItem {
    /**
     * 点在地图上的位置
     */
    LatLng getPosition();
}
