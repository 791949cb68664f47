/*
 * Wraps a map POI as a clustering point. The position is converted from the POI's LatLonPoint to a
 * map LatLng once, and the original POI stays available for click handling.
 */
package com.zalneno.smw.ui.amapsdk.amap.cluster;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.PoiItem;

/**
 * 以一个 POI（学校、服务网点）作为聚合点中的一项。
 */
public class RegionItem implements ClusterItem {
    private PoiItem poiItem;
    private LatLng position;

    public RegionItem(PoiItem poiItem) {
        this.poiItem = poiItem;
        // The POI must have a coordinate point, because the constructor reads it right away.
        this.position = new LatLng(poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude());
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return poiItem.getTitle();
    }

    public PoiItem getPoiItem() {
        return poiItem;
    }
}
