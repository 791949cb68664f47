/*
 * Groups map points into markers according to how far apart they are on screen. It recomputes the
 * groups whenever the camera stops moving and when a point is added. assignClusters builds the
 * groups from the visible points only, and addClusterToMap then replaces every marker it drew
 * before. getBitmapDes renders each marker icon and caches it by point count in an LRU cache. The
 * overlay registers itself as the map's camera and marker-click listener, and onDestroy removes
 * its markers and empties its state.
 */
package com.zalneno.smw.ui.amapsdk.amap.cluster;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.LruCache;
import android.view.Gravity;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图点聚合：屏幕上相距小于 clusterSize 像素的点合成一个标记，标记上显示点数；
 * 缩放或移动地图结束后按当前比例尺和可见范围重新聚合。点击标记交给 ClusterClickListener。
 */
public class ClusterOverlay implements AMap.OnCameraChangeListener, AMap.OnMarkerClickListener {

    private AMap mAMap;
    private Context mContext;
    private List<ClusterItem> mClusterItems;
    /**
     * This holds the groups from the latest assignClusters pass, and it is rebuilt from scratch on
     * each pass.
     */
    private List<Cluster> mClusters = new ArrayList<Cluster>();
    /**
     * These are the markers this overlay owns, and they are removed before every redraw so that
     * old groups never stay on the map.
     */
    private List<Marker> mAddMarkers = new ArrayList<Marker>();
    private int mClusterSize;
    /**
     * The clustering radius in metres, derived from the pixel size at the current zoom.
     */
    private double mClusterDistance;
    private ClusterClickListener mClusterClickListener;
    private ClusterRender mClusterRender;
    /**
     * Icons are cached by point count, holding at most 80 counts.
     */
    private LruCache<Integer, BitmapDescriptor> mLruCache = new LruCache<Integer, BitmapDescriptor>(80);

    /**
     * @param clusterSize 聚合范围，单位像素
     */
    public ClusterOverlay(AMap amap, List<ClusterItem> clusterItems, int clusterSize, Context context) {
        mAMap = amap;
        mContext = context;
        mClusterItems = clusterItems != null ? clusterItems : new ArrayList<ClusterItem>();
        mClusterSize = clusterSize;
        // Converts the pixel radius to metres at the current zoom. For example, 2 m per pixel with
        // clusterSize 100 gives a 200 m radius.
        mClusterDistance = mAMap.getScalePerPixel() * mClusterSize;
        // From now on the map reports camera moves and marker clicks to this overlay, so
        // clustering follows the camera automatically.
        amap.setOnCameraChangeListener(this);
        amap.setOnMarkerClickListener(this);
        // The first clustering runs in the constructor, using the camera position at that moment.
        assignClusters();
    }

    public void setOnClusterClickListener(ClusterClickListener clusterClickListener) {
        mClusterClickListener = clusterClickListener;
    }

    /**
     * 换了外观后已缓存的图标作废，按新外观重画标记。
     */
    public void setClusterRenderer(ClusterRender render) {
        mClusterRender = render;
        // Cached icons were drawn with the previous renderer, so they are dropped and the existing
        // groups are redrawn without clustering again.
        mLruCache.evictAll();
        addClusterToMap();
    }

    public void addClusterItem(ClusterItem item) {
        // Every addition triggers a full re-cluster and redraw, so adding many points one at a
        // time repeats that work each time.
        mClusterItems.add(item);
        assignClusters();
    }

    public void onDestroy() {
        for (Marker marker : mAddMarkers) {
            marker.remove();
        }
        mAddMarkers.clear();
        mClusters.clear();
        mLruCache.evictAll();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // The radius must be recomputed first, because the metres per pixel changed with the zoom.
        mClusterDistance = mAMap.getScalePerPixel() * mClusterSize;
        assignClusters();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // With no listener, every marker click is reported as handled, even for markers this
        // overlay did not add.
        if (mClusterClickListener == null) {
            return true;
        }
        Object cluster = marker.getObject();
        if (cluster instanceof Cluster) {
            mClusterClickListener.onClick(marker, ((Cluster) cluster).items);
            return true;
        }
        // Returning false lets the map apply its default handling to markers that do not carry a
        // group.
        return false;
    }

    /**
     * 只聚合可见范围内的点：每个点归入距离小于聚合距离的第一个聚合点，没有则自成一个。
     */
    private void assignClusters() {
        mClusters.clear();
        // Points outside the visible region are skipped, so panning brings new points into the
        // groups only after the camera stops.
        LatLngBounds visibleBounds = mAMap.getProjection().getVisibleRegion().latLngBounds;
        for (ClusterItem item : mClusterItems) {
            LatLng position = item.getPosition();
            if (!visibleBounds.contains(position)) {
                continue;
            }
            Cluster target = null;
            for (Cluster cluster : mClusters) {
                // Grouping is first-fit in list order and compares against each group's fixed
                // centre. For example, with a 200 m radius, points at 0 m, 150 m and 300 m along a
                // line give the groups {0, 150} and {300}, because 300 m is measured from the
                // centre at 0 m.
                if (AMapUtils.calculateLineDistance(position, cluster.center) < mClusterDistance) {
                    target = cluster;
                    break;
                }
            }
            if (target == null) {
                target = new Cluster(position);
                mClusters.add(target);
            }
            target.items.add(item);
        }
        addClusterToMap();
    }

    private void addClusterToMap() {
        for (Marker marker : mAddMarkers) {
            marker.remove();
        }
        mAddMarkers.clear();
        for (Cluster cluster : mClusters) {
            MarkerOptions options = new MarkerOptions();
            options.anchor(0.5f, 0.5f).icon(getBitmapDes(cluster.items.size())).position(cluster.center);
            Marker marker = mAMap.addMarker(options);
            marker.setObject(cluster);
            mAddMarkers.add(marker);
        }
    }

    /**
     * 聚合点图标：背景取自 ClusterRender（没有时是半透明圆），多于一个点时在中间写点数。
     */
    private BitmapDescriptor getBitmapDes(int num) {
        BitmapDescriptor descriptor = mLruCache.get(num);
        if (descriptor == null) {
            TextView textView = new TextView(mContext);
            // A lone point gets a bare background, while a group of 5 shows "5".
            if (num > 1) {
                textView.setText(String.valueOf(num));
            }
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(15);
            // A renderer may return null for a count, and that count then falls back to the
            // default circle.
            Drawable background = mClusterRender != null ? mClusterRender.getDrawAble(num) : null;
            if (background == null) {
                GradientDrawable circle = new GradientDrawable();
                circle.setShape(GradientDrawable.OVAL);
                circle.setColor(Color.argb(159, 210, 154, 6));
                // With clusterSize 100, the default circle is 50×50 px, and its alpha of 159 out
                // of 255 makes it partly transparent.
                circle.setSize(mClusterSize / 2, mClusterSize / 2);
                background = circle;
            }
            textView.setBackgroundDrawable(background);
            // The styled TextView is turned into a marker bitmap once per count and then reused
            // through the cache.
            descriptor = BitmapDescriptorFactory.fromView(textView);
            mLruCache.put(num, descriptor);
        }
        return descriptor;
    }

    /**
     * 一个聚合点：第一个点的位置作为中心。
     */
    private static class Cluster {
        final LatLng center;
        final List<ClusterItem> items = new ArrayList<ClusterItem>();

        Cluster(LatLng center) {
            this.center = center;
        }
    }
}
