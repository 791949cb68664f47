/*
 * Shows a full-screen map that follows the device location, with a bottom panel listing
 * service-map categories fetched from the server. onCreate derives the screen, panel and top-bar
 * heights, then wires the views, map, gestures and the category request in that order. Touches on
 * the grid are forwarded to a GestureDetector whose onScroll callback grows or shrinks the panel
 * between its collapsed height and the space below the top bar. The touch listener, the scroll
 * listener and onScroll share the isMaxHeight, isItemOnTop and firstVisibleIndex flags to decide
 * whether the grid scrolls its items or the panel resizes.
 */
package com.zalneno.smw.ui.amapsdk.amap.location;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.zalneno.guiyang.R;
import com.zalneno.smw.config.ServerUrls;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.ui.amapsdk.adater.ServiceTypeAdapter;
import com.zalneno.smw.ui.amapsdk.amap.location.demo.CheckPermissionsActivity;
import com.zalneno.smw.ui.amapsdk.amap.location.demo.JumpUtil;
import com.zalneno.smw.ui.amapsdk.amap.location.demo.Utils;
import com.zalneno.smw.ui.amapsdk.bean.BaseReq;
import com.zalneno.smw.ui.amapsdk.bean.MapTypeBean;
import com.zalneno.smw.ui.amapsdk.bean.QueryServiceMapTypesReq;
import com.zalneno.smw.ui.amapsdk.bean.QueryServiceMapTypesResp;
import com.zalneno.smw.ui.amapsdk.network.GlobalParam;
import com.zalneno.smw.ui.amapsdk.network.HttpCallBack;
import com.zalneno.smw.ui.amapsdk.network.HttpHelper;
import com.zalneno.smw.ui.amapsdk.network.OkHttpProcessor;
import com.zalneno.smw.ui.amapsdk.util.ULog;
import com.zalneno.smw.ui.amapsdk.widget.TopBarView;
import com.gyf.barlibrary.ImmersionBar;

import java.util.List;

public class ServiceMapCategoryActivity extends CheckPermissionsActivity implements GestureDetector.OnGestureListener
    ,View.OnClickListener,AMap.OnMyLocationChangeListener{

    private TopBarView topBar;
    private int topBarHeight;
    private MapView mapView;
    private TextView tvSearch;
    private ImageButton ibNav;
    private LinearLayout llBottom;
    private GridView gvServiceMapTypes;
    private int screenHeight;
    private int bottomBarHeight;
    GestureDetector detector;
    private AMap aMap;
    private LatLng mCurLatLng;
    private HttpHelper mHttp;
    ServiceTypeAdapter serviceTypeAdapter;
    /**
     * True once the panel reaches screenHeight - topBarHeight. While it is true, the grid's own
     * scrolling takes precedence over resizing.
     */
    private boolean isMaxHeight=false;
    /**
     * Set only when the grid is idle with its first item at index 0, so a drag can start shrinking
     * the panel without scrolling the list first.
     */
    private boolean isItemOnTop = false;
    private int firstVisibleIndex=-1;
    /**
     * Y of the last ACTION_DOWN on the grid. Every move is measured from this point, not from the
     * previous move.
     */
    private float preY =-1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).init();
        mHttp = HttpHelper.obtain(new OkHttpProcessor());
        setContentView(R.layout.activity_service_map_category);
        screenHeight = Utils.getScreenHeight(this);
        // Division happens before multiplication, so the collapsed height is three whole eighths:
        // for 1920 this is 240*3 = 720, and 1001 also gives 125*3 = 375.
        bottomBarHeight = screenHeight/8*3;
        topBarHeight = Utils.dip2px(this,60);
        // Must run after setContentView and after the heights are set, because the gesture and
        // request callbacks read the views and these sizes.
        initView(savedInstanceState);
        initGesture();
        queryServiceMapTypes();
    }

    private void initView(Bundle savedInstanceState) {
        initTopBar();
        mapView = findViewById(R.id.mapView);
        // The AMap MapView must receive the Activity's bundle here and every later lifecycle call,
        // as the overrides below pass on, or the map does not render or restore.
        mapView.onCreate(savedInstanceState);
        tvSearch = findViewById(R.id.tvSearch);
        ibNav = findViewById(R.id.ibNav);
        llBottom = findViewById(R.id.llBottom);
        gvServiceMapTypes = findViewById(R.id.gvServiceMapTypes);
        serviceTypeAdapter = new ServiceTypeAdapter(this);
        gvServiceMapTypes.setAdapter(serviceTypeAdapter);
        tvSearch.setOnClickListener(this);
        initMap();
    }

    private void initTopBar() {
        topBar = findViewById(R.id.topBar);
        topBar.setVisibility(View.VISIBLE);
        topBar.setActionbarTitle("服务地图");

        topBar.setBackBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initMap() {
        if(aMap == null){
            aMap = mapView.getMap();
        }
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
            }
        });
        MyLocationStyle myLocationStyle = new MyLocationStyle();// 初始化定位蓝点样式类
        // The locate mode combined with the location-change listener below moves the camera on
        // each fix, while the built-in location button stays hidden.
        aMap.setMyLocationStyle(myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE));// 设置定位蓝点的Style
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.setMyLocationEnabled(true);
        aMap.getUiSettings().setScaleControlsEnabled(false);
        aMap.setOnMyLocationChangeListener(this);
    }

    /**
     * 处理底部栏的手势滑动，用来上下拉响应
     */
    private void initGesture() {
        detector =new GestureDetector(this);

        gvServiceMapTypes.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Set only when the current Y is greater than preY, that is, when the finger has
                // moved down the screen since it touched.
                boolean isScrollUp=false;//向上滑动
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    preY = event.getY();
                }
                if(event.getAction() == MotionEvent.ACTION_MOVE){
                    float curY = event.getY();
                    float dis = curY-preY;
                    if(dis>0){
                        isScrollUp = true;
                    }
                }
                // Until the panel is at full height, the detector resizes it and returning false
                // also lets the grid handle the event.
                if(!isMaxHeight){
                    detector.onTouchEvent(event);
                    return false;
                }else{
                    // At full height, a drag with the list at its top and isScrollUp set goes only
                    // to the detector, and returning true stops the grid from scrolling. Every
                    // other case is left to the grid.
                    if(isItemOnTop&&isScrollUp){
                        detector.onTouchEvent(event);
                        return true;
                    }
                }
                return false;
            }
        });

        gvServiceMapTypes.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                ULog.debug("GridView-----scrollstate--"+scrollState);
                // firstVisibleIndex comes from onScroll below, so this records whether the list
                // came to rest with its first row showing.
                if(scrollState == SCROLL_STATE_IDLE&&firstVisibleIndex==0){
                    isItemOnTop = true;
                }else{
                    isItemOnTop = false;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                ULog.debug("GridView-----firstVisibleItem--"+firstVisibleItem+"  visiable count--"+visibleItemCount +"  total count--"+totalItemCount);
                firstVisibleIndex = firstVisibleItem;
            }
        });

        gvServiceMapTypes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MapTypeBean mapTypeBean = (MapTypeBean) parent.getAdapter().getItem(position);
                // Opens ServiceMapActivity with the category name under JumpUtil.KEY. JumpUtil
                // leaves out the extra when the name is empty.
                JumpUtil.toSpecActivity(ServiceMapCategoryActivity.this,ServiceMapActivity.class,JumpUtil.KEY,mapTypeBean.getName());
            }
        });


    }

    private void queryServiceMapTypes(){
        QueryServiceMapTypesReq queryServiceMapTypesReq = new QueryServiceMapTypesReq();
        queryServiceMapTypesReq.setHead(new BaseReq.HeadBean());
        queryServiceMapTypesReq.setBody(new QueryServiceMapTypesReq.BodyBean());
        mHttp.post(GlobalParam.QUERY_SERVICE_MAP_TYPES, queryServiceMapTypesReq, new HttpCallBack<QueryServiceMapTypesResp>() {
            @Override
            public void onSuccess(QueryServiceMapTypesResp response) {
                // The panel gets its collapsed height only after a response with code 200. A null
                // body, another code or onFailed leaves the list and panel unchanged.
                if(response !=null&&response.getBody()!=null&&response.getBody().getCode()==200){
                    List<MapTypeBean> mapTypelist = response.getBody().getMapTypelist();
                    serviceTypeAdapter.addList(mapTypelist);
                    llBottom.getLayoutParams().height = bottomBarHeight;
                }
            }

            @Override
            public void onFailed(String Msg) {

            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();

        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        mapView.onPause();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();

        mapView.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tvSearch){
            // Opens the service-map web page in PluginActivity through toPulginActivity.
            toPulginActivity(ServerUrls.SERVICE_MAP_URL);
        }
    }

    @Override
    public void onMyLocationChange(Location location) {
        mCurLatLng = new LatLng(location.getLatitude(),location.getLongitude());
        // Recentres the camera at zoom 15 on every location update, which overrides any pan the
        // user made.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mCurLatLng,15));
    }

    @Override
    public boolean onDown(MotionEvent e) {
        ULog.debug("onDown-----");
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        ULog.debug("onShowPress-----");
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        ULog.debug("onSingleTapUp-----");
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Resizes the panel by the per-event distance. Adding a float to the int height truncates,
        // so a delY of 2.7 adds 2.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) llBottom.getLayoutParams();
        // distanceY is the travel since the previous scroll callback, so delY is the per-event
        // distance. It is positive when the finger moved up.
        float delY = distanceY;
        if(delY>0){//向上滑动。
            // Bounded above by the space below the top bar. For example, with screenHeight 1920,
            // topBarHeight 180, height 1700 and delY 50, the height becomes 1750, and since 1930
            // >= 1920 it is clamped to 1740.
            if(layoutParams.height+topBarHeight>=screenHeight){
                isMaxHeight = true;
                return false;
            }
            layoutParams.height += delY;
            if(layoutParams.height+topBarHeight>=screenHeight){
                layoutParams.height = screenHeight-topBarHeight;
                isMaxHeight = true;
            }
        }else{
            // Any downward drag clears the full-height flag, so the touch listener hands further
            // moves back to the detector.
            isMaxHeight = false;
            if (layoutParams.height<=bottomBarHeight){
                return false;
            }
            layoutParams.height += delY;
            // Bounded below by the collapsed height. For example, from 740 with delY -50 the
            // height drops to 690 and is clamped to 720.
            if (layoutParams.height<=bottomBarHeight){
                layoutParams.height = bottomBarHeight;
            }
        }
        llBottom.setLayoutParams(layoutParams);
        // Returning false leaves the return value of the detector's onTouchEvent false, so the
        // touch listener's own return value alone decides consumption.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        ULog.debug("onLongPress-----");
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        ULog.debug("onFling-----v--"+velocityX  +"  v1--"+ velocityY);
        return false;
    }

    private void toPulginActivity(String url) {
        Intent intent = new Intent(this, PluginActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("is_micro_topic", true);
        intent.putExtra("display_top_bar", true);
        intent.putExtra("is_hide_right", true);
        intent.putExtra("is_hide_collect", true);
        intent.putExtra("serviceid", "");
        intent.putExtra("superState",false);
        startActivity(intent);
    }
}
