/*
 * Shows a pull-to-refresh list of service groups with an ad carousel as the list header.
 * onCreateView first draws the lists from JSON cached in preferences, then, when the network is
 * up, asks for the ads and the services in parallel. Both callbacks parse the JSON and post
 * messages to mHandler, which updates the header and adapter on its looper thread. The loading
 * spinner and pull-to-refresh end only once both isAdResponseOk and isServiceResponseOk are true.
 * Between onResume and onPause a Timer posts a message every five seconds to advance the carousel,
 * and dragging the pager pauses it.
 */
package com.zalneno.smw.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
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
import android.util.Log;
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
import java.util.Vector;

public class GovernmentListFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Preference keys holding the last network JSON for ads and services; read in onCreateView and
     * written by the parse methods.
     */
    public static final String GOVERN_CAROUSEL_LIST_KEY = "govern_carousel_list_key";
    public static final String GOVERN_SERVICE_LIST_KEY = "govern_service_list_key";
    /**
     * Message codes for mHandler; each request ends in exactly one of its success or fail codes
     * when a message is posted.
     */
    private static final int GET_AD_LIST_SUCCESS = 1001;
    private static final int GET_AD_LIST_FAIL = 1002;
    private static final int GET_SERVICE_LIST_SUCCESS = 1003;
    private static final int GET_SERVICE_LIST_FAIL = 1004;
	private Context mContext;
    private View mView;
    public TextView tvTitle;
    public TextView location_name;
    public NumButton btn_topleft, btn_topright, btn_topright2;
	private String title = null;
    private CircleCarouselPagerAdapter carouselPagerAdapter = null;
    private Gson gson = new Gson();
    private List<QueryServiceGroupResponse.GroupResponse> grouplList = new ArrayList<QueryServiceGroupResponse.GroupResponse>();
    private DisplayMetrics dm;
    private int screenWidth;
    private int screenheight;
    /**
     * True while mHeadView is not attached to the list, so a later ad success knows to add it back
     * exactly once.
     */
    private boolean headViewRemoved;
    private RelativeLayout top_title;
	private ImageView no_more_data_img;
	private TextView no_more_data_tv;
	private LinearLayout no_more_data_panel;
	
	private PullToRefreshListView mRefreshListView;
	private ListView mListView;
	private LinearLayout pageLoading;
	protected CircleView mCircleView;
	
	private ServiceGroupAdapter mAdapter;

    /**
     * Indicator dots removed from pointsLayout, kept here so setupPoints can reuse them instead of
     * creating new views.
     */
    private List<ImageView> viewCaches = new ArrayList<ImageView>();
    private Bitmap gray_image;
    private Bitmap white_image;
    /**
     * Holds at most six ads copied by parseADList; it is a Vector, so each single call on it is
     * synchronized.
     */
    private List<RecommADListResponse.AdItem> carouselList = new Vector<RecommADListResponse.AdItem>();
    /**
     * Seconds between slides, used only when USE_TIMER_REFRESH is false and the handler reposts
     * itself.
     */
    private final int carouselInterval = 5;
    private static final int GET_REFRESH_IMAGE = 1005;
    /**
     * A cancelled Timer cannot be rescheduled, so startAD builds a new one each time.
     */
    private Timer timer;
    static final boolean USE_TIMER_REFRESH = true;
    private ProgressDialog pd;
    private LayoutInflater mInflater;
    private View mHeadView;
    /**
     * Each flag is cleared when its request starts and set when mHandler handles its success or
     * fail message.
     */
    private boolean isAdResponseOk = false;
    private boolean isServiceResponseOk = false;
    /**
     * Dismisses pd only if it has been assigned; otherwise nothing happens.
     */
    private void hideProgressDialog(){
    	if(this.pd!=null){
    		this.pd.dismiss();
    	}
    }
    /**
     * Holds the carousel header's views, looked up once in initCarouselView; selectedPoint of -1
     * means no dot is highlighted yet.
     */
    private class CarouselViewHolder {
    	private CircleViewPager carouselPager = null;
        private TextView carouselTitle = null;
        private TextView curPageText = null;
        private TextView totalPageText = null;
        private LinearLayout pointsLayout = null;
        private View adHeadView = null;
        private View titleArea = null;
    	private int selectedPoint = -1;
    }

	@SuppressWarnings("static-access")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The dot bitmaps and point_params must exist before initCarouselView draws the first dot.
		initPointImages();
		
		mInflater = inflater;
		// A fresh view starts with the header attached, so the flag is reset.
		headViewRemoved = false;
		
		mView = inflater.inflate(ResourceHelper.getInstance(this.mContext).getLayoutId("my_gov_service_list_layout"), container, false);
		// Display metrics are measured once and kept across view recreations; both dimensions feed
		// the header height and the screen level sent with the ad request.
		if (dm == null) {
			dm = new DisplayMetrics();
			this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		}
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
		
        pageLoading = (LinearLayout)mView.findViewById(ResourceHelper.getInstance(this.mContext).getId("whole_page_loading"));
        FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The spinner fills the whole-page loading panel and runs only while the first load has no
        // cached data.
        mCircleView = new CircleView(this.mContext, ResourceHelper.getInstance(mContext).getDrawableId(AppConfig.refreshIconKey));
        mCircleView.setLayoutParams(lp);
        pageLoading.addView(mCircleView);
        
		String advTxt = PrefsUtil.getString(this.mContext, GOVERN_CAROUSEL_LIST_KEY);
		String serviceTxt = PrefsUtil.getString(this.mContext, GOVERN_SERVICE_LIST_KEY);
		AppContext application = (AppContext)this.getActivity().getApplicationContext();
		boolean isNetworkAvailable = application.getNetworkAvailable();
        mHeadView = initCarouselView();
		// With no cache at all the header is added up front; with network the list is hidden
		// behind the spinner until both responses arrive, and without network the empty panel
		// shows instead.
		if(advTxt.isEmpty() && serviceTxt.isEmpty()){
	        mListView.addHeaderView(mHeadView, null, true);
			if(advTxt.isEmpty() && serviceTxt.isEmpty()){
				if(isNetworkAvailable){
					mRefreshListView.setVisibility(View.INVISIBLE);
			    	no_more_data_panel.setVisibility(View.INVISIBLE);
			        pageLoading.setVisibility(View.VISIBLE);
			        if(mCircleView != null){
			        	mCircleView.startLoading();
			        }
				}else{
			        no_more_data_panel.setVisibility(View.VISIBLE);
				}
			}
	        
		}else{
			// Cached ads get the header; with no cached ads the header stays off and
			// headViewRemoved lets a later success add it.
			if(!advTxt.isEmpty()){
		        mListView.addHeaderView(mHeadView, null, true);
				parseADList(advTxt, false);
			}else{
				headViewRemoved = true;
			}
			// Treats the cached state as the ad response, so that cached services alone can end
			// the first load.
			isAdResponseOk = true;
			if(!serviceTxt.isEmpty()){
				parseServiceList(serviceTxt, false);
			}
		}
		
		/* 下拉刷新事件 */
		mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if(isNetwrokAvaiable()){
                	getTopAdListData();
                	getServiceListData();
                }else{
                	mRefreshListView.onRefreshComplete();
                }
            } 
        });
		// The first network load runs even when cached data is already shown, replacing it when
		// responses arrive.
		if(isNetworkAvailable){
        	getTopAdListData();
        	getServiceListData();
        }

		return mView;
	}
	/**
	 * Draws two filled circles the size of 8 dp: white at full opacity and the same white at alpha
	 * 102 of 255. If dpToPx gives 16, r is 8 and the circle at (8,8) with radius 8 fills the
	 * bitmap.
	 */
	private void initPointImages(){
        int imageSize = DeviceUtils.dpToPx(mContext, 8);
        white_image = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
        gray_image = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        Canvas canvas = new Canvas();
        canvas.setBitmap(white_image);
        int r = imageSize / 2;
        canvas.drawCircle(r, r, r, paint);
        paint.setAlpha(102);
        canvas.setBitmap(gray_image);
        canvas.drawCircle(r, r, r, paint);
        
		// Every dot shares these params: 5 dp margins left, right and bottom, aligned to the
		// bottom.
		int m = DeviceUtils.dpToPx(mContext, 5);
        point_params.setMargins(m, 0, m, m);
        point_params.gravity = Gravity.BOTTOM;
	}
	/**
	 * 获取置顶广告位数据接口
	 * */
	private void getTopAdListData(){
		// Cleared here so the spinner cannot be hidden before this new ad response is handled.
		isAdResponseOk = false;
        	
		String mCitycode = PrefsUtil.getString(this.getActivity(), "selected_city_code");
    	String device_screen_level = "0";
    	// Buckets the screen into levels 0 to 4. For 720x1280 the width is at most 768, giving
    	// "2"; for 640x960 the width is at most 640 but the height is over 690, giving "1".
    	if(screenWidth <= 640){
    		if(screenheight <= 690){
    			device_screen_level = "0";
    		}else{
    			device_screen_level = "1";
    		}
    	}else if(screenWidth <= 768){
    		device_screen_level = "2";
    	}else if(screenWidth <= 1080){
    		device_screen_level = "3";
    	}else{
    		device_screen_level = "4";
    	}
      
		ServiceProxy.getInstance(this.getActivity()).loadPositionData(mCitycode,"2",device_screen_level,new ServiceProxy.ServiceCallback() {
			@Override
			public void onSuccess(String json) {
				// Network JSON is parsed with isCache true, which stores it under
				// GOVERN_CAROUSEL_LIST_KEY; a null body counts as a failure.
				if(json != null){
					parseADList(json, true);
				}else{
					mHandler.obtainMessage(GET_AD_LIST_FAIL).sendToTarget();
				}
			}

			@Override
			public void onError(int reason) {
				mHandler.obtainMessage(GET_AD_LIST_FAIL).sendToTarget();
			}
		});
    }
	/**
	 * 获取热点服务数据接口
	 * */
	private void getServiceListData(){
		// Same pattern as the ad request: flag cleared, then city, device id and access ticket
		// from preferences are sent.
		isServiceResponseOk = false;
		
		String mCitycode = PrefsUtil.getString(this.getActivity(), "selected_city_code");
		String device_id = DeviceUtils.getDeviceId(this.getActivity());
		String accessTicket = PrefsUtil.getString(this.getActivity(), "current_access_ticket");

		ServiceProxy.getInstance(this.getActivity()).loadPositionServices(accessTicket,"2", mCitycode, device_id, new ServiceProxy.ServiceCallback() {
			@Override
			public void onSuccess(String json) {
				if(json != null){
					parseServiceList(json, true);
				}else{
					mHandler.obtainMessage(GET_SERVICE_LIST_FAIL).sendToTarget();
				}
			}

			@Override
			public void onError(int reason) {
				mHandler.obtainMessage(GET_SERVICE_LIST_FAIL).sendToTarget();
			}
		});
	}

	//===============广告图片轮播控件S==============
	@Override
	public void onResume() {
		super.onResume();
		if(carouselPagerAdapter!=null){
			// Lets the carousel adapter reset itself each time the page becomes visible.
			carouselPagerAdapter.reset();
		}
        UserModel amodel = AccountsDbAdapter.getInstance(getActivity()).getActiveProfile();
        // With no active profile the page view is logged with an empty user id.
        String userId = amodel != null ? amodel.getmUserid() : "";
        String citycode = PrefsUtil.getString(getActivity(), "selected_city_code");
        long costTime = System.currentTimeMillis();
        StatisticProxy.getInstance().onPageViews(
        		getActivity(),
        		"m02",
        		citycode,
        		DeviceUtils.getAppVersionName(getActivity()),
		        "", userId, "政府办事", "GovernmentListFragment",
		        costTime);		
		// Restarts auto-advance; onPause stops it, so no ticks arrive while the page is hidden.
		startAD();
	}

	@Override
	public void onPause() {
		super.onPause();
		cancelAD();
	}
	public void startAD(){
		// timerCanceled guards against scheduling twice; the first tick comes after 5000 ms and
		// then every 5000 ms.
		if(USE_TIMER_REFRESH && timerCanceled){
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// The task runs on the Timer's own thread, so it only posts a message and the
					// pager is moved by mHandler.
					mHandler.sendEmptyMessage(GET_REFRESH_IMAGE);
				}
			}, 5000,5000);
			timerCanceled = false;
		}
	}
	public void cancelAD(){
		// Cancelling flips the flag so that startAD may schedule a new timer.
		if(USE_TIMER_REFRESH && !timerCanceled){
			timer.cancel();
			timerCanceled = true;
		}
	}
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
	            case GET_AD_LIST_SUCCESS:
	            	isAdResponseOk = true;
	            	// An empty ad list takes the header out of the list; a non-empty one brings it
	            	// back, resetting the adapter so the list is rebuilt with the header.
	            	if(carouselList.isEmpty()){
	            		if(mHeadView != null && mListView != null){
			            	mListView.removeHeaderView(mHeadView);
			            	headViewRemoved = true;
	            		}
	            	}else{
		            	if(mListView != null && headViewRemoved){
		            		mListView.addHeaderView(mHeadView, null, true);
		            		mListView.setAdapter(mAdapter);
		            		headViewRemoved = false;
		            	}
		            	// The adapter normally exists from initCarouselView; this covers the case
		            	// where it does not.
		            	if(carouselPagerAdapter == null){
		            		carouselPagerAdapter = new CircleCarouselPagerAdapter(GovernmentListFragment.this);
		                	carouselViewHolder.carouselPager.setAdapter(carouselPagerAdapter);
		            	}
		            	carouselPagerAdapter.setElements(carouselList);
		            	setupPoints(carouselList.size());
		                carouselPagerAdapter.notifyDataSetChanged();
		                Log.i("Gover","carouselPagerAdapter = " + carouselPagerAdapter.getCount());
		                // With two or more ads the pager starts at position 1, otherwise at 0; the
		                // title shown is the first ad's.
		                int defaultCur = (carouselList.size() > 1) ? 1 : 0;
		                carouselViewHolder.carouselPager.setCurrentItem(defaultCur);
		                String carouselTitle = carouselList.get(0).adTitle;
		                if(carouselTitle != null){
		                    carouselViewHolder.carouselTitle.setText(carouselTitle);
		                }
	            		makeTitleAreaVisibility(carouselTitle) ;
	            	}	            	
	            	// Only when both requests are done are the spinner stopped, the list shown and
	            	// the refresh ended.
	            	if(isAdResponseOk && isServiceResponseOk){
		            	if(pageLoading != null){
		                	if(mCircleView != null){
		                		mCircleView.stopLoading();
		                	}
		            		pageLoading.setVisibility(View.INVISIBLE);
		                	mRefreshListView.setVisibility(View.VISIBLE);
		            	}
		            	mRefreshListView.onRefreshComplete();
	            	}
	            	
	            	break;
	            case GET_AD_LIST_FAIL:
	            	isAdResponseOk = true;
            		// Removes the header only if one is attached, and marks it removed so a later
            		// success re-adds it.
            		if(mListView.getHeaderViewsCount() > 0){
            			mListView.removeHeaderView(mHeadView);
            			headViewRemoved = true;
                		mAdapter.notifyDataSetChanged();
            		}
	            	if(isAdResponseOk && isServiceResponseOk){
		            	if(pageLoading != null){
		                	if(mCircleView != null){
		                		mCircleView.stopLoading();
		                	}
		            		pageLoading.setVisibility(View.INVISIBLE);
		                	mRefreshListView.setVisibility(View.VISIBLE);
		            	}
		            	mRefreshListView.onRefreshComplete();
	            	}
	            	break;
	            case GET_SERVICE_LIST_SUCCESS:
	            	isServiceResponseOk = true;
	            	// Hands the shared grouplList, just refilled by parseServiceList, to the
	            	// adapter.
	            	mAdapter.setGroups(grouplList);
	                mAdapter.notifyDataSetChanged();
	            	if(isAdResponseOk && isServiceResponseOk){
		            	if(pageLoading != null){
		                	if(mCircleView != null){
		                		mCircleView.stopLoading();
		                	}
		            		pageLoading.setVisibility(View.INVISIBLE);
		                	mRefreshListView.setVisibility(View.VISIBLE);
		            	}
	            		mRefreshListView.onRefreshComplete();
	            	}
	            	hideProgressDialog();
	            	break;
	            case GET_SERVICE_LIST_FAIL:
	            	isServiceResponseOk = true;
	            	if(isAdResponseOk && isServiceResponseOk){
		            	if(pageLoading != null){
		                	if(mCircleView != null){
		                		mCircleView.stopLoading();
		                	}
		            		pageLoading.setVisibility(View.INVISIBLE);
		                	mRefreshListView.setVisibility(View.VISIBLE);
		            	}
		            	mRefreshListView.onRefreshComplete();
	            	}
	            	hideProgressDialog();
	            	break;
	            case GET_REFRESH_IMAGE:
	            	// Drops ticks still queued after cancelAD ran.
	            	if(USE_TIMER_REFRESH && timerCanceled){
	            		return;
	            	}
	            	if(carouselViewHolder.carouselPager == null || carouselPagerAdapter == null){
	            		return;
	            	}
                    int cur = carouselViewHolder.carouselPager.getCurrentItem();
                    int total = carouselPagerAdapter.getCount();
                    // Wraps around: with four pages, position 3 becomes (3+1)%4 = 0; a single page
                    // never moves.
                    if(total > 1){
                        cur = (++cur) % total;
                        carouselViewHolder.carouselPager.setCurrentItem(cur);
                    }
                    // Without the timer the handler schedules the next tick itself, 5 × 1000 =
                    // 5000 ms later.
                    if(!USE_TIMER_REFRESH){
                    	mHandler.sendEmptyMessageDelayed(GET_REFRESH_IMAGE, carouselInterval * 1000);
                    }	                    
	            	break;
            }
        }
    };
    /**
     * Starts true so that the first startAD schedules a timer.
     */
    private boolean timerCanceled = true;
    private LinearLayout.LayoutParams point_params = new LinearLayout.LayoutParams(
    		LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    /**
     * Called after every title change with the new title.
     */
    void makeTitleAreaVisibility(String carouselTitle) {
    	// The title area keeps its visibility whatever the title is.
	}
	
    /**
     * isCache true marks text fresh from the network, which is saved; cached text is parsed with
     * false so it is not written back.
     */
    private void parseADList(String jsonTxt, boolean isCache){
        RecommADListResponse resp = gson.fromJson(jsonTxt, RecommADListResponse.class);
        // A null response or body from the network posts a failure so the ads flag is set; cached
        // text returns without posting any message.
        if(resp == null){
            if(isCache){
                mHandler.obtainMessage(GET_AD_LIST_FAIL).sendToTarget();
            }
            return;
        }
        List<RecommADListResponse.AdItem> list = resp.body;
          
        if(list == null){
            if(isCache){
                mHandler.obtainMessage(GET_AD_LIST_FAIL).sendToTarget();
            }
            return;
        }
        // Only network text reaches preferences, and only once it has a non-null body.
        if(isCache){
        	PrefsUtil.put(this.mContext, GOVERN_CAROUSEL_LIST_KEY, jsonTxt);
        }
        carouselList.clear();
        // Keeps at most six ads: a body of nine items leaves six in carouselList and a page count
        // of "06".
        int size = Math.min(6, list.size());
        for(int i=0;i<size;i++){
            carouselList.add(list.get(i));
        }
        Log.i("Gover","list size = " + list.size());
        for(int i=0; i<list.size(); ++i) {
        	Log.i("Gover","title = " + list.get(i).adTitle);
        	Log.i("Gover","url = " + list.get(i).imgUrl);
        }

        // Success is posted even for an empty list, so the handler can drop the header; the saved
        // key is then removed so the next launch does not show stale ads.
        mHandler.obtainMessage(GET_AD_LIST_SUCCESS).sendToTarget();
        if(carouselList.isEmpty()){
        	PrefsUtil.remove(mContext, GOVERN_CAROUSEL_LIST_KEY);
        }else{
        	setTotalPageTitleSize(carouselList.size());
        }
    }

   /**
    * Pads the count to two digits: 3 becomes "03", 12 stays "12".
    */
   void setTotalPageTitleSize(int size) {
        boolean isLessTen = size < 10;
        carouselViewHolder.totalPageText.setText(((isLessTen) ? "0" : "") + Integer.toString(size));
   }
    /**
     * Same flow as parseADList, except an empty body is reported as a failure and leaves any
     * cached services text untouched.
     */
    private void parseServiceList(String jsonTxt, boolean isCache){
        QueryServiceGroupResponse resp = gson.fromJson(jsonTxt, QueryServiceGroupResponse.class);
        if(resp == null){
            if(isCache){
                mHandler.obtainMessage(GET_SERVICE_LIST_FAIL).sendToTarget();
            }
            return;
        }
        List<QueryServiceGroupResponse.GroupResponse> list = resp.body;
        
        if(list == null){
            if(isCache){
                mHandler.obtainMessage(GET_SERVICE_LIST_FAIL).sendToTarget();
            }
            return;
        }
        if(list.size() > 0){
        	if(isCache){
        		PrefsUtil.put(this.mContext, GOVERN_SERVICE_LIST_KEY, jsonTxt);
        	}
        	
        	// grouplList is cleared and refilled in place, so the adapter keeps the same list
        	// object.
        	if(grouplList != null){
        		grouplList.clear();
        	}
        	grouplList.addAll(list);
        	mHandler.obtainMessage(GET_SERVICE_LIST_SUCCESS).sendToTarget();
        }else{
        	mHandler.obtainMessage(GET_SERVICE_LIST_FAIL).sendToTarget();
        }
    }	

    private CarouselViewHolder carouselViewHolder = new CarouselViewHolder();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is detached on destroy; any exception, such as one from a view that was
        // never created, is swallowed.
        try{
        	mRefreshListView.setAdapter(null);
        } catch(Exception e) {
        	
        }
    }
    /**
     * The title is stored for findView, which falls back to a default when it is empty; the text
     * view is updated only once it exists.
     */
    public void setTitle(String title) {
    	this.title = title;
    	if(tvTitle != null)
    	tvTitle.setText(title);
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// mContext is set here, before onCreateView, which needs it for every resource lookup.
		this.mContext = activity;
	}

	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		// Returning false leaves the key event unconsumed.
		return false;
	}
	@Override
	public String getUmsAgentPageName() {
		return "城市列表";
	}

    /**
     * Makes pointsLayout hold exactly num gray dots, then re-whitens the selected one if it is
     * still in range. With five dots and num 3, dots 4 and 3 go to viewCaches; with two dots and
     * num 4, two are added, cached ones first.
     */
    private void setupPoints(int num) {
    	LinearLayout layout = carouselViewHolder.pointsLayout;
    	int total = layout.getChildCount();
    	if(total > num) {
    		for(int i=total; i>num; --i) {
    			View view = layout.getChildAt(i - 1);
    			if(view == null) continue;
    			layout.removeView(view);
    			viewCaches.add((ImageView)view);
    		}
    	} else if(total < num) {
			for(int i=0; i<(num-total); ++i) {
				ImageView view;
				if(viewCaches.size() > 0) {
					view = viewCaches.remove(viewCaches.size()-1);
				} else {
    				view = new ImageView(mContext);
				}
				view.setImageBitmap(gray_image);
    			layout.addView(view);
    			view.setLayoutParams(point_params);
			}
		}
    	int selected = carouselViewHolder.selectedPoint;
    	if(selected >= 0 && selected < num) {
    		ImageView view = (ImageView)layout.getChildAt(selected);
    		view.setImageBitmap(white_image);
    	}
    }
    /**
     * Grays the old dot and whitens dot type; getChildAt gives null for an index out of range, so
     * a missing dot is skipped but type is still recorded.
     */
    void setSelectedPoint(int type) {
        if(carouselViewHolder.selectedPoint >= 0){
        	ImageView view = (ImageView)carouselViewHolder.pointsLayout.getChildAt(carouselViewHolder.selectedPoint);
        	if(view != null) {
        		view.setImageBitmap(gray_image);
        	}
        }

    	ImageView view = (ImageView)carouselViewHolder.pointsLayout.getChildAt(type);
    	if(view != null) {
    		view.setImageBitmap(white_image);
    	}
        carouselViewHolder.selectedPoint = type;
    }
    /**
     * Inflates the header and wires the pager; it needs mInflater and screenWidth, so onCreateView
     * calls it only after both are set.
     */
    private View initCarouselView(){
        View ctnView = mInflater.inflate(ResourceHelper.getInstance(mContext).getLayoutId("voice_information_list_item1"),null);
        carouselViewHolder.adHeadView =ctnView.findViewById(ResourceHelper.getInstance(mContext).getId("ad_head_view"));
        ViewGroup.LayoutParams Params=  carouselViewHolder.adHeadView.getLayoutParams();
        // Height follows the width by AppConfig's ratio: a ratio of 0.5 on a 1080 px width gives
        // 540 px.
        Params.height= (int) (screenWidth * AppConfig.getScreenRatio());
        Params.width=screenWidth;  
        carouselViewHolder.adHeadView.setLayoutParams(Params);  
        carouselViewHolder.carouselPager = (CircleViewPager) ctnView.findViewById(ResourceHelper.getInstance(mContext).getId("circle_carousle_info_vp"));
        carouselViewHolder.carouselTitle = (TextView) ctnView.findViewById(ResourceHelper.getInstance(mContext).getId("carousle_title_tv"));
        carouselViewHolder.curPageText = (TextView) ctnView.findViewById(ResourceHelper.getInstance(mContext).getId("cur_page_tv"));
        carouselViewHolder.totalPageText = (TextView) ctnView.findViewById(ResourceHelper.getInstance(mContext).getId("total_page_tv"));
        carouselViewHolder.titleArea = ctnView.findViewById(ResourceHelper.getInstance(mContext).getId("ll_title_area"));
        carouselViewHolder.pointsLayout = (LinearLayout) ctnView.findViewById(ResourceHelper.getInstance(mContext).getId("ll_points"));
        carouselPagerAdapter = new CircleCarouselPagerAdapter(GovernmentListFragment.this);
        carouselViewHolder.carouselPager.setAdapter(carouselPagerAdapter);
        // Starts on position 1 with dot 0 lit and a page count of "01" until ads arrive.
        carouselViewHolder.carouselPager.setCurrentItem(1);
        setSelectedPoint(0);
        setTotalPageTitleSize(1);
        carouselViewHolder.carouselPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){         
            @Override
            public void onPageScrollStateChanged(int state) {
				// Dragging stops auto-advance and going idle restarts it, so the timer never moves
				// a page the user is holding.
				if(state == ViewPager.SCROLL_STATE_DRAGGING){
					cancelAD();
				}else if(state == ViewPager.SCROLL_STATE_IDLE){
					startAD();
				}
            }

            @Override
            public void onPageScrolled(int curPage, float offset, int offsetPixes) {

            }
            
            @Override
            public void onPageSelected(int curPage) {
                // Rebuilds the dots for the current list, shows this ad's title and lights the dot
                // at the pager's getFixPosition.
                RecommADListResponse.AdItem data = carouselPagerAdapter.getElement(curPage);
            	setupPoints(carouselList.size());
            	carouselViewHolder.carouselTitle.setText(data.adTitle);
            	Log.i("Circle", "makeTitleAreaVisibility = " + TextUtils.isEmpty(data.adTitle));
            	setSelectedPoint(carouselViewHolder.carouselPager.getFixPosition());
            	makeTitleAreaVisibility(data.adTitle);
            }
            
        });
        carouselViewHolder.carouselPager.setOnClickListener(new View.OnClickListener(){
        	
			@Override
			public void onClick(View v) {
			    System.out.println("setOnClickListener,v=" + v.getClass());
			}
        	
        });
        // In handler mode, this sends the first tick; each later tick is reposted from mHandler.
        if(!USE_TIMER_REFRESH){
    		mHandler.sendEmptyMessageDelayed(GET_REFRESH_IMAGE, carouselInterval * 1000);
        }
        return ctnView;
    }
    //===============广告图片轮播控件E==============

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		item.getItemId();
		// Always returns false, leaving the item unconsumed.
		return false;
	}
    /**
     * Protected so a subclass can supply its own adapter; "m02" is the same code logged in
     * onResume.
     */
    protected ServiceGroupAdapter createListAdapter() {
        return new ServiceGroupAdapter(this,"m02");
    }

	@Override
	public void onClick(View v) {
		v.getId();
		// Each top-right button replaces the content of fragment_container and adds to the back
		// stack so Back returns here; commitAllowingStateLoss lets the commit go through even
		// after state is saved.
		if(v == btn_topright) {
            MoreServieFragment mMoreServieFragment = new MoreServieFragment("2");
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.addToBackStack("MoreServieFragment");
            transaction.replace(ResourceHelper.getInstance(this.mContext).getId("fragment_container"),
            		mMoreServieFragment);
            transaction.commitAllowingStateLoss();
		} else if(v == btn_topright2) {
            SearchFragment mSearchFragment = new SearchFragment();
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.addToBackStack("MoreServieFragment");
            transaction.replace(ResourceHelper.getInstance(this.mContext).getId("fragment_container"),
                    mSearchFragment);
            transaction.commitAllowingStateLoss();
		}
	}

	@Override
	protected void findView() {
    	tvTitle = (TextView) mView.findViewById(ResourceHelper
				.getInstance(this.mContext).getId("tv_toptitle"));
    	if(TextUtils.isEmpty(title)) {
    		title = "政府办事";
    	}
    	tvTitle.setText(title);
    	tvTitle.setTextColor(Color.WHITE);
    	btn_topleft = (NumButton) mView.findViewById(ResourceHelper
				.getInstance(this.mContext).getId("btn_topleft"));
    	btn_topleft.setText("");
    	btn_topleft.setVisibility(View.GONE);
    	btn_topright = (NumButton) mView.findViewById(ResourceHelper
				.getInstance(this.mContext).getId("btn_topright"));
    	btn_topright.setText(null);
    	btn_topright.setVisibility(View.VISIBLE);
    	// btn_topright gets the second drawable on its right side, btn_topright2 the first on its
    	// left.
    	int imgId_right = ResourceHelper.getInstance(this.mContext).getDrawableId("search_icon_wwhite");
    	int img2Id_right = ResourceHelper.getInstance(this.mContext).getDrawableId("search_more_service");
    	btn_topright.setCompoundDrawablesWithIntrinsicBounds(0,0,img2Id_right,0);
    	btn_topright2 = (NumButton) mView.findViewById(ResourceHelper
				.getInstance(this.mContext).getId("btn_topright2"));
    	btn_topright2.setVisibility(View.VISIBLE);
    	btn_topright2.setText(null);
    	btn_topright2.setCompoundDrawablesWithIntrinsicBounds(imgId_right,0,0,0);

    	ListView lv = mRefreshListView.getRefreshableView();
    	lv.setCacheColorHint(Color.WHITE);
	}

	@Override
	protected void setListener() {
		// The left button gets a listener only under MainActivity; both right buttons are handled
		// by onClick.
		if(this.getActivity() instanceof MainActivity) {
			btn_topleft.setOnClickListener(this);
		}
		btn_topright2.setOnClickListener(this);
    	btn_topright.setOnClickListener(this);
	}

}
