/*
 * Base fragment for a channel page: it shows either a pull-to-refresh list of service groups, a
 * Cordova web page, a market list or a school map, chosen by the type of the current
 * ChannelInformation. For group channels, findView first rebuilds the list from two parallel JSON
 * lists cached in preferences (one of layout style codes, one of item data). It then asks
 * ServiceProxy for fresh groups; the answer comes back through sendServiceLayout as a message to
 * mHandler. onDestroyView writes the rendered items back to the same cache. Network callbacks,
 * city selection, tag checks and channel updates all go through mHandler, so their UI work runs on
 * the handler's thread.
 */
package com.zalneno.smw.service.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zalneno.guiyang.R;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.ChannelInformation;
import com.zalneno.smw.model.LikeTagModel;
import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.model.ShoppingResponse;
import com.zalneno.smw.plugin.params.CommonParams;
import com.zalneno.smw.proxy.PointProxy;
import com.zalneno.smw.proxy.ServiceProxy;
import com.zalneno.smw.serveragent.HttpDownloader;
import com.zalneno.smw.serveragent.AsyncHttpClient;
import com.zalneno.smw.service.module.ServiceViewRecycler.ServiceStyled;
import com.zalneno.smw.service.module.market.MarketListModule;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.ui.amapsdk.SchoolMapView;
import com.zalneno.smw.ui.fragment.BaseFragment;
import com.zalneno.smw.ui.fragment.CityListFragment;
import com.zalneno.smw.ui.fragment.GuiZhouFragment;
import com.zalneno.smw.ui.fragment.MoreServieFragment;
import com.zalneno.smw.ui.fragment.MyVoiceFragment;
import com.zalneno.smw.ui.fragment.MyselfFragment;
import com.zalneno.smw.ui.fragment.PushListFragment;
import com.zalneno.smw.ui.fragment.SearchFragment;
import com.zalneno.smw.ui.fragment.SetLikeTagFragment;
import com.zalneno.smw.ui.fragment.SettingFragment;
import com.zalneno.smw.ui.widget.CircleView;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.ui.widget.TopBarHolder;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.PreferenceEntry;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.zalneno.smw.utils.ThreadPoolManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.dplus.UMADplus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.Whitelist;
import org.json.JSONObject;

/**
 * Subclasses supply the cache key, channel id, origin tag and city code used to build cache keys
 * and service requests. The title bar buttons and tappable panels send their clicks to onClick.
 */
public abstract class AbsServiceFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Message codes for mHandler; 28 and 32 are also handled there but have no named constant.
	 */
	private static final int GET_MAIN_LAYOUT_SUCESS = 1;
	private static final int GET_MAIN_LAYOUT_FAIL = 2;
	private static final int REQUEST_DONE = 3;
	private static final int UPDATE_INFORMATION = 4;

	/**
	 * Market list shown for channel type 5; created once by loadServiceList and kept while the
	 * fragment lives.
	 */
	private MarketListModule homeServiceListView;
	/**
	 * Gson type token for decoding the cached JSON arrays of strings.
	 */
	public static final Type TYPE_LIST_STRING = new TypeToken<List<String>>() {
	}.getType();

	/**
	 * Values for activityState; onResume only moves it from STARTING to RUNNING, and onDestroyView
	 * skips pausing the web view when it equals EXITING.
	 */
	private static int ACTIVITY_STARTING = 0;
	private static int ACTIVITY_RUNNING = 1;
	private static int ACTIVITY_EXITING = 2;
	/**
	 * States for setState; state starts at STATE_DEFUALT because int fields default to zero.
	 */
	public static final int STATE_DEFUALT = 0;
	public static final int STATE_NORMAL = 1;
	public static final int STATE_LOADING = 2;
	public static final int STATE_NO_NET = 3;
	/**
	 * Maps a cached layout style code (the array index) to the class used to decode that item's
	 * JSON when restoring the cache.
	 */
	private static final Class<? extends ServiceViewRecycler.ServiceStyled>[] VIEW_TYPE_CLASSES;

	protected ServiceGroupPicker serviewManager;
	protected PullToRefreshScrollView mRefreshScrollView;
	/**
	 * Set once findView has built the views; with CAHCE_VIEW false it does not change which branch
	 * runs.
	 */
	boolean loaded;
	protected LinearLayout refresh_content;
	protected LinearLayout web_content;
	protected View no_more_data_panel;
	protected LinearLayout pageLoading;
	protected CircleView mCircleView;
	private int state;
	/**
	 * Whether the Cordova web view keeps running while paused; loadUrl reads it from the
	 * "KeepRunning" preference.
	 */
	protected boolean keepRunning = true;
	protected String mCityCode;
	protected TopBarHolder titleView;
	/**
	 * Current channel description; it may be null, and every use of it in findView and
	 * initTitleViews checks for that first.
	 */
	protected ChannelInformation information;
	protected CordovaWebView appView;
	protected ArrayList<PluginEntry> pluginEntries;
	protected CordovaPreferences preferences;
	protected String launchUrl;
	private SchoolMapView schoolMapView;
	protected Whitelist internalWhitelist;
	protected Whitelist externalWhitelist;
	/**
	 * Always false, so onCreateView inflates a new root every time and findView always rebuilds
	 * its views.
	 */
	static final boolean CAHCE_VIEW = false;
	View root;
	/**
	 * Scroll distance in pixels over which the hidden title panel fades in; set to 80dp in
	 * onCreateView.
	 */
	private int scrollHeight;

	/**
	 * Unread-count badge bitmap, created on first use and redrawn in place each time the count is
	 * shown.
	 */
	private Bitmap redBall;

	/**
	 * Reused text-bounds rectangle for measuring the badge text; created together with redBall.
	 */
	private Rect bounds;

	// Used to keep track of the last requested callback id.
	protected int activityResultRequestCode;
	
	/**
	 * Saved value of keepRunning from when a plugin started an activity for a result; onResume
	 * puts it back and resets this flag.
	 */
	protected boolean activityResultKeepRunning;

	static {
		// 1002 slots, so style codes 0 to 1001 can be looked up; any slot not set below stays
		// null, and cached items with that code are dropped on restore.
		VIEW_TYPE_CLASSES = new Class[1002];
		VIEW_TYPE_CLASSES[0] = null;
		VIEW_TYPE_CLASSES[1] = QueryServiceGroupResponse.GroupResponse.class;
		VIEW_TYPE_CLASSES[2] = QueryServiceGroupResponse.GroupResponse.class;
		VIEW_TYPE_CLASSES[3] = QueryServiceGroupResponse.GroupResponse.class;
		VIEW_TYPE_CLASSES[4] = QueryServiceGroupResponse.GroupResponse.class;
		VIEW_TYPE_CLASSES[5] = ShoppingResponse.class;
		VIEW_TYPE_CLASSES[6] = QueryServiceGroupResponse.GroupResponse.class;
		VIEW_TYPE_CLASSES[7] = QueryServiceGroupResponse.GroupResponse.class;
		VIEW_TYPE_CLASSES[8] = NotificationCard.NotificationItem.class;
		VIEW_TYPE_CLASSES[9] = NotificationCard.NotificationItem.class;
		VIEW_TYPE_CLASSES[10] = IncomeExpenseView.IncomeExpenseData.class;
		VIEW_TYPE_CLASSES[11] = ActiveServiceView.ActiveViewState.class;
		VIEW_TYPE_CLASSES[12] = ActiveServiceView.ActiveViewState.class;
		VIEW_TYPE_CLASSES[13] = ActiveServiceView.ActiveViewState.class;
		VIEW_TYPE_CLASSES[14] = ActiveServiceView.ActiveViewState.class;
		VIEW_TYPE_CLASSES[15] = QueryServiceGroupResponse.GroupResponse.class;
		VIEW_TYPE_CLASSES[16] = QueryServiceGroupResponse.GroupResponse.class;
		VIEW_TYPE_CLASSES[17] = WeatherCompactModule.WeatherData.class;
		VIEW_TYPE_CLASSES[18] = QueryServiceGroupResponse.GroupResponse.class;
		VIEW_TYPE_CLASSES[19] = NotificationViewHolder.NotificationServiceData.class;
		VIEW_TYPE_CLASSES[20] = QueryServiceGroupResponse.GroupResponse.class;
		VIEW_TYPE_CLASSES[21] = QueryServiceGroupResponse.GroupResponse.class;
		VIEW_TYPE_CLASSES[22] = QueryServiceGroupResponse.GroupResponse.class;
		VIEW_TYPE_CLASSES[23] = QueryServiceGroupResponse.GroupResponse.class;
		VIEW_TYPE_CLASSES[24] = QueryServiceGroupResponse.GroupResponse.class;
		VIEW_TYPE_CLASSES[25] = QueryServiceGroupResponse.GroupResponse.class;
		VIEW_TYPE_CLASSES[26] = QueryServiceGroupResponse.GroupResponse.class;
		VIEW_TYPE_CLASSES[27] = QueryServiceGroupResponse.GroupResponse.class;
		VIEW_TYPE_CLASSES[28] = QueryServiceGroupResponse.GroupResponse.class;
		VIEW_TYPE_CLASSES[29] = QueryServiceGroupResponse.GroupResponse.class;
		VIEW_TYPE_CLASSES[30] = QueryServiceGroupResponse.GroupResponse.class;
		VIEW_TYPE_CLASSES[31] = UgcRankServiceView.UgcRankData.class;
		VIEW_TYPE_CLASSES[32] = UgcGridServiceView.UgcGridData.class;
		VIEW_TYPE_CLASSES[33] = QueryServiceGroupResponse.GroupResponse.class;
		VIEW_TYPE_CLASSES[34] = QueryServiceGroupResponse.GroupResponse.class;
		VIEW_TYPE_CLASSES[35] = WeatherServiceViewHolder.WeatherServiceData.class;
		VIEW_TYPE_CLASSES[36] = QueryServiceGroupResponse.GroupResponse.class;
		VIEW_TYPE_CLASSES[37] = QueryServiceGroupResponse.GroupResponse.class;
		VIEW_TYPE_CLASSES[38] = QueryServiceGroupResponse.GroupResponse.class;
		VIEW_TYPE_CLASSES[39] = QueryServiceGroupResponse.GroupResponse.class;
		VIEW_TYPE_CLASSES[40] = QueryServiceGroupResponse.GroupResponse.class;
		VIEW_TYPE_CLASSES[41] = QueryServiceGroupResponse.GroupResponse.class;
		VIEW_TYPE_CLASSES[42] = WeatherTrafficServiceView.WeatherTrafficData.class;
		VIEW_TYPE_CLASSES[43] = WeatherHeaderItem.WeatherData.class;
		VIEW_TYPE_CLASSES[44] = QueryServiceGroupResponse.GroupResponse.class;
		VIEW_TYPE_CLASSES[45] = QueryServiceGroupResponse.GroupResponse.class;
		VIEW_TYPE_CLASSES[46] = QueryServiceGroupResponse.GroupResponse.class;
		VIEW_TYPE_CLASSES[47] = QueryServiceGroupResponse.GroupResponse.class;
		VIEW_TYPE_CLASSES[48] = QueryServiceGroupResponse.GroupResponse.class;
		VIEW_TYPE_CLASSES[49] = QueryServiceGroupResponse.GroupResponse.class;
		VIEW_TYPE_CLASSES[50] = QueryServiceGroupResponse.GroupResponse.class;
		VIEW_TYPE_CLASSES[51] = QueryServiceGroupResponse.GroupResponse.class;
		VIEW_TYPE_CLASSES[59] = QueryServiceGroupResponse.GroupResponse.class;
		VIEW_TYPE_CLASSES[61] = QueryServiceGroupResponse.GroupResponse.class;
		VIEW_TYPE_CLASSES[62] = QueryServiceGroupResponse.GroupResponse.class;
		VIEW_TYPE_CLASSES[63] = QueryServiceGroupResponse.GroupResponse.class;
		VIEW_TYPE_CLASSES[1001] = QueryServiceGroupResponse.GroupResponse.class;
	}

	/**
	 * Cached thread pool given to Cordova through getThreadPool and shut down in onDestroy.
	 */
	private ExecutorService threadPool = Executors.newCachedThreadPool();
	/** 当前Activity状态 */
	private int activityState = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The city code is read here, before findView builds the cache keys from mCityCode, so the
		// cached groups are kept per city.
		Log.d("fragmentLifecycle", "onCreateView");
		mCityCode = PrefsUtil.getString(mContext, "selected_city_code");
		// For example, at a density of 2.0 this gives 160 pixels.
		scrollHeight = DeviceUtils.dpToPx(mContext, 80f);
		View view = null;
		// Reuses the previous root only when view caching is on; it must be detached from its old
		// parent first, because a view can have only one parent.
		if(CAHCE_VIEW && loaded) {
			ViewGroup viewGroup = (ViewGroup) root.getParent();// 获取父控件
			viewGroup.removeView(root);
			view = root;
		} else {
			root = inflater.inflate(R.layout.fragment_abs_mainpager_main, container, false);
			view = root;
		}
		return view;

	}

	/**
	 * 配置view
	 * 
	 * @return
	 */
	protected int getRootViewLayout() {
		// Resolves the layout by name through ResourceHelper instead of a compiled R id.
		return ResourceHelper.getInstance(getActivity()).getLayoutId("fragment_abs_mainpager_main");
	}

	@Override
	protected final void findView() {
		// Builds the views, the group picker, the title bar and the two cache entries; the channel
		// routing below runs on every call.
		if (!CAHCE_VIEW || !loaded) {
			View view = getView();
			ResourceHelper.getInstance(mContext);
			mRefreshScrollView = (PullToRefreshScrollView) view
					.findViewById(ResourceHelper.getInstance(mContext).getId("pull_refresh_question_list"));
			refresh_content = (LinearLayout) view
					.findViewById(ResourceHelper.getInstance(mContext).getId("ll_content"));
			web_content = (LinearLayout) view
					.findViewById(ResourceHelper.getInstance(mContext).getId("web_content"));
			// The picker renders groups into refresh_content and reports whether groups have been
			// loaded.
			serviewManager = new ServiceGroupPicker(this, refresh_content,
					getFrom());
			mRefreshScrollView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
						@Override
						public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
							// A pull only starts a request when the network is up and groups were
							// already loaded; otherwise the refresh spinner is stopped at once so
							// it does not spin forever.
							if (isNetwrokAvaiable() && serviewManager.isLoaded()) {
								requestServiceLayout();
							} else {
								mRefreshScrollView.onRefreshComplete();
							}
						}
					});
			
			no_more_data_panel = view
					.findViewById(R.id.no_more_data_panel);
			FrameLayout.LayoutParams params = null;

			pageLoading = (LinearLayout) view
					.findViewById(ResourceHelper.getInstance(mContext).getId("whole_page_loading"));

			params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);

			// Full-size spinner added into the page-loading overlay; setState and cancelLoading
			// start and stop it.
			mCircleView = new CircleView(mContext, ResourceHelper.getInstance(mContext).getDrawableId(AppConfig.refreshIconKey));
			mCircleView.setLayoutParams(params);
			pageLoading.addView(mCircleView);

			initTitleViews();
			
			initViews();
			
			// Both keys include mCityCode, so this must run after onCreateView has read the
			// selected city.
			group_layouts_cache = new PreferenceEntry(mContext,
					getGroupLayoutKey());
			group_data_cache = new PreferenceEntry(mContext, getGroupDataKey());

			loaded = true;
			titleView.getHidePanel().setVisibility(View.GONE);
			if(information!=null) {
				// Channels with tabCode 1 fade in the hidden title panel while scrolling;
				// scrollYBefor and downFlag record the last offset and the scroll direction.
				if(information.tabCode==1) {
					scrollYBefor = 0;
					downFlag = true;
					setTopAlpha(0, 0, downFlag);
					mRefreshScrollView.getRefreshableView().setOnScrollChangeListener(new View.OnScrollChangeListener() {
						@Override
			            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

							// If the new offset is smaller than the previous one, the user is
							// scrolling up.
							if(scrollYBefor > scrollY) {
								downFlag = false;
							} else {
								downFlag = true;
							}
							if(scrollY<=0) {
								setTopAlpha(0, scrollY, downFlag);
							} else if(scrollY>scrollHeight){
								setTopAlpha(255, scrollY, downFlag);
							} else {
								// This reduces to about scrollY / 2; with scrollHeight 160 and
								// scrollY 100 it gives 16000 / 320 = 50. Just past scrollHeight
								// the alpha jumps to 255.
								setTopAlpha((scrollHeight*scrollY/(scrollHeight*2)), scrollY, downFlag);
							}

							scrollYBefor = scrollY;
							Log.d("================", "downFlag: " + downFlag);
							Log.d("================", "scrollY: " + scrollY);
							Log.d("================", "deltaY: " + (scrollY - oldScrollY));

			            }

					});
				}
			}
		}
		// Type 2 loads the channel's H5 URL into the web container, type 5 shows the market list
		// and type 6 the school map; every other type shows service groups.
		if (information != null && 2 == information.type) {
			loadUrl(information.h5Url);
			mRefreshScrollView.setVisibility(View.GONE);
			web_content.setVisibility(View.VISIBLE);
			cancelLoading();
		} else if(information != null && 5 == information.type){
			loadServiceList();
			mRefreshScrollView.setVisibility(View.GONE);
			web_content.setVisibility(View.VISIBLE);
		} else if(information != null && 6 == information.type){
			loadSchoolMap();
			mRefreshScrollView.setVisibility(View.GONE);
			web_content.setVisibility(View.VISIBLE);
		} else {
			boolean netState = isNetwrokAvaiable();

			String groupLayouts = group_layouts_cache.getValue();
			// With no cached layouts, the page shows the loading spinner, or the no-network panel
			// when offline.
			if (groupLayouts.length() == 0) {
				if (netState) {
					setState(STATE_LOADING);
				} else {
					setState(STATE_NO_NET);
				}
			} else {
				String groupDatas = group_data_cache.getValue();
				// The two cached lists are parallel: entry i of layouts is the style code of the
				// JSON object at entry i of datas.
				List<String> layouts = gson.fromJson(groupLayouts,
						TYPE_LIST_STRING);
				List<String> datas = gson.fromJson(groupDatas, TYPE_LIST_STRING);
				Log.d(this.getClass().getSimpleName(), "Layout Caches: "
						+ groupLayouts);
				Log.d(this.getClass().getSimpleName(), "Data Caches: "
						+ groupDatas);

				List<ServiceStyled> mapServices = new ArrayList<>(
						datas.size());

				if (layouts != null && datas != null
						&& layouts.size() == datas.size()) {
					for (int i = 0; i < layouts.size(); i++) {
						int layoutStyle = Integer.parseInt(layouts.get(i));
						// The style code picks the class to decode into; unknown codes map to null
						// and are skipped.
						Class<?> styleClass = VIEW_TYPE_CLASSES[layoutStyle];
						if (styleClass != null) {
							ServiceStyled service = null;
							try {
								service = (ServiceStyled) gson.fromJson(
										datas.get(i), styleClass);
							} catch (JsonSyntaxException exp) {
								// 缓存数据损坏时跳过该项
							}
							if (service != null) {
								mapServices.add(service);
							}
						}
					}
				} else {
					Log.e(this.getClass().getSimpleName(), "Bad cache data!");
					if (netState) {
						setState(STATE_LOADING);
					} else {
						setState(STATE_NO_NET);
					}
				}
				
				// Whatever items were decoded are rendered at once, so cached content shows before
				// the network answer arrives.
				serviewManager.renderAll(mapServices);
				setState(STATE_NORMAL);
							

			}
			// Even when cached content is shown, a fresh request is sent whenever the network is
			// up.
			if (netState) {
				requestServiceLayout();
			}
		}
	}
	
	/**
	 * Hook for subclasses; it runs after the title bar is set up and before the cache entries are
	 * created.
	 */
	protected void initViews() {
		
	}

	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates the fragment; proxy callbacks post here instead of touching views directly.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			// Posted by CityListFragment, which received this handler in toCityListFragment.
			case 28:// 城市列表选择完成
				popBack();// 返回上一个Fragment
				handleCityChanged();// 切换城市处理
				break;

			case GET_MAIN_LAYOUT_SUCESS:
				// H5 channels ignore the group list and reload their page.
				if (information != null && 2 == information.type) {
					loadUrl(information.h5Url);
					mRefreshScrollView.setVisibility(View.INVISIBLE);
					web_content.setVisibility(View.VISIBLE);
					cancelLoading();
				} else {
					List<QueryServiceGroupResponse.GroupResponse> groups = (List<QueryServiceGroupResponse.GroupResponse>) message.obj;
					// A null list comes from sendServiceLayout, and onError sends it with the fail
					// code; an empty list from a successful answer still reaches setGroups.
					if (groups == null) {
						mRefreshScrollView.onRefreshComplete();
						web_content.setVisibility(View.INVISIBLE);
						cancelLoading();
					} else {
						web_content.setVisibility(View.INVISIBLE);
						serviewManager.setGroups(groups);
					}
				}
				break;
			// Sent by getSelectedTags when the device has no saved tags or the lookup failed.
			case 32://判断是否需要跳转标签设置页面
				toSetTagPage();
				break;
			case GET_MAIN_LAYOUT_FAIL:
				mRefreshScrollView.onRefreshComplete();
				cancelLoading();
				break;
			case REQUEST_DONE:
				mRefreshScrollView.onRefreshComplete();
				cancelLoading();
				break;
			case UPDATE_INFORMATION:
				// Sent by update() while the fragment is attached; the new channel replaces the
				// old one and the title buttons are refreshed to match.
				ChannelInformation info = (ChannelInformation) message.obj;
				information = info;
				if (titleView != null) {
					boolean isMySelf = AbsServiceFragment.this instanceof MyselfFragment;
					titleView.setTitle(info.tabTitle);
					showSetting(isMySelf);
					showMore(info.showMore);
					showEvalation(info.showEvaluation);
					showSearch(info.showSearch);
				}
				
				break;
			}
		}
	};
	// 滚动时标题栏渐变使用的状态
	private int scrollYBefor = 0;
	/**
	 * Scroll direction from the last scroll event, passed to setTopAlpha to decide when the hidden
	 * panel is hidden.
	 */
	private boolean downFlag = true;
	
	/**
	 * Needs getView() and mRefreshScrollView, so it can only run from findView after those are
	 * found.
	 */
	private void initTitleViews() {
		titleView = new TopBarHolder(getView());
	
		if(this instanceof GuiZhouFragment) {
			showBackBtn();
		}
		if(information!=null) {
			// Shows or hides the navigation bar as the channel asks, and makes the list refresh
			// only by pulling from the top.
			titleView.setTopVisibility(information.showNavigation?View.VISIBLE:View.GONE);
			mRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			titleView.setTitle(information.tabTitle);
		}

		titleView.setTitleColor(Color.WHITE);

		titleView.getLeftButton().setVisibility(View.INVISIBLE);
		if (information != null && 5 == information.type) {
			titleView
					.setTopBackground(ResourceHelper.getInstance(getActivity())
							.getDrawableId("service_market_title_view_pic"));
			titleView.setDriverBarVisibility(View.GONE);
		} else {
			titleView.setTopBackground(ResourceHelper.getInstance(getActivity())
					.getDrawableId("guiyang_title_view_pic"));
			titleView.setDriverBarVisibility(View.GONE);
		}

		titleView.getCityText().setText(
				PrefsUtil.getString(getActivity(), "selected_city_name"));
		// The city-change control is hidden unless the app is configured for the default city
		// list.
		if (AppConfig.city != AppConfig.CITYLIST.DEFAULT)  {
			titleView.setUpdateCityVisibility(View.GONE);
		}

		if (getClass() == MyVoiceFragment.class) {
			titleView.setUpdateCityVisibility(View.GONE);
		}

		titleView.getCityText().setOnClickListener(this);
		titleView.getSelectCityButton().setOnClickListener(this);

		NumButton setBtn = titleView.getRightButton();
		NumButton moreBtn = titleView.getRightButton2();
		ImageView evalationBtn = titleView.getRightButton3();
		NumButton searchBtn = titleView.getRightButton4();

		// The text is cleared so the buttons show only their icons; the subclass icon getters
		// choose which drawables are used.
		setBtn.setText(null);
		int searchIconDraw =  getSearchIcon();
		int moreServiceIconDraw = getMoreServiceIcon();
		int evalationIconDraw = getEvalationIcon();
		int settingIconDraw = getSettingIcon();
		setBtn
				.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						settingIconDraw, 0);
		setBtn.setOnClickListener(this);

		moreBtn.setText(null);
		moreBtn.setCompoundDrawablesWithIntrinsicBounds(moreServiceIconDraw, 0,
				0, 0);
		moreBtn.setOnClickListener(this);

		evalationBtn.setImageResource(evalationIconDraw);
		evalationBtn.setOnClickListener(this);

		searchBtn.setText(null);
		searchBtn.setCompoundDrawablesWithIntrinsicBounds(searchIconDraw, 0, 0,
				0);
		searchBtn.setOnClickListener(this);

		// Only MyselfFragment shows the settings button; the other buttons follow the channel's
		// flags and are all hidden when there is no channel.
		showSetting(this instanceof MyselfFragment);
		if (information != null) {
			showMore(information.showMore);
			showEvalation(information.showEvaluation);
			showSearch(information.showSearch);
		} else {
			showMore(false);
			showEvalation(false);
			showSearch(false);
		}

	}

	/**
	 * Icon getters that subclasses can override to change the title bar drawables.
	 */
	protected int getSearchIcon() {
		return ResourceHelper.getInstance(mContext).getDrawableId("search_icon_wwhite");
	}
	
	protected int getEvalationIcon() {
		return ResourceHelper.getInstance(mContext).getDrawableId("search_evalation_icon");
	}
	
	protected int getMoreServiceIcon() {
		return ResourceHelper.getInstance(mContext).getDrawableId("search_more_service");
	}
	
	protected int getSettingIcon() {
		return ResourceHelper.getInstance(mContext).getDrawableId("icon_setting");
	}

	@Override
	protected void setListener() {

	}

	/**
	 * When the channel's search value is 1, a search box with the channel's hint replaces the
	 * title and the search button; otherwise the plain search button is shown. With no channel,
	 * nothing is changed.
	 */
	public void showSearch(boolean show) {
		if (titleView != null) {
			if (information == null) {
				return;
			}
			if (show) {
				if (information.search == 1) {
					titleView.getSearchPanel().setVisibility(View.VISIBLE);
					if (information.searchDes != null && !information.searchDes.isEmpty()) {
						titleView.getSearchHint().setText(information.searchDes);
					}
					titleView.getRightButton4().setVisibility(View.GONE);
					titleView.getSearchPanel().setOnClickListener(this);
					titleView.getTitleText().setVisibility(View.GONE);
				} else {
					titleView.getSearchPanel().setVisibility(View.GONE);
					titleView.getRightButton4().setVisibility(View.VISIBLE);
					titleView.getTitleText().setVisibility(View.VISIBLE);
				}
			} else {
				titleView.getSearchPanel().setVisibility(View.GONE);
				titleView.getRightButton4().setVisibility(View.GONE);
				titleView.getTitleText().setVisibility(View.VISIBLE);
			}
		}
	}

	public void showMore(boolean show) {
		if (titleView != null) {
			int visibility = show ? View.VISIBLE : View.GONE;
			titleView.getRightButton2().setVisibility(visibility);

		}
	}

	/**
	 * The back button pops this fragment from the back stack; initTitleViews calls this only for
	 * GuiZhouFragment.
	 */
	public void showBackBtn() {
		if(titleView!=null) {
			NumButton backBtn = titleView.getBackButton();
			int backBtnVisibility = backBtn.getVisibility();
			if(backBtnVisibility!=View.VISIBLE) {
				backBtn.setVisibility(View.VISIBLE);
			}
			backBtn.setBackgroundResource(ResourceHelper.getInstance(mContext).getDrawableId("btn_back"));
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popBack();
				}
			});
		}
	}

	/**
	 * If the channel gives an evaluation image, it is loaded from the server, with the local
	 * evaluation icon used while loading or when the load fails.
	 */
	public void showEvalation(boolean show) {
		if (titleView != null) {
			int visibility = show ? View.VISIBLE : View.GONE;
			titleView.getRightButton3().setVisibility(visibility);
			if (information != null
					&& information.evaluationImg != null
					&& !information.evaluationImg.isEmpty()) {
				showTopIcon(titleView.getRightButton3(), information.evaluationImg,
						"search_evalation_icon");
			}
		}
	}

	public void showSetting(boolean show) {
		if (titleView != null) {
			int visibility = show ? View.VISIBLE : View.GONE;
			titleView.getRightButton().setVisibility(visibility);
		}
	}

	@Override
	public void onClick(View view) {

		// Ids are resolved by name through ResourceHelper, so each branch compares against the id
		// of a named view in the title bar or the hidden panel.
		if (view.getId() == ResourceHelper.getInstance(mContext).getId("btn_update_city")) {
			toCityListFragment();
		} else if (view.getId() == ResourceHelper.getInstance(mContext).getId("city_textView")) {
			toCityListFragment();
		} else if (view.getId() == ResourceHelper.getInstance(mContext).getId("select_city_btn")) {
			toCityListFragment();
		} else if (view.getId() == ResourceHelper.getInstance(mContext).getId("btn_topright")) {
			pushFragment(new SettingFragment(null));

		} else if (view.getId() == ResourceHelper.getInstance(mContext).getId("btn_topright2")) {
			// Opens the more-services page for this channel, replacing the shared
			// fragment_container and adding the change to the back stack.
			MoreServieFragment moreServieFragment = new MoreServieFragment(
					getChannelId());
			FragmentTransaction mFragTransaction = getActivity()
					.getSupportFragmentManager().beginTransaction();
			mFragTransaction.addToBackStack("MoreServieFragment");
			mFragTransaction.replace(
					ResourceHelper.getInstance(mContext).getId("fragment_container"), moreServieFragment);
			mFragTransaction.commitAllowingStateLoss();
		} else if (view.getId() == ResourceHelper.getInstance(mContext).getId("btn_topright3")) {
			// Does nothing unless the channel has a non-empty evaluation URL.
			if (information != null) {
				if (information.evaluationUrl != null
						&& !information.evaluationUrl.isEmpty()) {
					toPluginActivity(information.evaluationUrl);
				}
			}
		} else if (view.getId() == ResourceHelper.getInstance(mContext).getId("btn_topright4")
				|| view.getId() == ResourceHelper.getInstance(mContext).getId("start_search_panel")) {
			SearchFragment searchFragment = new SearchFragment();
			FragmentTransaction mFragTransaction = getActivity()
					.getSupportFragmentManager().beginTransaction();
			mFragTransaction.addToBackStack("MoreServieFragment");
			mFragTransaction.replace(
					ResourceHelper.getInstance(mContext).getId("fragment_container"), searchFragment);
			mFragTransaction.commitAllowingStateLoss();
		} else if (view.getId() == ResourceHelper.getInstance(mContext).getId("voice_information_erweima_image")) {
			Intent intent = new Intent(mContext,PluginActivity.class);
			intent.putExtra("url", "http://www.service-portal.example/ht/shuangshuanglingpai/pages/index.html");
			intent.putExtra("is_micro_topic", true);
			intent.putExtra("is_hide_right", true);
			intent.putExtra("display_top_bar", true);
			intent.putExtra("is_hide_collect", true);
			intent.putExtra("superState", false);
			mContext.startActivity(intent);
		} else if(view.getId() == ResourceHelper.getInstance(mContext).getId("voice_information_message_image")) {
			PushListFragment pfl = new PushListFragment(this);
			pfl.setTitleName("我的消息");
			pushFragment(pfl);
		} else if (view.getId() == ResourceHelper.getInstance(mContext).getId("item_yuyin_ioc")) {
			toSearchFragment(null);
		} else if (view.getId() == ResourceHelper.getInstance(mContext).getId("tv_search_hint_hide")) {
			toSearchFragment("输入框");
		}
	}

	/**
	 * Opens a URL in PluginActivity with the top bar shown and the right-side, collect and comment
	 * controls hidden.
	 */
	private void toPluginActivity(String url) {
		if (mContext == null)
			return;
		Intent intent = new Intent(mContext, PluginActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("is_micro_topic", false);
		intent.putExtra("display_top_bar", true);
		intent.putExtra("is_hide_right", true);
		intent.putExtra("is_hide_collect", true);
		intent.putExtra("is_hide_comment", true);
		intent.putExtra("shared_tag", false);// 不分享
		mContext.startActivity(intent);
	}

	public void toCityListFragment() {
		CityListFragment cityListFragment = new CityListFragment();
		// The list fragment reports the chosen city through this handler with message 28.
		cityListFragment.setHandler(mHandler);// 设置Handler
		FragmentTransaction mFragTransaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		mFragTransaction.addToBackStack("CityListFragment");
		mFragTransaction
				.replace(ResourceHelper.getInstance(mContext).getId("fragment_container"), cityListFragment);
		mFragTransaction.commitAllowingStateLoss();
	}

	/**
	 * 处理切换城市后的处理
	 */
	private void handleCityChanged() {
		Log.e("Picker", "SplashActivity.STARTMAIN called!");
		// Stops image loads and pending network tasks first, so answers for the old city are not
		// applied after the switch.
		ImageLoader.getInstance().stop();
		// clear pending netwrok tasks
		clearNetWorkTask();
		// remove cache data
		SharedPreferences sp = getActivity().getSharedPreferences(
				"VOICE_INFORMATION_SP_KEY", Context.MODE_PRIVATE);
		// Drops the cached data that depends on the city, so the next reads fetch data for the new
		// one.
		SharedPreferences.Editor editor = sp.edit();
		editor.remove("VOICE_INFORMATION_CAROUSEL_KEY");
		editor.remove("VOICE_INFORMATION_ECOMMEND_KEY");
		editor.remove("VOICE_INFORMATION_PLAIN_KEY");
		editor.remove("CURRENT_VEHICLE_LIMIT");
		editor.remove("_WEATHER_DATA_TIME_");
		editor.commit();
		PrefsUtil.remove(getActivity(), "five_day_weather_datetime");
		PrefsUtil.remove(getActivity(), "five_day_weather_data");
		PrefsUtil.remove(getActivity(), "current_user_points");
		String accessTicket = PrefsUtil.getString(getActivity(),
				"current_access_ticket");
		// A non-empty access ticket means a user is signed in, so their points are fetched again
		// for the new city.
		if (!accessTicket.isEmpty()) {
			String cityCode = PrefsUtil.getString(getActivity(), "selected_city_code");
			PointProxy.getInstance(getActivity()).getUserPoints(cityCode,
					accessTicket, null);
		}

		// remove home cache
		PrefsUtil.remove(getActivity(), "govern_carousel_list_key");
		PrefsUtil.remove(getActivity(), "govern_service_list_key");
		PrefsUtil.remove(getActivity(), "life_carousel_list_key");
		PrefsUtil.remove(getActivity(), "life_service_list_key");
		PrefsUtil.remove(getActivity(), "payment_carousel_list_key");
		PrefsUtil.remove(getActivity(), "payment_service_list_key");

		PrefsUtil.remove(getActivity(), "question_list_cache_data");
		PrefsUtil.remove(getActivity(), "home_ad_pic_url");
		PrefsUtil.remove(getActivity(), "last_head_datetime");
		PrefsUtil.remove(getActivity(), "sp_channel_name_new");
		PrefsUtil.remove(getActivity(), "govern_more_service_list_key");
		PrefsUtil.remove(getActivity(), "life_more_service_list_key");
		
		PrefsUtil.remove(getActivity(), "StrengthView_m01");
		PrefsUtil.remove(getActivity(), "StrengthView_m02");
		PrefsUtil.remove(getActivity(), "StrengthView_m03");
		PrefsUtil.remove(getActivity(), "StrengthView_m04");
		
		PrefsUtil.remove(getActivity(), "CURRENT_WEATHER");
		PrefsUtil.remove(getActivity(), "CURRENT_WEATHER_ICON");
		PrefsUtil.remove(getActivity(), "CURRENT_TEMPERATURE");
		
		// getActivity() is null once the fragment is detached; only then are the city label and
		// MainActivity update skipped.
		if (getActivity() != null) {
			
			if(titleView.getCityText()!=null) {
				titleView.getCityText().setText(PrefsUtil.getString(getActivity(), "selected_city_name"));
			}
		
			((MainActivity) getActivity()).changeNewCity();
		}
		refreshAllRequest();
		String cityCode = PrefsUtil.getString(getActivity(), "selected_city_code");
		// The tag page check runs at most until the per-city flag "opened_set_tag_page" plus the
		// city code has been set to true.
		boolean openTag = PrefsUtil.getBoolean(getActivity(), "opened_set_tag_page" + cityCode , false);
		if(!openTag){
			getSelectedTags();
		}
	}

	/**
	 * 展示左上角或者右上角的图标
	 */
	public void showTopIcon(ImageView imageView, String iconUrl, String iconName) {
		if (mContext != null) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(ResourceHelper.getInstance(mContext).getDrawableId(iconName))
					.showImageForEmptyUri(
							ResourceHelper.getInstance(mContext).getDrawableId(iconName))
					.showImageOnFail(ResourceHelper.getInstance(mContext).getDrawableId(iconName))
					.cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
			// The icon path from the server is appended directly after "image/get" on the
			// configured base URL.
			String url = ServerConfig.baseUrl + "image/get" + iconUrl;
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(url, imageView, options);
		}
	}

	/**
	 * 展示用户选择过个性化标签
	 */
	private void getSelectedTags() {
		String selectCityCode = PrefsUtil.getString(getActivity(),
				"selected_city_code");
		String imei = DeviceUtils.getDeviceId(getActivity());
		// Without a device id no lookup is done and the tag page is opened right away.
		if (!imei.isEmpty()) {
			ServiceProxy.getInstance(getActivity()).loadDeviceAreaInfo(imei,
					selectCityCode, new ServiceProxy.ServiceCallback() {
						@Override
						public void onSuccess(String responseStr) {
							List<LikeTagModel> tagList = new ArrayList<>();
							Gson gson = new Gson();
							Type type = new TypeToken<List<LikeTagModel>>() {}.getType();
							tagList = gson.fromJson(responseStr, type);
							// An empty tag list from the server also leads to the tag page; a
							// non-empty one is saved as the selected tags.
							if (tagList.size() == 0) {
								mHandler.obtainMessage(32).sendToTarget();
							}else{
								SetLikeTagFragment.saveSelectedCacheList(getActivity(), responseStr);
							}
						}
						@Override
						public void onError(int error) {
							mHandler.obtainMessage(32).sendToTarget();
						}
					});
		} else {
			mHandler.obtainMessage(32).sendToTarget();
		}
	}
	
	/**
	 * Skipped when mContext is null.
	 */
	private void toSetTagPage() {
		if (mContext != null) {
			SetLikeTagFragment setLikeTagFragment = new SetLikeTagFragment();
			pushFragment(setLikeTagFragment);
		}
	}

	/**
	 * 切换城市后刷新请求
	 */
	private void refreshAllRequest() {
		// H5 channels just reload their page; other channels show the spinner, request new groups
		// and remember the new city code.
		if (information != null && 2 == information.type) {
			loadUrl(information.h5Url);
			mRefreshScrollView.setVisibility(View.INVISIBLE);
			web_content.setVisibility(View.VISIBLE);
			cancelLoading();
		} else {
			setState(STATE_LOADING);
			requestServiceLayout();
			mCityCode = PrefsUtil.getString(mContext, "selected_city_code");// 保存为切换城市的code
		}
	}

	/**
	 * 取消和清除網絡請求任務
	 */
	public static void clearNetWorkTask() {
		// The clearing runs on the secondary pool, and this thread waits for it up to 5 seconds.
		// Any timeout or failure is ignored and the method returns anyway.
		Future<?> clearing = ThreadPoolManager.getInstance().submitSecondary(new Runnable() {
			@Override
			public void run() {
				ThreadPoolManager.getInstance().clearAll();// 清除所有任务
				HttpDownloader.getInstance().cancelAll();// 取消正在下载的任务
				AsyncHttpClient.getInstance().cancelAll();
			}
		});
		// 随后按新城市发出的请求不能被这次清除一起取消：等清除做完再返回
		try {
			clearing.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
		}
	}

	/**
	 * 更新新的频道信息
	 */
	public void update(ChannelInformation information) {
		// While attached, the change is posted to mHandler so the title bar is updated on the
		// handler's thread; before that, the value is simply stored for findView and
		// initTitleViews to read.
		if (getActivity() != null) {
			mHandler.obtainMessage(UPDATE_INFORMATION, information)
					.sendToTarget();
		} else {
			this.information = information;
		}
	}
	

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		String groupLayouts = null;
		String groupDatas = null;
		// The rendered items are saved as two parallel JSON string lists, a style code list and a
		// data list, which is the form findView reads back.
		List<ServiceStyled> mapServices = serviewManager.getCurrentItems();
		List<String> layouts = new ArrayList<String>(mapServices.size());
		List<String> datas = new ArrayList<String>(mapServices.size());
		for (ServiceStyled svc : mapServices) {
			layouts.add(Integer.toString(svc.getServiceViewStyle()));
			datas.add(gson.toJson(svc));
		}

		groupLayouts = gson.toJson(layouts);
		group_layouts_cache.setValue(groupLayouts);
		group_layouts_cache.save();

		groupDatas = gson.toJson(datas);
		group_data_cache.setValue(groupDatas);
		group_data_cache.save();
		// The Cordova web view is paused only if it exists and the fragment is not exiting.
		if (activityState == ACTIVITY_EXITING) {
			return;
		}
		if (appView == null) {
			return;
		}
		appView.handlePause(keepRunning);
	}



	@Override
	public void onResume() {
		super.onResume();
		setBaiDuTongJi("kaishi");

		if (serviewManager != null) {
			serviewManager.onResume();
		}

		// The first resume after creation only marks the fragment running; the web view is resumed
		// on later resumes.
		if (activityState == ACTIVITY_STARTING) {
			activityState = ACTIVITY_RUNNING;
			return;
		}
		if (appView == null) {
			return;
		}
		// Give plugins a chance to handle the result that occurred while in the
		// background.
		getActivity().getWindow().getDecorView().requestFocus();
		// Passes activityResultKeepRunning so plugins waiting on an activity result are handled
		// correctly on resume.
		appView.handleResume(keepRunning, activityResultKeepRunning);

		// If app doesn't want to run in background
		if (!keepRunning || activityResultKeepRunning) {
			// Restore multitasking state
			if (activityResultKeepRunning) {
				// Puts back the keepRunning value saved by startActivityForResult and clears the
				// saved flag.
				keepRunning = this.activityResultKeepRunning;
				this.activityResultKeepRunning = false;
			}
		}
	}
	/**
	 * 频道访问统计
	 * @param type "kaishi" 或 "jieshu"
	 */
	private void setBaiDuTongJi(String type)  {
		// information stays null when the channels could not be loaded (as the layout handler allows)
		String channelName = information != null ? information.tabTitle : null;
		// Nothing is tracked when there is no channel title.
		if(channelName==null||channelName.isEmpty()) {
			return;
		}
		switch (type) {
		case "kaishi":
			// The open event carries the channel name and the common parameters; the close event
			// is a plain "stop".
			UMADplus.track(mContext, "频道_" + channelName,
					CommonParams.getCommonParams(mContext));
			break;
		case "jieshu":
			UMADplus.track(mContext, "stop");
			break;
		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		setBaiDuTongJi("jieshu");
		// The picker is paused and resumed with the fragment when it exists.
		if (serviewManager != null) {
			serviewManager.onPause();
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (serviewManager != null) {
			serviewManager.onActivityResult(requestCode, resultCode, intent);
		}
		// The pending plugin callback is kept on MainActivity, so mContext must be a MainActivity.
		CordovaPlugin callback = ((MainActivity)mContext).activityResultCallback;
		// If there is no callback, and this is being called before onResume, then we're starting up after an Activity crash.
		if (callback == null && ((MainActivity)mContext).initCallbackClass != null) {
			LOG.w(getClass().getName(), "The application was restarted, but had defined an initial callback before being shut down.");
			// If no callback is stored but an initial callback class name is, the plugin is looked
			// up by that name from the web view's plugin manager; this needs appView to exist.
			callback = appView.pluginManager.getPlugin(((MainActivity)mContext).initCallbackClass);
		}
		// Clear stored plugin because we only call it on the first activity result (before onResume)
		// of a process kill situation.
		((MainActivity)mContext).initCallbackClass = null;
		((MainActivity)mContext).activityResultCallback = null;

		if (callback != null) {
			LOG.d(getClass().getName(), "We have a callback to send this result to");
			callback.onActivityResult(requestCode, resultCode, intent);
		} else {
			LOG.w(getClass().getName(), "Got an activity result, but no plugin was registered to receive it.");
		}
	}

	/**
	 * For example, cache key "abc" and city code "01" give "abc_GROUP_LAYOUT_NEW_01".
	 */
	private final String getGroupLayoutKey() {
		StringBuilder builder = new StringBuilder();
		builder.append(getCacheKey()).append("_GROUP_LAYOUT_NEW_");
		builder.append(mCityCode);
		return builder.toString();
	}

	private final String getGroupDataKey() {
		StringBuilder builder = new StringBuilder();
		builder.append(getCacheKey()).append("_GROUP_DATA_NEW_");
		builder.append(mCityCode);
		return builder.toString();
	}

	/**
	 * Preference entries for the cached layout codes and item data; findView creates them and
	 * onDestroyView writes them.
	 */
	private PreferenceEntry group_layouts_cache;
	private PreferenceEntry group_data_cache;

	protected final Gson gson = new Gson();

	/**
	 * Lets the picker or subclasses stop the refresh spinner and loading overlay once their own
	 * requests finish.
	 */
	public void sendRequestDone() {
		mHandler.sendEmptyMessage(REQUEST_DONE);
	}

	protected abstract String getCacheKey();

	public abstract String getChannelId();

	protected abstract String getFrom();

	protected abstract String getCityCode();

	/**
	 * The request uses the signed-in user's access ticket, which may be empty, together with the
	 * channel, city and device id.
	 */
	public void requestServiceLayout() {
		String channelId = getChannelId();
		String cityCode = getCityCode();
		String imei = DeviceUtils.getDeviceId(getActivity());
		String accessTicket = PrefsUtil.getString(getActivity(),
				"current_access_ticket");
		ServiceProxy.getInstance(getActivity()).loadPositionServices(
				accessTicket, channelId, cityCode, imei, new ServiceProxy.ServiceCallback() {

					@Override
					public void onSuccess(String responseString) {
						// Answers that arrive after the fragment has detached are dropped.
						if (AbsServiceFragment.this.getContext() == null) {
							return;
						}
						// A null answer is sent on as a successful empty group list; a non-null
						// answer is parsed.
						boolean fresh = responseString == null;
						if(!fresh) {
							handleServiceList(responseString, true);
						} else {
							List<QueryServiceGroupResponse.GroupResponse> results = Collections.emptyList();
							sendServiceLayout(results, fresh);
						}
					}

					@Override
					public void onError(int code) {
						if (AbsServiceFragment.this.getContext() == null) {
							return;
						}
						// Errors send a null list with the fail code, which stops the refresh and
						// the spinner.
						sendServiceLayout(null, false);
					}

				});
	}

	private List<QueryServiceGroupResponse.GroupResponse> parseServiceData(
			String responseString) {
		// Returns the response body, or an empty list when the JSON decodes to null or has no
		// body.
		QueryServiceGroupResponse response = gson.fromJson(responseString,
				QueryServiceGroupResponse.class);
		if (response != null) {
			if (response.body != null) {
				return response.body;
			}
		}
		return Collections.emptyList();
	}

	private void handleServiceList(String responseString, boolean fresh) {
		List<QueryServiceGroupResponse.GroupResponse> results = parseServiceData(responseString);
		if (results.size() > 0) {
			if (fresh) {
				// Puts the raw response into the layout cache entry without saving it;
				// onDestroyView later overwrites and saves that entry with the rendered items.
				group_layouts_cache.setValue(responseString);
			}
			sendServiceLayout(results, true);
		} else {
			// An empty parse still counts as success, so the handler passes an empty list to
			// setGroups.
			sendServiceLayout(Collections.<QueryServiceGroupResponse.GroupResponse> emptyList(), true);
		}
	}

	protected final void sendServiceLayout(
			List<QueryServiceGroupResponse.GroupResponse> responseString,
			boolean fresh) {
		// Fresh results go out as the success message and others as the fail message; the list
		// travels in message.obj.
		mHandler.obtainMessage(
				fresh ? GET_MAIN_LAYOUT_SUCESS : GET_MAIN_LAYOUT_FAIL,
				responseString).sendToTarget();
	}

	public void setState(int state) {
		// Setting the current state again does nothing, so the spinner is not restarted.
		if (state == this.state) {
			return;
		}
		switch (state) {
		case STATE_DEFUALT:
			break;
		case STATE_NORMAL:
			cancelLoading();
			// No-network and normal states differ only in whether no_more_data_panel is visible;
			// both stop the spinner.
			no_more_data_panel.setVisibility(View.INVISIBLE);

			break;
		case STATE_LOADING:
			pageLoading.setVisibility(View.VISIBLE);
			if (mCircleView != null) {
				mCircleView.start();
			}
			break;
		case STATE_NO_NET:
			cancelLoading();
			no_more_data_panel.setVisibility(View.VISIBLE);
			break;
		}
		this.state = state;
	}

	/**
	 * Hides the overlay and stops the spinner; pageLoading must already be found by findView.
	 */
	public void cancelLoading() {
		pageLoading.setVisibility(View.INVISIBLE);
		if (mCircleView != null) {
			mCircleView.stop();
		}

	}

	public void logout() {
		// Both methods act only once the picker has loaded groups.
		if (serviewManager != null && serviewManager.isLoaded()) {
			serviewManager.releaseServices();
		}
	}

	public void onRefreshContent() {
		if (serviewManager != null && serviewManager.isLoaded()) {
			serviewManager.refreshMapServices();
		}
	}

	/**
	 * Reuses the existing web view if there is one; preferences must already be loaded by
	 * loadConfig, because init reads them.
	 */
	public void init(LinearLayout llContainer) {
		init(llContainer, appView, null, null);
	}
	public void init(LinearLayout llContainer, CordovaWebView webView, CordovaWebViewClient client, CordovaChromeClient chromeClient) {
		// Set up web container

		this.appView = webView == null ? makeWebView():webView;

		this.appView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		this.createViews(llContainer);

		// The web view is set up with clients, plugins, whitelists and preferences only once,
		// while it has no plugin manager yet.
		if (this.appView.pluginManager == null) {
			// Init the WebView with our client objects.
			this.appView.init(this.cordovaInterface, client == null ? makeWebViewClient(appView) :client,
					chromeClient == null ? makeChromeClient(appView) :chromeClient, pluginEntries,
					this.internalWhitelist, this.externalWhitelist, this.preferences);
		}
		// When the "DefaultVolumeStream" preference is "media" (ignoring case), the volume keys
		// control the music stream.
		if ("media".equals(preferences.getString("DefaultVolumeStream", "").toLowerCase(Locale.ENGLISH)))
		{
			getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}

	}

	protected CordovaWebViewClient makeWebViewClient(CordovaWebView webView) {
		return  webView.makeWebViewClient(this.cordovaInterface);
	}

	protected CordovaChromeClient makeChromeClient(CordovaWebView webView) {
		return  webView.makeWebChromeClient(this.cordovaInterface);
	}

	protected void createViews(LinearLayout llContainer) {
		Display defaultDisplay = getActivity().getWindowManager()
				.getDefaultDisplay();
		int mediumWidth = defaultDisplay.getWidth();
		int mediumHeight = defaultDisplay.getHeight();
		this.appView.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 1.0F));
		// The web view is removed from any previous parent first, because adding a view that
		// already has a parent throws.
		ViewParent viewParent = this.appView.getParent();
		if(viewParent!=null) {
			ViewGroup viewGroup = (ViewGroup) viewParent;
			viewGroup.removeView(this.appView);
		}
		llContainer.addView(this.appView);
		// Web view messages go to the same handler as the rest of the fragment.
		this.appView.setHandler(mHandler);
		this.appView.displayTopBar(false);
	}

	protected CordovaWebView makeWebView() {
		return new CordovaWebView(getActivity());
	}

	/**
	 * Reloads config.xml on every call, then creates the web view in web_content or moves the
	 * existing one there.
	 */
	public void loadUrl(String url) {
		loadConfig();
		if (this.appView == null) {
			Log.d("fragmentLifecycle", "loadUrl appView == null");
			init(web_content);
		} else {
			Log.d("fragmentLifecycle", "loadUrl appView != null");
			ViewParent viewParent = this.appView.getParent();
			if(viewParent!=null) {
				ViewGroup viewGroup = (ViewGroup) viewParent;
				viewGroup.removeView(this.appView);
			}
			web_content.addView(this.appView);
		}

		this.keepRunning = preferences.getBoolean("KeepRunning", true);
		String useragent = appView.getSettings().getUserAgentString();
		// Appends a "dfhapp/" tag with the app version to the web view's current user agent.
		appView.getSettings().setUserAgentString(useragent +"; dfhapp/" + DeviceUtils.getAppVersionName(getActivity()));
		this.appView.loadUrlIntoView(url, true);
	}

	/**
	 * Reads config.xml and merges the activity's intent extras into the preferences, then keeps
	 * the whitelists, launch URL and plugin entries for init.
	 */
	protected void loadConfig() {
		ConfigXmlParser parser = new ConfigXmlParser();
		parser.parse(getActivity());
		preferences = parser.getPreferences();
		preferences.setPreferencesBundle(getActivity().getIntent().getExtras());
		preferences.copyIntoIntentExtras(getActivity());
		internalWhitelist = parser.getInternalWhitelist();
		externalWhitelist = parser.getExternalWhitelist();
		launchUrl = parser.getLaunchUrl();
		pluginEntries = parser.getPluginEntries();
	}

	/**
	 * Gives Cordova plugins access to the activity, result callbacks and the fragment's thread
	 * pool.
	 */
	public CordovaInterface cordovaInterface = new CordovaInterface() {
		@Override
		public void startActivityForResult(
				CordovaPlugin command, Intent intent, int requestCode) {
			setActivityResultCallback(command);
			// Saves keepRunning so onResume can put it back after the result arrives.
			activityResultKeepRunning = keepRunning;

			// If multitasking turned on, then disable it for activities that return results
			if (command != null) {
				keepRunning = false;
			}

			try {
				// Started on the activity, so the result reaches the activity first;
				// onActivityResult here then hands it to the stored plugin.
				getActivity().startActivityForResult(intent, requestCode);
			} catch (RuntimeException e) {
				// Invalidate the stored callback so it is not resumed by mistake.
				((MainActivity)mContext).activityResultCallback = null;

				// Re-throw the exception so we can see what blew up.
				throw e;
			}
		}
		@Override
		public void setActivityResultCallback(CordovaPlugin plugin) {
			// Cancel any previously pending activity.
			if (((MainActivity)mContext).activityResultCallback != null) {
				((MainActivity)mContext).activityResultCallback.onActivityResult(activityResultRequestCode, Activity.RESULT_CANCELED, null);
			}
			((MainActivity)mContext).activityResultCallback = plugin;
			
		}

		@Override
		public Activity getActivity() {
			return (Activity) mContext;
		}

		@Override
		public Object onMessage(String id, Object data) {
			// Scroll and error messages are received but produce no action, and null is returned
			// for every id.
			if ("onScrollChanged".equals(id)){
				// 滚动消息在这里不处理
			}else if ("onReceivedError".equals(id)) {
				JSONObject error = (JSONObject)data;
			}

			return null;
		}

		/**
		 * Returns a shared thread pool that can be used for background tasks.
		 *
		 * @return the shared thread pool used by Cordova.
		 */
		@Override
		public ExecutorService getThreadPool()
		{
			return threadPool;
		}
	};

	/**
	 * Both versions replace fragment_container with a search page; the second also passes a hint,
	 * which is null or "输入框" from onClick.
	 */
	public void toSearchFragment() {
		SearchFragment searchFragment = new SearchFragment();
		FragmentTransaction mFragTransaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		mFragTransaction.addToBackStack("MoreServieFragment");
		mFragTransaction
				.replace(ResourceHelper.getInstance(mContext).getId("fragment_container"), searchFragment);
		mFragTransaction.commitAllowingStateLoss();
	}
	public void toSearchFragment(String hint) {
		SearchFragment searchFragment = new SearchFragment(hint);
		FragmentTransaction mFragTransaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		mFragTransaction.addToBackStack("MoreServieFragment");
		mFragTransaction
				.replace(ResourceHelper.getInstance(mContext).getId("fragment_container"), searchFragment);
		mFragTransaction.commitAllowingStateLoss();
	}
	
	@Override
	public void onDestroy() {
		// Stops the pool from accepting Cordova tasks once the fragment is destroyed.
		if(threadPool!=null) {
			threadPool.shutdown();
		}
		super.onDestroy();
	}
	
	private void loadServiceList() {
		// Created and added to web_content only once; later calls only hide the loading overlay.
		if(homeServiceListView == null) {
			homeServiceListView =  new MarketListModule(getActivity(), this,information);
			web_content.addView(homeServiceListView.getView());
		}
		cancelLoading();
	}
	
	private void loadSchoolMap() {
		// The school map is created only once in the same way.
		if(schoolMapView == null) {
			schoolMapView =  new SchoolMapView(getActivity(), this,information);
			web_content.addView(schoolMapView.getView());
		}
		cancelLoading();
	}

	/**
	 * The second argument is the scroll offset, which callers pass as scrollY; it hides the field
	 * of the same name. information must be non-null here.
	 */
	public void setTopAlpha(int alpha, int scrollHeight, boolean downFlag) {
		if(titleView!=null) {
			// The hidden panel's controls react to taps only once the alpha passes 5, so an almost
			// invisible panel cannot be tapped.
			if(alpha>5) {
				if(information.tabCode==1) {
					titleView.getVoiceQrImage().setOnClickListener(this);
					titleView.getHiddenSearchHint().setOnClickListener(this);
					titleView.getVoiceMessageImage().setOnClickListener(this);
					titleView.getVoiceIcon().setOnClickListener(this);
				}
			} else {
				if(information.tabCode==1) {
					titleView.getVoiceQrImage().setOnClickListener(null);
					titleView.getHiddenSearchHint().setOnClickListener(null);
					titleView.getVoiceMessageImage().setOnClickListener(null);
					titleView.getVoiceIcon().setOnClickListener(null);
				}
			}

			titleView.getHidePanel().setAlpha(alpha/255f);
			titleView.getTopLayout().setVisibility(View.GONE);
			// At 240 or more the panel is shown with the unread badge. Below that it is hidden
			// when scrolling down at alpha 5 or less, or when scrolling up with the offset at or
			// below 112.
			if(alpha>=240) {
				titleView.getHidePanel().setVisibility(View.VISIBLE);
				titleView.getRedBallIcon().setVisibility(checkMsg()?View.VISIBLE:View.GONE);
			} else {
				if((downFlag&&alpha<=5)||(!downFlag&&scrollHeight<=112)) {
					titleView.getHidePanel().setVisibility(View.GONE);
				} else{
					titleView.getHidePanel().setVisibility(View.VISIBLE);
					titleView.getRedBallIcon().setVisibility(checkMsg()?View.VISIBLE:View.GONE);
				}
			}
		}

	}

	/**
	 * Reads the unread count from AccountsDbAdapter; a positive count redraws the badge and
	 * returns true, and zero hides the badge.
	 */
	private boolean checkMsg() {
		AccountsDbAdapter messageAdapter = AccountsDbAdapter
				.getInstance(mContext);
		int callCount = messageAdapter.getAllUnreadCount();
		Log.d("Picker", "未读的消息数：" + callCount);
		if (callCount > 0) {
			setupRedBall(callCount);
			return true;
		} else {
			titleView.getRedBallIcon().setVisibility(View.INVISIBLE);
			return false;
		}
	}

	private void setupRedBall(int count) {
		setupBitmap(count);
		titleView.getRedBallIcon().setImageBitmap(redBall);
		titleView.getRedBallIcon().setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
	}
	

	private void setupBitmap(int count) {
		int rWidth = DeviceUtils.dpToPx(mContext, 8f);

		Paint circlePaint = new Paint();
		circlePaint.setAntiAlias(true);
		circlePaint.setColor(Color.WHITE);
		Canvas circleCanvas = new Canvas();
		circleCanvas.setBitmap(Bitmap.createBitmap(rWidth, rWidth,
				Bitmap.Config.ARGB_8888));
		circleCanvas.drawCircle(rWidth / 2, rWidth / 2, rWidth / 3, circlePaint);

		if (redBall == null) {
			// The badge is 15dp square; for example, at a density of 2.0 this gives a 30-pixel
			// bitmap.
			rWidth = DeviceUtils.dpToPx(mContext, 15f);
			redBall = Bitmap.createBitmap(rWidth, rWidth, Bitmap.Config.ARGB_8888);
			redBall.setHasAlpha(true);
			bounds = new Rect();
		}

		int width = redBall.getWidth();
		// 每次都在红点位图上重绘，保证未读数是最新的
		Paint textPaint = new Paint();// 创建画笔
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Paint.Style.FILL);
		// Text size is 80% of the badge width, which is 24 for a 30-pixel badge.
		textPaint.setTextSize(width * 0.8f);
		Canvas canvas = new Canvas(redBall);// 创建一个指定的bitmap的画布
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		textPaint.setColor(Color.RED);
		canvas.drawCircle(width / 2, width / 2, width / 2, textPaint);
		// Counts above 99 show "99+". For a text 14 pixels wide and 17 high on a 30-pixel badge,
		// offsetX = 8, offsetY = 13 / 2 = 6, and the baseline y = 24.
		String text = count > 99 ? "99+" : Integer.toString(count);
		textPaint.getTextBounds(text, 0, text.length(), bounds);
		textPaint.setColor(Color.WHITE);
		int offsetX = (width - bounds.width()) / 2;
		int offsetY = (width - bounds.height()) / 2;
		int y = width - offsetY;

		canvas.drawText(text, offsetX, y, textPaint);
	}

	public SchoolMapView getSchoolMapView() {
		return schoolMapView;
	}

	@Override
	public String getUmsAgentPageName() {
		return null;
	}

	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		return false;
	}
}
