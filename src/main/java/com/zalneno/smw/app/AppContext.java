package com.zalneno.smw.app;

import android.app.Application;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.zalneno.smw.receiver.NetworkStateReceiver;
import com.zalneno.smw.utils.Analytics;
import com.zalneno.smw.utils.LocationHelper;
import com.zalneno.smw.utils.PrefsUtil;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Application class. Holds the registration state shared between the registration steps, the last
 * location fix, and sets up what every screen assumes at launch: preferences, the image loader and
 * analytics.
 */
public class AppContext extends Application {

	private static final String TAG = "AppContext";

	public static AppContext appContext;

	// 注册、找回密码、修改手机号各步骤间传递的数据
	public static String registName;
	public static String registPsw;
	public static String vcode;
	public static String updatePhoneNum;
	public static boolean isPhoneRegist;
	/**
	 * Set once an update has been found, so later checks in this run are skipped.
	 */
	public static boolean haveNewVersion;

	/**
	 * Last location fix; null until one arrives.
	 */
	public Double Latitude;
	public Double Longitude;
	/**
	 * City name of the last fix as the locator gives it, e.g. "贵阳市"; null until one arrives.
	 */
	public String locationCity;

	/**
	 * Codes of the Guizhou cities that have their own weather.
	 */
	public List<String> GuizhouCityArray = Arrays.asList("520100", "520200", "520300", "520400",
			"520500", "520600");

	private NetworkStateReceiver networkStateReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = this;
		PrefsUtil.initPrefs(this);
		com.zalneno.smw.utils.CityDataCache.init(this);
		initImageLoader();
		Analytics.getInstance().initUmeng();
		networkStateReceiver = new NetworkStateReceiver(this);
		networkStateReceiver.register();
		requestLocation();
	}

	/**
	 * 初始化 ImageLoader
	 */
	private void initImageLoader() {
		File cacheDir = StorageUtils.getOwnCacheDirectory(this, "smwy/cache_images");
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.memoryCache(new WeakMemoryCache())
				.discCache(createDiskCache(cacheDir)).build();
		ImageLoader.getInstance().init(config);
	}

	private DiskCache createDiskCache(File cacheDir) {
		try {
			return new LruDiscCache(cacheDir, new Md5FileNameGenerator(), 50 * 1024 * 1024);
		} catch (IOException e) {
			return new UnlimitedDiscCache(cacheDir);
		}
	}

	/**
	 * True when there is an active Wi-Fi or mobile connection.
	 */
	public boolean getNetworkAvailable() {
		return networkStateReceiver.getNetworkType() != 0;
	}

	/**
	 * Asks the locator for a fix. A fix fills Latitude, Longitude and locationCity; a failed
	 * attempt leaves the previous values.
	 */
	public void requestLocation() {
		new LocationHelper(this, new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location == null) {
					return;
				}
				int type = location.getLocType();
				if (type != BDLocation.TypeGpsLocation && type != BDLocation.TypeNetWorkLocation) {
					Log.d(TAG, "location failed: " + type);
					return;
				}
				Latitude = location.getLatitude();
				Longitude = location.getLongitude();
				locationCity = location.getCity();
			}
		});
	}
}
