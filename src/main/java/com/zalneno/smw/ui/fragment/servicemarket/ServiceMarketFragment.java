/*
 * Shows a two-pane service market: a narrow list of service groups and a grid with the selected
 * group's contents. onCreateView first shows any JSON cached in preferences under the key chosen
 * by mFrom ("2" or "3"), or a loading spinner when nothing is cached. When the network is
 * available it then requests a fresh list. parseServiceList fills mServiceGroupList, caches only
 * network results, and posts an outcome message, and mHandler later switches visibility and feeds
 * the adapters that findView created. selectposition links list clicks and reloads, so a refresh
 * keeps the chosen group.
 */
package com.zalneno.smw.ui.fragment.servicemarket;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.model.servicemarket.ServiceMarketResponse;
import com.zalneno.smw.proxy.ServiceProxy;
import com.zalneno.smw.ui.adapter.servicemarket.RightBannerAdapter;
import com.zalneno.smw.ui.adapter.servicemarket.MoreServiceAdapter;
import com.zalneno.smw.ui.fragment.BaseFragment;
import com.zalneno.smw.ui.widget.CircleView;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.ResourceHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The lint check is suppressed for the argument constructor; on system recreation the no-arg
 * constructor runs and mFrom stays null.
 */
@SuppressLint("ValidFragment")
public class ServiceMarketFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private Gson gson = new Gson();
	private RightBannerAdapter mServiceGridViewAdapter;
	private MoreServiceAdapter mServiceListAdapter;
	private List<ServiceMarketResponse.GroupResponse> mServiceGroupList;
	private LayoutInflater mInflater;
	private String mFrom;
	public TextView service_background;
	/**
	 * Index of the selected group, starting at 0; it is reapplied on every successful load.
	 */
	private int selectposition=0;
	private Dialog sDialog = null;
	private GridView moreServiceGridview;
	private ListView mServiceTypeListView;
	private RelativeLayout service_content;
	
	private String titleName;
	public TextView tvTitle;
	private final static int GET_MORE_SERVICE_LIST_SUCCESS = 1001;
	private final static int GET_MORE_SERVICE_LIST_FAIL = 1002;
	private final static int NO_ANY_SERVICE = 1003;
	private View mView;
	private DisplayMetrics dm;
	protected CircleView mCircleView;
	private LinearLayout pageLoading;
	private int screenWidth;
	private int screenheight;
	/**
	 * Preference keys holding the last fetched JSON for mFrom "2" and "3" respectively.
	 */
	public final static String GOVERN_MORE_SERVICE_LIST_KEY = "govern_more_service_list_key";
	public final static String LIFE_MORE_SERVICE_LIST_KEY = "life_more_service_list_key";


	public ServiceMarketFragment() {
	}

	public ServiceMarketFragment(String from) {
		mFrom = from;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		mView = inflater.inflate(ResourceHelper.getInstance(mContext).getLayoutId(
				"service_market_layout"), container, false);
		// Display metrics are read once per instance and reused if the view is recreated.
		if (dm == null) {
			dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		}
		screenWidth = dm.widthPixels;
		screenheight = dm.heightPixels;
		service_content = (RelativeLayout) mView.findViewById(ResourceHelper.getInstance(mContext).getId("service_content"));
		
		pageLoading = (LinearLayout)mView.findViewById(ResourceHelper
				.getInstance(mContext).getId("whole_page_loading"));
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		mCircleView = new CircleView(mContext,
				ResourceHelper.getInstance(mContext).getDrawableId(
						AppConfig.LOADING_DRAWABLE));
		mCircleView.setLayoutParams(params);
		pageLoading.addView(mCircleView);
		service_background = (TextView) mView.findViewById(ResourceHelper.getInstance(mContext).getId("service_background"));
		
		boolean networkAvailable = ((AppContext) getActivity()
				.getApplicationContext()).getNetworkAvailable();
		String government_more_service_list = PrefsUtil.getString(mContext, GOVERN_MORE_SERVICE_LIST_KEY);
		String life_more_service_list = PrefsUtil.getString(mContext, LIFE_MORE_SERVICE_LIST_KEY);
		// mFrom is dereferenced whenever the network is available, so it must be non-null then.
		if(networkAvailable){
			if (mFrom.equals("2")) {
				if(!government_more_service_list.isEmpty()){
					// Cached JSON is parsed with needCache false so it is not written back.
					parseServiceList(government_more_service_list, false);
				}else{
					// With no cache, content is hidden and the spinner runs until mHandler
					// receives an outcome.
					service_content.setVisibility(View.INVISIBLE);
					service_background.setVisibility(View.INVISIBLE);
					pageLoading.setVisibility(View.VISIBLE);
					if(mCircleView!=null){
						mCircleView.startAnimation();
					}
				}
			} else if (mFrom.equals("3")) {
				if(!life_more_service_list.isEmpty()){
					parseServiceList(life_more_service_list, false);
				}else{
					service_content.setVisibility(View.INVISIBLE);
					service_background.setVisibility(View.INVISIBLE);
					pageLoading.setVisibility(View.VISIBLE);
					if(mCircleView!=null){
						mCircleView.startAnimation();
					}
				}
			}
		}
		// Fetches even after a cache hit, so cached groups show first and are replaced when the
		// response arrives; offline, nothing is parsed or fetched.
		if (networkAvailable) {
			getServiceListData();
		}
		return mView;
	}
	@Override
	protected void findView() {
		// Grid item size derives from screen width with integer division, e.g. 1080 gives 1080/3 =
		// 360, times 2 = 720, divided by 3 = 240.
		mServiceGridViewAdapter = new RightBannerAdapter(mContext, null,screenWidth/3 * 2 /3,this);
		moreServiceGridview = (GridView) mView.findViewById(ResourceHelper
				.getInstance(mContext).getId("moreservice_gridview"));
		moreServiceGridview.setAdapter(mServiceGridViewAdapter);
		mServiceListAdapter = new MoreServiceAdapter(mContext, "2");
		mServiceTypeListView = (ListView) mView.findViewById(ResourceHelper
				.getInstance(mContext).getId("service_list"));
		mServiceTypeListView.setAdapter(mServiceListAdapter);
		// Both the list and its background take a quarter of the width, e.g. 270 pixels on a
		// 1080-pixel screen.
		service_background.getLayoutParams().width= screenWidth/4;
		mServiceTypeListView.getLayoutParams().width= screenWidth/4;
		mServiceTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Marks the tapped group as selected and swaps the grid to that group's contents.
				selectposition=position;
				mServiceListAdapter.setSelectedIndex(position);
				mServiceListAdapter.notifyDataSetInvalidated();
				ServiceMarketResponse.GroupResponse mGroupResponse = mServiceListAdapter.getGroup(position);
				mServiceGridViewAdapter.setGroups(
						mGroupResponse.contents);
				mServiceGridViewAdapter.notifyDataSetChanged();
			}

		});
		
	}
	@Override
	protected void setListener() {
	}

	private void getServiceListData() {
		titleName = null;
		String selectedCity = PrefsUtil.getString(getActivity(),
				"selected_city_code");
		String deviceId = DeviceUtils.getDeviceId(getActivity());
		// The null and "2" arguments are fixed, whatever mFrom holds; only city and device vary.
		ServiceProxy.getInstance(getActivity()).loadPositionServices(null,"2", selectedCity, deviceId, new ServiceProxy.ServiceCallback() {
			@Override
			public void onSuccess(String json) {
				// getContext is null once the fragment is detached, so late results are dropped.
				if(getContext()!=null){
					if (json != null) {
						parseServiceList(json, true);
					}else{
						mHandler.obtainMessage(GET_MORE_SERVICE_LIST_FAIL).sendToTarget();
					}
				}
			}
			@Override
			public void onError(int errorCode) {
				if(getContext()!=null){
					mHandler.obtainMessage(GET_MORE_SERVICE_LIST_FAIL).sendToTarget();
				}
			}
		});
	}
	/**
	 * Malformed JSON makes fromJson throw, and it is not caught here; a null result returns
	 * without posting anything, leaving the loading state as it is.
	 */
	private void parseServiceList(String json, boolean needCache){
		ServiceMarketResponse mServiceMarketResponse = gson.fromJson(json,
				ServiceMarketResponse.class);
		if ((mServiceMarketResponse) == null) {
			return;
		}
		List<ServiceMarketResponse.GroupResponse> body = mServiceMarketResponse.body;
		if (body != null) {
			if(body.size() > 0){
				// Only network results are cached, and only for mFrom "2" or "3".
				if(needCache){
					if (mFrom.equals("2")) {
						PrefsUtil.put(mContext, GOVERN_MORE_SERVICE_LIST_KEY, json);
					} else if (mFrom.equals("3")) {
						PrefsUtil.put(mContext, LIFE_MORE_SERVICE_LIST_KEY, json);
					}
				}
				// The list is cleared and refilled rather than replaced.
				if (mServiceGroupList == null) {
					mServiceGroupList = new ArrayList<ServiceMarketResponse.GroupResponse>();
				} else {
					mServiceGroupList.clear();
				}
				for (ServiceMarketResponse.GroupResponse mGroupResponse : body) {
					mServiceGroupList.add(mGroupResponse);
				}
				// Posted rather than handled inline, so the views update later on mHandler's
				// looper.
				mHandler.obtainMessage(GET_MORE_SERVICE_LIST_SUCCESS).sendToTarget();
			}else{
				mHandler.obtainMessage(NO_ANY_SERVICE).sendToTarget();
			}
		}else{
			mHandler.obtainMessage(GET_MORE_SERVICE_LIST_FAIL).sendToTarget();
		}
	
	}
	
	@Override
	public void onClick(View v) {
				
	}


    //Handler机制
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_MORE_SERVICE_LIST_SUCCESS:
                	if(pageLoading!=null){
                		if(mCircleView!=null){
    						mCircleView.stopAnimation();
    					}
                		pageLoading.setVisibility(View.INVISIBLE);
    					service_content.setVisibility(View.VISIBLE);
    					service_background.setVisibility(View.VISIBLE);
                	}
	                  // The previous selectposition is reused even though the new list may be
	                  // shorter; the null check skips the grid update when no group comes back.
	                  mServiceListAdapter.setGroups(mServiceGroupList);
	                  mServiceListAdapter.setSelectedIndex(selectposition);
					  mServiceListAdapter.notifyDataSetChanged();
					  ServiceMarketResponse.GroupResponse mGroupResponse = mServiceListAdapter.getGroup(selectposition);
					  if(mGroupResponse != null){
						  mServiceGridViewAdapter.setGroups(
								  mGroupResponse.contents);
						  mServiceGridViewAdapter.notifyDataSetChanged();
					  }
					  break;
                // Failure reveals the content panes anyway, keeping any cached groups already
                // shown.
                case GET_MORE_SERVICE_LIST_FAIL:
                	if(pageLoading!=null){
                		if(mCircleView!=null){
    						mCircleView.stopAnimation();
    					}
                		pageLoading.setVisibility(View.INVISIBLE);
    					service_content.setVisibility(View.VISIBLE);
    					service_background.setVisibility(View.VISIBLE);
                	}
					break;
                // Unlike the other outcomes, the content and background are not made visible here,
                // and pageLoading is not null-checked.
                case NO_ANY_SERVICE:
                	pageLoading.setVisibility(View.INVISIBLE);
                	if(mCircleView!=null){
						mCircleView.stopAnimation();
					}
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		// Returning false leaves key events unconsumed.
		return false;
	}
	

	@Override
	public String getUmsAgentPageName() {
		// No analytics page name is supplied for this fragment.
		return null;
	}
}
