/*
 * Shows a school-district map with a draggable bottom panel that lists nearby schools.
 * onCreateView works out the panel and top-bar sizes and asks the server whether the centre
 * buttons should show. findView wires the views, checks the location permission and then runs
 * initMap. Location changes and map touch-ups call querySchoolList, whose replies reach mHandler
 * and either plot clustered markers or fill the list. Drags on the list go through a
 * GestureDetector whose onScroll resizes llBottom, while setMapView keeps the map filling the
 * space left over. The flags isMaxHeight, isItemOnTop and isFristList are shared by the scroll
 * listener, the touch handler and mHandler, and decide whether a drag resizes the panel or scrolls
 * the list.
 */
package com.zalneno.smw.ui.amapsdk.amap.location;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.VisibleRegion;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.zalneno.guiyang.R;
import com.zalneno.smw.config.ServerUrls;
import com.zalneno.smw.proxy.GuiYangProxy;
import com.zalneno.smw.proxy.model.response.GetMoreMapShowResponse;
import com.zalneno.smw.service.module.UserSession;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.ui.amapsdk.adater.SchoolAdapter;
import com.zalneno.smw.ui.amapsdk.amap.cluster.ClusterClickListener;
import com.zalneno.smw.ui.amapsdk.amap.cluster.ClusterItem;
import com.zalneno.smw.ui.amapsdk.amap.cluster.ClusterOverlay;
import com.zalneno.smw.ui.amapsdk.amap.cluster.ClusterRender;
import com.zalneno.smw.ui.amapsdk.amap.cluster.RegionItem;
import com.zalneno.smw.ui.amapsdk.amap.location.demo.Const;
import com.zalneno.smw.ui.amapsdk.amap.location.demo.JumpUtil;
import com.zalneno.smw.ui.amapsdk.amap.location.demo.Utils;
import com.zalneno.smw.ui.amapsdk.bean.BaseReq;
import com.zalneno.smw.ui.amapsdk.bean.QuerySchoolReq;
import com.zalneno.smw.ui.amapsdk.bean.QuerySchoolResp;
import com.zalneno.smw.ui.amapsdk.bean.SchoolBean;
import com.zalneno.smw.ui.amapsdk.network.GlobalParam;
import com.zalneno.smw.ui.amapsdk.network.HttpCallBack;
import com.zalneno.smw.ui.amapsdk.network.HttpHelper;
import com.zalneno.smw.ui.amapsdk.network.OkHttpProcessor;
import com.zalneno.smw.ui.amapsdk.util.ULog;
import com.zalneno.smw.ui.amapsdk.widget.TopBarView;
import com.zalneno.smw.ui.fragment.BaseFragment;
import com.zalneno.smw.utils.KeyboardUtils;
import com.zalneno.smw.utils.ValueParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 学区地图
 */
public class SchoolDistrictMapActivity extends BaseFragment implements GestureDetector.OnGestureListener, View.OnClickListener, View.OnTouchListener, AMap.OnMapTouchListener, AMap.OnMyLocationChangeListener, ClusterClickListener, ClusterRender {

    // 首页topbar
    private TopBarView topBar;

    // 地图
    private MapView mapView;

    // 搜索按钮
    private TextView tvSearch;

    // 更多地图按钮
    private ImageButton ibMoreMap;

    // 新闻资讯轮播
    private TextView tvNews;

    // 中间右侧按钮布局
    private RelativeLayout rlCenter;

    // 底部学校列表布局
    private LinearLayout llBottom;

    // 学校名称
    private RelativeLayout rlName;
    private TextView tvName;

    // 学校数量
    private TextView tvNum;

    // 学校列表
    private ListView lvSchoolList;

    // 暂无数据提示布局
    private LinearLayout llEmpty;

    // 屏幕高度
    private int screenHeight;

    // 底部学校列表布局默认高度
    private int bottomBarHeight;

    // 中间布局底边距
    private int centerLayoutMarginBottom;

    // 首页顶部状态栏高度
    private int topBarHeight;

    // 地图
    private AMap aMap;

    // 地图移动的点
    private LatLng mCurLatLng;

    // ListView 适配器
    private SchoolAdapter mSchoolAdapter;

    // 网络请求
    private HttpHelper mHttp;

    // 璀璨按钮详情接收
    private static final int GET_MORE_MAP_SUCCESS = 1001;

    // 学校列表详情接收
    private static final int GET_SCHOOL_LIST_SUCCESS = 1002;

    // 检索学校范围半径
    private static final String DISTANCE="10000";

    // 地图半径阈值
    private static final float RANGE = 1000.0f;


    /**
     * Kept from onCreateView because findView passes it to mapView.onCreate, so it must be set
     * before findView runs.
     */
    private Bundle savedState;

    /**
     * Root view inflated in onCreateView. Every findViewById in findView and initTopBar searches
     * this view.
     */
    private View mView;

    /**
     * Request code for the login screen started from the top-bar button. onActivityResult matches
     * it to open the comment list after login.
     */
    private final int LOGIN_CALL_BACK = 0;

    /**
     * Request code for the location permission request, matched in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_STORAGE = 1;

    /**
     * Cluster radius in dp. addMarkerToMap converts it to pixels before handing it to
     * ClusterOverlay.
     */
    private int clusterRadius = 50;

    /**
     * Icon cache filled lazily by getDrawAble. Key 1 holds the single-school icon and key 4 holds
     * the multi-school cluster icon.
     */
    private Map<Integer, Drawable> mBackDrawAbles = new HashMap<>();

    /**
     * Replaced by a new overlay each time a marker-mode reply reaches addMarkerToMap.
     */
    private ClusterOverlay mClusterOverlay;

    /**
     * Android needs a public no-argument constructor so it can recreate the fragment.
     */
    public SchoolDistrictMapActivity() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout with a null parent, so the root's own layout attributes are not
        // resolved against a container.
        mView = inflater.inflate(R.layout.activity_school_district_map, null);
        mHttp = HttpHelper.obtain(new OkHttpProcessor());
        screenHeight = Utils.getScreenHeight(getContext());
        // The division runs before the multiplication. For a 1920 px screen this gives 240 * 3 =
        // 720 px, which is the default panel height for lists of three or more rows.
        bottomBarHeight = screenHeight / 8 * 3;
        // 中间按钮布局底边距需要加上8dp
        centerLayoutMarginBottom  = bottomBarHeight + KeyboardUtils.dpToPx(getContext(), 8);
        // Adds the 58 dp bar, the status bar and the navigation bar, then subtracts 2 dp. onScroll
        // and setMapView subtract this from screenHeight to cap the panel and size the map.
        topBarHeight = KeyboardUtils.dpToPx(getContext(), 58) + KeyboardUtils.getStatusBarHeight(getContext()) + KeyboardUtils.getNavigationBarHeight(getContext()) - KeyboardUtils.dpToPx(getContext(), 2);
        this.savedState = savedInstanceState;

        // The reply is posted to mHandler as GET_MORE_MAP_SUCCESS, where it toggles rlCenter.
        getMoreMapShow();
        return mView;
    }

    /**
     * Forwards the host lifecycle to MapView, as the AMap view requires. mapView is assigned in
     * findView, so these calls expect findView to have run already.
     */
    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    /**
     * Also tears down the map when only the view is destroyed, because a later findView builds a
     * new MapView from a freshly inflated layout.
     */
    @Override
    public void onDestroyView() {
        mapView.onDestroy();
        super.onDestroyView();
    }

    /**
     * The order matters here. mapView.onCreate must run before checkPermission, because that may
     * call initMap and mapView.getMap. setLayoutParams needs rlName and rlCenter already found,
     * and initGesture needs lvSchoolList and its adapter.
     */
    @Override
    protected void findView() {
        initTopBar();
        mapView = (MapView) mView.findViewById(R.id.mapView);
        mapView.onCreate(savedState);
        tvSearch = (TextView) mView.findViewById(R.id.tvSearch);
        ibMoreMap = (ImageButton) mView.findViewById(R.id.ibMoreMap);
        tvNews = (TextView) mView.findViewById(R.id.tvNews);
        llBottom = (LinearLayout) mView.findViewById(R.id.llBottom);
        rlName = (RelativeLayout) mView.findViewById(R.id.rlName);
        tvName = (TextView) mView.findViewById(R.id.tvName);
        tvNum = (TextView) mView.findViewById(R.id.tvNum);
        lvSchoolList = (ListView) mView.findViewById(R.id.lvSchoolList);
        llEmpty = (LinearLayout) mView.findViewById(R.id.llEmpty);
        rlCenter = (RelativeLayout) mView.findViewById(R.id.rlCenter);
        mSchoolAdapter = new SchoolAdapter(getContext());
        lvSchoolList.setAdapter(mSchoolAdapter);
        ibMoreMap.setOnClickListener(this);
        tvSearch.setOnClickListener(this);
        setLayoutParams();
        checkPermission();
        initGesture();
    }

    /**
     * Shrinks rlName by 4.44 dp and lifts rlCenter above the panel. The subtraction expects the
     * layout to give rlName a fixed pixel height.
     */
    private void setLayoutParams() {

        LinearLayout.LayoutParams rlNameParams = (LinearLayout.LayoutParams) rlName.getLayoutParams();
        rlNameParams.height = rlNameParams.height - KeyboardUtils.dpToPx(getContext(), 4.44f);
        rlName.setLayoutParams(rlNameParams);

        // 设置中间布局的底边距
        ConstraintLayout.LayoutParams rlCenterParams = (ConstraintLayout.LayoutParams) rlCenter.getLayoutParams();
        // The cast requires rlCenter's parent to be a ConstraintLayout. The margin keeps the
        // centre buttons 8 dp above the default panel height.
        rlCenterParams.bottomMargin = centerLayoutMarginBottom;
        rlCenter.setLayoutParams(rlCenterParams);
    }

    private void initTopBar() {
        topBar = (TopBarView) mView.findViewById(R.id.topBar);
        topBar.setVisibility(View.VISIBLE);
        topBar.setActionbarTitle("学区地图");
        topBar.setStatusBarVisibility(View.GONE);
        topBar.setRightImageButton(R.drawable.ic_message, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A user who is not logged in is sent to LoginActivity for a result.
                // onActivityResult then opens the comment list only if the login succeeded.
                if (UserSession.getInstance().getUser() == null) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, LOGIN_CALL_BACK);
                } else {
                    toCommentListActivity();
                }
            }
        });
        topBar.setActionbarRightText("评论"); // lies over the comments button, whose art is missing
    }

    /**
     * Reuses aMap if it is already set, because both checkPermission and
     * onRequestPermissionsResult can reach this method. It also registers this fragment for
     * location and touch callbacks and turns off the built-in controls.
     */
    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        // If a location fix has already arrived by the time the map finishes loading, the camera
        // recentres on it at zoom 15.
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {

                // 地图加载完成移动到用户位置
                if (mCurLatLng != null) {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mCurLatLng, 15));
                }
            }
        });

        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.gps_point));
        myLocationStyle.strokeColor(Const.STROKE_COLOR);
        myLocationStyle.strokeWidth(5);
        myLocationStyle.radiusFillColor(Const.FILL_COLOR);
        // LOCATION_TYPE_LOCATE locates once and moves the view. The fix then arrives in
        // onMyLocationChange, which recentres the map and starts a list query.
        aMap.setMyLocationStyle(myLocationStyle.myLocationType(
                MyLocationStyle.LOCATION_TYPE_LOCATE));
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.setMyLocationEnabled(true);
        aMap.getUiSettings().setScaleControlsEnabled(false);
        aMap.setOnMyLocationChangeListener(this);
        aMap.setOnMapTouchListener(this);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        // The first query uses DISTANCE, so its reply plots clustered markers rather than filling
        // the list. mCurLatLng is usually still null here, so the request uses the default
        // coordinates.
        querySchoolList(DISTANCE);
    }

    /**
     * Y of the last ACTION_DOWN on the list. onTouch compares later moves against it to detect a
     * downward drag.
     */
    private float preY = -1;
    private float mapPreY = -1;
    private float mapPreX = -1;
    /**
     * Turns list touches into onScroll calls that resize the bottom panel. It is fed only from
     * onTouch.
     */
    GestureDetector detector;

    /**
     * Set by querySchoolList from its distance argument. It is copied into a final local there, so
     * a later request cannot change how an earlier reply is handled.
     */
    private boolean isMapMark = false;

    private void initGesture() {

        // Uses this fragment as the OnGestureListener, so onScroll, onSingleTapUp and the other
        // gesture callbacks below receive the list drags.
        detector = new GestureDetector(this);

        lvSchoolList.setOnTouchListener(this);

        lvSchoolList.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Becomes true once the list shows its first row while the panel is at full height. A
            // later scroll event with the top child at offset 0 then sets isItemOnTop, so a
            // downward drag can shrink the panel again.
            private boolean isTop = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                ULog.debug("ListView-----scrollstate--" + scrollState);
                // firstVisibleIndex comes from onScroll. isItemOnTop is true only when scrolling
                // comes to rest with row 0 first on screen.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && firstVisibleIndex == 0) {
                    isItemOnTop = true;
                } else {
                    isItemOnTop = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                firstVisibleIndex = firstVisibleItem;
                if (firstVisibleItem == 0) {
                    View firstChild = lvSchoolList.getChildAt(0);
                    // isTop  和 isMaxHeight用来控制当布局出现上滑级联让ListView独自滚动时，当ListView滚动到顶部时再滚动让整个布局上滑
                    if (isTop && isMaxHeight) {
                        if (firstChild != null && firstChild.getTop() == 0) {
                            Log.d("ListView", "##### 滚动到顶部 #####");
                            isItemOnTop = true;
                        }
                    }
                    if (isMaxHeight) {
                        isTop = true;
                    }
                }
                // isFristList is set by mHandler after a list reply, so this measuring step runs
                // once per reply. With three or more rows, the panel becomes two and a half rows
                // plus the header. For example, rows of 100 px and a 60 px header give 100 + 100 +
                // 50 + 60 = 310 px.
                if (isFristList) {
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) llBottom.getLayoutParams();
                    // getChildAt indexes the rows laid out on screen. Both branches expect the
                    // rows they read to exist as children.
                    if (lvSchoolList.getCount() >= 3) {
                        int listViewHeight = 0;
                        for (int i = 0; i < 3; i++) {
                            if (i == 2) {
                                listViewHeight = listViewHeight + lvSchoolList.getChildAt(i).getMeasuredHeight() / 2;
                            } else {
                                listViewHeight = listViewHeight + lvSchoolList.getChildAt(i).getMeasuredHeight();
                            }
                        }
                        layoutParams.height = listViewHeight + rlName.getHeight();
                    } else {
                        int listViewHeight = 0;
                        for (int i = 0; i < lvSchoolList.getCount(); i++) {
                            listViewHeight = listViewHeight + lvSchoolList.getChildAt(i).getMeasuredHeight();
                        }
                        layoutParams.height = listViewHeight + rlName.getHeight();
                    }
                    llBottom.setLayoutParams(layoutParams);
                    // Shrinks or grows the map to match the measured panel height.
                    setMapView(layoutParams);
                    isFristList = false;
                }
            }
        });

        lvSchoolList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ULog.debug("ListView-----onItemClick--" + position);
                // Rows with an empty H5 URL do nothing when clicked.
                SchoolBean bean = (SchoolBean) parent.getAdapter().getItem(position);
                if (!TextUtils.isEmpty(bean.getH5_url())) {
                    toPulginActivity(bean.getH5_url());
                }
            }
        });
    }

    @Override
    public void onClick(View view){
        // The more-map button opens ServiceMapCategoryActivity. The search field opens
        // SERVICE_MAP_URL in PluginActivity.
        if(view.getId() == R.id.ibMoreMap){
            JumpUtil.toSpecActivity(SchoolDistrictMapActivity.this.getActivity(), ServiceMapCategoryActivity.class);
        }else if(view.getId()==R.id.tvSearch){
            toPulginActivity(ServerUrls.SERVICE_MAP_URL);
        }
    }

    @Override
    public void onMyLocationChange(Location location) {

        // A latitude of exactly 0 is treated as no fix. In that case no recentring happens, and a
        // 23000 radius is queried around mCurLatLng, or around the default coordinates if it is
        // still null.
        if (location.getLatitude() != 0) {
            // 地图返回不为空的话将地图移动到用户位置
            mCurLatLng = new LatLng(location.getLatitude(),
                    location.getLongitude());
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mCurLatLng, 15));
            // The radius shrinks as the zoom grows. At zoom 15 it is round(1000 / 15 * 10) = 667.
            // That value differs from DISTANCE, so the reply fills the list.
            querySchoolList(ValueParser.toNonEmptyString(Math.round((RANGE / aMap.getCameraPosition().zoom) * 10)));
        } else {
            querySchoolList("23000");
        }
    }

    private void toCommentListActivity() {
        JumpUtil.toSpecActivity(SchoolDistrictMapActivity.this.getActivity(), CommentListActivity.class);
    }

    /**
     * Only logs. onTouch ignores the detector's return value, so returning false here does not
     * stop the later scroll callbacks.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        ULog.debug("onDown-----");
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        ULog.debug("onShowPress-----");
    }

    /**
     * onTouch consumes the list's events while the panel is not at full height, so the ListView
     * never sees a tap. This replays a copied ACTION_DOWN and then the up event on the list, which
     * lets item clicks still fire. The copy is recycled after use.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        ULog.debug("onSingleTapUp-----");
        MotionEvent down = MotionEvent.obtain(e);
        down.setAction(MotionEvent.ACTION_DOWN);
        lvSchoolList.onTouchEvent(down);
        down.recycle();
        lvSchoolList.onTouchEvent(e);
        return false;
    }

    /**
     * Grows the panel on upward drags and shrinks it on downward ones, then resizes the map to
     * match. It always returns false.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) llBottom.getLayoutParams();
        // v is the step since the previous scroll event, not the travel from the ACTION_DOWN
        // point; a positive value means the finger moved up.
        float v = distanceY;
        if (v > 0) {
            // If the panel has already reached the space below the top bar, it does not grow
            // further and is marked as at full height.
            if (layoutParams.height + topBarHeight >= screenHeight) {
                setMapView(layoutParams);
                isMaxHeight = true;
                return false;
            }
            // getChildAt returns null when that many rows are not laid out, so the snap below
            // happens only when every row is on screen as a child.
            View lastChild = lvSchoolList.getChildAt(mSchoolAdapter.getCount() - 1);
            // If the grown panel would show the whole list, the panel snaps to the exact height of
            // all rows plus the header instead of growing past it.
            if (lastChild != null && lastChild.getBottom() <= layoutParams.height + v) {
                int listViewHeight = 0;
                for (int i = 0; i < mSchoolAdapter.getCount(); i++) {
                    listViewHeight = listViewHeight + lvSchoolList.getChildAt(i).getHeight();
                }
                layoutParams.height = listViewHeight + rlName.getHeight();
                llBottom.setLayoutParams(layoutParams);
                setMapView(layoutParams);
                isMaxHeight = true;
                return false;
            }
            layoutParams.height = (int) (layoutParams.height + v);
            // Clamps the panel to the height left below the top bar. For example, with a 1920 px
            // screen, a 200 px bar and a 1700 px panel, a drag of 50 px is cut to 1720 px.
            if (layoutParams.height + topBarHeight >= screenHeight) {
                layoutParams.height = screenHeight - topBarHeight;
                isMaxHeight = true;
            } else {
                isMaxHeight = false;
            }
        } else {
            isMaxHeight = false;
            int listViewHeight = 0;
            // The floor for shrinking is two and a half rows plus the header. Lists with fewer
            // than three rows never get here, because mHandler removes the touch listener for
            // them.
            for (int i = 0; i < 3; i++) {
                if (i == 2) {
                    listViewHeight = listViewHeight + lvSchoolList.getChildAt(i).getMeasuredHeight() / 2;
                } else {
                    listViewHeight = listViewHeight + lvSchoolList.getChildAt(i).getMeasuredHeight();
                }
            }
            if (layoutParams.height <= rlName.getHeight() + listViewHeight) {
                return false;
            }
            layoutParams.height = (int) (layoutParams.height + v);
            // Clamps the panel so it never shrinks below that floor.
            if (layoutParams.height <= rlName.getHeight() + listViewHeight) {
                layoutParams.height = listViewHeight + rlName.getHeight();
            }
        }
        setMapView(layoutParams);
        llBottom.setLayoutParams(layoutParams);
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        ULog.debug("onFling-----v--" + velocityX + "  v1--" + velocityY);
        return false;
    }

    /**
     * The network callbacks post their replies here, so the views are touched on this Handler's
     * looper thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case GET_MORE_MAP_SUCCESS:
                    GetMoreMapShowResponse response = (GetMoreMapShowResponse) msg.obj;
                    // A status of "1" shows the centre buttons. Any other status hides them.
                    if ("1".equals(response.getStatus())) {
                        rlCenter.setVisibility(View.VISIBLE);
                    } else {
                        rlCenter.setVisibility(View.GONE);
                    }
                    break;

                case GET_SCHOOL_LIST_SUCCESS:
                    QuerySchoolResp schoolResp = (QuerySchoolResp) msg.obj;
                    // A reply or body that is null skips the list update, but the map and margin
                    // are still resynced below.
                    if (schoolResp != null && schoolResp.getBody() != null) {
                        // The list is cleared for both kinds of reply, so a marker-mode reply also
                        // empties the list.
                        mSchoolAdapter.clearList();
                        // 200 success    201 no data
                        if (schoolResp.getBody().getCode() == 200) {
                            List<SchoolBean> schoolBeans = schoolResp.getBody().getList();
                            // arg1 carries the mode chosen in querySchoolList. A value of 1 means
                            // plot markers, and 0 means fill the list.
                            if (msg.arg1 == 1) {
                                addMarkerToMap(schoolBeans);
                            } else {
                                mSchoolAdapter.addList(schoolBeans);
                                tvNum.setText(lvSchoolList.getCount() + "");
                                isMaxHeight = false;
                                llEmpty.setVisibility(View.GONE);
                                rlName.setVisibility(View.VISIBLE);
                                lvSchoolList.setVisibility(View.VISIBLE);
                                // With three or more rows, the panel takes the default height and
                                // can be dragged. With fewer rows it gets a third of that height
                                // per row and dragging is turned off. For example, 720 / 3 * 2 =
                                // 480 px for two rows.
                                if (lvSchoolList.getCount() >= 3) {
                                    llBottom.getLayoutParams().height = bottomBarHeight;
                                    lvSchoolList.setOnTouchListener(SchoolDistrictMapActivity.this);
                                } else {
                                    llBottom.getLayoutParams().height = (bottomBarHeight / 3) * lvSchoolList.getCount();
                                    lvSchoolList.setOnTouchListener(null);
                                }
                            }
                            // Makes the next list onScroll measure the real rows and resize the
                            // panel.
                            isFristList = true;
                        } else if (schoolResp.getBody().getCode() == 201) {
                            // Code 201 means no data. It and every other non-200 code collapse the
                            // panel to a 60 dp empty view.
                            llBottom.getLayoutParams().height = KeyboardUtils.dpToPx(getContext(), 60);
                            llEmpty.setVisibility(View.VISIBLE);
                            rlName.setVisibility(View.GONE);
                            lvSchoolList.setVisibility(View.GONE);
                        } else {
                            llBottom.getLayoutParams().height = KeyboardUtils.dpToPx(getContext(), 60);
                            llEmpty.setVisibility(View.VISIBLE);
                            rlName.setVisibility(View.GONE);
                            lvSchoolList.setVisibility(View.GONE);
                        }
                    }
                    // Resyncs the map height and the centre buttons' margin with whatever panel
                    // height was just chosen.
                    setMapView((ConstraintLayout.LayoutParams) llBottom.getLayoutParams());
                    // 设置中间布局的底边距
                    centerLayoutMarginBottom = llBottom.getLayoutParams().height + KeyboardUtils.dpToPx(getContext(), 8);
                    ConstraintLayout.LayoutParams rlCenterParams = (ConstraintLayout.LayoutParams) rlCenter.getLayoutParams();
                    rlCenterParams.bottomMargin = centerLayoutMarginBottom;
                    break;
            }
        }
    };

    private void getMoreMapShow() {
        // A failed call leaves rlCenter at the visibility set in the layout.
        GuiYangProxy.getInstance(getContext()).getMoreMapShow(new GuiYangProxy.MoreMapShowListener() {
            @Override
            public void onSuccess(GetMoreMapShowResponse res) {
                // Replies that arrive after the fragment has lost its context are dropped.
                if (getContext() != null) {
                    mHandler.obtainMessage(GET_MORE_MAP_SUCCESS, res).sendToTarget();
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
            }
        });
    }

    /**
     * Builds and posts a school query around mCurLatLng, or around fixed default coordinates when
     * there is no usable position.
     */
    private void querySchoolList(String distance) {
        QuerySchoolReq req = new QuerySchoolReq();
        req.setHead(new BaseReq.HeadBean());
        QuerySchoolReq.BodyBean bodyBean = new QuerySchoolReq.BodyBean();
        bodyBean.setDistance(distance);
        // The reply mode is chosen by the radius string. Only the exact DISTANCE value plots
        // clustered markers, and any other value fills the list. The mode is kept with each request
        // and passed to handleMessage with its reply.
        if (DISTANCE.equals(distance)) {
            isMapMark = true;
        } else {
            isMapMark = false;
        }
        final boolean mapMark = isMapMark;
        // A longitude whose string form is "0.0" is treated as no position, so the default
        // coordinates are sent instead.
        if (mCurLatLng != null && !"0.0".equals(ValueParser.toNonEmptyString(mCurLatLng.longitude))) {
            bodyBean.setSchool_lon(ValueParser.toNonEmptyString(mCurLatLng.longitude));
            bodyBean.setSchool_lat(ValueParser.toNonEmptyString(mCurLatLng.latitude));
        } else {
            // 默认坐标
            bodyBean.setSchool_lon("106.705152");
            bodyBean.setSchool_lat("26.60042");
        }
        req.setBody(bodyBean);
        mHttp.post(GlobalParam.QUERY_SCHOOL_LIST, req, new HttpCallBack<QuerySchoolResp>() {
            @Override
            public void onSuccess(QuerySchoolResp schoolResp) {
                if (getContext() != null) {
                    // The boolean travels with the reply in arg1. mHandler uses it to pick the
                    // marker or list branch.
                    mHandler.obtainMessage(GET_SCHOOL_LIST_SUCCESS, mapMark ? 1 : 0, 0, schoolResp).sendToTarget();
                }
            }

            @Override
            public void onFailed(String e) {
                if (getContext() != null) {
                    // On failure the panel shows an 80 dp empty view, and the centre buttons are
                    // moved to sit above it.
                    llBottom.getLayoutParams().height = KeyboardUtils.dpToPx(getContext(), 80);
                    llEmpty.setVisibility(View.VISIBLE);
                    rlName.setVisibility(View.GONE);
                    lvSchoolList.setVisibility(View.GONE);
                    // 设置中间布局的底边距
                    centerLayoutMarginBottom = llBottom.getLayoutParams().height + KeyboardUtils.dpToPx(getContext(), 8);
                    ConstraintLayout.LayoutParams rlCenterParams = (ConstraintLayout.LayoutParams) rlCenter.getLayoutParams();
                    rlCenterParams.bottomMargin = centerLayoutMarginBottom;
                }
            }
        });
    }

    // 在地图上添加marker
    private void addMarkerToMap(List<SchoolBean> list) {
        // Each school's coordinate string is split on a comma as longitude then latitude.
        // LatLonPoint takes latitude first, so "106.5,26.5" becomes latitude 26.5 and longitude
        // 106.5. Empty strings and strings without exactly two parts are skipped, and a
        // non-numeric part makes parseDouble throw.
        List<ClusterItem> mItems = new ArrayList<>();
        for (SchoolBean bean : list) {
            if (TextUtils.isEmpty(bean.getSchool_latlon())) {
                continue;
            }
            String[] latLon = bean.getSchool_latlon().split(",");
            if (latLon.length == 2) {
                String lon = latLon[0];
                String lat = latLon[1];
                LatLonPoint latLonPoint = new LatLonPoint(Double.parseDouble(lat), Double.parseDouble(lon));
                PoiItem poiItem = new PoiItem("" + bean.getId(), latLonPoint, bean.getSchool_name(), bean.getSchool_adress());
                mItems.add(new RegionItem(poiItem));
            }
        }
        // Each call builds a new overlay from scratch. This fragment supplies both the icons and
        // the click handling.
        mClusterOverlay = new ClusterOverlay(aMap, mItems,
                KeyboardUtils.dpToPx(getContext(), clusterRadius),
                getContext());
        mClusterOverlay.setClusterRenderer(this);
        mClusterOverlay.setOnClusterClickListener(this);
    }

    @Override
    public void onClick(Marker marker, List<ClusterItem> clusterItems) {
        // 点击事件
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (ClusterItem clusterItem : clusterItems) {
            builder.include(clusterItem.getPosition());
        }
        // 单个学校点击时切换信息窗口的显示
        if (clusterItems.size() == 1) {
            if (marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
            } else {
                marker.setTitle(((RegionItem) clusterItems.get(0)).getTitle());
                marker.setDraggable(true);
                marker.showInfoWindow();
            }
        }
    }

    @Override
    public Drawable getDrawAble(int clusterNum) {
        int radius = KeyboardUtils.dpToPx(getContext(), 80);
        Drawable drawable;
        if (clusterNum == 1) {
            drawable = mBackDrawAbles.get(1);
            if (drawable == null) {
                drawable = getResources().getDrawable(R.drawable.ic_school);
                mBackDrawAbles.put(1, drawable);
            }
            return drawable;
        } else {
            drawable = mBackDrawAbles.get(4);
            if (drawable == null) {
                drawable = getResources().getDrawable(R.drawable.ic_multiple_green);
                // Loading the cluster icon also clears key 1, so the single-school icon is loaded
                // again the next time it is needed.
                mBackDrawAbles.put(1, null);
                mBackDrawAbles.put(4, drawable);
            }
            return drawable;
        }
    }

    private Bitmap drawCircle(int radius, int color) {
        Bitmap bitmap = Bitmap.createBitmap(radius * 2, radius * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        RectF rectF = new RectF(0, 0, radius * 2, radius * 2);
        paint.setColor(color);
        canvas.drawArc(rectF, 0, 360, true, paint);
        return bitmap;
    }

    /**
     * Opens the URL in PluginActivity. The fixed extras are read there, and that activity decides
     * what they do.
     */
    private void toPulginActivity(String url) {
        Intent pluginIntent = new Intent(getActivity(), PluginActivity.class);
        pluginIntent.putExtra("url", url);
        pluginIntent.putExtra("is_micro_topic", true);
        pluginIntent.putExtra("display_top_bar", true);
        pluginIntent.putExtra("is_hide_right", true);
        pluginIntent.putExtra("is_hide_collect", true);
        pluginIntent.putExtra("serviceid", "");
        pluginIntent.putExtra("superState", false);
        startActivity(pluginIntent);
    }

    @Override
    protected void setListener() {

    }

    /**
     * Each lift of a finger on the map, a tap included, recentres the map on the camera target and
     * sends one query. The radius is half the length of the visible region's far edge in metres,
     * so a 4000 m edge asks for 2000 m. The reply is shown in list mode unless the string equals
     * DISTANCE exactly.
     */
    @Override
    public void onTouch(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            mapPreY = motionEvent.getY();
            mapPreX = motionEvent.getX();
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            mapPreY = motionEvent.getY();
            mapPreX = motionEvent.getX();
            mCurLatLng = new LatLng(aMap.getCameraPosition().target.latitude, aMap.getCameraPosition().target.longitude);

            aMap.moveCamera(CameraUpdateFactory.changeLatLng(mCurLatLng));
            // 获取地图显示半径
            VisibleRegion region = aMap.getProjection().getVisibleRegion();
            float distance = (AMapUtils.calculateLineDistance(region.farLeft, region.farRight)) / 2;
            querySchoolList(ValueParser.toNonEmptyString(distance));
        }
    }

    private void checkPermission() {
        // If the permission is already granted, the map starts directly. If it is missing but a
        // rationale should be shown for all three permissions, the map starts without a request.
        // Otherwise the permissions are requested and the map starts in the result callback.
        int hasLocationPermission = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION);
        if (hasLocationPermission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                    && ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                    && ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_WIFI_STATE)) {
                initMap();
            } else {
                // 申请权限
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_WIFI_STATE}, MY_PERMISSIONS_STORAGE);
            }

        } else {
            initMap();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_STORAGE: {
                // The map starts in both branches. On denial, mCurLatLng is set to fixed
                // coordinates and the camera shows them at zoom 10, so later queries centre there.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initMap();
                } else {
                    initMap();
                    mCurLatLng = new LatLng(Double.parseDouble("26.65"), Double.parseDouble("106.63"));
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mCurLatLng, 10));
                }
                break;
            }
        }
    }

    /**
     * True while the panel is at full height. In that state onTouch lets the list scroll itself
     * instead of resizing the panel.
     */
    private boolean isMaxHeight = false;
    /**
     * True when the list is scrolled to its first row. Together with a downward drag, it hands
     * touches back to the detector so the panel can shrink.
     */
    private boolean isItemOnTop = false;
    /**
     * Updated by the list's onScroll and read when the scroll state changes.
     */
    private int firstVisibleIndex = -1;

    @Override
    public boolean onkeyDown(int keyCode, KeyEvent event) {
        // Returns false, so key presses are not consumed here.
        return false;
    }

    /**
     * Set after each list reply and cleared by the first list scroll callback that measures the
     * rows.
     */
    private boolean isFristList = false;

    /**
     * Returning true consumes the event, so the ListView does not scroll while the detector is
     * resizing the panel.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        boolean isMoveDown = false;
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            preY = motionEvent.getY();
        } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            // Compares against the ACTION_DOWN position rather than the previous move, so the drag
            // counts as downward whenever the finger is below where it started.
            if (motionEvent.getY() - preY > 0) {
                isMoveDown = true;
            }
        }
        // While the panel is not at full height, every list touch goes to the detector. At full
        // height, only a downward drag with the list at its top does. Everything else returns
        // false so the list scrolls normally.
        if (!isMaxHeight) {
            detector.onTouchEvent(motionEvent);
            return true;
        } else {
            if (isItemOnTop && isMoveDown) {
                detector.onTouchEvent(motionEvent);
                return true;
            }
        }
        return false;
    }

    @Override
    public String getUmsAgentPageName() {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == LOGIN_CALL_BACK) {
                if (UserSession.getInstance().getUser() != null) {
                    toCommentListActivity();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Gives the map whatever height the screen has left after the panel and the top bar. For
     * example, 1920 - 720 - 200 leaves 1000 px.
     */
    private void setMapView(ConstraintLayout.LayoutParams layoutParams) {
        ConstraintLayout.LayoutParams mapLayoutParams = (ConstraintLayout.LayoutParams) mapView.getLayoutParams();
        mapLayoutParams.height = screenHeight - layoutParams.height - topBarHeight;
        mapView.setLayoutParams(mapLayoutParams);
    }
}
