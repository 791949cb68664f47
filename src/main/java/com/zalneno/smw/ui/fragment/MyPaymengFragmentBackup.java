/*
 * Shows a pull-to-refresh list of payment service groups. When the view is set up, findView sizes
 * the header panels from the screen width, adds a loading spinner and sets the title. It then
 * shows any list cached in preferences and, when the network is available, requests a fresh list
 * from ServiceProxy. Responses are parsed with Gson, and non-empty lists are cached and posted to
 * mHandler, which rebuilds the rows and reuses existing child views. Failures only end the refresh
 * and hide the spinner. setPanelVisile switches between the content, no-network and loading
 * states.
 */
package com.zalneno.smw.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.model.QueryServiceGroupResponse.GroupResponse;
import com.zalneno.smw.proxy.ServiceProxy;
import com.zalneno.smw.service.module.PayServiceView;
import com.zalneno.smw.service.module.ServiceView;
import com.zalneno.smw.ui.widget.CircleView;
import com.zalneno.smw.ui.widget.TopBarHolder;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.Collections;
import java.util.List;

public class MyPaymengFragmentBackup extends BaseFragment {

	/**
	 * Message codes that mHandler switches on; every result, success or failure, reaches the views
	 * through these messages.
	 */
	private static final int GET_SERVICE_LIST_SUCCESS = 1003;
	private static final int GET_SERVICE_LIST_FAIL = 1004;
	private static final String PAYMENT_SERVICE_LIST_KEY = "payment_service_list_key";
	String title;
	TopBarHolder titleView;

	DisplayMetrics metrics;

	PullToRefreshScrollView mRefreshScrollView;
	LinearLayout refresh_content;
	View no_more_data_panel;
	LinearLayout pageLoading;
	TextView tv_incoming, tv_expenditure;

	protected CircleView mCircleView;
	Gson gson = new Gson();

	/**
	 * Lets the network callback and the cache path update the UI through one place. A message that
	 * arrives after the fragment's view is gone or detached is dropped, so no view is touched
	 * then.
	 */
	final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			View view = getView();
			if (view == null || view.getParent() == null) {
				return;
			}
			switch (msg.what) {
			case GET_SERVICE_LIST_SUCCESS:
				List<GroupResponse> list = (List<GroupResponse>) msg.obj;
				resetContentViews(list);
				mRefreshScrollView.onRefreshComplete();
				// State 0 hides both the no-data panel and the spinner once rows are in place.
				setPanelVisile(0, true);
				break;
			case GET_SERVICE_LIST_FAIL:
				mRefreshScrollView.onRefreshComplete();
				if (pageLoading != null) {
					if (mCircleView != null) {
						mCircleView.stopLoading();
					}
					// On failure, rows that are already shown, such as those from the cache, stay
					// as they are.
					pageLoading.setVisibility(View.INVISIBLE);
				}
				break;
			}
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Filled only once and kept; findView reads metrics, so this must run before it.
		if (metrics == null) {
			metrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		}
		return inflater.inflate(ResourceHelper.getInstance(mContext).getLayoutId("fragment_pay_main"), container,
				false);

	}

	@Override
	protected void findView() {
		View view = getView();
		ResourceHelper res = ResourceHelper.getInstance(mContext);
		// The value is rounded to the nearest pixel, e.g. a 1080 px width at a ratio of 0.5 gives
		// 540.5, which becomes 540.
		int width = (int) (metrics.widthPixels * AppConfig.getScreenRatio() + 0.5f);
		view.findViewById(res.getId("my_content")).getLayoutParams().height = width;
		View leftView = view.findViewById(res.getId("my_content1"));
		View rightView = view.findViewById(res.getId("my_content2"));
		// Each half gets (1080 - 1) / 2 = 539 px on a 1080 px screen, so the two halves together
		// are narrower than the screen.
		width = (metrics.widthPixels - 1) / 2;
		leftView.getLayoutParams().width = width;
		rightView.getLayoutParams().width = width;
		mRefreshScrollView = (PullToRefreshScrollView) view.findViewById(res.getId("pull_refresh_question_list"));
		refresh_content = (LinearLayout) view.findViewById(res.getId("refresh_content"));

		mRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// When offline, the pull indicator is closed at once instead of waiting for a
				// callback that would never come.
				if (!isNetwrokAvaiable()) {
					mRefreshScrollView.onRefreshComplete();
					return;
				}
				getServiceListData();
			}
		});
		no_more_data_panel = view.findViewById(res.getId("no_more_data_panel"));
		pageLoading = (LinearLayout) view.findViewById(ResourceHelper.getInstance(mContext).getId("whole_page_loading"));
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		mCircleView = new CircleView(mContext, ResourceHelper.getInstance(mContext).getDrawableId(AppConfig.refreshIconKey));
		mCircleView.setLayoutParams(layoutParams);
		pageLoading.addView(mCircleView);
		initTitleViews();
		// Needs no_more_data_panel, pageLoading and mCircleView, which are set above, because
		// setPanelVisile uses them.
		loadCacheData();

	}

	private void loadCacheData() {
		String json = PrefsUtil.getString(mContext, PAYMENT_SERVICE_LIST_KEY);
		boolean isConnected = isNetwrokAvaiable();
		// With no cache, the no-network panel is shown when offline and the spinner when online.
		if (json.isEmpty()) {
			if (!isConnected) {
				setPanelVisile(1, true);
			} else {
				setPanelVisile(2, true);
			}
		} else {
			setPanelVisile(0, true);
			// The data is passed with saveCache false, so cached JSON is shown but not written
			// back.
			handleServiceList(json, false);
		}
		// A fresh request is made even when cached data is already on screen.
		if (isConnected) {
			getServiceListData();
		}
	}

	private void getServiceListData() {
		String cityCode = PrefsUtil.getString(getActivity(), "selected_city_code");
		String mEquipmentNo = DeviceUtils.getDeviceId(getActivity());
		String mTicket = PrefsUtil.getString(getActivity(), "current_access_ticket");
		// Sends the access ticket, channel "4", the selected city and the device id; the
		// callback's outcome reaches the UI only through mHandler.
		ServiceProxy.getInstance(getActivity()).loadPositionServices(mTicket, "4", cityCode, mEquipmentNo,
				new ServiceProxy.ServiceCallback() {

					@Override
					public void onSuccess(String json) {
						if (json != null) {
							handleServiceList(json, true);
						} else {
							mHandler.obtainMessage(GET_SERVICE_LIST_FAIL).sendToTarget();
						}
					}

					@Override
					public void onError(int statusCode) {
						mHandler.obtainMessage(GET_SERVICE_LIST_FAIL).sendToTarget();

					}
				});
	}

	public void resetContentViews(List<GroupResponse> list) {
		// The old children are captured before removal so that rows matching an entry can be found
		// by retriveView and re-added.
		View[] contentViews = DeviceUtils.getChildViews(refresh_content);
		refresh_content.removeAllViews();
		View contentView;
		for (GroupResponse data : list) {
			contentView = MyGovernmentFragmentBackup.retriveView(contentViews, data);
			if (contentView == null) {
				contentView = createContentView(data);
			} else {
				// A reused view with no tag is bound and tagged; a view that already has a tag is
				// re-added without being bound again.
				if (contentView.getTag() == null) {
					instanceView(contentView).bindData(data, metrics.widthPixels);
					contentView.setTag(data);// 绑定数据
				}
			}
			refresh_content.addView(contentView);
		}
	}

	private View createContentView(GroupResponse data) {
		PayServiceView serviceView = new PayServiceView(mContext);
		serviceView.bindData(data, metrics.widthPixels);
		serviceView.getView().setTag(data);// 绑定数据
		return serviceView.getView();
	}

	/**
	 * Wraps an existing row view so that it can be bound again without being inflated.
	 */
	private ServiceView instanceView(View view) {
		return new PayServiceView(view);
	}

	private void initTitleViews() {
		// A title set earlier through setTitle is kept; the default is used only when none was
		// given.
		if (title == null) {
			title = "\u8d26\u5355\u652f\u4ed8";
		}
		titleView = new TopBarHolder(getView());
		titleView.setTopBackground(ResourceHelper.getInstance(mContext).getDrawableId("top_bar_background"));
		titleView.setTitle(title);
		titleView.setTitleColor(Color.WHITE);
		titleView.getLeftButton().setVisibility(View.INVISIBLE);
		titleView.getRightButton().setVisibility(View.INVISIBLE);
		titleView.getRightButton2().setVisibility(View.INVISIBLE);

	}

	/**
	 * Can be called before the view exists, because the value is stored and applied later by
	 * initTitleViews.
	 */
	public void setTitle(String title) {
		this.title = title;
		if (titleView != null)
			titleView.setTitle(title);
	}

	private List<GroupResponse> parseServiceData(String res) {
		QueryServiceGroupResponse data = gson.fromJson(res, QueryServiceGroupResponse.class);
		// A null result or a missing body becomes an empty list, which handleServiceList treats as
		// a failure.
		if (data == null || data.body == null) {
			return Collections.emptyList();
		}
		return data.body;
	}

	private void handleServiceList(String json, boolean saveCache) {
		List<GroupResponse> list = parseServiceData(json);
		// Only non-empty lists replace the cache, so an empty response never erases previously
		// cached data.
		if (list.size() > 0) {
			if (saveCache) {
				PrefsUtil.put(mContext, PAYMENT_SERVICE_LIST_KEY, json);
			}
			mHandler.obtainMessage(GET_SERVICE_LIST_SUCCESS, list).sendToTarget();
		} else {
			mHandler.obtainMessage(GET_SERVICE_LIST_FAIL).sendToTarget();
		}
	}

	@Override
	protected void setListener() {

	}

	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public String getUmsAgentPageName() {
		return null;
	}

	/**
	 * Type 0 shows the content, 1 shows the no-network panel and 2 shows the spinner. With visile
	 * false, nothing changes in any case.
	 */
	void setPanelVisile(int type, boolean visile) {
		switch (type) {
		case 0:// main
			if (visile) {
				no_more_data_panel.setVisibility(View.GONE);
				pageLoading.setVisibility(View.GONE);
				if (mCircleView != null) {
					mCircleView.stopLoading();
				}
			}
			break;
		case 1:// no network
			if (visile) {
				no_more_data_panel.setVisibility(View.VISIBLE);
				if (mCircleView != null) {
					mCircleView.stopLoading();
				}
				pageLoading.setVisibility(View.GONE);
			}
			break;
		case 2:// loading
			if (visile) {
				// Unlike the other cases, this one leaves no_more_data_panel as it is.
				pageLoading.setVisibility(View.VISIBLE);
				if (mCircleView != null) {
					mCircleView.startLoading();
				}
			}
			break;
		default:
			break;
		}
	}

}
