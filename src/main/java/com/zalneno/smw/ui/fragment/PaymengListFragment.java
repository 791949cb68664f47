/*
 * Builds a bill payment page: a pull-to-refresh list of service groups under a header carousel of
 * up to six ads with page-indicator dots. onCreateView first restores the last raw JSON responses
 * cached in PrefsUtil. When the network is up, it then fetches ads and services through
 * ServiceProxy, and pull-to-refresh repeats both requests. Each response is parsed with Gson,
 * cached if fresh, and reported as a message to mHandler, which updates the views; the loading
 * page is hidden and the refresh finished only after both the ad flag and the service flag are
 * set. The carousel advances every five seconds, driven by a Timer or by a self-reposting handler
 * message depending on USE_TIMER_REFRESH, and pauses while the user drags and in onPause.
 */
package com.zalneno.smw.ui.fragment;

import android.annotation.SuppressLint;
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
import com.zalneno.smw.model.RecommADListResponse;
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

/**
 * Nearly every view lookup goes through ResourceHelper.getInstance(mContext), so onAttach must
 * have stored mContext before onCreateView runs, as the fragment lifecycle ensures.
 */
public class PaymengListFragment extends BaseFragment implements View.OnClickListener {

    //是否使用Timer来定时启动
    private static final boolean USE_TIMER_REFRESH = GovernmentListFragment.USE_TIMER_REFRESH;

    /**
     * setTitle may store this before findView runs; findView falls back to 账单支付 when it is empty.
     */
    private String title;

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The carousel header built by initCarouselView; it is added to and removed from mListView as
     * ad results arrive.
     */
    private View mHeadView;
    private View mView;
    private ServiceGroupAdapter mAdapter;
    private PullToRefreshListView mRefreshListView;
    private ListView mListView;
    private LinearLayout no_more_data_panel;
    /**
     * Whole-page loading container holding mCircleView as a spinner; it is shown only on a start
     * with no cached data and a working network.
     */
    private LinearLayout pageLoading;
    protected CircleView mCircleView;
    private LinearLayout.LayoutParams point_params;
    /**
     * Holds the views inside the carousel header plus the index of the highlighted dot.
     */
    private CarouselViewHolder carouselViewHolder;
    private CircleCarouselPagerAdapter carouselPagerAdapter = null;

    private Gson gson = null;
    /**
     * Ads shown in the carousel, capped at six by parseADList and cleared before each refill, so
     * the pager adapter and the dots read the same list.
     */
    private List<RecommADListResponse.AdItem> carouselList = null;
    /**
     * Stays null until a service response with at least one group is parsed;
     * GET_SERVICE_LIST_SUCCESS then hands it to mAdapter.
     */
    private List<QueryServiceGroupResponse.GroupResponse> grouplList = null;
    /**
     * Message codes for mHandler: the first four report the outcome of the ad and service
     * requests, GET_REFRESH_IMAGE advances the carousel one page.
     */
    private final static int GET_AD_LIST_SUCCESS = 1001;
    private final static int GET_AD_LIST_FAIL = 1002;
    private final static int GET_SERVICE_LIST_SUCCESS = 1003;
    private final static int GET_SERVICE_LIST_FAIL = 1004;
    private final static int GET_REFRESH_IMAGE = 1005;
    /**
     * PrefsUtil keys for the raw ad and service JSON responses; onCreateView reads them back so
     * the page can show the last data before the network answers.
     */
    public static final String PAYMENT_CAROUSEL_LIST_KEY = "payment_carousel_list_key";
    public static final String PAYMENT_SERVICE_LIST_KEY = "payment_service_list_key";
    //轮播间隔
    private final int carouselInterval = 5;

    private RelativeLayout top_title;
    //TopBar UI
    public TextView tvTitle;
    public NumButton btn_topleft;
    public NumButton btn_topright;
    /**
     * True when mHeadView is not attached to mListView, so GET_AD_LIST_SUCCESS knows to add it
     * back before showing ads.
     */
    private boolean headViewRemoved;
    public TextView location_name;
    private Timer timer;
    /**
     * Each fetch clears its own flag and every success or failure message sets it again, so the
     * loading page and the pull-to-refresh indicator are dismissed only once both requests have
     * answered.
     */
    private boolean isAdResponseOk = false, isServiceResponseOk = false;
    private DisplayMetrics dm;
    private int screenWidth;
    private int screenheight;
    /**
     * Starts true so the first startAD schedules a timer; startAD sets it false and cancelAD true
     * again, which keeps a second timer from being scheduled while one runs.
     */
    private boolean timerCanceled = true;
    /**
     * Dot images drawn once in initPointImages: white marks the selected carousel page, gray the
     * others.
     */
    private Bitmap white_image;
    private Bitmap gray_image;
    /**
     * Dot ImageViews removed by setupPoints are kept here and reused before any new ImageView is
     * created.
     */
    private List<ImageView> viewCaches = new ArrayList<>();

    /**
     * Only non-view state is built here; all views are created later in onCreateView.
     */
    public PaymengListFragment() {
        carouselViewHolder = new CarouselViewHolder();
        carouselList = new ArrayList<>();
        grouplList = null;
        point_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        gson = new Gson();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before any layout work because setupPoints and setSelectedPoint use these bitmaps
        // and point_params; it needs mContext from onAttach.
        initPointImages();

        mInflater = inflater;
        headViewRemoved = false;
        dm = new DisplayMetrics();
        // Screen size in pixels drives the carousel height in initCarouselView and the mobileType
        // bucket sent with the ad request.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        screenWidth = dm.widthPixels;
        screenheight = dm.heightPixels;

        mView = inflater.inflate(
                ResourceHelper.getInstance(mContext).getLayout("my_pay_service_list_layout"), container, false);

        top_title = (RelativeLayout) mView.findViewById(ResourceHelper.getInstance(mContext).getId("layout_top"));
        // Chooses the top bar background by the configured city: a fixed color for one city, a
        // drawable for all others.
        if (AppConfig.city == AppConfig.CITYLIST.BEIJINGNET) {
            top_title.setBackgroundColor(Color.parseColor("#3F87D3"));
        } else {
            top_title.setBackgroundResource(ResourceHelper.getInstance(mContext).getDrawable("top_bar_background"));
        }


        no_more_data_panel = (LinearLayout) mView.findViewById(ResourceHelper.getInstance(mContext).getId("no_more_data_panel"));
        mAdapter = createListAdapter();

        no_more_data_panel = (LinearLayout) mView.findViewById(ResourceHelper.getInstance(mContext).getId("no_more_data_panel"));

        mRefreshListView = (PullToRefreshListView) mView.findViewById(ResourceHelper.getInstance(mContext).getId("pull_refresh_list"));
        mRefreshListView.setAdapter(mAdapter);
        //添加listView
        mListView = mRefreshListView.getRefreshableView();
        pageLoading = (LinearLayout) mView.findViewById(ResourceHelper.getInstance(mContext).getId("whole_page_loading"));
        //添加refreshIcon
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Spinner drawn from the drawable named by AppConfig.refreshIconKey; it fills the loading
        // container and is started only on the first-run path below.
        mCircleView = new CircleView(mContext, ResourceHelper.getInstance(mContext).getDrawable(AppConfig.refreshIconKey));
        mCircleView.setLayoutParams(param);
        pageLoading.addView(mCircleView);

        // Raw JSON cached from earlier responses, restored before any request is made.
        String head_data_cache = PrefsUtil.getString(mContext, PAYMENT_CAROUSEL_LIST_KEY);
        String content_data_cache = PrefsUtil.getString(mContext, PAYMENT_SERVICE_LIST_KEY);

        // Read once: it picks between the loading spinner and the no-data panel, and decides
        // whether the first requests are sent at all.
        boolean netWorkNormal = ((AppContext) getActivity().getApplicationContext()).getNetworkAvailable();
        mHeadView = initCarouselView();

        // No cache at all: the header is added so ads can appear, and the user sees the loading
        // page with network or the no-data panel without it, until results arrive.
        if (head_data_cache.isEmpty() && content_data_cache.isEmpty()) {
            mListView.addHeaderView(mHeadView, null, true);
            if (head_data_cache.isEmpty() && content_data_cache.isEmpty()) {
                if (netWorkNormal) {
                    //出页面loading
                    mRefreshListView.setVisibility(View.INVISIBLE);
                    no_more_data_panel.setVisibility(View.INVISIBLE);
                    pageLoading.setVisibility(View.VISIBLE);
                    if (mCircleView != null) {
                        mCircleView.startAnimation();
                    }
                } else {
                    no_more_data_panel.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Some cache exists: the header is added only when cached ads exist, otherwise it is
            // marked removed so a later ad success adds it back. Cached content is parsed with
            // write_cache false, so a bad cache posts no failure message and is not written again.
            if (!head_data_cache.isEmpty()) {
                mListView.addHeaderView(mHeadView, null, true);
                parseADList(head_data_cache, false);
            } else {
                headViewRemoved = true;
            }
            // Marks the ad side answered for the cached-data path; when the network is up,
            // getTopAdListData clears it again at once.
            isAdResponseOk = true;
            if (!content_data_cache.isEmpty()) {
                parseServiceList(content_data_cache, false);
            }
        }
        // Pull-to-refresh re-sends both requests; with no network it ends the refresh right away,
        // since no result message would arrive to call onRefreshComplete.
        mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!isNetwrokAvaiable()) {
                    mRefreshListView.onRefreshComplete();
                    return;
                }
                getTopAdListData();
                getServiceListData();
            }
        });
        // On a start without network only cached data is shown until the user pulls to refresh.
        if (netWorkNormal) {
            getTopAdListData();
            getServiceListData();
        }
        return mView;
    }

    /**
     * Before findView only the text is stored; after it, tvTitle is updated too.
     */
    public void setTitle(String title) {
        this.title = title;
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (null != carouselPagerAdapter) {
            carouselPagerAdapter.reset();
        }

        // Page-view statistics: sessionID takes the active profile's getmUserid value or stays
        // empty without a profile, and tsEnd is the current time in milliseconds; m04 is the same
        // page id given to the list adapter in createListAdapter.
        UserModel activeProfile = AccountsDbAdapter.getInstance(getActivity()).getActiveProfile();

        String sessionID = "";
        if (activeProfile != null){
            sessionID = activeProfile.getmUserid();
        }

        String cityCode = PrefsUtil.getString(getActivity(), "selected_city_code");

        Long tsEnd = System.currentTimeMillis();

        StatisticProxy.getInstance().onPageViews(getActivity(), "m04",cityCode ,
                DeviceUtils.getAppVersionName(getActivity()), "",sessionID, "账单支付",
                "PaymengListFragment", tsEnd);
        // Restarts the carousel auto-advance paused in onPause.
        startAD();
    }

    /**
     * Acts only in timer mode and only when no timer is running. A new Timer is made each time
     * because a cancelled java.util.Timer cannot schedule again. The task fires after 5000 ms and
     * every 5000 ms after that, and only posts GET_REFRESH_IMAGE, so the page change runs in
     * handleMessage rather than on the timer thread.
     */
    public void startAD(){
        if (USE_TIMER_REFRESH && timerCanceled) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(GET_REFRESH_IMAGE);
                }
            }, 5000, 5000);
            timerCanceled = false;
        }
    }

    /**
     * Stops the timer in timer mode; a GET_REFRESH_IMAGE already queued is then dropped by the
     * timerCanceled check in handleMessage. The non-timer handler loop is not affected.
     */
    public void cancelAD(){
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

    /**
     * Draws two filled circles 8 dp across, white at full opacity and the same white at alpha 102
     * of 255, about 40 percent, for gray. Every dot gets 5 dp margins left, right and bottom and
     * sits at the bottom of the dots row.
     */
    private void initPointImages() {
        int size = DeviceUtils.dpToPx(mContext, 8);
        white_image = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        gray_image = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        Canvas canvas = new Canvas();
        canvas.setBitmap(white_image);
        // size / 2 is integer division before the float conversion: a 21-pixel size gives a radius
        // of 10, not 10.5.
        float radius = size / 2;
        canvas.drawCircle(radius, radius, radius, paint);

        paint.setAlpha(102);
        canvas.setBitmap(gray_image);
        canvas.drawCircle(radius, radius, radius, paint);
        int margin_dp = 5;
        point_params.setMargins(DeviceUtils.dpToPx(mContext, margin_dp), 0, DeviceUtils.dpToPx(mContext, margin_dp), DeviceUtils.dpToPx(mContext, margin_dp));
        point_params.gravity = Gravity.BOTTOM;
    }

    /**
     * Clears isAdResponseOk so the loading page waits for this answer, then requests the ads for
     * the bill payment slot. A null response or an HTTP error posts GET_AD_LIST_FAIL; anything
     * else goes to parseADList, which caches and reports.
     */
    private void getTopAdListData() {
        isAdResponseOk = false;
        String cityCode = PrefsUtil.getString(getActivity(), "selected_city_code");
        String mobileType = "0";
        // Buckets the screen into mobileType: width up to 640 gives 0 or 1 by height (height up to
        // 690 gives 0), up to 768 gives 2, up to 1080 gives 3, wider gives 4. For example 720x1280
        // gives 2 and 600x800 gives 1.
        if (screenWidth <= 640) {
            if (screenheight <= 690) {
                mobileType = "0";
            } else {
                mobileType = "1";
            }
        } else if (screenWidth <= 768) {
            mobileType = "2";
        } else if (screenWidth <= 1080) {
            mobileType = "3";
        } else if (screenWidth > 1080) {
            mobileType = "4";
        }

        String positionId = "4";	//为账单支付分配的广告位
        ServiceProxy.getInstance(getActivity()).loadPositionData(cityCode, positionId, mobileType,  new ServiceProxy.ServiceCallback() {

            @Override
            public void onSuccess(String response) {
                if (response != null) {
                    parseADList(response, true);
                } else {
                    mHandler.obtainMessage(GET_AD_LIST_FAIL).sendToTarget();
                }
            }

            @Override
            public void onError(int httpCode) {
                mHandler.obtainMessage(GET_AD_LIST_FAIL).sendToTarget();
            }

        });
    }

    /**
     * Same pattern as getTopAdListData for the service groups of position 4, sending the stored
     * access ticket, the city code and the device id; null responses and HTTP errors post
     * GET_SERVICE_LIST_FAIL.
     */
    private void getServiceListData() {
        isServiceResponseOk = false;
        String cityCode = PrefsUtil.getString(getActivity(), "selected_city_code");
        String dcLoginid = DeviceUtils.getDeviceId(getActivity());
        String accessTicket = PrefsUtil.getString(getActivity(), "current_access_ticket");
        String positionId = "4";
        ServiceProxy.getInstance(getActivity()).loadPositionServices(accessTicket,
                positionId,
                cityCode, dcLoginid,
                new ServiceProxy.ServiceCallback() {

                    @Override
                    public void onSuccess(String response) {

                        if (response != null) {
                            parseServiceList(response, true);
                        } else {
                            mHandler.obtainMessage(GET_SERVICE_LIST_FAIL).sendToTarget();
                        }
                    }

                    @Override
                    public void onError(int httpCode) {
                        mHandler.obtainMessage(GET_SERVICE_LIST_FAIL).sendToTarget();
                    }

                });
    }

    /**
     * write_cache is true for network data and false for cached data; only network data posts
     * failure messages and is written to the cache. A non-null body replaces carouselList with at
     * most its first six items, so nine ads keep the first six, and always posts success, even
     * when empty. An empty list then deletes the cache entry just written, so an empty answer is
     * not restored next time.
     */
    private void parseADList(String response, boolean write_cache) {
        RecommADListResponse adResponse = gson.fromJson(response, RecommADListResponse.class);
        if (adResponse == null) {
            if (write_cache) {
                mHandler.obtainMessage(GET_AD_LIST_FAIL).sendToTarget();
            }
            return;
        }
        List<RecommADListResponse.AdItem> resAdList = adResponse.body;
        if (resAdList != null) {
            if (write_cache){
                PrefsUtil.put(mContext, PAYMENT_CAROUSEL_LIST_KEY, response);
            }
            carouselList.clear();
            int size = Math.min(6, resAdList.size());
            for (int i = 0; i < size; i++) {
                carouselList.add(resAdList.get(i));
            }
            // The handler runs this later on its looper; with an empty carouselList it removes the
            // header.
            mHandler.obtainMessage(GET_AD_LIST_SUCCESS).sendToTarget();
            if (carouselList.isEmpty()) {
                PrefsUtil.remove(mContext, PAYMENT_CAROUSEL_LIST_KEY);
            }
            else{
                setTotalPageTitleSize(carouselList.size());
            }
        } else if (write_cache) {
            mHandler.obtainMessage(GET_AD_LIST_FAIL).sendToTarget();
        }
    }

    /**
     * Writes the total page count with a leading zero below ten: 6 shows as 06, 12 as 12.
     */
    void setTotalPageTitleSize(int size){
        boolean more_than_10 = size < 10;
        String pre = more_than_10 ? "0" : "";
        carouselViewHolder.totalPageView.setText(pre + Integer.toString(size));
    }

    /**
     * Works like parseADList, except that a parsed body with no groups posts GET_SERVICE_LIST_FAIL
     * even from cache. Only a non-empty body is cached and assigned to grouplList, as the same
     * list object.
     */
    private void parseServiceList(String response, boolean write_cache) {
        QueryServiceGroupResponse serviceResponse = gson.fromJson(response, QueryServiceGroupResponse.class);
        if (serviceResponse == null) {
            if (write_cache) {
                mHandler.obtainMessage(GET_SERVICE_LIST_FAIL).sendToTarget();
            }
            return;
        }
        List<QueryServiceGroupResponse.GroupResponse> resAdList = serviceResponse.body;
        if (resAdList != null) {
            if (resAdList.size() > 0) {
                if (write_cache){
                    PrefsUtil.put(mContext, PAYMENT_SERVICE_LIST_KEY, response);
                }
                grouplList = resAdList;
                mHandler.obtainMessage(GET_SERVICE_LIST_SUCCESS).sendToTarget();
            } else {
                mHandler.obtainMessage(GET_SERVICE_LIST_FAIL).sendToTarget();
            }
        } else if (write_cache) {
            mHandler.obtainMessage(GET_SERVICE_LIST_FAIL).sendToTarget();
        }
    }

    @Override
    public void onDestroy() {
        // Detaches the adapter from the list on destroy; any exception is ignored, for instance
        // when the view was never created and mRefreshListView is null.
        super.onDestroy();
        try {
            mRefreshListView.setAdapter(null);
        } catch (Exception e) {
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stores the activity as the context for every ResourceHelper and PrefsUtil call; it must
        // be set before onCreateView.
        this.mContext = activity;
    }


    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the fragment; request callbacks and parse methods only post message codes, and all
     * view changes happen here.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // An empty ad list removes the header. Otherwise the header is restored if needed,
                // the pager refilled and moved to item 1, the dots rebuilt and the first ad's
                // title shown, keeping the previous text when that title is null.
                case GET_AD_LIST_SUCCESS:
                    isAdResponseOk = true;
                    if (carouselList.isEmpty()) {
                        if (mHeadView != null && mListView != null) {
                            mListView.removeHeaderView(mHeadView);
                            headViewRemoved = true;
                        }
                    } else {
                        if (mListView != null && headViewRemoved) {
                            mListView.addHeaderView(mHeadView, null, true);
                            // The adapter is set again after addHeaderView so the ListView picks
                            // up the restored header.
                            mListView.setAdapter(mAdapter);
                            headViewRemoved = false;
                        }
                        if (carouselPagerAdapter == null) {
                            carouselPagerAdapter = new CircleCarouselPagerAdapter(
                                    PaymengListFragment.this);
                            carouselViewHolder.viewPager.setAdapter(carouselPagerAdapter);
                        }
                        carouselPagerAdapter.setElements(carouselList);
                        setupPoints(carouselList.size());
                        carouselPagerAdapter.notifyDataSetChanged();
                        carouselViewHolder.viewPager.setCurrentItem(1);
                        String title = carouselList.get(0).adTitle;
                        if (title != null) {
                            carouselViewHolder.carouselTitleView.setText(title);
                        }
                        makeTitleAreaVisibility(title);
                    }
                    // Repeated in all four result cases: whichever answer comes last hides the
                    // loading page, shows the list and ends any pull-to-refresh.
                    if (isAdResponseOk && isServiceResponseOk) {
                        if (pageLoading != null) {
                            if (mCircleView != null) {
                                mCircleView.stopAnimation();
                            }
                            pageLoading.setVisibility(View.INVISIBLE);
                            mRefreshListView.setVisibility(View.VISIBLE);
                        }
                        mRefreshListView.onRefreshComplete();
                    }
                    break;
                // A failed ad request still counts as answered; the header is removed only when
                // one is attached, judged by the list's header count rather than headViewRemoved.
                case GET_AD_LIST_FAIL:
                    isAdResponseOk = true;
                    if (mListView.getHeaderViewsCount() > 0) {//判断头部是否加载
                        mListView.removeHeaderView(mHeadView);
                        headViewRemoved = true;
                        mAdapter.notifyDataSetChanged();
                    }
                    if (isAdResponseOk && isServiceResponseOk) {
                        if (pageLoading != null) {
                            if (mCircleView != null) {
                                mCircleView.stopAnimation();
                            }
                            pageLoading.setVisibility(View.INVISIBLE);
                            mRefreshListView.setVisibility(View.VISIBLE);
                        }
                        mRefreshListView.onRefreshComplete();
                    }
                    break;
                case GET_SERVICE_LIST_SUCCESS:
                    isServiceResponseOk = true;
                    // grouplList is set here, since parseServiceList assigns it before posting
                    // this message.
                    mAdapter.setGroups(grouplList);
                    mAdapter.notifyDataSetChanged();
                    if (isAdResponseOk && isServiceResponseOk) {
                        if (pageLoading != null) {
                            if (mCircleView != null) {
                                mCircleView.stopAnimation();
                            }
                            pageLoading.setVisibility(View.INVISIBLE);
                            mRefreshListView.setVisibility(View.VISIBLE);
                        }
                        mRefreshListView.onRefreshComplete();
                    }
                    break;
                case GET_SERVICE_LIST_FAIL:
                    // A failed service request leaves the groups already in the adapter, such as
                    // cached ones, and only marks the request answered.
                    isServiceResponseOk = true;
                    if (isAdResponseOk && isServiceResponseOk) {
                        if (pageLoading != null) {
                            if (mCircleView != null) {
                                mCircleView.stopAnimation();
                            }
                            pageLoading.setVisibility(View.INVISIBLE);
                            mRefreshListView.setVisibility(View.VISIBLE);
                        }
                        mRefreshListView.onRefreshComplete();
                    }
                    break;
                // Advances one page and wraps at the end: with 4 items and item 3 current, (3 + 1)
                // % 4 moves to item 0, while one item or none stays put. In timer mode a message
                // arriving after cancelAD is ignored; otherwise the message reposts itself every 5
                // seconds as long as the pager and its adapter exist.
                case GET_REFRESH_IMAGE:
                    if(USE_TIMER_REFRESH && timerCanceled){
                        return;
                    }
                    if (carouselViewHolder.viewPager != null && carouselPagerAdapter != null) {
                        int currentPos = carouselViewHolder.viewPager.getCurrentItem();
                        int size = carouselPagerAdapter.getCount();
                        if (size > 1) {
                            currentPos = (currentPos + 1) % size;
                            carouselViewHolder.viewPager.setCurrentItem(currentPos);
                        }
                        if (!USE_TIMER_REFRESH){
                            mHandler.sendEmptyMessageDelayed(GET_REFRESH_IMAGE, 1000 * carouselInterval);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 设置指示器
     *
     * @param count
     */
    private void setupPoints(int count) {
        // Makes the dots row hold exactly count dots, then whitens the selected one. Extra dots
        // are removed from the end into viewCaches; missing ones come from viewCaches first and
        // are added gray. Going from 3 dots to 5 adds two, and from 5 to 2 removes the last three.
        LinearLayout pointsParent = carouselViewHolder.pointsLayout;
        int childCount = pointsParent.getChildCount();
        if (childCount > count) {
            while (childCount > count) {
                childCount--;
                View v = pointsParent.getChildAt(childCount);
                if (v != null) {
                    pointsParent.removeView(v);
                    viewCaches.add((ImageView) v);
                }

            }
        } else if (childCount < count) {
            int n = count - childCount;
            for (int i = 0; i < n; ++i) {
                ImageView v = null;
                if (viewCaches.size() > 0) {
                    v = viewCaches.remove(viewCaches.size() - 1);
                } else {
                    v = new ImageView(mContext);
                }
                v.setImageBitmap(gray_image);
                pointsParent.addView(v);
                // Params are set after addView, and all dots share the one point_params object.
                v.setLayoutParams(point_params);
            }
        }
        int selectedPoint = carouselViewHolder.selectedPoint;
        // A selection left from a longer list is out of range here and whitens nothing;
        // setSelectedPoint updates it on the next page change.
        if (selectedPoint >= 0 && selectedPoint < count) {
            ImageView currentView = (ImageView) pointsParent.getChildAt(selectedPoint);

            currentView.setImageBitmap(white_image);
        }

    }

    void makeTitleAreaVisibility(String title) {
    }

    /**
     * Grays the previous dot if it exists, whitens the dot at position if present, and records
     * position even when no dot is there yet. initCarouselView calls this with 0 before any dots
     * exist, so setupPoints whitens dot 0 once the first dots are added.
     */
    void setSelectedPoint(int position) {
        if (carouselViewHolder.selectedPoint >= 0) {
            LinearLayout pointsParent = carouselViewHolder.pointsLayout;
            ImageView preView = (ImageView) pointsParent.getChildAt(carouselViewHolder.selectedPoint);
            if (preView != null) {
                preView.setImageBitmap(gray_image);
            }
        }
        LinearLayout pointsParent = carouselViewHolder.pointsLayout;
        ImageView currentView = (ImageView) pointsParent.getChildAt(position);
        if(currentView!=null){
            currentView.setImageBitmap(white_image);
        }

        carouselViewHolder.selectedPoint = position;
    }

    /**
     * Inflates the carousel header and sizes it to the screen width with a height of screenWidth
     * times AppConfig.getScreenRatio(); a 1080-pixel width with a ratio of 0.5 would give 540. It
     * fills carouselViewHolder and wires a new pager adapter plus page and scroll listeners. It
     * needs mInflater and screenWidth, both set earlier in onCreateView.
     */
    private View initCarouselView() {
        View carouselView = mInflater.inflate(
                ResourceHelper.getInstance(mContext).getLayout("voice_information_list_item1"), null);
        carouselViewHolder.adHeadView = carouselView.findViewById(ResourceHelper.getInstance(mContext).getId("ad_head_view"));
        ViewGroup.LayoutParams lp = carouselViewHolder.adHeadView.getLayoutParams();
        int height = (int) (screenWidth * AppConfig.getScreenRatio());
        lp.height = height;
        lp.width = screenWidth;
        carouselViewHolder.adHeadView.setLayoutParams(lp);
        carouselViewHolder.viewPager = (ViewPager) carouselView
                .findViewById(ResourceHelper.getInstance(mContext).getId("circle_carousle_info_vp"));
        carouselViewHolder.carouselTitleView = (TextView) carouselView
                .findViewById(ResourceHelper.getInstance(mContext).getId("carousle_title_tv"));
        carouselViewHolder.curPageView = (TextView) carouselView
                .findViewById(ResourceHelper.getInstance(mContext).getId("cur_page_tv"));
        carouselViewHolder.totalPageView = (TextView) carouselView
                .findViewById(ResourceHelper.getInstance(mContext).getId("total_page_tv"));
        carouselViewHolder.titleArea = carouselView.findViewById(ResourceHelper.getInstance(mContext).getId("ll_title_area"));
        carouselViewHolder.pointsLayout = (LinearLayout) carouselView.findViewById(ResourceHelper.getInstance(mContext).getId("ll_points"));
        carouselPagerAdapter = new CircleCarouselPagerAdapter(this);
        carouselViewHolder.viewPager.setAdapter(carouselPagerAdapter);
        // Starts on item 0 with dot 0 recorded and a total of 01 until real ads arrive.
        carouselViewHolder.viewPager.setCurrentItem(0);
        setSelectedPoint(0);
        setTotalPageTitleSize(1);
        carouselViewHolder.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                // Rebuilds the dots for the current ad count and highlights the index from
                // getFixPosition rather than the raw position; the cast needs the layout's pager
                // to be a CircleViewPager.
                RecommADListResponse.AdItem adItem = carouselPagerAdapter.getElement(position);
                setupPoints(carouselList.size());
                int fixPosition = ((CircleViewPager) carouselViewHolder.viewPager).getFixPosition();
                setSelectedPoint(fixPosition);
                makeTitleAreaVisibility(adItem.adTitle);

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Dragging stops the timer and going idle restarts it, so auto-advance does not
                // run during a manual swipe; in non-timer mode both calls do nothing.
                if(state == ViewPager.SCROLL_STATE_DRAGGING){
                    cancelAD();
                    return;
                }
                if(state == ViewPager.SCROLL_STATE_IDLE){
                    startAD();
                    return;
                }
            }
        });
        carouselViewHolder.viewPager.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                System.out.println("setOnClickListener,v=" + v.getClass());
            }
        });


        // In non-timer mode this starts the self-reposting GET_REFRESH_IMAGE loop, first firing
        // five seconds after the header is built.
        if (!USE_TIMER_REFRESH){
            mHandler.sendEmptyMessageDelayed(GET_REFRESH_IMAGE, 1000 * carouselInterval);
        }
        return carouselView;
    }

    // 轮播图片
    private class CarouselViewHolder {
        private ViewPager viewPager = null;
        private TextView carouselTitleView = null;
        private TextView curPageView = null;
        private TextView totalPageView = null;
        private LinearLayout pointsLayout = null;
        private View adHeadView = null;
        private View titleArea = null;
        /**
         * -1 until setSelectedPoint first runs, meaning no dot is highlighted.
         */
        private int selectedPoint = -1;
    }


    @Override
    public boolean onkeyDown(int keyCode, KeyEvent event) {
        // Returning false leaves every key event unconsumed by this page.
        return false;
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        item.getItemId();
        // No menu item is handled; false lets other handlers see the selection.
        return false;
    }

    protected ServiceGroupAdapter createListAdapter() {
        // Called once in onCreateView before the list is bound; m04 matches the page id sent with
        // the onResume statistics.
        return new ServiceGroupAdapter(this, "m04");
    }
    @Override
    public void onClick(View v) {
        // Only the right top-bar button acts: it swaps in a SearchFragment in fragment_container,
        // on the back stack so Back returns here, and commitAllowingStateLoss lets the commit go
        // through even after the activity state is saved.
        if (v == btn_topright){
            SearchFragment fragment = new SearchFragment();
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.addToBackStack("SearchServieFragment");
            transaction.replace(ResourceHelper.getInstance(mContext).getId("fragment_container"), fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    protected void findView() {
        // Reads from mView, so it only works once onCreateView has inflated the layout. The left
        // button is emptied and hidden; the right one shows only the search icon at its right
        // edge.
        tvTitle = (TextView) mView.findViewById(ResourceHelper.getInstance(mContext).getId("tv_toptitle"));
        if (TextUtils.isEmpty(title)) {
            title = "账单支付";
        }

        tvTitle.setText(title);
        tvTitle.setTextColor(Color.WHITE);
        btn_topleft = (NumButton) mView.findViewById(ResourceHelper.getInstance(mContext).getId("btn_topleft"));
        btn_topleft.setText("");
        btn_topleft.setVisibility(View.GONE);
        btn_topright = (NumButton) mView.findViewById(ResourceHelper.getInstance(mContext).getId("btn_topright"));
        btn_topright.setText(null);
        btn_topright.setVisibility(View.VISIBLE);

        int temp = ResourceHelper.getInstance(mContext).getDrawable("search_icon_wwhite");
        btn_topright.setCompoundDrawablesWithIntrinsicBounds(0, 0, temp, 0);
    }

    @Override
    protected void setListener() {
        // The left button is wired only inside MainActivity; findView hides it and onClick takes
        // no action for it.
        if (getActivity() instanceof MainActivity) {
            btn_topleft.setOnClickListener(this);
        }
        btn_topright.setOnClickListener(this);
    }


    @Override
    public String getUmsAgentPageName() {
        return "城市列表";
    }
}
