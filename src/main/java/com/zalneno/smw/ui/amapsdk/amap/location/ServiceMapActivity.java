/*
 * Shows a map centred on the device's location, runs a keyword POI search within a circle around
 * that location, and shows the results both as clustered markers and as a list in a resizable
 * bottom panel. The keyword comes from the launching intent and also titles the top bar. A search
 * starts only once the map has loaded and a location fix has arrived; whichever of those two
 * callbacks comes second triggers it. Dragging the list resizes the panel through a gesture
 * detector. Picking a list row or a single-item marker replaces the panel with a navigation bar
 * showing that POI's name, address and distance.
 */
package com.zalneno.smw.ui.amapsdk.amap.location;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.GestureDetectorCompat;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.zalneno.guiyang.R;
import com.zalneno.smw.config.ServerUrls;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.ui.amapsdk.adater.ServiceBranchAdapter;
import com.zalneno.smw.ui.amapsdk.amap.cluster.ClusterClickListener;
import com.zalneno.smw.ui.amapsdk.amap.cluster.ClusterItem;
import com.zalneno.smw.ui.amapsdk.amap.cluster.ClusterOverlay;
import com.zalneno.smw.ui.amapsdk.amap.cluster.ClusterRender;
import com.zalneno.smw.ui.amapsdk.amap.cluster.RegionItem;
import com.zalneno.smw.ui.amapsdk.amap.location.demo.CheckPermissionsActivity;
import com.zalneno.smw.ui.amapsdk.amap.location.demo.Utils;
import com.zalneno.smw.ui.amapsdk.network.HttpHelper;
import com.zalneno.smw.ui.amapsdk.network.OkHttpProcessor;
import com.zalneno.smw.ui.amapsdk.util.MapUtils;
import com.zalneno.smw.ui.amapsdk.util.ULog;
import com.zalneno.smw.ui.amapsdk.widget.TopBarView;
import com.zalneno.smw.utils.ValueParser;
import com.gyf.barlibrary.ImmersionBar;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is itself the listener for panel gestures, clicks, location fixes, POI search
 * results, cluster taps and cluster icons, so these callbacks share their state through the fields
 * below.
 */
public class ServiceMapActivity extends CheckPermissionsActivity implements GestureDetector.OnGestureListener,
        View.OnClickListener, AMap.OnMyLocationChangeListener,
        PoiSearch.OnPoiSearchListener, ClusterClickListener, ClusterRender {
    private MapView mapView;
    private AMap aMap;
    private TextView tvSearch;
    private PoiSearch.Query query;// Poi查询条件类
    private LatLng mCurLatLng;  //当前位置位置信息
    private LinearLayout llBottom;
    private TextView tvName;
    private TextView tvNum;
    private RelativeLayout rlName;
    private ListView lvServiceList;
    private ServiceBranchAdapter mServiceBranchAdapter;
    /**
     * Pixel sizes fixed in onCreate; the panel height is kept between bottomBarHeight and
     * screenHeight minus topBarHeight.
     */
    private int screenHeight;
    private int bottomBarHeight;
    private int topBarHeight;

    /**
     * Passes list touches to this activity's OnGestureListener methods, so that vertical drags
     * resize the panel.
     */
    GestureDetectorCompat detector;
    private LinearLayout llEmpty;

    private ClusterOverlay mClusterOverlay;
    /**
     * Given in dp and converted to pixels when the cluster overlay is built.
     */
    private int clusterRadius = 100;
    /**
     * Caches marker icons so each drawable is loaded once: key 1 holds the single-item icon and
     * key 4 the icon for any other cluster size.
     */
    private Map<Integer, Drawable> mBackDrawAbles = new HashMap<Integer, Drawable>();
    private String mapType;
    private HttpHelper mHttp; // http请求辅助类
    private RelativeLayout rlNav;
    private TextView tvFacilityName;
    private TextView tvDistance;
    private TextView tvAddress;
    private ImageButton ibNav;
    /**
     * Set by zoomToChosenPoi; until a POI is picked it is null and the navigation button does
     * nothing.
     */
    private PoiItem poiItemToGo;
    private TopBarView topBar;
    /**
     * True once the panel reaches full height; from then on the list scrolls normally instead of
     * resizing the panel.
     */
    private boolean isMaxHeight = false;
    /**
     * Lets a downward drag shrink a maximized panel, but only when the list is at rest with its
     * first row visible.
     */
    private boolean isItemOnTop = false;
    private int firstVisibleIndex = -1;
    /**
     * Y of the last ACTION_DOWN on the list; each ACTION_MOVE is compared with it to detect a
     * downward drag.
     */
    private float preY = -1;
    /**
     * Set in onMapLoaded; onMyLocationChange checks it so that no search starts before the map is
     * ready.
     */
    private boolean isMapLoaded = false;

    /**
     * Radius in metres of the circular search bound around the current position.
     */
    private final int SEARCH_DISTANCE=5000; //搜索范围
    private int currentPage = 0;// 当前页面，从0开始计数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).init();
        setContentView(R.layout.activity_service_map);
        // Read before initView because initTopBar uses it as the title, with a fixed title when
        // the extra is absent.
        mapType = getIntent().getStringExtra("JumpKey");
        mHttp = HttpHelper.obtain(new OkHttpProcessor());
        screenHeight = Utils.getScreenHeight(this);
        // The integer division runs first, so a 1920 px screen gives 240 * 3 = 720 px, three
        // eighths of the height.
        bottomBarHeight = screenHeight / 8 * 3;
        topBarHeight = Utils.dip2px(this, 60);
        initView(savedInstanceState);
        initGesture();
    }

    private void initView(Bundle savedInstanceState) {
        initTopBar();
        mapView= (MapView) findViewById(R.id.mapView);
        // The MapView must get onCreate with the saved state before initMap asks it for the map.
        mapView.onCreate(savedInstanceState);
        tvSearch = (TextView) findViewById(R.id.tvSearch);
        llBottom = findViewById(R.id.llBottom);
        rlName = findViewById(R.id.rlName);
        tvName = findViewById(R.id.tvName);
        tvNum = findViewById(R.id.tvNum);
        lvServiceList = findViewById(R.id.lvSchoolList);
        llEmpty = findViewById(R.id.llEmpty);
        rlNav = findViewById(R.id.rlNav);
        tvFacilityName = findViewById(R.id.tvFacilityName);
        tvDistance = findViewById(R.id.tvDistance);
        tvAddress = findViewById(R.id.tvAddress);
        ibNav = findViewById(R.id.ibNav);
        mServiceBranchAdapter = new ServiceBranchAdapter(this);
        lvServiceList.setAdapter(mServiceBranchAdapter);
        tvSearch.setOnClickListener(this);
        ibNav.setOnClickListener(this);
        initMap();
    }
    private void initTopBar(){
        topBar = findViewById(R.id.topBar);
        topBar.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(mapType)) {
            topBar.setActionbarTitle("服务地图");
        } else {
            topBar.setActionbarTitle(mapType);
        }
        topBar.setBackBtn(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ServiceMapActivity.this.finish();
            }
        });

    }

    /**
     * 初始化地图
     */
    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        // If no location fix has arrived yet, doSearchQuery does nothing here, and the first fix
        // starts the search instead.
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                isMapLoaded = true;
                if (mCurLatLng != null) {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mCurLatLng, 15));
                }
                doSearchQuery();
            }
        });
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        aMap.setMyLocationStyle(myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE));//设置定位蓝点的Style
        aMap.getUiSettings().setMyLocationButtonEnabled(false);//设置默认定位按钮是否显示，非必需设置。
        aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
        aMap.getUiSettings().setScaleControlsEnabled(false);
        // Every location fix is delivered to onMyLocationChange.
        aMap.setOnMyLocationChangeListener(this);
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
        ImmersionBar.with(this).destroy();
        // The cluster overlay exists only after a search has returned POIs, hence the null check.
        if (null != mClusterOverlay) {
            mClusterOverlay.onDestroy();
        }
        mapView.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ibNav) {
            if (poiItemToGo != null) {
                // Navigation is given the chosen POI's coordinates as strings.
                MapUtils.goToNaviActivity(ServiceMapActivity.this,
                        ValueParser.toNonEmptyString(poiItemToGo.getLatLonPoint().getLatitude()),
                        ValueParser.toNonEmptyString(poiItemToGo.getLatLonPoint().getLongitude()));
            }
        } else if (view.getId() == R.id.tvSearch) {
            // The search box opens a web page in PluginActivity rather than searching on this
            // screen.
            toPulginActivity(ServerUrls.SERVICE_MAP_URL);
        }
    }

    private void initGesture() {
        detector = new GestureDetectorCompat(this, this);
        // While the panel is not maximized, every event goes to the detector and is consumed, so
        // the list cannot scroll and drags only resize the panel. Once it is maximized, events go
        // to the list, except when the list is at its top and the finger moves down; then the
        // detector shrinks the panel again.
        lvServiceList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only an ACTION_MOVE below the last ACTION_DOWN point counts as a downward drag;
                // the DOWN event itself never does.
                boolean isDown = false;
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    //记录初始点位置
                    preY = motionEvent.getY();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE
                        && (motionEvent.getY() - preY) > 0) {
                    isDown = true;
                }
                if (isMaxHeight) { //view已经最大化的情况
                    if (isItemOnTop && isDown){
                        //在最顶部且向下滑动
                        detector.onTouchEvent(motionEvent);
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    detector.onTouchEvent(motionEvent);
                    return true;
                }
            }
        });
        lvServiceList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                ULog.debug("ListView-----scrollstate--"+ scrollState);
                // isItemOnTop is true only when scrolling has
                // stopped with the first item visible. firstVisibleIndex starts at -1, so this
                // stays false until onScroll has reported at least once.
                if (scrollState == SCROLL_STATE_IDLE && firstVisibleIndex == 0){
                    isItemOnTop = true;
                } else {
                    isItemOnTop = false;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Stored for onScrollStateChanged, which receives no first-visible position of its
                // own.
                firstVisibleIndex = firstVisibleItem;
            }
        });
        lvServiceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's items are the PoiItem objects handed to addList in onPoiSearched.
                PoiItem item = (PoiItem) parent.getAdapter().getItem(position);
                zoomToChosenPoi(item);
            }
        });
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        ULog.debug("onDown-----");
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
        ULog.debug("onShowPress-----");
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        ULog.debug("onSingleTapUp-----");
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        // y is the step since the last callback, not the full offset from the gesture's down
        // event. It is positive when the finger has moved up and is added to the
        // height on every call. Height stays between bottomBarHeight and screenHeight -
        // topBarHeight; with screenHeight 1920 and a top bar of 180 px that is 720 to 1740.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) llBottom.getLayoutParams();
        if (motionEvent != null && motionEvent1 != null){
            float y = v1;
            if (y>0){ //整个view放大  手指向上滑
                // Already at full height: the flag is set and the height is left unchanged.
                if (params.height + topBarHeight >= screenHeight) {
                    isMaxHeight = true;
                    return false;
                }
                // Example: a height of 1700 with y of 60 gives 1760; since 1760 + 180 is at least
                // 1920, the next step clamps it to 1740.
                params.height = (int)(params.height + y);
                if (params.height + topBarHeight >= screenHeight){
                    //拉伸至最大
                    params.height = screenHeight - topBarHeight;
                    isMaxHeight = true;
                }
            }else { //view缩小
                // Any step downward or of zero clears the maximized flag, which sends list touches
                // back to the detector.
                isMaxHeight = false;
                if (params.height <= bottomBarHeight) {
                    return false;
                }
                // Here y is zero or negative. With height 740 and y of -40 the result is 700,
                // below 720, so it is raised back to 720.
                params.height = (int)(params.height + y);
                if (params.height <= bottomBarHeight) {
                    params.height = bottomBarHeight;
                }
            }
            // Setting the params again is what applies the new height to the view.
            llBottom.setLayoutParams(params);
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        ULog.debug("onFling-----v--"+ v + "  v1--"+ v1);
        return false;
    }

    @Override
    public void onMyLocationChange(Location location) {
        // Every fix recentres the camera at zoom 15, not only the first.
        mCurLatLng = new LatLng(location.getLatitude(),location.getLongitude());
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mCurLatLng, 15));
        // poiSearch stays null until doSearchQuery runs with a known location. So the first fix
        // after the map loads starts a search, and later fixes only move the camera.
        if (isMapLoaded && poiSearch == null) {
            doSearchQuery();
        }
    }

    private void addMarkerToMap(List<PoiItem> stationList) {
        List<ClusterItem> items = new ArrayList<>();
        // Each PoiItem is wrapped in a RegionItem, which the cluster overlay places and later
        // hands back on taps.
        for (PoiItem item : stationList) {
            LatLng position = new LatLng(item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude());
            RegionItem regionItem = new RegionItem(item);
            items.add(regionItem);
        }
        // 生成聚合点
        mClusterOverlay = new ClusterOverlay(aMap, items,
                Utils.dip2px(getApplicationContext(), clusterRadius),
                getApplicationContext());
        // The overlay asks this activity for icons through getDrawAble and reports taps to
        // onClick(Marker, List).
        mClusterOverlay.setClusterRenderer(this);
        mClusterOverlay.setOnClusterClickListener(this);
    }

    @Override
    public void onClick(Marker marker, List<ClusterItem> clusterItems) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (ClusterItem clusterItem : clusterItems) {
            builder.include(clusterItem.getPosition());
        }
        //设置单点点击事件
        if (clusterItems.size() == 1) {
            // Each tap on a single-item marker toggles its info window, titled with the POI.
            // Either way the POI is then shown in the navigation bar. Taps on clusters of several
            // items change nothing here.
            if (marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
            } else {
                marker.setTitle(((RegionItem)clusterItems.get(0)).getTitle());
                marker.setDraggable(true);
                marker.showInfoWindow();
            }
            zoomToChosenPoi(((RegionItem)clusterItems.get(0)).getPoiItem());
        }
    }

    @Override
    public Drawable getDrawAble(int clusterNum) {
        // Every count other than 1, zero included, shares the multi-item icon cached under key 4.
        if (clusterNum == 1) {
            Drawable drawable = mBackDrawAbles.get(1);
            if (drawable == null) {
                drawable = getApplication().getResources().getDrawable(R.drawable.ic_loc_facility);
                mBackDrawAbles.put(1, drawable);
            }

            return drawable;
        } else {
            Drawable drawable = mBackDrawAbles.get(4);
            if (drawable == null) {
                drawable = getApplication().getResources().getDrawable(R.drawable.ic_multiple);
                mBackDrawAbles.put(4, drawable);
            }
            return drawable;
        }
    }

    protected void doSearchQuery() {
        // Each search restarts from the first page.
        currentPage = 0;
        query = new PoiSearch.Query(mapType, "", "");// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        // The page size caps results at 20, so the count shown in tvNum is at most 20.
        query.setPageSize(20);// 设置每页最多返回多少条poiitem
        query.setPageNum(currentPage);// 设置查第一页

        // Without a location the query is still stored, but no search runs and poiSearch stays
        // null, so the next location fix tries again.
        if (mCurLatLng != null) {
            LatLonPoint lp = new LatLonPoint(mCurLatLng.latitude, mCurLatLng.longitude);
            poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);
            // 设置搜索区域为以lp点为圆心，其周围5000米范围
            poiSearch.setBound(new PoiSearch.SearchBound(lp, SEARCH_DISTANCE, true));
            poiSearch.searchPOIAsyn();
        }
    }
    

    /**
     * Non-null from the first search that had a location; onMyLocationChange reads it as a sign
     * that a search has started.
     */
    private PoiSearch poiSearch;
    private PoiResult poiResult; // poi返回的结果

    @Override
    public void onPoiSearched(PoiResult result, int rcode) {
        // A nonzero result code, a null result or a result without a query all show the empty
        // view.
        if (rcode == AMapException.CODE_AMAP_SUCCESS) {
            if (null != result && result.getQuery() != null) {// 搜索poi的结果
                // Results whose query does not equal the current query are ignored and leave the
                // view as it is.
                if (result.getQuery().equals(query)) {// 是否是同一条
                    poiResult = result;
                    List<PoiItem> poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                    List<SuggestionCity> suggestionCities = poiResult
                            .getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息

                    if (poiItems != null && poiItems.size() > 0) {
                        // Removes the markers of an earlier search before the new cluster overlay
                        // is built.
                        aMap.clear();// 清理之前的图标
                        addMarkerToMap(poiItems);
                        tvNum.setText("" + poiItems.size());
                        // With more than two results the panel is reset to its base height through
                        // the stored params; with one or two it keeps its current height.
                        if (poiItems.size() > 2) {
                            llBottom.getLayoutParams().height = bottomBarHeight;
                        }
                        mServiceBranchAdapter.addList(poiItems);
                        llEmpty.setVisibility(View.GONE);
                        rlName.setVisibility(View.VISIBLE);
                        lvServiceList.setVisibility(View.VISIBLE);
                    } else {
                        // A successful search that returns no POIs shows the empty view in place
                        // of the list and its header.
                        llEmpty.setVisibility(View.VISIBLE);
                        rlName.setVisibility(View.GONE);
                        lvServiceList.setVisibility(View.GONE);
                    }
                }
            } else {
                llEmpty.setVisibility(View.VISIBLE);
                rlName.setVisibility(View.GONE);
                lvServiceList.setVisibility(View.GONE);
            }
        } else {
            llEmpty.setVisibility(View.VISIBLE);
            rlName.setVisibility(View.GONE);
            lvServiceList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {
        // 无实现
    }

    public void zoomToChosenPoi(PoiItem poi) {
        // Stored for the navigation button; the bottom panel is hidden and the navigation bar is
        // shown in its place.
        poiItemToGo = poi;
        rlNav.setVisibility(View.VISIBLE);
        llBottom.setVisibility(View.GONE);
        tvFacilityName.setText(poi.getTitle());
        tvAddress.setText(poi.getSnippet());
        // The POI's distance is in metres; from 1000 upward it is shown in kilometres with two
        // decimals.
        int distance = poi.getDistance();
        String distanceStr = "";
        if (distance >= 1000) {
            double dis = distance / 1000.0;
            // Example: 1234 m gives 1.234, rounded half up to 1.23, and is shown as "1.23公里".
            distanceStr = new BigDecimal(dis).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "公里";
        } else {
            // Below 1000 the value is a whole number, so setScale only adds zeros and doubleValue
            // drops them to one decimal: 850 is shown as "850.0米".
            distanceStr = new BigDecimal(distance).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "米";
        }
        tvDistance.setText(distanceStr);
        // Zoom 20 is much closer than the zoom 15 used for the current location.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(poi.getLatLonPoint().getLatitude(),poi.getLatLonPoint().getLongitude()),20));
    }

    private void toPulginActivity(String url) {
        // Sends the URL to PluginActivity together with fixed flag extras and an empty serviceid.
        Intent intent = new Intent(ServiceMapActivity.this, PluginActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("is_micro_topic", true);
        intent.putExtra("display_top_bar", true);
        intent.putExtra("is_hide_right" , true);
        intent.putExtra("is_hide_collect", true);
        intent.putExtra("serviceid", "");
        intent.putExtra("superState", false);
        ServiceMapActivity.this.startActivity(intent);
    }
}
