package com.zalneno.smw.ui.amapsdk.amap.cluster;

import android.graphics.drawable.Drawable;

/**
 * 聚合点的外观：按聚合的点数给出背景图。
 */
public interface ClusterRender {
    /**
     * @param clusterNum 聚合的点数，单个点为 1
     */
    Drawable getDrawAble(int clusterNum);
}
