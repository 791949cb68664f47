/*
 * Builds and drives a city-specific home screen. It shows an ad carousel, a grid of up to four
 * recommended services, an auto-scrolling strip with weather and the latest notice, and two tabbed
 * channel panels: news, and questions and answers. findView runs the whole start-up. It first
 * shows cached JSON from preferences, then starts network requests whose callbacks post results to
 * mHandler, which updates views on the main thread. A shared loading overlay stays up until
 * cancelLoadingView has run five times. Pull-to-refresh ends after three onRequest calls or after
 * 30 seconds. A city change arrives as message 28 on voiceHandler. It wipes the per-city caches
 * and calls refreshAllRequest to reissue every request.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.business.voice.VoiceConstant;
import com.zalneno.smw.business.voice.vo.ArticleBasicVo;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.ChannelItem;
import com.zalneno.smw.model.ChannelItemResponse;
import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.model.QueryServiceGroupResponse.GroupResponse;
import com.zalneno.smw.model.RecommADListResponse;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.model.WeatherInfoRESModel;
import com.zalneno.smw.model.WeatherVo;
import com.zalneno.smw.proxy.BaseProxy;
import com.zalneno.smw.proxy.ChannelProxy;
import com.zalneno.smw.proxy.PointProxy;
import com.zalneno.smw.proxy.PublicServiceProxy;
import com.zalneno.smw.proxy.ServiceProxy;
import com.zalneno.smw.serveragent.BaseAgent;
import com.zalneno.smw.serveragent.NewsAgent;
import com.zalneno.smw.service.module.AbsServiceFragment;
import com.zalneno.smw.service.module.ActiveView;
import com.zalneno.smw.service.module.AutoScrollController;
import com.zalneno.smw.service.module.RecommendAdBanner;
import com.zalneno.smw.service.module.ServiceClickHandler;
import com.zalneno.smw.ui.activity.ContentCustomizedActivty;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.ui.activity.QuestionListActivity;
import com.zalneno.smw.ui.activity.VoiceInfoArticleDetailActivity;
import com.zalneno.smw.ui.activity.VoiceInfoImageArticleDetailActivity;
import com.zalneno.smw.ui.activity.VoiceListActivity;
import com.zalneno.smw.ui.adapter.ActiveAdapter;
import com.zalneno.smw.ui.adapter.CircleCarouselPagerAdapter;
import com.zalneno.smw.ui.adapter.GroupServiceAdapter;
import com.zalneno.smw.ui.widget.CircleView;
import com.zalneno.smw.ui.widget.ExtendGridview;
import com.zalneno.smw.utils.CityDataCache;
import com.zalneno.smw.utils.DateUtils;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * A fragment that also listens for login and content-customization events, and acts as the request
 * callback for the ActiveAdapter panels.
 */
public class MyVoiceFragmentBackup2 extends BaseFragment implements View.OnClickListener, ActiveAdapter.RequestCallback,
		ContentCustomizedFragment.ContentCustomizedListener, LoginFragment.LoginCallback{

	private static final String TAG = "MyVoiceFragment";
	/**
	 * Message codes handled by mHandler; each code here is distinct, and a repeated value would
	 * send two results into the same switch branch.
	 */
	private static final int GET_AD_LIST_SUCCESS = 1;
	private static final int GET_AD_LIST_FAIL = 2;
	private static final int ON_REFRESH_COMPLETE = 10012;
	/**
	 * Request codes used with startActivityForResult in onClick and matched again in
	 * onActivityResult.
	 */
	private static final int REQUEST_NEWS_CODE = 10086;
	private static final int REQUEST_QUES_CODE = 10087;
	private int screenWidth;
	private int screenheight;
	private View selectCityButton;
	private TextView citytextView;
	private View contentView = null;
	private ExtendGridview serviceGridview;
	private PullToRefreshScrollView mPullToRefreshScrollView;
	private RecommendAdBanner carouselView;
	private CircleCarouselPagerAdapter carouselAdapter = null;
	
	private LinearLayout loadingView;
	/**
	 * Counts cancelLoadingView calls since the last startLoaingView; the overlay is hidden only
	 * when this reaches exactly 5.
	 */
	private int loadingCount;
	private ImageButton selectCityBtn;
	protected CircleView mCircleView;
	
	private ActiveView activeView1;
	private ActiveView activeView2;
	private AutoScrollController scrollView;
	private TextView tv_notification;
    private WeatherViewHolder weatherView;
	
	/**
	 * Prefix for the cached notice text; the selected city code is appended, so city code 0101
	 * stores its text under _LAST_NOTIFICATION_MSG_0101.
	 */
	private static final String LAST_NOTIFICATION_MSG = "_LAST_NOTIFICATION_MSG_";
	public static final String VOICE_RECOMMEND_SERVICE_LIST_KEY = "voice_recommend_service_list_key";
	private static boolean LOOPING_TEST;
	
	private NewsAgent voiceInformationAgent = new NewsAgent();
	
	/**
	 * The service grid adapter and ServiceItemClickListener both hold this same list object, so
	 * parseServiceList clears and refills it in place instead of replacing it.
	 */
	private List<QueryServiceGroupResponse.GroupResponse> grouplList = new ArrayList<QueryServiceGroupResponse.GroupResponse>();
	private GroupServiceAdapter mServiceAdapter = null;
	private Gson gson = new Gson();
	/**
	 * Reset to false when a carousel request starts and set to true when mHandler receives either
	 * carousel result.
	 */
	private boolean isCarouselResponseOk = false;
	private DisplayMetrics dm;
	private TextView mTopTitle;
	private String title;
	
	private static final int GET_NEWS_ITEM_LIST = 1005;
	private static final int GET_QUESTION_ITEM_LIST = 1006;
	
	private static final int GET_SERVICE_LIST_SUCCESS = 1003;
	private static final int GET_SERVICE_LIST_FAIL = 1004;
	private static final int GET_WEATHER_INFO_LIST = 1007;
    private static final int GET_WEATHER_SUCCESS = 1009;
	private static final int ADD_WEATHER_VIEW = 1008;
    private static final int GET_WEATHER_FAILD = 1010;
    private static final int UPDATE_NOTIFICATION_MSG = 1011;
	
	private static final int GET_NEWS_ITEM_FAIL = 10013;
	private static final int GET_QUESTION_ITEM_FAIL = 10014;
	
	public static final String CAROUSEL_LIST_KEY = "VOICE_INFORMATION_CAROUSEL_KEY";
	/**
	 * Name of the SharedPreferences file whose carousel, recommend, plain, vehicle-limit and
	 * weather-time keys are removed on a city change.
	 */
	public static final String SHARE_KEY = "VOICE_INFORMATION_SP_KEY";
	public static final String SHARE_CITY_ID_KEY = "city_id";
	public LinearLayout topContainer;
	
	/**
	 * Tinted icon bitmap owned by the fragment; WeatherViewHolder.setIcon creates and redraws it,
	 * and onDestroyView recycles it and sets it to null.
	 */
	private Bitmap weather_image;
	/**
	 * Set by pull-down; while true, onRequest counts completed requests in refreshCount toward
	 * ending the refresh.
	 */
	private boolean startPullRefresh;
	private int refreshCount;
	
	/**
	 * Keys for the three weather text lines that GET_WEATHER_SUCCESS saves and the same-day cache
	 * path of requestWeatherData reads back.
	 */
	private static final String CAHCE_INFO1 = "_CAHCE_INFO1_";
	private static final String CAHCE_INFO2 = "_CAHCE_INFO2_";
	private static final String CAHCE_INFO3 = "_CAHCE_INFO3_";


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// With LOOPING_TEST set, both the disk and memory image caches are emptied before the
		// layout is inflated, so every image is loaded again.
		if (LOOPING_TEST) {
			ImageLoader.getInstance().clearDiskCache();
			ImageLoader.getInstance().clearMemoryCache();
		}
		
		contentView = inflater.inflate(ResourceHelper.getInstance(mContext).getLayoutId("fragment_voice_main_new"), container, false);
		
		// Screen width and height are kept for the service column width (width / 4) and for
		// picking the carousel image size in makeCarouselArticleRquest.
		dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenheight = dm.heightPixels;
		
		// These registrations are static, so they must be undone in onDestroyView; otherwise the
		// fragment keeps receiving callbacks after its view is gone.
		LoginFragment.registerLoginCallback(this);
		ContentCustomizedFragment.registerContentCustomeChangedListener(this);
		
		return contentView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// weather_image may still be set on the icon view; recycling it here and setting it to
		// null makes setIcon allocate a new bitmap and paint if the view is created again.
		if (weather_image != null) {
            weather_image.recycle();
            weather_image = null;
        }
		
		LoginFragment.removeLoginCallback(this);
		ContentCustomizedFragment.removeContentCustomeChangedListener(this);
	}
	
	/**
	 * Runs the full start-up in order: loading overlay, views, carousel, cached data, network
	 * requests, then the channel panels and scroll pages. initScrollViews must come after the
	 * loading overlay exists, because its weather path can call cancelLoadingView at once.
	 */
	@Override
	protected void findView() {
		loadingView = (LinearLayout) contentView.findViewById(ResourceHelper.getInstance(mContext).getId("whole_page_loading"));
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		
		// The spinning CircleView fills the loading container and is started and stopped by
		// startLoaingView and cancelLoadingView.
		mCircleView = new CircleView(mContext, ResourceHelper.getInstance(mContext).getDrawableId(AppConfig.refreshIconKey));
		mCircleView.setLayoutParams(params);
		loadingView.addView(mCircleView);
		
		selectCityButton = contentView.findViewById(ResourceHelper.getInstance(mContext).getId("btn_update_city"));
		citytextView = (TextView) contentView.findViewById(ResourceHelper.getInstance(mContext).getId("city_textView"));
		serviceGridview = (ExtendGridview) contentView.findViewById(ResourceHelper.getInstance(mContext).getId("service_list_gridview"));
		mPullToRefreshScrollView = (PullToRefreshScrollView)contentView.findViewById(ResourceHelper.getInstance(mContext).getId("pull_refresh_question_list"));
		mTopTitle = (TextView)contentView.findViewById(ResourceHelper.getInstance(mContext).getId("voice_top_title"));
		// A title given through setTitle before the view existed is kept in the title field and
		// applied here; otherwise the default text is used.
		if(TextUtils.isEmpty(title)){
			title = "我的声音";
		}
		mTopTitle.setText(title);
		
		citytextView.setText(PrefsUtil.getString(getActivity(), "selected_city_name"));
		
		selectCityBtn = (ImageButton) contentView.findViewById(ResourceHelper.getInstance(mContext).getId("select_city_btn"));
		
		// City name and picker button are hidden for any configured city other than DEFAULT.
		// selectCityButton stays visible and clickable.
		if (AppConfig.city!=AppConfig.CITYLIST.DEFAULT) {
			citytextView.setVisibility(View.GONE);
			selectCityBtn.setVisibility(View.GONE);
		}
		
		// Resets loadingCount to 0 before any cached or network result can call cancelLoadingView.
		startLoaingView();
		
		topContainer = (LinearLayout) contentView.findViewById(ResourceHelper.getInstance(mContext).getId("top_ad_container"));
		topContainer.addView(initCarousalView());
		
		activeView1 = new ActiveView(contentView.findViewById(ResourceHelper.getInstance(mContext).getId("active_view")));
		activeView2 = new ActiveView(contentView.findViewById(ResourceHelper.getInstance(mContext).getId("active_view2")));
		
		//缓存服务推荐数据和新闻轮播数据
		String carousel_cache = PrefsUtil.getString(mContext, CAROUSEL_LIST_KEY);
		String service_cache = PrefsUtil.getString(mContext, VOICE_RECOMMEND_SERVICE_LIST_KEY);
		
		// Network state is read once here; if offline, the service list shows only its cached copy
		// until a later refresh.
		AppContext appContext = (AppContext)getActivity().getApplicationContext();
		boolean isNetValiabale = appContext.getNetworkAvailable();
		
		// Cached data is shown with caching turned off, so the stored JSON is not written back.
		// Both paths post to mHandler, so the views fill on a later message.
		if (!carousel_cache.isEmpty()) {
			handleCarouselData(carousel_cache, false);
		}
		
		if (!service_cache.isEmpty()) {
			if (!service_cache.isEmpty()) {
				parseServiceList(service_cache, false);
			}
		}
		
		// The carousel is not requested here; the delayed makeRefreshRequest below fetches it
		// three seconds after start-up.
		if (isNetValiabale) {
			getServiceListData();
		}
		
		//设置延期3秒后刷新
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// makeRefreshRequest returns early if the fragment has lost its activity during
				// the delay.
				makeRefreshRequest();
			}
		}, 3000);
		
		// initActiveViews sets listeners on both ActiveViews before activeRequest may fill them
		// from cache or the network.
		initActiveViews();
		
		initScrollViews();
	}

	/**
	 * Receives message 28 from CityListFragment, which gets this handler through
	 * toCityListFragment; every other message code is ignored.
	 */
	private Handler voiceHandler = new Handler(){
		public void handleMessage(Message msg) {
			// city changed in CityListFragment
			if (msg.what == 28) {
				Log.e("Picker", "SplashActivity.STARTMAIN called!");
				
				// Image loading and pending network tasks are stopped first, so responses for the
				// old city do not arrive after its caches are cleared.
				ImageLoader.getInstance().stop();
				
				clearNetWorkTask();
				// clearNetWorkTask may take time, so the activity is checked after it; a detached
				// fragment skips the cleanup and refresh.
				if (getActivity() == null) {
					return;
				}
				
				// These keys live in the SHARE_KEY preferences file. The keys below are removed
				// through PrefsUtil.remove instead.
				SharedPreferences settings = getActivity().getSharedPreferences(SHARE_KEY, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.remove(CAROUSEL_LIST_KEY);
				editor.remove("VOICE_INFORMATION_ECOMMEND_KEY");
				editor.remove("VOICE_INFORMATION_PLAIN_KEY");
				editor.remove("CURRENT_VEHICLE_LIMIT");
				editor.remove("_WEATHER_DATA_TIME_");
				editor.commit();
				
				PrefsUtil.remove(getActivity(), "five_day_weather_datetime");
				PrefsUtil.remove(getActivity(), "five_day_weather_data");
				
				//积分
				PrefsUtil.remove(getActivity(), "current_user_points");
	            // If an access ticket is stored, the user's points are fetched again for the new
	            // city code, with no callback attached.
	            String mt = PrefsUtil.getString(getActivity(), "current_access_ticket");
	            if (!mt.isEmpty()) {
	            	String citycode = PrefsUtil.getString(getActivity(), "selected_city_code");
	                PointProxy.getInstance(getActivity()).getUserPoints(citycode, mt, (PointProxy.PointCallback) null);
	            }
	            // Per-city caches of other screens are removed as well, so each screen reloads
	            // data for the new city.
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
				PrefsUtil.remove(getActivity(), VOICE_RECOMMEND_SERVICE_LIST_KEY);
				PrefsUtil.remove(getActivity(), "CURRENT_WEATHER");
				PrefsUtil.remove(getActivity(), "CURRENT_WEATHER_ICON");
				PrefsUtil.remove(getActivity(), "CURRENT_TEMPERATURE");
				
				// The label is refreshed from preferences, which already hold the new city name,
				// before MainActivity is told about the change.
				if (getActivity()!=null) {
					citytextView.setText(PrefsUtil.getString(getActivity(), "selected_city_name"));
					((MainActivity)getActivity()).changeNewCity();
				}
				
				// Re-runs every request of this screen for the new city, with the loading overlay
				// restarted.
				refreshAllRequest();
			}
			
		};
	};

	/**
	 * The banner may wrap or replace the adapter it is given, so the field is reassigned from
	 * getAdapter; updateCarouselView then writes to the adapter the banner really uses.
	 */
	private View initCarousalView(){
		carouselView = new RecommendAdBanner(mContext);
		carouselAdapter = new CircleCarouselPagerAdapter(this);
		carouselView.setAdapter(carouselAdapter);
		this.carouselAdapter = carouselView.getAdapter();
		
		return carouselView.getRootView();
	}
	
	
	/**
	 * Only the question panel depends on the logged-in user here; it is refilled from the locally
	 * saved bottom channel list without a network request.
	 */
	@Override
	public void onLogin() {
		if (activeView2!=null) {
			List<ChannelItem> getPersonList = ContentCustomizedFragment.getChannelList(mContext, false);
			fillActiveViewsItem(getPersonList, false);
		}
	}
	
	/**
	 * Builds the two auto-scrolling pages, weather first and notice second, then starts the notice
	 * request.
	 */
	private void initScrollViews() {
		
		scrollView = new AutoScrollController(contentView);
		
		// The local weatherView shadows the field of the same name; the holder is stored in
		// this.weatherView, and requestWeatherData needs it set first.
		View weatherView = View.inflate(mContext, ResourceHelper.getInstance(mContext).getLayoutId("weather_stub_view"), null);
		
		this.weatherView = new WeatherViewHolder(weatherView);
		requestWeatherData(false);
		
		scrollView.addPage(weatherView);
		weatherView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pushFragment(WeatherFragment.getOrCreateInstance());
			}
		});

		View notificationView = View.inflate(mContext, ResourceHelper.getInstance(mContext).getLayoutId("notification_stub_view"), null);
		scrollView.addPage(notificationView);
		
		// attachPages runs after both addPage calls, so the controller sees both pages.
		scrollView.attachPages();
		tv_notification = (TextView) notificationView.findViewById(ResourceHelper.getInstance(mContext).getId("tv_notification"));
		String selectedCityCode = PrefsUtil.getString(mContext, "selected_city_code");
		// The last notice saved for this city is shown at once and replaced when
		// UPDATE_NOTIFICATION_MSG arrives.
		String cacheMsg = PrefsUtil.getString(mContext, LAST_NOTIFICATION_MSG+selectedCityCode);
		tv_notification.setText(cacheMsg);
		
		View toPageView = notificationView.findViewById(ResourceHelper.getInstance(mContext).getId("iv_notification_icon"));
		toPageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pushFragment(new NoticeListFragment());
			}
		});
		
		// Its result passes through sendResultMessage, which also counts toward pull-to-refresh
		// completion in onRequest.
		makePlainArticleRquest();
	}
	
	/**
	 * Main-thread sink for every network callback of this fragment; each branch updates views and
	 * most call cancelLoadingView once toward hiding the overlay.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			//fragment detach之后，停止更新UI
			View view = getView();
			// A view without a parent means the fragment is detached or its view is being torn
			// down; such messages are dropped, and the data in them is lost.
			if(view==null||view.getParent()==null){
				return;
			}
			
			switch (msg.what) {
			// Sent either after three counted requests or by the 30-second fallback, whichever
			// comes first.
			case ON_REFRESH_COMPLETE:
				mPullToRefreshScrollView.onRefreshComplete();
				break;
			// msg.obj has already been cut to at most six items by sendCarouselData.
			case GET_AD_LIST_SUCCESS:
				Log.e("Picker", "GET_AD_LIST_SUCCESS");
				cancelLoadingView();
				@SuppressWarnings("unchecked")
				List<RecommADListResponse.AdItem> list = (List<RecommADListResponse.AdItem>) msg.obj;
				updateCarouselView(list);
				isCarouselResponseOk = true;
				if(isCarouselResponseOk){
					
				}
				// An empty ad list hides the banner but keeps its space, because INVISIBLE still
				// takes part in layout.
				if(list.size()>0){
					carouselView.getRootView().setVisibility(View.VISIBLE);
				}else{
					carouselView.getRootView().setVisibility(View.INVISIBLE);
				}
				break;
			case GET_AD_LIST_FAIL:
				Log.e("Picker", "GET_AD_LIST_FAIL");
				cancelLoadingView();
				List<RecommADListResponse.AdItem> list2 = Collections.emptyList();
				updateCarouselView(list2);
				isCarouselResponseOk = true;
				carouselView.getRootView().setVisibility(View.INVISIBLE);
				break;
				
			case GET_QUESTION_ITEM_FAIL:
				break;
			case GET_NEWS_ITEM_FAIL:
				
				break;
			// A service failure still counts toward hiding the loading overlay.
			case GET_SERVICE_LIST_FAIL:
				cancelLoadingView();
				break;
			case GET_SERVICE_LIST_SUCCESS:
				cancelLoadingView();
				// The adapter and click listener are created once over the shared grouplList;
				// later successes only notify the adapter about the refilled list. Column width is
				// a quarter of the screen, so a 1080-pixel screen gives 270.
				if(mServiceAdapter==null){
					mServiceAdapter = new GroupServiceAdapter(mContext, grouplList, screenWidth / 4);
					serviceGridview.setAdapter(mServiceAdapter);
					serviceGridview.setOnItemClickListener(new ServiceItemClickListener(grouplList));
				}
				
				// This re-attaches the existing adapter if the grid has none.
				if(serviceGridview.getAdapter()==null){
					serviceGridview.setAdapter(mServiceAdapter);
					serviceGridview.setOnItemClickListener(new ServiceItemClickListener(grouplList));
				}
				
				mServiceAdapter.notifyDataSetChanged();
				
				break;
				
				
			case GET_QUESTION_ITEM_LIST:
				// Question channels go to the lower panel (false); news channels in the next case
				// go to the upper panel (true).
				List<ChannelItem> list02 = (List<ChannelItem>) msg.obj;
				fillActiveViewsItem(list02, false);
				break;
			case GET_NEWS_ITEM_LIST:
				List<ChannelItem> list01 = (List<ChannelItem>) msg.obj;
				fillActiveViewsItem(list01, true);
				break;
				
			case ADD_WEATHER_VIEW:
				break;
				
			case UPDATE_NOTIFICATION_MSG:
				cancelLoadingView();
				@SuppressWarnings("unchecked")
				final List<ArticleBasicVo> msgs = (List<ArticleBasicVo>) msg.obj;

				// Only the first notice is shown and cached for the current city; a tap opens that
				// notice. An empty or null list clears the text.
				if (msgs != null && msgs.size() > 0) {
					tv_notification.setText(msgs.get(0).getName());
					String selectedCityCodeInSp = PrefsUtil.getString(mContext, "selected_city_code");
					PrefsUtil.put(mContext, LAST_NOTIFICATION_MSG+selectedCityCodeInSp, msgs.get(0).getName());
					
					tv_notification.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							gotoArticleDetail(msgs.get(0));
						}
					});
				}else{
					// The earlier click listener is left in place when the text is cleared.
					tv_notification.setText(null);
				}
				
				break;
				
			// Posted only by refreshWeatherInformation; the five-day model fills just the detail
			// and quality lines.
			case GET_WEATHER_INFO_LIST:
				WeatherInfoRESModel mDatas = (WeatherInfoRESModel) msg.obj;
				fillWeatherInfo(mDatas);
				break;
            case GET_WEATHER_SUCCESS:
                cancelLoadingView();
                try {
                    // msg.obj must be the raw JSON string from getSiteData. Any exception, such as
                    // a missing weatherToday object, ends up in the empty catch, and the weather
                    // page keeps its earlier content.
                    final JSONObject object = new JSONObject((String) msg.obj);
                        String weather = object.optString("weather");
                        String temperature = object.optString("temperature");
                        // The keys weatherIocn and windDerection are spelled as the response sends
                        // them; fixing the spelling here would make optString return an empty
                        // string.
                        String weatherIcon = object.optString("weatherIocn");
                        String vehicleLimit = object.optString("vehicleLimit");
                        final JSONObject todayObject = object.optJSONObject("weatherToday");
                        String todayWeather = todayObject.optString("weather");
                        String temperatureHigh = todayObject.optString("temperatureHigh");
                        String temperatureLow = todayObject.optString("temperatureLow");
                        String windDerection = todayObject.optString("windDerection");
                        String windScale = todayObject.optString("windScale");
                        String airIndex = todayObject.optString("airIndex");
                        
                        // For weather text "Sunny", high 30 and low 20, info1 is "Sunny" plus a
                        // space and the range string from WeatherFragment.getRangeTemperature.
                        String info1 = todayWeather + " " + WeatherFragment.getRangeTemperature(temperatureHigh, temperatureLow);
						String info2 = windDerection + " " + windScale;
						String info3 = WeatherFragment.getAirClass(airIndex);
                        
                        weatherView.setDetail(info1, info2);
                        weatherView.setQuality(info3);
                        
                        PrefsUtil.put(getActivity(), "CURRENT_WEATHER", weather);
                        PrefsUtil.put(getActivity(), "CURRENT_TEMPERATURE", temperature);
                        // USE_WEATHER_NAME chooses whether the weather name or the icon code is
                        // stored and later mapped to an icon resource. The cache path in
                        // requestWeatherData uses the same choice.
                        PrefsUtil.put(getActivity(), "CURRENT_WEATHER_ICON", MyHomePageFragment.USE_WEATHER_NAME ? weather : weatherIcon);
                        PrefsUtil.put(getActivity(), "CURRENT_VEHICLE_LIMIT", vehicleLimit);
                        
                        String timeNow = DateUtils.getCurrentDateTime();
                        // This timestamp lets requestWeatherData serve the cache until the day
                        // changes.
                        PrefsUtil.put(getActivity(), "_WEATHER_DATA_TIME_", timeNow);
                        
                        PrefsUtil.put(mContext, CAHCE_INFO1, info1);
						PrefsUtil.put(mContext, CAHCE_INFO2, info2);
						PrefsUtil.put(mContext, CAHCE_INFO3, info3);
                        
                        weatherView.setTrafficInfo(vehicleLimit);
                        // The live path appends ℃, while the same-day cache path appends ° and
                        // does not check for empty text.
                        if (!TextUtils.isEmpty(temperature)) {
                            weatherView.setTemperature(temperature + "℃");
                        }
                        if (!TextUtils.isEmpty(MyHomePageFragment.USE_WEATHER_NAME ? weather : weatherIcon)) {
                            weatherView.setIcon(MyHomePageFragment.getWeatherIcon(MyHomePageFragment.USE_WEATHER_NAME ? weather : weatherIcon));
                        }
                } catch (Exception e) {
                }
                break;
            case GET_WEATHER_FAILD:
                cancelLoadingView();
                break;
            default:
				break;
			}
		}
	};
	
	/**
	 * Caches the views of the weather page and converts weather data into text, visibility and a
	 * tinted icon.
	 */
	private class WeatherViewHolder{
        ImageView iconView;
        TextView qualityView;
        TextView temperatureView;
        TextView detailView;
        TextView trafficView;
        TextView trafficTitleView;
        View trafficContainer;
        Paint iconPaint;
        
        /**
         * Resource id last drawn into weather_image; setIcon skips redrawing when asked for the
         * same id.
         */
        private int currentIconRes;
        /**
         * cacheLoaded is set by the same-day cache path and infoLoaded by fillWeatherInfo; when
         * both are true, ADD_WEATHER_VIEW is posted, and mHandler takes no action for it.
         */
        boolean cacheLoaded;
        boolean infoLoaded;
        
		public WeatherViewHolder(View weatherView) {
			temperatureView = (TextView) weatherView.findViewById(ResourceHelper.getInstance(mContext).getId("tv_tempreture"));
	        detailView = (TextView) weatherView.findViewById(ResourceHelper.getInstance(mContext).getId("tv_detail"));
	        trafficView = (TextView) weatherView.findViewById(ResourceHelper.getInstance(mContext).getId("tv_xianxing"));
	        qualityView = (TextView) weatherView.findViewById(ResourceHelper.getInstance(mContext).getId("tv_quality"));
	        iconView = (ImageView) weatherView.findViewById(ResourceHelper.getInstance(mContext).getId("tv_icon"));
	        trafficTitleView = (TextView) weatherView.findViewById(ResourceHelper.getInstance(mContext).getId("tv_xianxing_title"));
	        trafficContainer = weatherView.findViewById(ResourceHelper.getInstance(mContext).getId("fl_content"));
		}
		
		/**
		 * Joins the two lines with two spaces, for example "Sunny 20~30" and "East 3" become
		 * "Sunny 20~30  East 3".
		 */
		public void setDetail(String info1, String info2) {
			detailView.setText(info1+"  "+info2);
		}
		
		/**
		 * An empty air-quality string hides the view but keeps its space in the layout.
		 */
		public void setQuality(String info) {
			if (info.length() > 0) {
				qualityView.setVisibility(View.VISIBLE);
				qualityView.setText(info);
			} else {
				qualityView.setVisibility(View.INVISIBLE);
			}
		}
		
		public void setTrafficInfo(String message) {
			// JSONObject.optString returns the text "null" for a JSON null, so that text counts as
			// empty here.
			if(message.equals("null")){
				message = "";
			}
			
			// With a vehicle-limit text, the title and right padding are shown and the container
			// stops reacting to taps. Without one, the cell becomes a link that opens the
			// violation query in PluginActivity.
			if (message.length() > 0) {
				trafficView.setText(message);
				trafficView.setPadding(0, 0, DeviceUtils.dpToPx(mContext, 15.0f), 0);
				trafficTitleView.setVisibility(View.VISIBLE);
				
				trafficContainer.setOnClickListener(null);
				trafficContainer.setClickable(false);
				
			} else {
				trafficView.setText("违章查询");
				trafficView.setPadding(0, 0, 0, 0);
				trafficTitleView.setVisibility(View.GONE);
				
				trafficContainer.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent interceptor = new Intent(mContext, PluginActivity.class);
						interceptor.putExtra("url", "http://h5.city-services.example/trafficApp#00002005");
						interceptor.putExtra("title", "交通违章查询");
						interceptor.putExtra("is_micro_topic", false);
						interceptor.putExtra("display_top_bar", false);
						interceptor.putExtra("superState", false);
						interceptor.putExtra("serviceid", "c602dbbbcaca2e4f3e23e80f613516f5");
						mContext.startActivity(interceptor);
					}
				});
			}
		}
		
		
		public void setTemperature(String info) {
			temperatureView.setText(info);
		}
		
		/**
		 * Id 0 clears the icon without resetting currentIconRes; the same id as before returns
		 * without drawing.
		 */
		public void setIcon(int iconResId) {
			if (iconResId == 0) {
				iconView.setImageBitmap(null);
			}else if (currentIconRes==iconResId) {
				return ;
			}else {
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), iconResId);
				// weather_image and iconPaint are created only once, sized to the first icon
				// decoded. Later icons are drawn into that same bitmap at 0,0, so they must have
				// the same size or be clipped.
				if (weather_image==null) {
	                // 创建一张大小相等的空白图片（透明）
	                weather_image = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
	                iconPaint = new Paint();
	                iconPaint.setAntiAlias(true);
	 
	                // 设置颜色过滤矩阵，设置饱和度
	                ColorMatrix matrix = new ColorMatrix();
	                // Scales the red, green and blue channels by fixed factors and keeps alpha, so
	                // every icon is drawn in one tint.
	                matrix.setScale(0.99215686f, 0.50588235f, 0.20392157f, 1.0f);
	                iconPaint.setColorFilter(new ColorMatrixColorFilter(matrix));
				}
				
                Canvas mCanvas = new Canvas(weather_image);
                // CLEAR empties the reused bitmap so no pixels of the previous icon stay behind
                // transparent areas.
                mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                mCanvas.drawBitmap(bitmap, 0, 0, iconPaint);
				iconView.setImageBitmap(weather_image);
				// Only the decoded source is recycled; weather_image stays on screen and is
				// recycled in onDestroyView.
				bitmap.recycle();
				currentIconRes = iconResId;
			}
		}
	}
	
	
	/**
	 * 向服务器请求天气
	 */
	private void requestWeatherData(boolean forceUpdate) {
	    //上次更新时间是今天，不刷新
		String dataTime = PrefsUtil.getString(getActivity(), "_WEATHER_DATA_TIME_");
		// Without forceUpdate, a timestamp from today serves every field from preferences and
		// makes no request. A missing or older timestamp, or forceUpdate, goes to
		// queryWeatherInfo.
		if(!forceUpdate&&DateUtils.isToday(dataTime)){
			// The cache path counts toward hiding the overlay directly, because no handler message
			// will follow.
			cancelLoadingView();
			String weatherName = PrefsUtil.getString(getActivity(), "CURRENT_WEATHER");
			String tempreture = PrefsUtil.getString(getActivity(), "CURRENT_TEMPERATURE");
			String currentIcon = PrefsUtil.getString(getActivity(), "CURRENT_WEATHER_ICON");
			String currentVehicleLimit = PrefsUtil.getString(getActivity(), "CURRENT_VEHICLE_LIMIT");
			weatherView.setDetail(PrefsUtil.getString(mContext, CAHCE_INFO1), PrefsUtil.getString(mContext, CAHCE_INFO2));
			weatherView.setQuality(PrefsUtil.getString(mContext, CAHCE_INFO3));
			weatherView.setTrafficInfo(currentVehicleLimit);
			weatherView.setTemperature(tempreture+"°");
			weatherView.setIcon(MyHomePageFragment.getWeatherIcon(MyHomePageFragment.USE_WEATHER_NAME ? weatherName : currentIcon));
			
			weatherView.cacheLoaded = true;
			if (weatherView.infoLoaded) {
				mHandler.sendEmptyMessage(ADD_WEATHER_VIEW);
			}
			
		}else{
			this.queryWeatherInfo();
		}
	}
	
	/**
	 * Builds the same info1 to info3 lines as GET_WEATHER_SUCCESS, but from the parsed five-day
	 * model, and leaves temperature, icon and traffic as they are.
	 */
	private void fillWeatherInfo(WeatherInfoRESModel data) {
		WeatherVo todayVo = data.getToday();
		final String info1 = todayVo.getWeather() + " " + WeatherFragment.getRangeTemperature(todayVo.getTemperatureHigh(), todayVo.getTemperatureLow());
		final String info2 = todayVo.getWindDerection() + " " + todayVo.getWindScale();
		final String info3 = WeatherFragment.getAirClass(todayVo.getAirIndex());
        
		this.weatherView.setDetail(info1, info2);
		this.weatherView.setQuality(info3);
		this.weatherView.infoLoaded = true;
		
		if (this.weatherView.cacheLoaded) {
			mHandler.sendEmptyMessage(ADD_WEATHER_VIEW);
		}
	}
	
	/**
	 * Fetches the newest single top article of the notice channel for the selected city and passes
	 * it to mHandler as UPDATE_NOTIFICATION_MSG.
	 */
	private void makePlainArticleRquest() {
		String citycode = PrefsUtil.getString(getActivity(), "selected_city_code");
		voiceInformationAgent.fetchTopArticles(new BaseAgent.ObjectCallback() {
			
			@Override
			public void onObjectReceived(int statuCode, JSONObject data) {
				// Success needs status 200, a body and rtnCode "000000". Every other outcome posts
				// a failed result with null data, which clears the notice text.
				if (statuCode == 200 && data != null) {
					JSONObject head = data.optJSONObject("head");
					String state = head.optString("rtnCode");
					if (state.equals("000000")) {
						String body = data.optString("body");
						try {
							List<ArticleBasicVo> msgs = gson.fromJson(body, new TypeToken<List<ArticleBasicVo>>(){}.getType());
							if (msgs!=null) {
								if (msgs.size()>0) {
									// This four-argument overload also carries the raw body in the
									// bundle. Like the three-argument one, it calls onRequest, so
									// a non-empty result is counted toward pull-to-refresh
									// completion.
									sendResultMessage(UPDATE_NOTIFICATION_MSG ,true, msgs, body);
								}else{
									sendResultMessage(UPDATE_NOTIFICATION_MSG ,true, msgs);
								}
					        }else{
					            // A body that parses to null is posted as success with null data,
					            // which the handler treats like an empty list.
					            sendResultMessage(UPDATE_NOTIFICATION_MSG ,true, null);
					        }
							
						} catch (Exception e) {
							sendResultMessage(UPDATE_NOTIFICATION_MSG ,false, null);
							e.printStackTrace();
						}
					}else{
						sendResultMessage(UPDATE_NOTIFICATION_MSG ,false, null);
					}
				}else{
					sendResultMessage(UPDATE_NOTIFICATION_MSG ,false, null);
				}
			}
		}, "_notice", "0", "0", "1", citycode, "");
	}
	
    /**
     * Fetches the five-day weather text, caches it with a timestamp, and posts the parsed model as
     * GET_WEATHER_INFO_LIST. Offline, it only shows a toast.
     */
    void refreshWeatherInformation() {
       AppContext appContext = (AppContext) getActivity().getApplicationContext();
        boolean isNet = appContext.getNetworkAvailable();
        if (!isNet) {
            DialogUtil.showToast(mContext, "网络未连接，请稍后再试");
            return;
        }
        
        String citycode = PrefsUtil.getString(mContext, "selected_city_code");
        PublicServiceProxy.getInstance(mContext).getSiteText(citycode, new PublicServiceProxy.StringCallback()
		{
			
			@Override
			public void onSuccess(String data) {
				PrefsUtil.put(getActivity(), "five_day_weather_data", data);
				String timeNow = DateUtils.getCurrentDateTime();
				PrefsUtil.put(getActivity(), "five_day_weather_datetime", timeNow);
				
				try {
					WeatherInfoRESModel responseData = gson.fromJson(data, WeatherInfoRESModel.class);
					// Parsing happens on the callback thread; a JSON error is logged and no
					// message is posted, so the weather page is not updated.
					mHandler.obtainMessage(GET_WEATHER_INFO_LIST, responseData).sendToTarget();
				} catch (Exception e) {
					Log.e("BaseAgent", e.toString());
				}
			}
			
			@Override
			public void onError(String msg) {
				Log.e("Weather", msg);
			}
		});
    }

	
	/**
	 * With no activity it returns early; with no application context it goes on without checking
	 * the network. Offline, no message is posted, so cancelLoadingView is not called for the
	 * weather.
	 */
	public void queryWeatherInfo() {
		Activity activity = this.getActivity();
		if (activity == null) {
			Log.i(TAG, "activity is null");
			return;
		}
		AppContext appContext = (AppContext)activity.getApplicationContext();
		if (appContext == null) {
		    Log.i(TAG, "appContext is null");
		} else {
		    boolean isNet = appContext.getNetworkAvailable();
            if (!isNet) {
                return;
            }
		}
		

		String citycode = PrefsUtil.getString(this.getActivity(), "selected_city_code");
		// Both outcomes are sent to mHandler, so each one counts once toward hiding the overlay.
		PublicServiceProxy.getInstance(this.getActivity()).getSiteData(citycode,
	    new PublicServiceProxy.ObjectCallback() {

            @Override
            public void onSuccess(Object data) {
                mHandler.obtainMessage(GET_WEATHER_SUCCESS, data).sendToTarget();
            }

            @Override
            public void onError(String msg) {
                mHandler.obtainMessage(GET_WEATHER_FAILD).sendToTarget();
            }
        });
	}
	

	/**
	 * Panel 1 holds the city news and panel 2 the Q&A; their buttons route to onClick, where the
	 * view is matched by identity.
	 */
	private void initActiveViews() {
		activeView1.setTitle("城市头条");
		activeView2.setTitle("问答互助");
		
		activeView1.getMoreServiceContainer().setOnClickListener(this);
		activeView1.getOrderButton().setOnClickListener(this);
		activeView2.getMoreServiceContainer().setOnClickListener(this);
		activeView2.getOrderButton().setOnClickListener(this);
		// Only the Q&A panel keeps its question entry, which opens publishQuestion.
		activeView1.getQuestionLayout().setVisibility(View.GONE);
		activeView2.getQuestionLayout().setOnClickListener(this);
		
		// On first build it requests only when the network is up; otherwise each panel shows its
		// saved channels.
		activeRequest(true);
	}



	/**
	 * Shows the cached channels unless a refresh is requested and the network is available.
	 * @param refresh
	 */
	private void activeRequest(final boolean refresh) {
		
		// A missing active profile leaves userId null, and both channel requests are sent with a
		// null user id.
		UserModel currentAccount = AccountsDbAdapter.getInstance(mContext).getActiveProfile();
		String userId = null;
		if(currentAccount!=null){
			userId = currentAccount.getmUserid();
		}
		final String uId = userId;
		TelephonyManager telephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		List<ChannelItem> topChannel = ContentCustomizedFragment.getChannelList(mContext, true);
		
		final String cityCode = PrefsUtil.getString(mContext, "selected_city_code");
		
		AppContext appContext = (AppContext)getActivity().getApplicationContext();
		boolean isNetAvaliable = appContext.getNetworkAvailable();
		// A panel is fetched from the network when online and refreshing, or when its saved list
		// is empty, even offline. Otherwise the saved list is shown at once.
		final boolean needRequest01 = isNetAvaliable && refresh;
		
		if(!needRequest01&&!topChannel.isEmpty()){
			fillActiveViewsItem(topChannel, true);
		}else{
			ChannelProxy.getInstance(mContext).bindDeviceSite(uId, DeviceUtils.getDeviceId(mContext), cityCode,
					VoiceConstant.SIZE_NO, cityCode+"_myvoice", new BaseProxy.StringCallback() {

                        @Override
                        public void onSuccess(String data) {
                            // An empty reply returns without posting any message, so neither the
                            // panel nor the loading counter is updated.
                            if (data.length() == 0) return;
                            // Wraps the bare JSON array as {"body":[...]} so Gson can map it onto
                            // ChannelItemResponse.body; a reply of [{"channelId":"1"}] becomes
                            // {"body":[{"channelId":"1"}]}.
                            String json = "{"+"\"body\":"+data+"}";
                            Gson gson = new Gson();
                            ChannelItemResponse responseData = gson.fromJson(json, ChannelItemResponse.class);
                            // Only a non-empty news list is saved and shown; an empty one keeps
                            // the earlier channels.
                            if (responseData.body != null && responseData.body.size() > 0) {
                                ContentCustomizedFragment.saveChoosen(responseData.body, true, mContext);

                                mHandler.obtainMessage(GET_NEWS_ITEM_LIST, responseData.body).sendToTarget();
                            }
                        }

                        @Override
                        public void onFailed(String errCode, String msg) {
                            mHandler.sendEmptyMessage(GET_NEWS_ITEM_FAIL);
                        }
                    });
		}
		
		final boolean needRequest02 = isNetAvaliable && refresh;
		List<ChannelItem> bottomChannel = ContentCustomizedFragment.getChannelList(mContext, false);
		if(!needRequest02&&!bottomChannel.isEmpty()){
			fillActiveViewsItem(bottomChannel, false);
		}else{
			ChannelProxy.getInstance(mContext).queryUserChannels(uId, DeviceUtils.getDeviceId(mContext), cityCode, new BaseProxy.StringCallback() {

                @Override
                public void onSuccess(String data) {
                    // Unlike the news half, every failure here posts GET_QUESTION_ITEM_FAIL. An
                    // empty list is still saved, passed to addSelf and shown.
                    if (data == null || data.length() == 0) {
                        mHandler.sendEmptyMessage(GET_QUESTION_ITEM_FAIL);
                        return;
                    }
                    String json = "{"+"\"body\":"+data+"}";
                    Gson gson = new Gson();
                    ChannelItemResponse responseData = gson.fromJson(json, ChannelItemResponse.class);
                    if (responseData == null || responseData.body == null) {
                        mHandler.sendEmptyMessage(GET_QUESTION_ITEM_FAIL);
                        return;
                    }
                    ContentCustomizedFragment.saveChoosen(responseData.body, false, mContext);
                    ContentCustomizedFragment.addSelf(mContext, responseData.body);

                    mHandler.obtainMessage(GET_QUESTION_ITEM_LIST, responseData.body).sendToTarget();
                }

                @Override
                public void onFailed(String errCode, String msg) {
                    mHandler.sendEmptyMessage(GET_QUESTION_ITEM_FAIL);
                }
            });
		}
	
	}
	
	/**
	 * Turns channel titles into tab labels in list order. true fills the news panel, false the Q&A
	 * panel, and each call counts once toward hiding the overlay.
	 */
	private void fillActiveViewsItem(List<ChannelItem> list, boolean needHide) {
		String[] tabs = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			tabs[i] = list.get(i).channelTitle;
		}
		if (needHide) {
			cancelLoadingView();
			activeView1.setTabs(tabs, 4, 0xFF1EB8B7, 0xFF666666);
			activeView1.setAdapter(new ActiveAdapter(list, activeView1, true));
			activeView1.setNoMoreData(ResourceHelper.getInstance(mContext).getDrawableId("no_voice_data"), "呀！被发现了，资讯准备中...");
		}else {
			cancelLoadingView();
			activeView2.setTabs(tabs, 4, 0xFF1EB8B7, 0xFF666666);
			activeView2.setAdapter(new ActiveAdapter(list, activeView2, false));
			String activeDescribe = "空空一片啊，赶紧来开荒吧...";
			
			// If the first channel has id "999999", the Q&A empty message prompts the user to ask
			// a question instead of the generic empty text.
			if (list.size()>0&&list.get(0).channelId.equals("999999")) {
				activeDescribe = "有困惑别憋着，让大家来帮你";
			}
			
			activeView2.setNoMoreData(ResourceHelper.getInstance(mContext).getDrawableId("no_collection_data"), activeDescribe);
		}
	}
	
	/**
	 * Runs three seconds after findView; only the carousel is requested, and only when online.
	 */
	public void makeRefreshRequest() {
		if(getActivity() == null)
			return;
		if(this.isNetwrokAvaiable()) {
			makeCarouselArticleRquest();
		}
	}
	
	/**
	 * Starts a new loading cycle; five cancelLoadingView calls are needed again before the overlay
	 * hides.
	 */
	private void startLoaingView(){
		loadingCount = 0;
		loadingView.setVisibility(View.VISIBLE);
		if(mCircleView!=null){
			mCircleView.startLoading();
		}
		
	}
	
	private void cancelLoadingView(){
		loadingCount++;
		// Checks for exactly 5, so calls after the fifth leave the overlay as it is until
		// startLoaingView resets the count.
		if(loadingCount==5){
			if(mCircleView!=null){
				mCircleView.stopLoading();
			}
			loadingView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Requests the services for position "1" with the user's ticket, city and device id; a null
	 * reply or an error posts GET_SERVICE_LIST_FAIL.
	 */
	private void getServiceListData() {
		String cityCode = PrefsUtil.getString(getActivity(), "selected_city_code");
		String deviceId = DeviceUtils.getDeviceId(getActivity());
		String ticket = PrefsUtil.getString(getActivity(), "current_access_ticket");
		
		ServiceProxy.getInstance(getActivity()).loadPositionServices(ticket, "1",
				cityCode, deviceId, new ServiceProxy.ServiceCallback() {
					
					@Override
					public void onSuccess(String data) {
						if (data!=null) {
							parseServiceList(data, true);
						}else{
							mHandler.obtainMessage(GET_SERVICE_LIST_FAIL).sendToTarget();
						}
					}
					
					@Override
					public void onError(int errCode) {
						mHandler.obtainMessage(GET_SERVICE_LIST_FAIL).sendToTarget();
					}
				});
	}
	
	/**
	 * Shared by the cached path (writeCache false) and the network path (true). Only a non-empty
	 * body is cached, and only the first group's contents are shown.
	 */
	private void parseServiceList(String data, boolean writeCache) {
		QueryServiceGroupResponse responseData = gson.fromJson(data, QueryServiceGroupResponse.class);
		
		// A null parse result returns without posting a message, so the overlay counter is not
		// advanced.
		if(responseData==null){
			return;
		}
		
		List<GroupResponse> groupList = responseData.body;
		if(groupList!=null){
			if(groupList.size()>0){
				if (writeCache) {
					PrefsUtil.put(mContext, VOICE_RECOMMEND_SERVICE_LIST_KEY, data);
				}
				if(grouplList!=null){
					grouplList.clear();
				}
				
				GroupResponse response = groupList.get(0);
				
				List<GroupResponse> serviceLists = response.contents;
				if(serviceLists!=null){
					List<GroupResponse> showServices = null;
					// Caps the grid at four services; with seven contents, only items 0 to 3 are
					// shown, as a subList view of the parsed list.
					if (serviceLists.size() > 4) {
						showServices = serviceLists.subList(0, 4);
					} else {
						showServices = serviceLists;
					}
					grouplList.addAll(showServices);
				}
				
				// Posted from the callback thread; the handler then creates or refreshes the grid
				// adapter over the refilled list.
				mHandler.obtainMessage(GET_SERVICE_LIST_SUCCESS).sendToTarget();
			}else{
				mHandler.obtainMessage(GET_SERVICE_LIST_FAIL).sendToTarget();
			}
		}
	}

	
	/**
	 * Refreshes only the carousel, and only when online.
	 */
	public void refreshRequest(){
		AppContext appContext = (AppContext)getActivity().getApplicationContext();
		boolean isNetValiabale = appContext.getNetworkAvailable();
		if(!isNetValiabale){
			return;
		}
		makeCarouselArticleRquest();
	}

	
	private void makeCarouselArticleRquest() {
		isCarouselResponseOk = false;
		String citycode = PrefsUtil.getString(getActivity(), "selected_city_code");
		// Picks an image size class from the screen: at most 640 pixels wide gives 0 if height is
		// at most 690, else 1. Up to 768 gives 2, up to 1080 gives 3, anything wider gives 4. A
		// 720×1280 screen gets 2.
		int sSize = screenWidth<=640 ? ( screenheight<=690 ? 0 : 1) 
				: ( screenWidth<=768 ? 2 : ( screenWidth<=1080 ? 3 : 4 ) );
		
		ServiceProxy.getInstance(getActivity()).loadPositionData(citycode, "5", sSize+"", new ServiceProxy.ServiceCallback() {
			
			@Override
			public void onSuccess(String data) {
				if (data!=null) {
					handleCarouselData(data, true);
				}else{
					mHandler.obtainMessage(GET_AD_LIST_FAIL).sendToTarget();
				}
			}
			
			@Override
			public void onError(int errCode) {
				mHandler.obtainMessage(GET_AD_LIST_FAIL).sendToTarget();
			}
		});
	}
	
	/**
	 * Every null case becomes an empty list, so callers always get a non-null list.
	 */
	private List<RecommADListResponse.AdItem> parseCarouselData(String data) {
		RecommADListResponse responseData = gson.fromJson(data, RecommADListResponse.class);
		
		if (responseData != null) {
			List<RecommADListResponse.AdItem> carouselList = responseData.body;
			if (carouselList != null) {
				return carouselList;
			}else{
				return Collections.emptyList();
			}
		}else{
			return Collections.emptyList();
		}
	}
	
	private void handleCarouselData(final String data, final boolean needCache) {
		final List<RecommADListResponse.AdItem> carouselList;
		carouselList = parseCarouselData(data);
		
		// Because the list is never null, the raw JSON is cached whenever needCache is true, even
		// when it holds no ads.
		if (carouselList!=null) {
			if (needCache) {
				PrefsUtil.put(mContext, CAROUSEL_LIST_KEY, data);
			}
		}
		sendCarouselData(carouselList);
	}

	void sendCarouselData(final List<RecommADListResponse.AdItem> carouselList) {
		List<RecommADListResponse.AdItem> displayList = carouselList;
		if(carouselList!=null){
			// At most six ads are shown; a list of eight is cut to indices 0 to 5.
			if (carouselList.size() > 6) {
				displayList = carouselList.subList(0, 6);
			}
		}
		mHandler.obtainMessage(GET_AD_LIST_SUCCESS, displayList).sendToTarget();
	}
	
	/**
	 * Posts a result with an isSuccess flag in its bundle and then calls onRequest, so every
	 * result sent this way counts toward ending a pull-to-refresh.
	 */
	private void sendResultMessage(int what, boolean isSuccess, Object data)
    {
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        msg.obj = data;
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSuccess", isSuccess);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
        onRequest(isSuccess);
    }

    private void sendResultMessage(int what, boolean isSuccess, Object data, String odata)
    {
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        msg.obj = data;

        Bundle bundle = new Bundle();
        bundle.putBoolean("isSuccess", isSuccess);
        // The raw body is added only when it is non-empty; the handler reads just msg.obj.
        if (odata!=null && !"".equals(odata)) {
            bundle.putString("body", odata);
        }
        msg.setData(bundle);
        mHandler.sendMessage(msg);
        onRequest(isSuccess);
    }

	/**
	 * Writes to the adapter stored by initCarousalView or refreshAllRequest, which must be the one
	 * the banner uses.
	 */
	private void updateCarouselView(List<RecommADListResponse.AdItem> carouselList) {
		this.carouselAdapter.setElements(carouselList);
        carouselAdapter.notifyDataSetChanged();
	}
	
	public void gotoArticleDetail(final ArticleBasicVo msg) {
		// Outer articles open their URL in PluginActivity; an outer article whose URL is null does
		// nothing.
		if (msg.isOuter()) {
        	if(msg.getOuterUrl()!=null){
          		UserModel acount = AccountsDbAdapter.getInstance(getActivity()).getActiveProfile();
        		String mMianUserId = acount != null ? acount.getmUserid() : "";
        		String mCityCode = PrefsUtil.getString(getActivity(), "selected_city_code");
        		StatisticProxy.getInstance().onEvent(getActivity(), "m0101", mCityCode,
        				DeviceUtils.getAppVersionName(getActivity()), "clk_ser", msg.getName(), "", mMianUserId);
        		
        		Intent intent = new Intent(getActivity(), PluginActivity.class);
                intent.putExtra("url", msg.getOuterUrl());
                intent.putExtra("title", msg.getName());
                intent.putExtra("is_micro_topic", true);
                intent.putExtra("display_top_bar", false);
                intent.putExtra("serviceid", "");
                intent.putExtra("shared_url", msg.getPubPath());
				intent.putExtra("shared_content", msg.getSummary());
				intent.putExtra("shared_title", msg.getName());
				// superState is true only for the exact text "1".
				boolean state = "1".equals(msg.superState);
				intent.putExtra("superState",state);
				intent.putExtra("serviceSuperUrl",msg.serviceSuperUrl);
				String url = msg.getImgUrl();
				if(url!=null){
         			// The image field may hold several comma-separated URLs; only the first is
         			// sent as both the super-service image and the share image.
         			String urls = url.split(",")[0];
         			intent.putExtra("serviceSuperImage",urls);
         		}
        		intent.putExtra("serviceSuperNav",msg.serviceSuperNav);
        		intent.putExtra("serviceSuperShareDes",msg.serviceSuperShareDes);
        		if(url!=null){
         			String urls = url.split(",")[0];
         			intent.putExtra("shared_image", urls);
         		}                
         		startActivity(intent);
        		
                Log.i("Voice", "To PluginActivity");
        	}
		} else if (msg.getBusinesstype().indexOf("3")>=0) {
			UserModel acount = AccountsDbAdapter.getInstance(getActivity()).getActiveProfile();
    		String mMianUserId = acount != null ? acount.getmUserid() : "";
    		String mCityCode = PrefsUtil.getString(getActivity(), "selected_city_code");
    		StatisticProxy.getInstance().onEvent(getActivity(), "m0101", mCityCode,
    				DeviceUtils.getAppVersionName(getActivity()), "clk_news", msg.getName(), "", mMianUserId);
			// 轮播图，业务范围为3
			Intent intent = new Intent(getActivity(),
					VoiceInfoImageArticleDetailActivity.class);
			intent.putExtra("articleId", msg.getId());
			intent.putExtra("commentCount", msg.getCommentCount());
			intent.putExtra("shared_url", msg.getPubPath());
			intent.putExtra("shared_content", msg.getSummary());
			intent.putExtra("shared_title", msg.getName());
			// Both detail screens use request code 1, which onActivityResult passes to the
			// superclass.
			startActivityForResult(intent, 1);
			Log.i("Voice", "To VoiceInfoImageArticleDetailActivity");
		} else {
			UserModel acount = AccountsDbAdapter.getInstance(getActivity()).getActiveProfile();
    		String mMianUserId = acount != null ? acount.getmUserid() : "";
    		String mCityCode = PrefsUtil.getString(getActivity(), "selected_city_code");
    		StatisticProxy.getInstance().onEvent(getActivity(), "m0101", mCityCode,
    				DeviceUtils.getAppVersionName(getActivity()), "clk_news", msg.getName(), "", mMianUserId);
			Intent intent = new Intent(getActivity(),
					VoiceInfoArticleDetailActivity.class);
			intent.putExtra("shared_url", msg.getPubPath());
			intent.putExtra("shared_content", msg.getSummary());
			intent.putExtra("shared_title", msg.getName());
			intent.putExtra("articleId", msg.getId());
			intent.putExtra("commentCount", msg.getCommentCount());
			startActivityForResult(intent, 1);
			Log.i("Voice", "To VoiceInfoArticleDetailActivity");
		}
	}
	
	/**
	 * @param title
	 */
	public void setTitle(String title) {
		this.title = title;
		if(mTopTitle!=null){
			mTopTitle.setText(title);
		}
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Only OK results with the two customization codes reload a panel from the saved channel
      // lists; all others go to the superclass.
      if (resultCode == Activity.RESULT_OK){
          switch (requestCode) {
            case REQUEST_NEWS_CODE:
            	List<ChannelItem> list = ContentCustomizedFragment.getChannelList(mContext, true);
            	fillActiveViewsItem(list, true);
                break;
            case REQUEST_QUES_CODE:
            	list = ContentCustomizedFragment.getChannelList(mContext, false);
            	fillActiveViewsItem(list, false);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
          }
      }else {
            super.onActivityResult(requestCode, resultCode, data);
      }
    }
    
	
	/**
	 * Runs after a city change. It clears both panels' tabs, gives the banner a fresh empty
	 * adapter, restarts the overlay and requests everything for the new city.
	 */
	private void refreshAllRequest() {
		if(activeView1!=null){
			activeView1.clearTabs();
			activeView2.clearTabs();
		}
		// A new adapter drops the old city's ads before the new carousel reply arrives.
		if(carouselView!=null){
			carouselAdapter = new CircleCarouselPagerAdapter(MyVoiceFragmentBackup2.this);
			carouselView.setAdapter(carouselAdapter);
		}
		
		startLoaingView();
		
		String citycode = PrefsUtil.getString(mContext, "selected_city_code");
		// Preloads the new city's areas and question types, with no callbacks.
		CityDataCache.getAreas(citycode, null);
		CityDataCache.getQuestionTypes(citycode, null);
		
		makeCarouselArticleRquest();
		// forceUpdate skips the same-day weather cache, because that cache belongs to the previous
		// city.
		requestWeatherData(true);
		
		makePlainArticleRquest();
		activeRequest(true);
		getServiceListData();
	}

	/**
	 * Delegates to the static task clearing shared with AbsServiceFragment, so it affects tasks
	 * started by other screens too.
	 */
	private void clearNetWorkTask() {
		// The cancellation runs on the thread pool's secondary queue and is waited for.
		AbsServiceFragment.clearNetWorkTask();
	}
	
	@Override
	protected void setListener() {
		selectCityButton.setOnClickListener(this);
		citytextView.setOnClickListener(this);
		selectCityBtn.setOnClickListener(this);
		
		
		// The pull-event listener is empty.
		mPullToRefreshScrollView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ScrollView>() {
			
			@Override
			public void onPullEvent(PullToRefreshBase<ScrollView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
			}
		});
		
		mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>(){

                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                    // Counting restarts at 0. The plain-article request and the two adapter
                    // requests from makeActiveRequest are the callbacks expected to reach three.
                    // Removing older timeouts before posting a new one leaves only one 30-second
                    // fallback.
                    if (activeView1 != null) {
                        startPullRefresh = true;
                        refreshCount = 0;
                        activeRequest(true);
                        makePlainArticleRquest();
                        makeCarouselArticleRquest();
                        makeActiveRequest();
                        mHandler.removeMessages(ON_REFRESH_COMPLETE);
                        mHandler.sendEmptyMessageDelayed(ON_REFRESH_COMPLETE, 30000);
                    } else {
                        // Before the panels exist, the refresh ends at once.
                        mHandler.sendEmptyMessage(ON_REFRESH_COMPLETE);
                    }
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

                }

            });
		
	}

	/**
	 * Views are matched by resource id for the city controls and by object identity for the panel
	 * buttons, so activeView1 and activeView2 must be built before any other click arrives.
	 */
	@Override
	public void onClick(View v) {
		
		if (v.getId()==ResourceHelper.getInstance(mContext).getId("btn_update_city")) {
			toCityListFragment();
		} else if (v.getId()==ResourceHelper.getInstance(mContext).getId("city_textView")) {
			toCityListFragment();
		} else if (v.getId()==ResourceHelper.getInstance(mContext).getId("select_city_btn")) {
			toCityListFragment();
		} else if (v == activeView1.getMoreServiceContainer()) {
			Intent intent = new Intent(mContext, VoiceListActivity.class);
			intent.putExtra("HAVE_TITLE_BAR", true);
			mContext.startActivity(intent);
		} else if(v == activeView1.getOrderButton()){
			//开启新闻定制
			Intent intent = new Intent(mContext, ContentCustomizedActivty.class);
			intent.putExtra("__NEWS_", true);
			// The activity starts these, so whether onActivityResult here sees REQUEST_NEWS_CODE
			// depends on the activity passing the result on.
			getActivity().startActivityForResult(intent, REQUEST_NEWS_CODE);
		} else if (v == activeView2.getMoreServiceContainer()) {
			Intent intent = new Intent(mContext, QuestionListActivity.class);
			intent.putExtra("HAVE_TITLE_BAR", true);
			mContext.startActivity(intent);
		} else if(v == activeView2.getOrderButton()){
			Intent intent = new Intent(mContext, ContentCustomizedActivty.class);
			getActivity().startActivityForResult(intent, REQUEST_QUES_CODE);
		} else if(v == activeView2.getQuestionLayout()){
			publishQuestion();
		} 
	}
	
	/**
	 * Without a logged-in profile the user is sent to login; otherwise the question editor
	 * fragment is pushed.
	 */
	private void publishQuestion() {
		UserModel model = AccountsDbAdapter.getInstance(mContext).getActiveProfile();
		if(model==null){
			toLoginActivity();
		}else{
			pushFragment(VoicePublicFragment.getInstance());
		}
	}	
	
	@Override
	public String getUmsAgentPageName() {
		// Returning null gives this page no name for the statistics agent.
		return null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Lets the banner resume its own behavior; onPause pauses it again.
		carouselView.onResume();
		UserModel acount = AccountsDbAdapter.getInstance(getActivity()).getActiveProfile();
		String mMianUserId = acount != null ? acount.getmUserid() : "";
		String mCityCode = PrefsUtil.getString(getActivity(), "selected_city_code");
		// Logs a page view with the current time as its start time, the city, app version and user
		// id, which is empty when logged out.
		long tStart = System.currentTimeMillis();
		StatisticProxy.getInstance().onPageViews(getActivity(), "m01", mCityCode,
				DeviceUtils.getAppVersionName(getActivity()), "",
				mMianUserId, "我的声音", "MyVoiceFragment",
				tStart);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		carouselView.onPause();
	}
	
	/**
	 * Hands voiceHandler to the city list, which sends message 28 back after a city is picked. The
	 * list replaces the main container and is put on the back stack.
	 */
	private void toCityListFragment(){
		
		CityListFragment cityListFragment = new CityListFragment();
		cityListFragment.setHandler(voiceHandler);
		
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // commitAllowingStateLoss lets the transaction commit after the activity saved its state,
        // at the cost of losing it if the state is restored.
        transaction.addToBackStack("CityListFragment");
        transaction.replace(ResourceHelper.getInstance(mContext).getId("fragment_container"), cityListFragment);
        transaction.commitAllowingStateLoss();
	}
	
	private void toLoginActivity() {
		Intent intent = new Intent(mContext, LoginActivity.class);
		mContext.startActivity(intent);
	}
	
	/**
	 * Opens the service at the tapped grid position through ServiceClickHandler with page code
	 * "m02".
	 */
	private class ServiceItemClickListener implements AdapterView.OnItemClickListener
	{
        private List<GroupResponse> serviceGroups = null;
        private ServiceClickHandler serviceClickHandler;

		public ServiceItemClickListener(final List<GroupResponse> list)
		{
			this.serviceGroups = list;
			serviceClickHandler = new ServiceClickHandler(MyVoiceFragmentBackup2.this, null,"m02");
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{

			if (serviceGroups!=null) {
				// The position indexes the shared grouplList, which matches the grid as long as
				// the adapter has been notified after each refill.
				QueryServiceGroupResponse.GroupResponse groupResponse = serviceGroups.get(position);
				serviceClickHandler.open(groupResponse);
			}
			
		}

	}

	/**
	 * Asks each panel's adapter to reload its current page, passing this fragment as the callback;
	 * a panel without an adapter is skipped.
	 */
	private void makeActiveRequest() {
		ViewPager pager1 = activeView1.getViewPager();
		ActiveAdapter adapter1 = (ActiveAdapter) pager1.getAdapter();
		if (adapter1!=null) {
			int currentItem01 = pager1.getCurrentItem();
			adapter1.makeCurrentRequest(currentItem01, this);
		}
		ViewPager pager2 = activeView2.getViewPager();
		ActiveAdapter adapter2 = (ActiveAdapter) pager2.getAdapter();
		if (adapter2!=null) {
			int currentItem02 = pager2.getCurrentItem();
			adapter2.makeCurrentRequest(currentItem02, this);
		}
	}

	/**
	 * The ON_REFRESH_COMPLETE message is sent only when the count reaches exactly three. Results
	 * that arrive later, or when startPullRefresh is false, send nothing.
	 */
	@Override
	public void onRequest(boolean success) {
		if(startPullRefresh){
			refreshCount++;
			if(refreshCount==3){
				mHandler.sendEmptyMessage(ON_REFRESH_COMPLETE);
			}
		}
	}

	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		// Returning false leaves every key event unhandled by this fragment.
		return false;
	}

	/**
	 * Only the main channel list is applied; needNewsBig picks the panel, true for news and false
	 * for Q&A.
	 */
	@Override
	public void onContentCustomeChanged(List<ChannelItem> bChannels, List<ChannelItem> mChannels, boolean needNewsBig) {
		if(activeView1!=null){
			fillActiveViewsItem(mChannels, needNewsBig);
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// reset the support library's child fragment manager through reflection
	    try {
	        // Clears the child fragment manager field by reflection. If the support library has no
	        // such field, or access is refused, the detach fails with a RuntimeException.
	        Field f = Fragment.class.getDeclaredField("mChildFragmentManager");
	        f.setAccessible(true);
	        f.set(this, null);
	    } catch (NoSuchFieldException e) {
	        throw new RuntimeException(e);
	    } catch (IllegalAccessException e) {
	        throw new RuntimeException(e);
	    }
	}

}
