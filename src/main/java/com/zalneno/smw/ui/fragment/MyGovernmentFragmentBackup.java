/*
 * Shows an ad carousel above a list of service groups, filling both first from cached JSON and
 * then from network requests made through ServiceProxy. findView wires the pull-to-refresh view,
 * loading spinner, title bar and carousel, then loadCacheData shows any cached data and starts
 * both requests when the network is up. The request callbacks parse each response, cache fresh
 * JSON and post a message to mHandler, which updates the views. isAdResponseOk and
 * isServiceResponseOk are cleared when each request starts and set by its success or failure
 * message. The spinner stops and the refresh completes only once both are set.
 */
package com.zalneno.smw.ui.fragment;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.model.QueryServiceGroupResponse.GroupResponse;
import com.zalneno.smw.model.RecommADListResponse;
import com.zalneno.smw.model.RecommADListResponse.AdItem;
import com.zalneno.smw.proxy.ServiceProxy;
import com.zalneno.smw.service.module.RecommendAdBanner;
import com.zalneno.smw.service.module.ServiceGroupListModule;
import com.zalneno.smw.service.module.ServiceHorizonGroupView;
import com.zalneno.smw.service.module.ServiceListVerticalItem;
import com.zalneno.smw.service.module.ServiceView;
import com.zalneno.smw.ui.adapter.CircleCarouselPagerAdapter;
import com.zalneno.smw.ui.widget.CircleView;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.ui.widget.TopBarHolder;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.PreferenceEntry;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.Collections;
import java.util.List;

public class MyGovernmentFragmentBackup extends BaseFragment implements View.OnClickListener{
	/**
	 * Message codes for mHandler; each request ends by posting one of its success or failure
	 * codes.
	 */
	private static final int GET_AD_LIST_SUCCESS=1001;
	private static final int GET_AD_LIST_FAIL=1002;
	private static final int GET_SERVICE_LIST_SUCCESS=1003;
	private static final int GET_SERVICE_LIST_FAIL=1004;
	/**
	 * Used both as panel states in setPanelVisile and as group slidetype values in instanceView.
	 */
	private static final int VIEW_TYPE_1=1;
	private static final int VIEW_TYPE_2=2;
	
	
	private static final String GOVERN_CAROUSEL_LIST_KEY="govern_carousel_list_key";
	private static final String GOVERN_SERVICE_LIST_KEY="govern_service_list_key";
	
	PreferenceEntry carouselCache;
	PreferenceEntry serviceCache;
	
	protected CircleView mCircleView;
	 RecommendAdBanner carouselView;
	LinearLayout refresh_content;
	View no_more_data_panel;
	LinearLayout pageLoading;
	CircleCarouselPagerAdapter pagerAdapter;
	
	PullToRefreshScrollView mRefreshScrollView;
	DisplayMetrics metrics;
	private ProgressDialog pd;
	String title;
	TopBarHolder titleView;
	
	
	/**
	 * Both must be true before the loading spinner is hidden and the pull-to-refresh is completed,
	 * so one slow request holds the indicator for both.
	 */
	boolean isAdResponseOk = false;
	boolean isServiceResponseOk = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		/**
		 * 获取当前设备屏幕宽度 
		 */
		if(metrics == null){
			metrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		}
		return inflater.inflate(ResourceHelper.getInstance(mContext).getLayoutId("fragment_government_main"),container,false);
	}

	Gson gson = new Gson();
	
	@Override
	protected void setListener() {

	}

	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Responses can arrive after the view is destroyed or detached, so those messages are
			// dropped.
			View view=getView();
			if(view==null||view.getParent()==null){
				//如果当前页面已经被销毁
				return;
			}
			switch (msg.what) {
			case GET_AD_LIST_SUCCESS:
				isAdResponseOk = true;
				List<AdItem> carouselDatas=(List<AdItem>)msg.obj;
				// An empty list hides the whole banner instead of showing an empty pager.
				if(carouselDatas.isEmpty()){
					carouselView.getRootView().setVisibility(View.GONE);
				}else{
					carouselView.getRootView().setVisibility(View.VISIBLE);
					pagerAdapter.setElements(carouselDatas);
					pagerAdapter.notifyDataSetChanged();
				}
				if(isAdResponseOk && isServiceResponseOk){
					if(pageLoading != null){
						if(mCircleView!=null){
							mCircleView.stopAnimation();
						}
						pageLoading.setVisibility(View.INVISIBLE);
						// Only this branch makes the scroll view visible.
						mRefreshScrollView.setVisibility(View.VISIBLE);
					}
					mRefreshScrollView.onRefreshComplete();
				}
				break;
			case GET_SERVICE_LIST_SUCCESS:
				isServiceResponseOk = true;
				if(isAdResponseOk && isServiceResponseOk){
					if(pageLoading != null){
						if(mCircleView!=null){
							mCircleView.stopAnimation();
						}
						pageLoading.setVisibility(View.INVISIBLE);
					}
					mRefreshScrollView.onRefreshComplete();
				}
				
				// The groups are rebuilt even if the ad response has not come back yet.
				List<GroupResponse> data=(List<GroupResponse>)msg.obj;
				resetContentView(data);
				hideProgressDialog();
				break;
			case GET_AD_LIST_FAIL:
				// A failure still counts as a finished response, so the spinner cannot wait
				// forever on a failed request.
				isAdResponseOk = true;
				if(isAdResponseOk && isServiceResponseOk){
					if(pageLoading != null){
						if(mCircleView!=null){
							mCircleView.stopAnimation();
						}
						pageLoading.setVisibility(View.INVISIBLE);
					}
					mRefreshScrollView.onRefreshComplete();
				}
				break;
			case GET_SERVICE_LIST_FAIL:
				isServiceResponseOk = true;
				if(isAdResponseOk && isServiceResponseOk){
					if(pageLoading != null){
						if(mCircleView!=null){
							mCircleView.stopAnimation();
						}
						pageLoading.setVisibility(View.INVISIBLE);
					}
					mRefreshScrollView.onRefreshComplete();
				}
				hideProgressDialog();
			default:
				break;
			}
		}
	};

	@Override
	protected void findView() {
		View rootView = getView();
		ResourceHelper helper = ResourceHelper.getInstance(mContext);
		/*上下拉刷新加载问题列表*/
		mRefreshScrollView = (PullToRefreshScrollView)rootView.findViewById(helper.getId("pull_refresh_question_list"));
		refresh_content = (LinearLayout)rootView.findViewById(helper.getId("refresh_content"));
				
		mRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				
				// Without a network the refresh indicator is closed at once and no request is
				// made.
				if(!isNetwrokAvaiable()){
					mRefreshScrollView.onRefreshComplete();
					return;
				}
				getTopAdListData();
				getServiceListData();
			}
		});
		
		
		/**
		 * 结束页面显示
		 */
		no_more_data_panel = rootView.findViewById(helper.getId("no_more_data_panel"));
		pageLoading = (LinearLayout)rootView.findViewById(ResourceHelper.getInstance(mContext).getId("whole_page_loading"));
		FrameLayout.LayoutParams params =
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

		// The spinner fills the whole-page loading panel; setPanelVisile and mHandler start and
		// stop its animation.
		mCircleView = new CircleView(mContext, ResourceHelper.getInstance(mContext).getDrawableId(AppConfig.refreshIconKey));
		mCircleView.setLayoutParams(params);
		pageLoading.addView(mCircleView);
		
		initTitleViews();
		initCarouselView();
		
		// Must run last: it can post messages that use carouselView, pagerAdapter and
		// refresh_content, which are set up above.
		loadCacheData();
	}
	
	void loadCacheData(){
		carouselCache=new PreferenceEntry(mContext,GOVERN_CAROUSEL_LIST_KEY);
		serviceCache=new PreferenceEntry(mContext,GOVERN_SERVICE_LIST_KEY);
		String carouselJson=carouselCache.getValue();
		String serviceJson=serviceCache.getValue();
		// Only when both caches are empty does the panel depend on the network: no network shows
		// the empty-data panel (type 1), and a network shows the spinner (type 2).
		if(carouselJson.isEmpty()&&serviceJson.isEmpty()){
			//本地没有任何缓存数据，根据网络状态显示不同提示和界面
			if(!isNetwrokAvaiable()){
				setPanelVisile(VIEW_TYPE_1, true);
			}else{
				setPanelVisile(VIEW_TYPE_2, true);
			}
		}else{
			//有缓存数据，刷新数据
			handleCarouselData(carouselJson,false);
			handleServiceList(serviceJson,false);
			// Any cached data shows the normal page at once (type 0), even if only one of the two
			// caches has content.
			setPanelVisile(0, true);
		}
		
		// Fresh data is requested even when the cache was shown, so cached content is replaced
		// when the responses arrive.
		if(isNetwrokAvaiable()){
			getTopAdListData();
			getServiceListData();	
		}
	}
	/**
	 * Passing false changes nothing in every case, and unknown types are ignored.
	 */
	void setPanelVisile(int viewType,boolean visiable){
		switch (viewType) {
		case VIEW_TYPE_1:
			//1:无网络状态下，显示内容为空提示面板
			if(visiable){
				no_more_data_panel.setVisibility(View.VISIBLE);
				if(mCircleView!=null){
					mCircleView.stopAnimation();
				}
				pageLoading.setVisibility(View.GONE);
				}
			break;
		case VIEW_TYPE_2:
			//2:有网络，且无缓存，显示加载进度条
			if(visiable){
				pageLoading.setVisibility(View.VISIBLE);
				if(mCircleView!=null){
					mCircleView.startAnimation();
				}
			}
			break;
			/**
			 * 0:显示正常页面
			 */
		case 0:
			if(visiable){
				no_more_data_panel.setVisibility(View.GONE);
				pageLoading.setVisibility(View.GONE);
				if(mCircleView!=null){
					mCircleView.stopAnimation();
				}
			}
			break;
		default:
			break;
		}
	}
	/**
	 * A null parse result or a missing body gives an empty list, which hides the banner.
	 */
	private List<AdItem> parseCarouselData(String json){
		RecommADListResponse response=gson.fromJson(json, RecommADListResponse.class);
		if(response!=null&&response.body!=null){
			return response.body;
		}
		return Collections.emptyList();
	}
	private List<GroupResponse> parseServiceData(String json){
		QueryServiceGroupResponse response=gson.fromJson(json, QueryServiceGroupResponse.class);
		if(response!=null&&response.body!=null){
			return response.body;
		}
		return Collections.emptyList();
	}
	/**
	 * device_level buckets the screen size: 720x1280 gives "2" (width 641..768), 480x800 gives "1"
	 * (width at most 640 but height over 690), and widths above 1080 give "4".
	 */
	private void getTopAdListData(){
		isAdResponseOk = false;
		String city_code = PrefsUtil.getString(getActivity(), "selected_city_code");
		int width=metrics.widthPixels;
		int height=metrics.heightPixels;
		String device_level=null;
		if(width<=640){
			device_level = (height<=690)?"0":"1";
		}else if(width<=768){
			device_level = "2";
		}else if(width<=1080){
			device_level = "3";
		}else{
			device_level = "4";
		}
		ServiceProxy.getInstance(getActivity()).loadPositionData(city_code, "2", device_level,
				new ServiceProxy.ServiceCallback() {

					@Override
					public void onSuccess(String response) {
						// A null response body is treated the same as a request error.
						if (null != response) {
							handleCarouselData(response,true);
						}else{
							mHandler.obtainMessage(GET_AD_LIST_FAIL).sendToTarget();
						}
					}

					@Override
					public void onError(int error_code) {
						mHandler.obtainMessage(GET_AD_LIST_FAIL).sendToTarget();
					}
				});

	}
	
	private void getServiceListData(){
		
		isServiceResponseOk = false;
		String city_code = PrefsUtil.getString(getActivity(), "selected_city_code");
		String device_id= DeviceUtils.getDeviceId(getActivity());
		String access_ticket = PrefsUtil.getString(getActivity(), "current_access_ticket");

		ServiceProxy.getInstance(getActivity()).loadPositionServices(access_ticket, "2", city_code, device_id,
				new ServiceProxy.ServiceCallback() {

					@Override
					public void onSuccess(String response) {
						if (null != response) {
							handleServiceList(response,true);
						}else{
							mHandler.obtainMessage(GET_SERVICE_LIST_FAIL).sendToTarget();
						}
					}

					@Override
					public void onError(int error_code) {
						mHandler.obtainMessage(GET_SERVICE_LIST_FAIL).sendToTarget();

					}
				});
	}

	private void handleCarouselData(String json,boolean isFromNetwork){
		final List<AdItem> carouselDatas=parseCarouselData(json);
		// Network JSON is cached even when it holds no ads; cached JSON is not written back.
		if(isFromNetwork){
			carouselCache.setValue(json);//缓存最新数据
		}
		sendCarouselData(carouselDatas);
	}
	void sendCarouselData(List<AdItem> carouselDatas){
		//取6个数据来展示推荐
		if(carouselDatas.size()>6){
			carouselDatas=carouselDatas.subList(0, 6);
		}
		mHandler.obtainMessage(GET_AD_LIST_SUCCESS, carouselDatas).sendToTarget();	
	}
	private void handleServiceList(String json,boolean isFromNetwork){
		final List<GroupResponse> serviceList=parseServiceData(json);
		// An empty or unparsable list posts a failure and leaves the previous cached JSON
		// untouched.
		if (serviceList.size() > 0) {
			if(isFromNetwork){
				serviceCache.setValue(json);//缓存最新数据
			}
			mHandler.obtainMessage(GET_SERVICE_LIST_SUCCESS,serviceList).sendToTarget();
		}else{
			mHandler.obtainMessage(GET_SERVICE_LIST_FAIL).sendToTarget();
		}
	}
	
	void initCarouselView(){
		ResourceHelper helper = ResourceHelper.getInstance(mContext);
		//广告栏
		carouselView = new RecommendAdBanner(getView().findViewById(helper.getId("carousel_view")));
		// pagerAdapter is read back from the banner so mHandler updates the adapter the banner
		// actually uses.
		carouselView.setAdapter(new CircleCarouselPagerAdapter(this));
		pagerAdapter=carouselView.getAdapter();
	}
	/**
	 * 构造标题栏控件
	 */
	void initTitleViews(){
		// Keeps a title set earlier through setTitle; otherwise a fixed default is used.
		if(title == null){
			title = "我的政府";
		}
		titleView = new TopBarHolder(getView());
		titleView.setTitle(title);
		titleView.setTitleColor(Color.WHITE);
		titleView.getLeftButton().setVisibility(View.INVISIBLE);        //不显示左标签
		titleView.setTopBackground(ResourceHelper.getInstance(mContext).getDrawableId("top_bar_background"));

		// The first right button gets the more-services icon and opens MoreServieFragment; the
		// second gets the search icon and opens SearchFragment (see onClick).
		NumButton notBtn = titleView.getRightButton();
		NumButton searchBtn = titleView.getRightButton2();
		notBtn.setText(null);
		notBtn.setVisibility(View.VISIBLE);
		int bell_icon = ResourceHelper.getInstance(mContext).getDrawableId("search_icon_wwhite");
		notBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 
				ResourceHelper.getInstance(mContext).getDrawableId("search_more_service"), 0);
		notBtn.setOnClickListener(this);
		searchBtn.setVisibility(View.VISIBLE);
		searchBtn.setText(null);
		searchBtn.setCompoundDrawablesWithIntrinsicBounds(bell_icon, 0, 0, 0);
		searchBtn.setOnClickListener(this);
	}
	
	/**
	 * Snapshots the current children, clears the container and adds one view per group in the new
	 * order. An exact tag match is reused as is. A same-slidetype match comes back with its tag
	 * cleared and is rebound here. Otherwise a new view is created, and children left unmatched
	 * are dropped.
	 */
	void resetContentView(List<GroupResponse> elements){
		
		View[] views = DeviceUtils.getChildViews(refresh_content);
		refresh_content.removeAllViews();
		for (GroupResponse category : elements) {
			View v = retriveView(views, category);
			if (null == v) {
				v = createContentView(category);
			} else if (null == v.getTag()) {
				ServiceView mi = instanceView(v, category.slidetype);
				mi.bindData(category, metrics.widthPixels);
				v.setTag(category);
			}
			refresh_content.addView(v);
		}
	}

	
	
	public void setTitle(String title2) {
		title = title2;
		if(titleView != null){
			titleView.setTitle(title);
		}
	}
	/**
	 * 元素顺序变化时，被绑定的view也要动态跟随变化
	 */
	public static View retriveView(View[] views, GroupResponse item) {
		if (null == views) {
			return null;
		}
		// 找到两处相同数据对应的View，一处为绝对相同的数据，一处为slidetype相同的数据
		 for (int i = 0; i < views.length; i++) {
			 View v = views[i];
			 if( v!=null && v.getTag().equals(item)){
				 views[i] = null;
				 return v;
			 }
		 }
		 for (int i = 0; i < views.length; i++) {
			 View v = views[i];
				 if(v!=null && ((GroupResponse)(v.getTag())).slidetype == item.slidetype){
					 // The cleared tag tells resetContentView that this view must be bound to the
					 // new data.
					 v.setTag(null);
					 views[i] = null;
					 return v;
				 }
		 }
		return null;
	}
	/**
	 * The group is stored as the tag so later refreshes can find and reuse this view through
	 * retriveView.
	 */
	private View createContentView(GroupResponse item) {
		ServiceView mi = instanceView(null, item.slidetype);
		mi.bindData(item, metrics.widthPixels);
		View v = mi.getView();
		v.setTag(item);

		return v;

	}

	/**
	 * Slidetype 1 and any unknown type give a vertical list, 2 a horizontal group and 7 a group
	 * list module. A non-null v wraps an existing view instead of creating one.
	 */
	private ServiceView instanceView(View v, int viewType) {
		Log.d("Picker", "slidetype = " + viewType);
		if (viewType == VIEW_TYPE_1) {
			return (v != null)?new ServiceListVerticalItem(v, "m02"):new ServiceListVerticalItem(mContext, "m02");
		}   else if (viewType == VIEW_TYPE_2) {
			return (v != null)?new ServiceHorizonGroupView(v, "m02", VIEW_TYPE_2):new ServiceHorizonGroupView(mContext, "m02",VIEW_TYPE_2);
		} else if(viewType == 7){
            return (v != null)?new ServiceGroupListModule(v, "m02"):new ServiceGroupListModule(mContext, "m02");
        }else {
			return (v != null)?new ServiceListVerticalItem(v, "m02"):new ServiceListVerticalItem(mContext, "m02");
		}
	}
	
	@Override
	public void onClick(View v) {
		// Both buttons replace the fragment_container content and push it on the back stack.
		// commitAllowingStateLoss lets the commit run even after the activity state is saved.
		if(v == titleView.getRightButton()) {
			MoreServieFragment mf = new  MoreServieFragment("2");
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.addToBackStack("MoreServieFragment");
			ft.replace(ResourceHelper.getInstance(mContext).getId("fragment_container"), mf);
			ft.commitAllowingStateLoss();
		}else if(v == titleView.getRightButton2()){
            SearchFragment sf = new SearchFragment();
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.addToBackStack("MoreServieFragment");
            ft.replace(ResourceHelper.getInstance(mContext).getId("fragment_container"), sf);
            ft.commitAllowingStateLoss();
        }
	}
	@Override
	public void onResume() {
		super.onResume();
		// The banner gets the page's resume and pause calls.
		carouselView.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
		carouselView.onPause();
	}
	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		// Key presses are not consumed here.
		return false;
	}
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	// Calls save on both entries, which may hold JSON set by network responses since the view
    	// was created.
    	carouselCache.save();
    	serviceCache.save();
    }
    @Override
    public String getUmsAgentPageName() {
    	return null;
    }
	private void hideProgressDialog() {
		if(pd != null){
			pd.dismiss();
		}
	}
}
