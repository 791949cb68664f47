/*
 * Shows a list screen that pairs a header ad carousel with a grouped service list, and keeps both
 * in sync with the last saved JSON and with two network requests. onCreateView shows cached data
 * first and, when a network is available, fetches both lists. Network and cache results are parsed
 * into fields and reported to mHandler as message codes. The handler updates the views and hides
 * the full-page loading overlay only once both the ad flag and the service flag are true. The
 * carousel auto-advances every carouselInterval seconds, either through a Timer or through a
 * self-rescheduling handler message, depending on USE_TIMER_REFRESH.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.model.QueryServiceGroupResponse.GroupResponse;
import com.zalneno.smw.model.RecommADListResponse;
import com.zalneno.smw.model.RecommADListResponse.AdItem;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.proxy.ServiceProxy;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.adapter.CircleCarouselPagerAdapter;
import com.zalneno.smw.ui.adapter.ServiceGroupAdapter;
import com.zalneno.smw.ui.widget.CircleView;
import com.zalneno.smw.ui.widget.CircleViewPager;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LifeListFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Taken from GovernmentListFragment so both screens use the same autoplay mode: true means a
     * java.util.Timer posts the ticks, false means mHandler reposts GET_REFRESH_IMAGE to itself.
     */
    private static final boolean USE_TIMER_REFRESH = GovernmentListFragment.USE_TIMER_REFRESH;
    /**
     * Preference keys that hold the raw JSON of the last saved response, so the next onCreateView
     * can render before the network answers.
     */
    public static final String LIFE_SERVICE_LIST_KEY = "life_service_list_key";
    public static final String LIFE_CAROUSEL_LIST_KEY = "life_carousel_list_key";
    /**
     * Message codes handled by mHandler; parse methods and request callbacks communicate with the
     * UI only through these.
     */
    private static final int GET_AD_LIST_SUCCESS = 1001;
    private static final int GET_AD_LIST_FAIL = 1002;
    private static final int GET_SERVICE_LIST_SUCCESS = 1003;
    private static final int GET_SERVICE_LIST_FAIL = 1004;
    private static final int GET_REFRESH_IMAGE = 1005;

    private Context            mContext;
    private View               mView;
    private PullToRefreshListView mRefreshListView;
    private ServiceGroupAdapter mAdapter;
    private ListView           mListView;
    public TextView           tvTitle;
    private RelativeLayout     top_title;
    public NumButton          btn_topleft;
    public NumButton          btn_topright;
    public NumButton          btn_topright2;
    public TextView           location_name;

    private String             title;
    private LinearLayout       no_more_data_panel;
    private ImageView          no_more_data_img;
    private TextView           no_more_data_tv;
    private DisplayMetrics dm;
    private int screenWidth;
    private int screenheight;
    private Timer timer;

    private CircleCarouselPagerAdapter carouselPagerAdapter = null;
    private Gson gson = new Gson();
    private List<AdItem> carouselList = new ArrayList<AdItem>();
    /**
     * Set by parseServiceList just before GET_SERVICE_LIST_SUCCESS is posted, and read by the
     * handler when it fills mAdapter.
     */
    private List<GroupResponse> grouplList = null;
    /**
     * Seconds between autoplay ticks; every use multiplies it by 1000, giving 5000 ms.
     */
    private final int carouselInterval = 5;
    private CarouselViewHolder carouselViewHolder = new CarouselViewHolder();

    /**
     * Holds the carousel's views; selectedPosition of -1 means no point is highlighted yet.
     */
    private class CarouselViewHolder {
        private CircleViewPager viewPager = null;
        private TextView titleText = null;
        private TextView currentPageText = null;
        private TextView totalPageText = null;
        private LinearLayout pointsLayout = null;
        private View headView = null;
        private View titleArea = null;
        private int selectedPosition = -1;
    }

    private View mHeadView;
    private LayoutInflater mInflater;
    /**
     * True while mHeadView is not attached to mListView, so a later non-empty ad result knows it
     * must add the header again.
     */
    private boolean headViewRemoved;
    /**
     * The ad flag and the service flag are each reset by their request method and set by the
     * handler; the loading overlay and pull-to-refresh finish only when both are true.
     */
    private boolean isAdResponseOk = false;
    private boolean isServiceResponseOk = false;
    private Bitmap white_image;
    private Bitmap gray_image;
    /**
     * Starts true so the first startAD call creates a timer, and no second timer is stacked while
     * one runs.
     */
    private boolean timerCanceled = true;
    /**
     * Point views removed by setupPoints are kept here and reused before any new ImageView is
     * created.
     */
    private List<ImageView> viewCaches = new ArrayList<ImageView>();
    /**
     * One params object shared by every point view; initPointImages fills in its margins and
     * gravity.
     */
    private LinearLayout.LayoutParams point_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    protected CircleView mCircleView;
    private LinearLayout pageLoading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The point bitmaps must exist before initCarouselView and setupPoints draw points;
        // mContext was already set in onAttach.
        initPointImages();
        mInflater = inflater;
        headViewRemoved = false;
        mView = inflater.inflate(ResourceHelper.getInstance(mContext).getLayoutId("my_life_service_list_layout"), container, false);

        // Screen size drives both the header height in initCarouselView and the image size bucket
        // sent in getTopAdListData.
        dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenheight = dm.heightPixels;
        top_title = (RelativeLayout) mView.findViewById(ResourceHelper.getInstance(mContext).getId("layout_top"));
        top_title.setBackgroundResource(ResourceHelper.getInstance(mContext).getDrawableId("top_bar_background"));
        mAdapter = createListAdapter();
        no_more_data_panel = (LinearLayout) mView.findViewById(ResourceHelper.getInstance(mContext).getId("no_more_data_panel"));
        no_more_data_img = (ImageView) mView.findViewById(ResourceHelper.getInstance(mContext).getId("no_more_data_img"));
        no_more_data_tv = (TextView) mView.findViewById(ResourceHelper.getInstance(mContext).getId("no_more_data_tv"));

        mRefreshListView = (PullToRefreshListView) mView.findViewById(ResourceHelper.getInstance(mContext).getId("pull_refresh_list"));
        mRefreshListView.setAdapter(mAdapter);

        mListView = mRefreshListView.getRefreshableView();
        // 载入整页loading动画界面
        pageLoading = (LinearLayout) mView.findViewById(ResourceHelper.getInstance(mContext).getId("whole_page_loading"));

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mCircleView = new CircleView(mContext, ResourceHelper.getInstance(mContext).getDrawableId(AppConfig.refreshIconKey));
        mCircleView.setLayoutParams(lp);
        pageLoading.addView(mCircleView);

        // Cached JSON from earlier successful responses, stored by parseADList and
        // parseServiceList.
        String carouselListData = PrefsUtil.getString(mContext, LIFE_CAROUSEL_LIST_KEY);
        String serviceListData = PrefsUtil.getString(mContext, LIFE_SERVICE_LIST_KEY);
        boolean networkAvaiable = ((AppContext) getActivity().getApplicationContext()).getNetworkAvailable();

        // Built once here; the branches below decide whether it starts attached as a list header.
        mHeadView = initCarouselView();

        // With no cache at all the header is attached up front, so a later non-empty ad result
        // does not have to add it again.
        if (carouselListData.isEmpty() && serviceListData.isEmpty()) {
            mListView.addHeaderView(mHeadView, null, true);
        }
        // 有缓存数据时先显示缓存
        if (!carouselListData.isEmpty() || !serviceListData.isEmpty()) {
            if (!carouselListData.isEmpty()) {
                mListView.addHeaderView(mHeadView, null, true);
                parseADList(carouselListData, false);
            } else {
                // No cached ads, so the header stays detached and is marked removed; a later
                // non-empty ad result then adds it.
                headViewRemoved = true;
            }
            // Counts the ad side as done for the cached render; getTopAdListData sets it back to
            // false when a request is made.
            isAdResponseOk = true;
            if (!serviceListData.isEmpty()) {
                parseServiceList(serviceListData, false);
            }
        } else if (carouselListData.isEmpty() && serviceListData.isEmpty()) {
            if (networkAvaiable) {
                mRefreshListView.setVisibility(View.INVISIBLE);
                no_more_data_panel.setVisibility(View.INVISIBLE);
                pageLoading.setVisibility(View.VISIBLE);
                if (mCircleView != null)
                    mCircleView.startAnimation();
            } else {
                no_more_data_panel.setVisibility(View.VISIBLE);
            }
        }

        // Pull-to-refresh: offline, the gesture ends at once; otherwise both lists are requested
        // again, and the handler ends the refresh once both results are in.
        mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!isNetwrokAvaiable()) {
                    mRefreshListView.onRefreshComplete();
                } else {
                    getTopAdListData();
                    getServiceListData();
                }
            }
        });
        // Initial fetch; without a network only the cached or empty state built above is shown.
        if (networkAvaiable) {
            getTopAdListData();
            getServiceListData();
        }
        return mView;
    }

    /**
     * Can be called before the view exists; findView reads the stored title and falls back to a
     * default when it is empty.
     */
    public void setTitle(String title) {
        this.title = title;
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    @Override
    public void onResume() {
        // Each resume resets the carousel adapter, logs a page view (with an empty user id when no
        // profile is active), and restarts autoplay that onPause stopped.
        super.onResume();
        if (carouselPagerAdapter != null) {
            carouselPagerAdapter.reset();
        }
        UserModel usermodel = AccountsDbAdapter.getInstance(getActivity()).getActiveProfile();
        String userid = (usermodel != null) ? usermodel.getmUserid() : "";
        String cityCode = PrefsUtil.getString(getActivity(), "selected_city_code");
        Long dateNow = System.currentTimeMillis();
        StatisticProxy.getInstance().onPageViews(getActivity(), "m03", cityCode, DeviceUtils.getAppVersionName(getActivity()), "", userid, "生活服务", "LifeListFragment", dateNow);
        startAD();
    }

    /**
     * Only in timer mode, and only when no timer is running. The first tick comes after 5000 ms
     * and then repeats every 5000 ms. The TimerTask runs off the UI thread, so it only posts
     * GET_REFRESH_IMAGE.
     */
    public void startAD() {
        if (USE_TIMER_REFRESH && timerCanceled) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(GET_REFRESH_IMAGE);
                }
            }, carouselInterval * 1000, carouselInterval * 1000);
            timerCanceled = false;
        }
    }

    /**
     * A cancelled Timer cannot be scheduled again, which is why startAD always creates a new one.
     */
    public void cancelAD() {
        if (USE_TIMER_REFRESH && !timerCanceled) {
            timer.cancel();
            timerCanceled = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelAD();
    }

    private void initPointImages() {
        // Draws two filled circles of diameter pointSize; with pointSize 16 the center is (8, 8)
        // and the radius is 8.
        int pointSize = DeviceUtils.dpToPx(mContext, 8.0F);
        white_image = Bitmap.createBitmap(pointSize, pointSize, Bitmap.Config.ARGB_8888);
        gray_image = Bitmap.createBitmap(pointSize, pointSize, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        Canvas canvas = new Canvas();
        canvas.setBitmap(white_image);
        canvas.drawCircle(pointSize / 2, pointSize / 2, pointSize / 2, paint);
        // The second bitmap reuses the white paint at alpha 102 of 255, about 40 percent opacity,
        // for unselected points.
        paint.setAlpha(102);
        canvas.setBitmap(gray_image);
        canvas.drawCircle(pointSize / 2, pointSize / 2, pointSize / 2, paint);
        int margin = DeviceUtils.dpToPx(mContext, 5.0F);
        point_params.setMargins(margin, 0, margin, margin);
        point_params.gravity = Gravity.BOTTOM;
    }


    /**
     * Marks the ad side pending, then picks an image size bucket from the screen size. For
     * example, 720x1280 falls in the 768 band and gives "2"; 640x960 has width at most 640 and
     * height above 690, so it gives "1".
     */
    private void getTopAdListData() {
        isAdResponseOk = false;
        String cityCode = PrefsUtil.getString(getActivity(), "selected_city_code");
        String recommType = "3";
        String imgsize = "0";
        if (screenWidth <= 640) {
            if (screenheight <= 690) {
                imgsize = "0";
            } else {
                imgsize = "1";
            }
        } else if (screenWidth <= 768) {
            imgsize = "2";
        } else if (screenWidth <= 1080) {
            imgsize = "3";
        } else if (screenWidth > 1080) {
            imgsize = "4";
        }

        // A null body and an error code both count as failure; a body is parsed with needSave true
        // so it is also cached.
        ServiceProxy.getInstance(getActivity()).loadPositionData(cityCode, recommType, imgsize, new ServiceProxy.ServiceCallback() {
            @Override
            public void onSuccess(String response) {
                if (response != null) {
                    parseADList(response, true);
                } else {
                    mHandler.obtainMessage(GET_AD_LIST_FAIL).sendToTarget();
                }
            }

            @Override
            public void onError(int errno) {
                mHandler.obtainMessage(GET_AD_LIST_FAIL).sendToTarget();
            }
        });
    }

    /**
     * Marks the service side pending, then requests the service groups using the city, device id
     * and access ticket stored in preferences.
     */
    private void getServiceListData() {
        isServiceResponseOk = false;
        String cityCode = PrefsUtil.getString(getActivity(), "selected_city_code");
        String uid = DeviceUtils.getDeviceId(getActivity());
        String accessticket = PrefsUtil.getString(getActivity(), "current_access_ticket");
        // Same callback pattern as the ad request: a null body and an error both post
        // GET_SERVICE_LIST_FAIL.
        ServiceProxy.getInstance(getActivity()).loadPositionServices(accessticket, "3", cityCode, uid, new ServiceProxy.ServiceCallback() {
            @Override
            public void onSuccess(String response) {
                if (response != null) {
                    parseServiceList(response, true);
                } else {
                    mHandler.obtainMessage(GET_SERVICE_LIST_FAIL).sendToTarget();
                }
            }

            @Override
            public void onError(int errno) {
                mHandler.obtainMessage(GET_SERVICE_LIST_FAIL).sendToTarget();
            }
        });
    }

    /**
     * needSave is true only for network responses. Only those store the JSON or post a failure, so
     * a cached parse never reports failure.
     */
    private void parseADList(String json, boolean needSave) {
        RecommADListResponse topResponse = gson.fromJson(json, RecommADListResponse.class);
        // When Gson yields null or no body, nothing is changed; a network response then posts a
        // failure.
        if (topResponse == null) { // 请求内容不正确
            if (needSave) mHandler.obtainMessage(GET_AD_LIST_FAIL).sendToTarget();
            return;
        }
        List<AdItem> plist = topResponse.body;
        if (plist != null) {
            if (needSave)
                PrefsUtil.put(mContext, LIFE_CAROUSEL_LIST_KEY, json);
            carouselList.clear();
            // At most six ads are kept; for example, a body with 9 items yields carouselList
            // entries 0 to 5.
            final int carouselSize = 6;
            int listSize = Math.min(carouselSize, plist.size());
            for (int i = 0; i < listSize; i++) {
                carouselList.add(plist.get(i));
            }
            // Success is posted even for an empty list, so the handler can detach the header; an
            // empty list also clears the cached carousel JSON.
            mHandler.obtainMessage(GET_AD_LIST_SUCCESS).sendToTarget();
            if (carouselList.isEmpty()) PrefsUtil.remove(mContext, LIFE_CAROUSEL_LIST_KEY);
            else setTotalPageTitleSize(carouselList.size());
        } else if (needSave) {
            mHandler.obtainMessage(GET_AD_LIST_FAIL).sendToTarget();
        }
    }

    /**
     * Pads to two digits: 7 becomes "07", and 12 stays "12".
     */
    void setTotalPageTitleSize(int size) {
        boolean addZero = size < 10;
        String text = (addZero ? "0" : "") + Integer.toString(size);
        carouselViewHolder.totalPageText.setText(text);
    }

    /**
     * Parses a service group response from the network or the cache. A non-empty list replaces
     * grouplList and, for network data, is cached. An empty list posts failure whether or not
     * needSave is set, which leaves the adapter's current groups in place.
     */
    private void parseServiceList(String json, boolean needSave) {
        QueryServiceGroupResponse groupResponse = gson.fromJson(json, QueryServiceGroupResponse.class);
        // When Gson yields null or no body, nothing is changed; a network response then posts a
        // failure.
        if (groupResponse == null) { // 请求内容不正确
            if (needSave) mHandler.obtainMessage(GET_SERVICE_LIST_FAIL).sendToTarget();
            return;
        }
        List<GroupResponse> plist = groupResponse.body;
        if (plist != null) {
            if (plist.size() > 0) {
                if (needSave)
                    PrefsUtil.put(mContext, LIFE_SERVICE_LIST_KEY, json);
                grouplList = plist;
                mHandler.obtainMessage(GET_SERVICE_LIST_SUCCESS).sendToTarget();
            } else {
                mHandler.obtainMessage(GET_SERVICE_LIST_FAIL).sendToTarget();
            }

        } else if (needSave) {
            mHandler.obtainMessage(GET_SERVICE_LIST_FAIL).sendToTarget();
        }
    }

    /**
     * Runs the view updates for all results. Each result case sets its own flag, and whichever
     * result arrives second hides the loading overlay and completes pull-to-refresh.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_AD_LIST_SUCCESS:
                    isAdResponseOk = true;
                    // No ads: the header is detached and marked removed.
                    if (carouselList.isEmpty()) {
                        if (mHeadView != null && mListView != null) {
                            mListView.removeHeaderView(mHeadView);
                            headViewRemoved = true;
                        }
                    } else {
                        // 轮播首次加载后,若不论有无加载服务列表数据,均显示头部区域, 若是此时头部区域不能显示,再显示
                        if (mListView != null && headViewRemoved) {
                            mListView.addHeaderView(mHeadView, null, true);
                            // 头部区域重新加载后,适配器需要重新生效
                            mListView.setAdapter(mAdapter);
                            headViewRemoved = false;
                        }
                        if (carouselPagerAdapter == null) {
                            carouselPagerAdapter = new CircleCarouselPagerAdapter(LifeListFragment.this);
                            carouselViewHolder.viewPager.setAdapter(carouselPagerAdapter);
                        }
                        // Loads the ads into the pager, syncs the point count, moves to pager item
                        // 1, and shows the first ad's title.
                        carouselPagerAdapter.setElements(carouselList);
                        setupPoints(carouselList.size());
                        carouselPagerAdapter.notifyDataSetChanged();
                        carouselViewHolder.viewPager.setCurrentItem(1);

                        // 设置标题
                        String title = carouselList.get(0).adTitle;
                        if (title != null) carouselViewHolder.titleText.setText(title);
                        makeTitleAreaVisibility(title);
                    }
                    if (isAdResponseOk && isServiceResponseOk) {
                        if (pageLoading != null) {
                            if (mCircleView != null)
                                mCircleView.stopAnimation();
                            pageLoading.setVisibility(View.INVISIBLE);
                            mRefreshListView.setVisibility(View.VISIBLE);
                        }
                        mRefreshListView.onRefreshComplete();
                    }
                    break;
                // Ad failure still counts as a finished ad request, so the service result alone
                // can dismiss the loading overlay; any header present is detached.
                case GET_AD_LIST_FAIL:
                    isAdResponseOk = true;
                    if (mListView.getHeaderViewsCount() > 0) {
                        mListView.removeHeaderView(mHeadView);
                        headViewRemoved = true;
                        mAdapter.notifyDataSetChanged();
                    }
                    if (isAdResponseOk && isServiceResponseOk) {
                        if (pageLoading != null) {
                            if (mCircleView != null)
                                mCircleView.stopAnimation();
                            pageLoading.setVisibility(View.INVISIBLE);
                            mRefreshListView.setVisibility(View.VISIBLE);
                        }
                        mRefreshListView.onRefreshComplete();
                    }
                    break;
                // Hands the parsed groups to the list adapter and redraws it.
                case GET_SERVICE_LIST_SUCCESS:
                    isServiceResponseOk = true;
                    mAdapter.setGroups(grouplList);
                    mAdapter.notifyDataSetChanged();
                    if (isAdResponseOk && isServiceResponseOk) {
                        if (pageLoading != null) {
                            if (mCircleView != null)
                                mCircleView.stopAnimation();
                            pageLoading.setVisibility(View.INVISIBLE);
                            mRefreshListView.setVisibility(View.VISIBLE);
                        }
                        mRefreshListView.onRefreshComplete();
                    }
                    break;
                // Failure leaves the groups already in the adapter, such as cached ones,
                // untouched.
                case GET_SERVICE_LIST_FAIL:
                    isServiceResponseOk = true;
                    if (isAdResponseOk && isServiceResponseOk) {
                        if (pageLoading != null) {
                            if (mCircleView != null)
                                mCircleView.stopAnimation();
                            pageLoading.setVisibility(View.INVISIBLE);
                            mRefreshListView.setVisibility(View.VISIBLE);
                        }
                        mRefreshListView.onRefreshComplete();
                    }
                    break;
                // Autoplay tick. In timer mode a tick that arrives after cancelAD is dropped.
                // Otherwise the pager moves one page forward and wraps around; for example, with a
                // count of 8 and a current item of 7, (7+1)%8 gives 0. A count of 0 or 1 is
                // skipped.
                case GET_REFRESH_IMAGE:
                    if (USE_TIMER_REFRESH && timerCanceled) return;
                    if (carouselViewHolder.viewPager != null && carouselPagerAdapter != null) {
                        int currentItem = carouselViewHolder.viewPager.getCurrentItem();
                        int all_count = carouselPagerAdapter.getCount();
                        if (all_count <= 1) {
                            // 单图忽略
                        } else {
                            int autoPos = (currentItem + 1) % all_count;
                            carouselViewHolder.viewPager.setCurrentItem(autoPos);
                        }
                        // In handler mode each tick schedules the next one, so autoplay keeps
                        // going only while the pager and its adapter exist.
                        if (!USE_TIMER_REFRESH) {
                            mHandler.sendEmptyMessageDelayed(GET_REFRESH_IMAGE, carouselInterval * 1000);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the list adapter; any exception raised here is ignored.
        try {
            mRefreshListView.setAdapter(null);
        } catch (Exception e) {
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Every later ResourceHelper lookup and view creation in this class uses this context.
        mContext = activity;
    }

    /**
     * Adjusts the point count to number. Extra points are removed from the end and cached; for
     * example, 5 children and number 3 removes indexes 4 then 3. Added points start gray. Then the
     * stored selection is drawn white if it lies within range.
     */
    private void setupPoints(int number) {
        LinearLayout pointsLayout = carouselViewHolder.pointsLayout;
        int childViewSize = pointsLayout.getChildCount();
        if (childViewSize > number) {
            int reductionSize = childViewSize - number;
            for (int i = 0; i < reductionSize; i++) {
                View v = pointsLayout.getChildAt(childViewSize - 1 - i);
                if (v != null) {
                    pointsLayout.removeView(v);
                    viewCaches.add((ImageView) v);
                }
            }
        } else if (childViewSize < number) {
            int addSize = number - childViewSize;
            for (int i = 0; i < addSize; i++) {
                ImageView point = null;
                if (viewCaches.size() > 0) {
                    point = viewCaches.remove(viewCaches.size() - 1);
                } else point = new ImageView(mContext);
                point.setImageBitmap(gray_image);
                pointsLayout.addView(point);
                point.setLayoutParams(point_params);
            }
        }
        int selectPosition = carouselViewHolder.selectedPosition;
        if (selectPosition < 0 || selectPosition >= number) return;
        ((ImageView) pointsLayout.getChildAt(selectPosition)).setImageBitmap(white_image);
    }


    void makeTitleAreaVisibility(String title) {
    }

    /**
     * Grays the previously selected point, whitens the new one, and records it; getChildAt returns
     * null for a missing index, so an absent point is skipped.
     */
    void setSelectedPoint(int position) {
        if (carouselViewHolder.selectedPosition >= 0) {
            ImageView iv = (ImageView) carouselViewHolder.pointsLayout.getChildAt(carouselViewHolder.selectedPosition);
            if (iv != null) iv.setImageBitmap(gray_image);
        }
        ImageView iv = (ImageView) carouselViewHolder.pointsLayout.getChildAt(position);
        if (iv != null) iv.setImageBitmap(white_image);
        carouselViewHolder.selectedPosition = position;
    }

    /**
     * Inflates the carousel header and sizes it to the full screen width, with height equal to
     * width times AppConfig's ratio; a ratio of 0.5 on a 1080-pixel width would give 540. The
     * pager adapter is created here, so the handler normally reuses it rather than creating its
     * own.
     */
    private View initCarouselView() {
        View view = mInflater.inflate(ResourceHelper.getInstance(mContext).getLayoutId("voice_information_list_item1"), null);
        carouselViewHolder.headView = view.findViewById(ResourceHelper.getInstance(mContext).getId("ad_head_view"));
        ViewGroup.LayoutParams lp = carouselViewHolder.headView.getLayoutParams();
        lp.height = (int) (screenWidth * AppConfig.getScreenRatio());
        lp.width = screenWidth;
        carouselViewHolder.headView.setLayoutParams(lp);

        carouselViewHolder.viewPager = (CircleViewPager) view.findViewById(ResourceHelper.getInstance(mContext).getId("circle_carousle_info_vp"));
        carouselViewHolder.titleText = (TextView) view.findViewById(ResourceHelper.getInstance(mContext).getId("carousle_title_tv"));
        carouselViewHolder.currentPageText = (TextView) view.findViewById(ResourceHelper.getInstance(mContext).getId("cur_page_tv"));
        carouselViewHolder.totalPageText = (TextView) view.findViewById(ResourceHelper.getInstance(mContext).getId("total_page_tv"));
        carouselViewHolder.titleArea = view.findViewById(ResourceHelper.getInstance(mContext).getId("ll_title_area"));

        carouselViewHolder.pointsLayout = (LinearLayout) view.findViewById(ResourceHelper.getInstance(mContext).getId("ll_points"));
        carouselPagerAdapter = new CircleCarouselPagerAdapter(LifeListFragment.this);
        carouselViewHolder.viewPager.setAdapter(carouselPagerAdapter);

        // No points exist yet, so setSelectedPoint(0) draws nothing but records index 0, which
        // setupPoints highlights once the points are added; the total starts as "01".
        carouselViewHolder.viewPager.setCurrentItem(0);
        setSelectedPoint(0);
        setTotalPageTitleSize(1);

        // On each page change the points, the title and the highlighted point follow the pager's
        // getFixPosition. Dragging stops autoplay and going idle restarts it; both calls do
        // something only in timer mode.
        carouselViewHolder.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                //	调用circleViewPagerAdapter的获取数据的接口获取数据
                AdItem adItem = carouselPagerAdapter.getElement(position);
                setupPoints(carouselList.size());	//	设置轮播点
                carouselViewHolder.titleText.setText(adItem.adTitle);
                setSelectedPoint(carouselViewHolder.viewPager.getFixPosition());
                makeTitleAreaVisibility(adItem.adTitle);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) cancelAD();
                else if (state == ViewPager.SCROLL_STATE_IDLE) startAD();
            }
        });

        carouselViewHolder.viewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("setOnClickListener,v=" + v.getClass());
            }
        });

        // 轮播控件的定时控制
        if (!USE_TIMER_REFRESH) {
            mHandler.sendEmptyMessageDelayed(GET_REFRESH_IMAGE, carouselInterval * 1000);// 定时在handler中使用。
        }
        return view;
    }

    @Override
    protected void findView() {
        tvTitle = (TextView) mView.findViewById(ResourceHelper.getInstance(mContext).getId("tv_toptitle"));
        if (TextUtils.isEmpty(title)) {
            title = "生活服务";
        }
        tvTitle.setText(title);
        tvTitle.setTextColor(Color.WHITE);
        btn_topleft = (NumButton) mView.findViewById(ResourceHelper.getInstance(mContext).getId("btn_topleft"));
        btn_topleft.setText("");
        btn_topleft.setVisibility(View.GONE);

        btn_topright = (NumButton) mView.findViewById(ResourceHelper.getInstance(mContext).getId("btn_topright"));
        btn_topright.setText(null);
        btn_topright.setVisibility(View.VISIBLE);
        String searchIcon = "search_icon_wwhite";
        int search_icon_drawable = ResourceHelper.getInstance(mContext).getDrawableId(searchIcon);
        String searchMoreService = "search_more_service";
        int more_service_drawable = ResourceHelper.getInstance(mContext).getDrawableId(searchMoreService);
        btn_topright.setCompoundDrawablesWithIntrinsicBounds(0, 0, more_service_drawable, 0);

        btn_topright2 = (NumButton) mView.findViewById(ResourceHelper.getInstance(mContext).getId("btn_topright2"));
        btn_topright2.setVisibility(View.VISIBLE);
        btn_topright2.setText(null);
        btn_topright2.setCompoundDrawablesWithIntrinsicBounds(search_icon_drawable, 0, 0, 0);

    }

    @Override
    protected void setListener() {
        // The left button gets a click handler only when hosted by MainActivity.
        if (getActivity() instanceof MainActivity) {
            btn_topleft.setOnClickListener(this);
        }

        btn_topright.setOnClickListener(this);
        btn_topright2.setOnClickListener(this);

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        item.getItemId();
        return false;
    }

    /**
     * Protected so subclasses can supply another adapter; "m03" matches the page code sent in
     * onResume.
     */
    protected ServiceGroupAdapter createListAdapter() {
        return new ServiceGroupAdapter(this, "m03");
    }

    /**
     * Both right buttons replace fragment_container's content and push the change onto the back
     * stack. commitAllowingStateLoss lets the commit go through even after the activity has saved
     * its state.
     */
    @Override
    public void onClick(View v) {
        v.getId();
        if (v == btn_topright2) {
            SearchFragment fragment = new SearchFragment();
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.addToBackStack("SearchServieFragment");
            ft.replace(ResourceHelper.getInstance(mContext).getId("fragment_container"), fragment);
            ft.commitAllowingStateLoss();
        } else if (v == btn_topright) {
            MoreServieFragment fragment = new MoreServieFragment("3");
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.addToBackStack("MoreServieFragment");
            ft.replace(ResourceHelper.getInstance(mContext).getId("fragment_container"), fragment);
            ft.commitAllowingStateLoss();
        }

    }

    @Override
    public boolean onkeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public String getUmsAgentPageName() {
        return "城市列表";
    }

}
