/*
 * Shows a map at zoom 15 centred on Constants.SUZHOU, with one polygon filled light green and
 * outlined in blue, built from a fixed list of coordinates. Each tap on the map replaces the
 * single marker with one at the tapped point and toasts whether that point lies inside the
 * polygon. onCreate connects the MapView and obtains the map once. The lifecycle overrides forward
 * each activity event to the MapView.
 */
package com.zalneno.smw.ui.amapsdk.amap;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.zalneno.guiyang.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 通过此例子了解如何添加多边形
 *
 */
public class PolygonActivity extends Activity implements AMap.OnMapClickListener {
    private MapView mapView;
    private AMap aMap;
    /**
     * One options builder; setUpMap adds the whole vertex list to it a single time.
     */
    private PolygonOptions polygonOptions = new PolygonOptions();
    /**
     * Set in setUpMap and read by onMapClick for the containment test.
     */
    private Polygon polygon;
    /**
     * The only tap marker; each tap removes the previous one before adding a new one.
     */
    private Marker marker;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_polygon);

        mapView = (MapView) findViewById(R.id.map);
        // Passes in the saved state so the map view can restore itself.
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        init();
    }

    /**
     * 初始化AMap对象
     */
    private void init() {
        // The null check means setUpMap runs only the first time a map is obtained.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
    }

    private void setUpMap() {
        // Registers this activity so that every tap on the map reaches onMapClick.
        aMap.setOnMapClickListener(this);

        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(Constants.SUZHOU, 15));

        List<LatLng> list = createLatLngList();

        // addAll returns the same options object, so one chain sets the vertices, the fill, the
        // blue stroke and a width of 3, then adds the polygon.
        polygon = aMap.addPolygon(polygonOptions.addAll(list).fillColor(getResources().getColor(R.color.light_green))
                .strokeColor(Color.BLUE)
                .strokeWidth(3));

    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
    /**
     * Returns 17 vertices in outline order. The last, (31.296155, 120.668659), lies just south of
     * the first, (31.296256, 120.668662).
     */
    private List<LatLng> createLatLngList() {
        List<LatLng> latlngList = new ArrayList<LatLng>();

        LatLng latLng = new LatLng(31.296256, 120.668662);
        LatLng latLng1 = new LatLng(31.296178, 120.669665);
        LatLng latLng2 = new LatLng(31.296183, 120.670899);
        LatLng latLng3 = new LatLng(31.296215, 120.672938);
        LatLng latLng4 = new LatLng(31.295752, 120.672852);
        LatLng latLng5 = new LatLng(31.294744, 120.672626);
        LatLng latLng6 = new LatLng(31.293763, 120.672444);
        LatLng latLng7 = new LatLng(31.293263, 120.672232);
        LatLng latLng8 = new LatLng(31.293286, 120.671787);
        LatLng latLng9 = new LatLng(31.293721, 120.671121);
        LatLng latLng10 = new LatLng(31.293955, 120.670692);
        LatLng latLng11 = new LatLng(31.294166, 120.669534);
        LatLng latLng12 = new LatLng(31.294166, 120.668976);
        LatLng latLng13 = new LatLng(31.294340, 120.668783);
        LatLng latLng14 = new LatLng(31.294615, 120.668675);
        LatLng latLng15 = new LatLng(31.295106, 120.668681);
        LatLng latLng16 = new LatLng(31.296155, 120.668659);


        latlngList.add(latLng);
        latlngList.add(latLng1);
        latlngList.add(latLng2);
        latlngList.add(latLng3);
        latlngList.add(latLng4);
        latlngList.add(latLng5);
        latlngList.add(latLng6);
        latlngList.add(latLng7);
        latlngList.add(latLng8);
        latlngList.add(latLng9);
        latlngList.add(latLng10);
        latlngList.add(latLng11);
        latlngList.add(latLng12);
        latlngList.add(latLng13);
        latlngList.add(latLng14);
        latlngList.add(latLng15);
        latlngList.add(latLng16);

        return latlngList;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Removing the previous marker first keeps at most one marker on the map.
        if (marker != null) {
            marker.remove();
        }
        marker = aMap.addMarker(new MarkerOptions().position(latLng));
        // polygon.contains tests the tapped point against the drawn outline, and the toast shows
        // the result as true or false.
        Toast.makeText(this, "是否在区域里面：" + polygon.contains(latLng), Toast.LENGTH_SHORT)
                .show();

    }

}
