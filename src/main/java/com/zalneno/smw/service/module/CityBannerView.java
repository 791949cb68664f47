/*
 * Builds a city banner as a wrapping ViewPager of ad pages plus, when the bound group holds a
 * weather entry, a weather page at that entry's position. bindData splits the group's contents
 * into ad pages and a weather slot, then reuses the static WeatherPanel or starts a chain of
 * BannerHandler messages: traffic-limit data (cached per city with a date prefix), then weather
 * data, then showWeatherPanel on the UI thread, which inserts the page and calls refreshPager. The
 * adapter reports ten times the real page count so that paging can wrap, and the handler advances
 * the pager every 3.5 seconds. The weather panel is held in a static field shared by all instances
 * and is dropped in onPause2.
 */
package com.zalneno.smw.service.module;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.model.TrafficLimitResponse;
import com.zalneno.smw.model.WeatherInfoRESModel;
import com.zalneno.smw.proxy.PublicServiceProxy;
import com.zalneno.smw.proxy.ServiceProxy;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.PreferenceEntry;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.zalneno.smw.views.PageViewLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CityBannerView extends ServiceModule implements View.OnClickListener
{
	private RelativeLayout backgroundLayout;

	private PageViewLayout dotIndicator;
	private ViewPager viewPager;
	private RelativeLayout searchPanel;

	/**
	 * Holds the non-weather entries in their original order, and pageViews holds the page views in
	 * display order; the weather page is inserted into pageViews later, at weatherIndex.
	 */
	private List<QueryServiceGroupResponse.GroupResponse> adResponses;
	private List<View> pageViews;
	/**
	 * Stays null until parseTrafficLimits runs, and showWeatherPanel adds a weather page only when
	 * it is non-null.
	 */
	private List<TrafficLimitResponse> trafficLimits;

	/**
	 * Static, so a panel built by one bind survives into the next bind, or into another instance,
	 * until onPause2 sets it to null.
	 */
	private static WeatherPanel weatherPanel;

	private Gson gson;
	/**
	 * This is the weather entry's index in the group's contents, which is also where its page
	 * belongs in pageViews. For example, contents [adA, weather, adB] give 1 and pageViews [adA,
	 * adB]; inserting at 1 restores [adA, weather, adB].
	 */
	private int weatherIndex = 0;
	private String cityCode;
	/**
	 * The preference key is this prefix plus the city code, so each city keeps its own cached
	 * traffic data.
	 */
	private final String cacheKey = "dfh_v6_citybanner_cache";
	/**
	 * This is set to null by releaseCityCache and recreated on demand with the same key.
	 */
	private PreferenceEntry cityCache;

	private BannerPagerAdapter pagerAdapter;
	private WeatherInfoRESModel weatherInfo;
	private LayoutInflater inflater;
	private BannerHandler handler;

	private ResourceHelper resHelper;
	/**
	 * The group last passed to bindData, which is handed on to the weather panel for its detail
	 * page.
	 */
	QueryServiceGroupResponse.GroupResponse currentService;

	private DisplayImageOptions imageOptions;

	public CityBannerView(Context context, String moduleId)
	{
		super(context, moduleId);

		init();
	}

	public CityBannerView(View root, String moduleId)
	{
		super(root, moduleId);

		init();
	}

	@Override
	protected void init()
	{
		resHelper = ResourceHelper.getInstance(context);
		inflater = LayoutInflater.from(context);
		// Read once here, and every later request and cache key uses this value.
		cityCode = PrefsUtil.getString(context, "selected_city_code");
		cityCache = new PreferenceEntry(context, cacheKey + cityCode);
		// The constructor that takes a root view supplies hostView, so inflation happens only when
		// there is none.
		if (hostView == null)
		{
			hostView = View.inflate(context, resHelper.getLayoutId("view_city_banner"), null);
		}
		// Each message handler looks up the owner through this reference and ignores the message
		// if it has been collected.
		handler = new BannerHandler(new WeakReference<CityBannerView>(this));

		dotIndicator = (PageViewLayout) hostView.findViewById(resHelper.getId("pl_dots"));
		viewPager = (ViewPager) hostView.findViewById(resHelper.getId("vp_content"));
		searchPanel = (RelativeLayout) hostView.findViewById(ResourceHelper.getInstance(context).getId("start_search_panel"));
		backgroundLayout = (RelativeLayout) hostView.findViewById(resHelper.getId("ll_bg"));

		searchPanel.setOnClickListener(this);

		adResponses = new ArrayList<QueryServiceGroupResponse.GroupResponse>();
		pageViews = new ArrayList<View>();

		gson = new Gson();
		pagerAdapter = new BannerPagerAdapter();

		// These options apply only to the background image in bindData; the ad images are
		// displayed without them.
		imageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public void bindData(Object item, int index)
	{
		currentService = (QueryServiceGroupResponse.GroupResponse) item;
		// Loads the group image asynchronously; bannerLoadingListener sets it as the background
		// when it arrives.
		ImageLoader.getInstance().loadImage(ServerConfig.baseUrl + "image/get" + currentService.contentImage, imageOptions, bannerLoadingListener);

		boolean hasWeatherView = setupAdsAndWeather(currentService.contents);
		// A panel left over from an earlier bind is inserted directly, with no new requests. It is
		// still a page of the pager, so it keeps the pager's params (getView would set a
		// LinearLayout's, which the pager's measure cannot take).
		if (weatherPanel != null && hasWeatherView)
		{
			pageViews.add(weatherIndex, weatherPanel.root);
			refreshPager();
		}
		else
		{
			// When offline, no request is made, so the page shows only what trafficLimits and
			// weatherInfo already hold, or just the ads if trafficLimits is null.
			if (!DeviceUtils.isNetworkAvailable(context))
			{
				showWeatherPanel();
			}
			else
			{
				if (hasWeatherView)
				{
					// Starts the chain: traffic data, then MSG_REQUEST_WEATHER or a direct weather
					// request, then loadWeather, then showWeatherPanel.
					handler.sendEmptyMessage(BannerHandler.MSG_LOAD_TRAFFIC_DATA);
				}
				else
				{
					handler.sendEmptyMessage(BannerHandler.MSG_WITHOUT_WEATHER);
				}
			}
		}
	}

	/**
	 * Rebuilds the ad pages from scratch, resets the dot indicator and the page listener, and
	 * reports whether any entry is a weather entry.
	 */
	private boolean setupAdsAndWeather(List<QueryServiceGroupResponse.GroupResponse> contents)
	{
		boolean hasWeatherView = false;
		adResponses.clear();
		pageViews.clear();
		for (QueryServiceGroupResponse.GroupResponse r : contents)
		{
			// The weather entry is recognised only by a fixed URL prefix. If several entries
			// match, the last one sets weatherIndex, and none of them becomes an ad page.
			if (!TextUtils.isEmpty(r.contentUrl) && r.contentUrl.startsWith("http://www.weather.com"))
			{
				weatherIndex = contents.indexOf(r);
				hasWeatherView = true;
			}
			else
			{
				adResponses.add(r);
			}
		}
		if (adResponses.size() > 0)
		{

			for (QueryServiceGroupResponse.GroupResponse res : adResponses)
			{
				try
				{
					View adView = LayoutInflater.from(context).inflate(resHelper.getLayoutId("view_ad_weather"), viewPager, false);
					ImageView imageview = (ImageView) adView.findViewById(resHelper.getId("iv_ad"));
					adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					ImageLoader.getInstance().displayImage(ServerConfig.baseUrl + "image/get" + res.contentImage, imageview);
					// The tag carries the response so that adClickListener can read its
					// contentUrl.
					adView.setTag(res);
					adView.setOnClickListener(adClickListener);
					pageViews.add(adView);
				}
				catch (Exception e)
				{
				}
			}
		}
		// The dot count is the full contents size, weather entry included, and the adapter's
		// getRealCount reads it back.
		dotIndicator.setNum(contents.size());
		// Clearing first stops listeners from piling up across repeated binds.
		viewPager.clearOnPageChangeListeners();
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				// Maps the virtual position to a real page; with 3 dots, position 7 gives 7 % 3 =
				// 1.
				int realIndex = position % dotIndicator.getSize();
				dotIndicator.setSelect(realIndex);
				// Keeps the handler's currentPage in step with the page the user lands on.
				handler.sendMessage(Message.obtain(handler, BannerHandler.MSG_SYNC_POSITION, realIndex, 0));
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{

			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
				switch (state)
				{
					case ViewPager.SCROLL_STATE_DRAGGING:
						handler.sendEmptyMessage(BannerHandler.MSG_PAUSE_AD_SLIDE);
						break;
					case ViewPager.SCROLL_STATE_IDLE:
						// When a drag settles, the next automatic slide is scheduled 3.5 seconds
						// later.
						handler.sendEmptyMessageDelayed(BannerHandler.MSG_AD_SLIDE, 3500);
						break;
				}
			}
		});
		return hasWeatherView;
	}

	private String getTodayDateString()
	{
		// Produces an 8-character stamp such as 20240105, which is why the cached value is cut at
		// index 8.
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	private void loadTrafficData()
	{
		// The cache entry may have been released by onPause2 or onResume, so it is recreated with
		// the same key.
		if (cityCache == null)
		{
			cityCache = new PreferenceEntry(context, cacheKey + cityCode);
		}
		String csValue = cityCache.getValue();
		// A request is made when there is no cached value or the value does not start with today's
		// stamp.
		if (TextUtils.isEmpty(csValue) || !csValue.startsWith(getTodayDateString()))
		{
			String accessTicket = PrefsUtil.getString(context, "current_access_ticket");
			ServiceProxy.getInstance(context).loadCityServices(accessTicket, cityCode, new ServiceProxy.ServiceCallback()
			{

				@Override
				public void onSuccess(String obj)
				{
					if (!TextUtils.isEmpty(obj))
					{
						if (cityCache == null)
						{
							cityCache = new PreferenceEntry(context, cacheKey + cityCode);
						}
						// Storing today's stamp ahead of the raw JSON lets later calls on the same
						// day skip the request.
						cityCache.setValue(getTodayDateString() + obj);
						parseTrafficLimits(obj);
					}
					// Weather is requested after both success and error, so a failed traffic call
					// still leads to a weather load.
					handler.sendEmptyMessage(BannerHandler.MSG_REQUEST_WEATHER);
				}

				@Override
				public void onError(int repCode)
				{
					handler.sendEmptyMessage(BannerHandler.MSG_REQUEST_WEATHER);
				}
			});
		}
		else
		{
			// cached value is prefixed with the 8-character date
			parseTrafficLimits(csValue.substring(8));
			// Both this direct call and MSG_REQUEST_WEATHER end by posting MSG_LOAD_WEATHER.
			requestWeather();
		}
	}

	private void parseTrafficLimits(String js)
	{
		// The anonymous TypeToken subclass keeps the generic element type, which Gson needs to
		// build a list of TrafficLimitResponse.
		Type collectionType = new TypeToken<ArrayList<TrafficLimitResponse>>()
		{
		}.getType();
		trafficLimits = gson.fromJson(js, collectionType);
	}

	private void requestWeather()
	{
		handler.sendEmptyMessage(BannerHandler.MSG_LOAD_WEATHER);
	}

	private void loadWeather()
	{
		PublicServiceProxy.getInstance(context).getSiteText(cityCode, new PublicServiceProxy.StringCallback()
		{
			@Override
			public void onSuccess(String string)
			{
				try
				{
					if (!TextUtils.isEmpty(string))
					{
						Type collectionType = new TypeToken<WeatherInfoRESModel>()
						{
						}.getType();
						weatherInfo = gson.fromJson(string, collectionType);
					}
					// The panel is shown even when the body is empty; weatherInfo then keeps its
					// earlier value, which may be null.
					showWeatherPanel();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					showWeatherPanel();
				}
			}

			@Override
			public void onError(String message)
			{
				showWeatherPanel();
			}
		});
	}

	private void showWeatherPanel()
	{
		// Without a parent fragment there is no activity to post to, so nothing is rendered.
		if(parentFragment==null){
			return;
		}
		// The proxy callbacks may arrive off the main thread, so view changes are posted to the UI
		// thread.
		parentFragment.getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (trafficLimits != null)
				{
					// Storing the new panel in the static field is what lets the next bindData
					// reuse it without requests.
					weatherPanel = new WeatherPanel(context, trafficLimits, weatherInfo, viewPager);
					weatherPanel.bindService(parentFragment, currentService);
					pageViews.add(weatherIndex, weatherPanel.getView());
					// Offline, the page is added but its text and icons are not filled.
					if (DeviceUtils.isNetworkAvailable(context))
					{
						weatherPanel.refreshViews();
					}
				}
				refreshPager();
			}
		});
	}

	private void refreshPager()
	{
		// The adapter keeps its own list, so it is refilled from pageViews before notifying.
		pagerAdapter.pages.clear();
		pagerAdapter.pages.addAll(pageViews);
		// The adapter is attached only once; later refreshes rely on notifyDataSetChanged.
		if (viewPager.getAdapter() == null)
		{
			viewPager.setAdapter(pagerAdapter);
		}
		pagerAdapter.notifyDataSetChanged();
		// Auto-sliding starts only when there is more than one page to move between.
		if (pageViews.size() > 1)
		{
			handler.sendEmptyMessageDelayed(BannerHandler.MSG_AD_SLIDE, 3500);
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == resHelper.getId("start_search_panel"))
		{
			if (parentFragment instanceof AbsServiceFragment)
			{
				((AbsServiceFragment) parentFragment).toSearchFragment();
			}
		}
		else if (v.getId() == resHelper.getId("tv_city"))
		{
			if (parentFragment instanceof AbsServiceFragment)
			{
				((AbsServiceFragment) parentFragment).toCityListFragment();
			}
		}
	}

	// ==================================================================
	// Inner classes
	class BannerPagerAdapter extends PagerAdapter
	{
		public List<View> pages = new ArrayList<View>();

		public BannerPagerAdapter()
		{
		}

		public int getCount()
		{
			// Reports ten virtual pages per real page so that the pager can keep moving forward;
			// for example, 3 dots give 30. Zero or one real page is reported as is.
			long realCount = getRealCount() > 1 ? (getRealCount() * 10) : getRealCount();
			return realCount > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) realCount;
		}

		@Override
		public void finishUpdate(ViewGroup container)
		{
			super.finishUpdate(container);
			int n = getCount();
			if (n <= 1)
			{
				return;
			}
			// After each update, a pager sitting on the first or last virtual page is moved
			// without animation to the same real page further inside. With 3 real pages, 0 becomes
			// 3 and 29 becomes 2.
			int index = viewPager.getCurrentItem();
			// at either end, jump without animation to an equivalent inner position
			if (index == 0)
			{
				index = getRealCount();
				viewPager.setCurrentItem(index, false);
			}
			else if (index == getCount() - 1)
			{
				index = getRealCount() - 1;
				viewPager.setCurrentItem(index, false);
			}
		}

		public Object instantiateItem(ViewGroup container, int position)
		{
			int realCount = 0;
			// Folds the virtual position onto a real page index.
			realCount = position % getRealCount();
			if (realCount < 0)
			{
				realCount += pages.size();
			}
			if (pages == null || pages.size() == 0)
			{
				return null;
			}
			View child = pages.get(realCount);
			// destroyItem leaves views in place, so a view can still be attached. It is detached
			// first because adding a view that already has a parent throws IllegalStateException.
			ViewParent vp = child.getParent();
			if (vp != null)
			{
				ViewGroup parent = (ViewGroup) vp;
				parent.removeView(child);
			}
			container.addView(child);
			return child;
		}

		public int getRealCount()
		{
			// Reads the dot count set in setupAdsAndWeather.
			return dotIndicator.getSize();
		}

		/*
		 * ViewGroup 容器 position 需要清除的页数
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{

		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}
	}

	private class BannerHandler extends Handler
	{
		static final int MSG_AD_SLIDE = 1;
		static final int MSG_PAUSE_AD_SLIDE = 2;
		static final int MSG_START_AD_SLIDE = 3;
		static final int MSG_SYNC_POSITION = 4;
		static final int MSG_LOAD_TRAFFIC_DATA = 5;
		static final int MSG_REQUEST_WEATHER = 6;
		static final int MSG_WITHOUT_WEATHER = 7;
		static final int MSG_LOAD_WEATHER = 8;

		/**
		 * The virtual position used by auto-slide; MSG_SYNC_POSITION overwrites it with the real
		 * index reported by onPageSelected.
		 */
		private volatile int currentPage = 0;
		private WeakReference<CityBannerView> ownerRef;

		protected BannerHandler(WeakReference<CityBannerView> ref)
		{
			this.ownerRef = ref;
		}

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			CityBannerView owner = ownerRef.get();
			if (owner == null)
			{
				return;
			}
			switch (msg.what)
			{
				case MSG_AD_SLIDE:
					// Removing any queued slide keeps at most one pending slide after this one
					// reschedules.
					if (handler.hasMessages(MSG_AD_SLIDE))
					{
						handler.removeMessages(MSG_AD_SLIDE);
					}
					currentPage++;
					viewPager.setCurrentItem(currentPage);
					handler.sendEmptyMessageDelayed(MSG_AD_SLIDE, 3500);
					break;
				case MSG_PAUSE_AD_SLIDE:
					break;
				case MSG_START_AD_SLIDE:
					handler.sendEmptyMessageDelayed(MSG_AD_SLIDE, 3500);
					break;
				case MSG_SYNC_POSITION:
					currentPage = msg.arg1;
					break;
				case MSG_LOAD_TRAFFIC_DATA:
					loadTrafficData();
					break;
				case MSG_REQUEST_WEATHER:
					requestWeather();
					break;
				case MSG_WITHOUT_WEATHER:
					// Used when the group has no weather entry: it fills the adapter with the ad
					// pages, attaches it and starts sliding.
					pagerAdapter.pages.clear();
					pagerAdapter.pages.addAll(pageViews);
					viewPager.setAdapter(pagerAdapter);
					handler.sendEmptyMessageDelayed(MSG_AD_SLIDE, 3500);
					break;
				case MSG_LOAD_WEATHER:
					// Drops any queued duplicate, so that one handling triggers one weather
					// request.
					if (handler.hasMessages(MSG_LOAD_WEATHER))
					{
						handler.removeMessages(MSG_LOAD_WEATHER);
					}
					loadWeather();
					break;
			}
		}
	}

	public void openPluginPage(String pagePath)
	{
		// Opens the given URL in PluginActivity, with extras that show the top bar and hide the
		// right-side, collect, comment and share options.
		Intent it = new Intent(context, PluginActivity.class);
		it.putExtra("url", pagePath);
		it.putExtra("is_micro_topic", false);
		it.putExtra("display_top_bar", true);
		it.putExtra("is_hide_right", true);
		it.putExtra("is_hide_collect", true);
        it.putExtra("is_hide_comment", true);
        it.putExtra("shared_tag", false);
		context.startActivity(it);
	}
	// ==================================================================
	// Event handlers

	private View.OnClickListener adClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The tag was set to the entry's response when its ad page was built.
			QueryServiceGroupResponse.GroupResponse res = (QueryServiceGroupResponse.GroupResponse) v.getTag();
			openPluginPage(res.contentUrl);
		}
	};

	private ImageLoadingListener bannerLoadingListener = new ImageLoadingListener()
	{
		@Override
		public void onLoadingStarted(String imageUri, View view)
		{
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason)
		{
		}

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
		{
			// View.setBackground needs API 16, which is what the TargetApi annotation marks.
			backgroundLayout.setBackground(new BitmapDrawable(context.getResources(), loadedImage));
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view)
		{
		}
	};

	/**
	 * Saves the cache, stops the auto-slide and drops the shared panel. The next bind rebuilds the panel
	 * from network or cache.
	 */
	@Override
	public void onPause2()
	{
		super.onPause2();
		releaseCityCache();
		handler.removeMessages(BannerHandler.MSG_AD_SLIDE);
		weatherPanel = null;
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Saves and drops the cache entry; loadTrafficData recreates it on its next run.
		releaseCityCache();
		handler.sendEmptyMessage(BannerHandler.MSG_PAUSE_AD_SLIDE);
		// MSG_START_AD_SLIDE schedules a slide 3.5 seconds out, so auto-slide resumes only when
		// there is more than one page.
		if (pageViews.size() > 1)
		{
			handler.sendEmptyMessage(BannerHandler.MSG_START_AD_SLIDE);
		}
	}

	private synchronized void releaseCityCache()
	{
		// The entry is saved before the reference is cleared; the method is synchronized on this
		// view.
		if (cityCache != null)
		{
			cityCache.save();
		}
		cityCache = null;
	}
}
