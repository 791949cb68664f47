package com.zalneno.smw.ui.amapsdk.amap.cluster;

import com.amap.api.maps.model.Marker;

import java.util.List;

/**
 * 点击聚合点的回调。
 */
public interface ClusterClickListener {
    /**
     * @param marker       被点击的聚合点
     * @param clusterItems 该聚合点包含的全部点
     */
    void onClick(Marker marker, List<ClusterItem> clusterItems);
}
