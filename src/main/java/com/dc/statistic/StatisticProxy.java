/*
 * Builds analytics reports (first run, launch, custom event, page view) from device data and
 * caller fields, and sends each one as an HTTP request job on a single background handler thread.
 * One process-wide instance, created by init, holds the InitParameter, the handler and the upload
 * flags; getInstance returns null until init has run, and StaPeriodLogRunnable relies on it. Each
 * on* method fills a map with shared fields from a set*ClientData helper and adds the caller's
 * values. It then wraps the map in a one-element list that Gson turns into JSON, and posts an
 * EventRunnable carrying an HttpRequestEntity tagged with a request code. Periodic upload keeps
 * reposting a file-upload runnable on the same handler until it is disabled.
 */
package com.dc.statistic;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.dc.statistic.bean.InitParameter;
import com.dc.statistic.common.Contants;
import com.dc.statistic.common.HttpRequestEntity;
import com.dc.statistic.common.RequestContentTemplate;
import com.dc.statistic.utils.AlgorithmUtil;
import com.dc.statistic.utils.CommonUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 统计分析主入口，门面模式</br>
 * 
 */
public class StatisticProxy {
	
	/**
	 * Besides its name, "1" is the value written for the hbt, hwf, hgps and hgr presence flags in
	 * the map-based setFirstClientData.
	 */
	public static final String HTTP_RESPONSE_OK = "1";

	/**
	 * Assigned only by init; getInstance returns null before the first init call.
	 */
	private static StatisticProxy instance;
	
	/**
	 * Holds the app key, URL, channel and vst; the constructor fills in vst and the log directory
	 * when they are null.
	 */
	private InitParameter initParameter = null;
	
	/**
	 * Bound to the looper of the HandlerThread started in the constructor, so every posted report
	 * and upload runs one at a time, in posting order.
	 */
	private Handler handler = null;
	
	//是否实时传送
	private boolean isRealTimeUpload = false;
	
	private boolean isLog = false;
	
	/**
	 * Read by StaPeriodLogRunnable after each run to decide whether it schedules itself again.
	 */
	private boolean isPeriodUpload = false;
	
	/**
	 * Delay in milliseconds between the end of one periodic upload and the start of the next.
	 */
	private long uploadInterval = 0;
	
	private long entryTime = 0;

	/**
	 * The context passed to init; file uploads use it instead of the per-call contexts the on*
	 * methods receive.
	 */
	private Context rootContext = null;
	
	/**
	 * The live periodic chain, or null when periodic upload is off; the null check in
	 * enablePeroidUpload stops a second chain from being started.
	 */
	private StaPeriodLogRunnable periodLogRunnable = null;
	
	/**
	 * 初始化
	 * @param context
	 * @param initParameter
	 * @return
	 */
	public static StatisticProxy init(Context context, InitParameter initParameter) {
		// Only the first call builds the instance; later calls ignore their arguments and return
		// the existing one.
		if (null == instance) {
			instance = new StatisticProxy(context, initParameter);
		}
		
		return instance;
	}
	
	
	public static StatisticProxy getInstance() {
		return instance;
	}
	
	/**
     *初始化设置参数
     */
	private StatisticProxy(Context context, InitParameter initParameter) {
		rootContext = context;
		// The thread must be started before getLooper is called, because the looper exists only
		// once the thread runs.
		HandlerThread handlerThread = new HandlerThread("StatisticProxy");
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper());
		
		this.initParameter = initParameter;
		
		//首先判断VST（VisitorTicket）的值是否存在，不存在则需要生成。生成规则：把“IMEI+设备初始化时的时间戳”做一次md5后，取其中的16位
		if (this.initParameter.getVst() == null) {
        	// The vst is the MD5 of the device id joined to the current system time, cut to the 16
        	// characters from index 8 through 23, so the digest must be at least 24 characters
        	// long.
        	TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        	String vst = AlgorithmUtil.MD5(tm.getDeviceId() + CommonUtil.getSystemTime()).substring(8, 24);
        	
        	this.initParameter.setVst(vst);
        }
		
		if (this.initParameter.getLogDirPath() == null) {
			
			// Default log directory is the external storage root plus "/.dcStatistic/" plus the
			// package name, e.g. ".../.dcStatistic/com.example.app".
			String logDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.dcStatistic/" + context.getPackageName();
			this.initParameter.setLogDirPath(logDirPath);
		}
	}
	
	/**
	 * 设置是否实时提交数据
	 * @param isRealTimeUpload
	 */
	public void enableRealTimeUpload(boolean isRealTimeUpload) {
		// Only stored here; callers read it back through isRealTimeUpload.
		this.isRealTimeUpload = isRealTimeUpload;
	}
	
	/**
	 * 设置定时上传
	 * @param isEnable
	 * @param interval
	 */
	public void enablePeroidUpload(boolean isEnable, long interval) {
		log("StatisticProxy.postClientFileDatas", "start...isEnable" + isEnable + ", interval" + interval);
		// Enabling with an interval of zero or less returns without changing anything, so
		// enablePeroidUpload(true, 0) keeps the previous state; disabling goes through whatever
		// interval is passed.
		if (isEnable 
				&& 0 >= interval) {
			return;
		}
		
		this.isPeriodUpload = isEnable;
		
		this.uploadInterval = interval;
		
		if (this.isPeriodUpload) {
			// On first enable the runnable is posted at once and then reschedules itself; enabling
			// again while a chain exists only changes uploadInterval, which takes effect at the
			// next reschedule.
			if (periodLogRunnable == null) {
				periodLogRunnable = new StaPeriodLogRunnable(rootContext);
				handler.post(periodLogRunnable);
			}
			
		} else {
			if (periodLogRunnable != null) {
				// The post already queued still runs, but its interrupted flag makes it skip the
				// upload and not repost, which ends the chain.
				periodLogRunnable.setInterrupted(true);
				periodLogRunnable = null;
			}
			
		}
	}
	

	
	/**
	 * 第一次数据收集
	 * @param context
	 * @param cat
	 * @param ct
	 */
	public void onFirst(Context context, String cat, String ct) {
		
		log("StatisticProxy.onFirst", "start...");
		Map<String, Object> params = new HashMap<String, Object>();

		// Shared device fields go in first; the caller's cat and ct are added after them.
		setFirstClientData(context, params);
		
		params.put("cat", cat);
		params.put("ct", ct);
		
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		data.add(params);
		
		Gson gson = new Gson();
		HttpRequestEntity reqEntity = new HttpRequestEntity(initParameter.getUrl());
		reqEntity.addParam("ak", initParameter.getStaAppkey());
		// Reports travel as a JSON array under a kind-specific key: devices here, visits for
		// launch, events and pageviews for the others.
		reqEntity.addParam("devices", gson.toJson(data));
		reqEntity.setRequestCode(Contants.REQUEST_CODE.first.name());
		
		EventRunnable runnable = new EventRunnable(context, reqEntity);
		// The map and request are built on the calling thread; only the send runs on the handler
		// thread.
		handler.post(runnable);
	}
	
	/**
	 * 启动时，收集数据
	 * @param context
	 * @param cat
	 * @param ct
	 */
	public void onLaunch(Context context, String cat, String ct) {
		log("StatisticProxy.onLaunch", "start...");
		Map<String, Object> params = new HashMap<String, Object>();
		
		setLaunchClientData(context, params);
		
		params.put("cat", cat);
		params.put("ct", ct);
		
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		data.add(params);
		
		Gson gson = new Gson();
		HttpRequestEntity reqEntity = new HttpRequestEntity(initParameter.getUrl());
		reqEntity.setRequestCode(Contants.REQUEST_CODE.launch.name());
		reqEntity.addParam("ak", initParameter.getStaAppkey());
		reqEntity.addParam("visits", gson.toJson(data));
		
		EventRunnable runnable = new EventRunnable(context, reqEntity);
		handler.post(runnable);
	}
	
	/**
	 * 事件统计，收集数据
	 * @param context
	 * @param cat
	 * @param ct
	 * @param av
	 * @param et
	 * @param el
	 * @param ser
	 * @param usr
	 */
	public void onEvent(Context context, String cat, String ct, String av, String et, String el, String ser, String usr) {
		log("StatisticProxy.onEvent", "start...");
		Map<String, Object> params = new HashMap<String, Object>();

		setEventClientData(context, params);
		
		// cat, ser and usr are added only when non-empty, while ct, av, et and el are put even
		// when null.
		if (cat != null 
				&& !"".equals(cat)) {
			params.put("cat", cat);
		}
		
		params.put("ct", ct);
		params.put("av", av);
		params.put("et", et);
		params.put("el", el);
		
		if (ser != null 
				&& !"".equals(ser)) {
			params.put("ser", ser);
		}
		
		if (usr != null 
				&& !"".equals(usr)) {
			params.put("usr", usr);
		}
		
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		data.add(params);
		
		Gson gson = new Gson();
		HttpRequestEntity reqEntity = new HttpRequestEntity(initParameter.getUrl());
		reqEntity.addParam("ak", initParameter.getStaAppkey());
		reqEntity.addParam("events", gson.toJson(data));
		reqEntity.setRequestCode(Contants.REQUEST_CODE.event.name());
		
		EventRunnable runnable = new EventRunnable(context, reqEntity);
		handler.post(runnable);
	}
	
	/**
	 * 页面路径统计
	 * @param context
	 * @param cat
	 * @param ct
	 * @param av
	 * @param ser
	 * @param usr
	 * @param tt
	 * @param pi
	 * @param lt
	 */
	public void onPageViews(Context context, String cat, String ct, String av, String ser, String usr, String tt, String pi, long lt) {
		log("StatisticProxy.onPageView", "start...");
		Map<String, Object> params = new HashMap<String, Object>();
		
		setPageViewClientData(context, params);
		
		if (cat != null 
				&& !"".equals(cat)) {
			params.put("cat", cat);
		}
		
		params.put("ct", ct);
		params.put("av", av);
		
		if (ser != null 
				&& !"".equals(ser)) {
			params.put("ser", ser);
		}
		
		if (usr != null 
				&& !"".equals(usr)) {
			params.put("usr", usr);
		}
		
		if (pi != null 
				&& !"".equals(pi)) {
			params.put("pi", pi);
		}
		
		// String concatenation turns a null tt into the text "null"; lt is sent as text, so 1500
		// becomes "1500".
		params.put("tt", tt + "");
		params.put("lt", lt + "");
		
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		data.add(params);
		
		Gson gson = new Gson();
		HttpRequestEntity reqEntity = new HttpRequestEntity(initParameter.getUrl());
		reqEntity.addParam("ak", initParameter.getStaAppkey());
		reqEntity.addParam("pageviews", gson.toJson(data));
		reqEntity.setRequestCode(Contants.REQUEST_CODE.pageviews.name());
		
		EventRunnable runnable = new EventRunnable(context, reqEntity);
		handler.post(runnable);
	}
	
	/**
	 * 由外部手动触发，提交本地文件数据
	 */
	public void postClientFileDatas() {
		log("StatisticProxy.postClientFileDatas", "start...");
		// A one-off upload on the same handler, so it runs after any reports that are already
		// queued.
		StaLogFileRunnable staLogFileRunnable = new StaLogFileRunnable(rootContext);
		handler.post(staLogFileRunnable);
		
	}
	
	public InitParameter getInitParameter() {
		return initParameter;
	}

	public void setInitParameter(InitParameter initParameter) {
		// Replaces the parameters directly, without the vst and log-directory defaults the
		// constructor applies, so the caller must set those.
		this.initParameter = initParameter;
	}

	
	/**
	 * Template-based variant that writes presence flags as booleans, os as "android" and lt from
	 * getTime, unlike the map variant below.
	 */
	private void setFirstClientData(Context context, RequestContentTemplate rct) {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        WifiManager mWifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);        
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);//获取分辨率 用DisplayMetrics类 
		LocationManager mLocationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		SensorManager sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		
		rct.appendBody("ak", this.initParameter.getStaAppkey());
		rct.appendBody("chl", this.initParameter.getChl());
        rct.appendBody("vst", this.initParameter.getVst());
        rct.appendBody("dv", tm.getDeviceId() == null ? "" : tm.getDeviceId());
        rct.appendBody("dvn", android.os.Build.MODEL);
        rct.appendBody("lt", CommonUtil.getTime());
		rct.appendBody("mfv", this.initParameter.getMfv());
		rct.appendBody("os", "android");
		rct.appendBody("osv", CommonUtil.getOsVersion(context));
		rct.appendBody("lng", java.util.Locale.getDefault().getLanguage());
		rct.appendBody("pt", Integer.valueOf(tm.getPhoneType()));
		rct.appendBody("nw", CommonUtil.getNetworkTypeWIFI2G3G(context));
		// Takes the first three characters of the network operator string and throws if that
		// string is shorter than three.
		rct.appendBody("mmc", tm.getNetworkOperator().substring(0, 3));
		rct.appendBody("rsl", dm.widthPixels + "x" + dm.heightPixels);
		rct.appendBody("imsi", tm.getSubscriberId());
		rct.appendBody("mac", mWifiManager.getConnectionInfo().getMacAddress());
		rct.appendBody("hbt", mBluetoothAdapter != null);
		rct.appendBody("hwf", mWifiManager != null);
		rct.appendBody("hgps", mLocationManager != null);
		rct.appendBody("hgr", sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null);
		rct.appendBody("dl", this.initParameter.getDl());
	}
	
	private void setLaunchClientData(Context context, RequestContentTemplate rct) {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        
		rct.appendBody("ak", this.initParameter.getStaAppkey());
		rct.appendBody("chl", this.initParameter.getChl());
        rct.appendBody("vst", this.initParameter.getVst());
        rct.appendBody("dv", tm.getDeviceId() == null ? "" : tm.getDeviceId());
        rct.appendBody("lt", CommonUtil.getTime());
		rct.appendBody("mfv", this.initParameter.getMfv());
		rct.appendBody("dl", this.initParameter.getDl());
	}
	
	private void setEventClientData(Context context, RequestContentTemplate rct) {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		
		rct.appendBody("ak", this.initParameter.getStaAppkey());
		rct.appendBody("chl", this.initParameter.getChl());
        rct.appendBody("vst", this.initParameter.getVst());
        rct.appendBody("dv", tm.getDeviceId() == null ? "" : tm.getDeviceId());
        rct.appendBody("lt", CommonUtil.getTime());
		rct.appendBody("mfv", this.initParameter.getMfv());
	}
	
	
	/**
	 * Full device profile for the first-run report: identifiers, model, OS, language, network,
	 * screen size, SIM data and hardware presence flags.
	 */
	private void setFirstClientData(Context context, Map<String, Object> params) {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);  
        WifiManager mWifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);        
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);//获取分辨率 用DisplayMetrics类 
		LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		SensorManager sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		String imsi = tm.getSubscriberId();
		
		params.put("chl", this.initParameter.getChl());
        params.put("vst", this.initParameter.getVst());
        params.put("dv", tm.getDeviceId() == null ? "" : tm.getDeviceId());
        params.put("dvn", android.os.Build.MODEL);
        params.put("lt", CommonUtil.getSystemTime());
		params.put("mfv", this.initParameter.getMfv());
		// The map payload uses "and" for os, not the "android" that the template variant writes.
		params.put("os", "and");
		params.put("osv", CommonUtil.getOsVersion(context));
		params.put("lng", java.util.Locale.getDefault().getLanguage());
		
		// pt comes from the network type and is left out when that lookup returns null.
		String phoneType = CommonUtil.getNetworkType(context);
		if (phoneType != null) {
			params.put("pt", phoneType);
		}
		
		params.put("nw", CommonUtil.getNetworkTypeWIFI2G3G(context));
		// mmc is the first five characters of the IMSI, e.g. "310260123456789" gives "31026"; it
		// is skipped when the IMSI is null or shorter than five.
		if (imsi != null && imsi.length() >= 5) {
			params.put("mmc", tm.getSubscriberId().substring(0, 5));
		}
		params.put("rsl", dm.widthPixels + "x" + dm.heightPixels);
		params.put("imsi", imsi);
		if (mWifiManager != null) {
			params.put("mac", mWifiManager.getConnectionInfo().getMacAddress());
		}
		
		// Each presence flag is either "1" or left out of the map entirely; there is no explicit
		// false value.
		if (mBluetoothAdapter != null) {
			params.put("hbt", HTTP_RESPONSE_OK);
		}
		
		if (mWifiManager != null) {
			params.put("hwf", HTTP_RESPONSE_OK);
		}
		
		if (mLocationManager != null) {
			params.put("hgps", HTTP_RESPONSE_OK);
		}
		
		if (sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null) {
			params.put("hgr", HTTP_RESPONSE_OK);
		}
		
		params.put("dl", this.initParameter.getDl());
	}
	
	/**
	 * Launch fields leave out ak because onLaunch sends it as a separate request parameter; dl is
	 * included here but not in event reports.
	 */
	private void setLaunchClientData(Context context, Map<String, Object> params) {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		
		params.put("chl", this.initParameter.getChl());
        params.put("vst", this.initParameter.getVst());
        params.put("dv", tm.getDeviceId() == null ? "" : tm.getDeviceId());
        params.put("lt", CommonUtil.getSystemTime());
		params.put("mfv", this.initParameter.getMfv());
		params.put("dl", this.initParameter.getDl());
	}
	
	private void setEventClientData(Context context, Map<String, Object> params) {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		
		params.put("chl", this.initParameter.getChl());
        params.put("vst", this.initParameter.getVst());
        params.put("dv", tm.getDeviceId() == null ? "" : tm.getDeviceId());
        params.put("lt", CommonUtil.getSystemTime());
		params.put("mfv", this.initParameter.getMfv());
	}
	
	/**
	 * Leaves out lt because onPageViews puts in the caller's own lt value.
	 */
	private void setPageViewClientData(Context context, Map<String, Object> params) {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		
		params.put("chl", this.initParameter.getChl());
        params.put("vst", this.initParameter.getVst());
        params.put("dv", tm.getDeviceId() == null ? "" : tm.getDeviceId());
		params.put("mfv", this.initParameter.getMfv());
	}
	
	/**
	 * Non-static inner class, so it reads the outer instance's handler, isPeriodUpload and
	 * uploadInterval as they are at each run.
	 */
	public class StaPeriodLogRunnable extends StaLogFileRunnable {

		private boolean isInterrupted = false;
		
		public StaPeriodLogRunnable(Context context) {
			super(context);
		}
		
		@Override
		public void run() {
			StatisticProxy.getInstance().log("StaPeriodLogRunnable.run", "running...");
			if (!isInterrupted) {
				// Uploads first, then reposts, so with a 60000 ms interval each run starts 60 s
				// after the previous upload finishes, not on a fixed clock.
				super.run();
				// Rechecking both fields here stops the chain once periodic upload is turned off,
				// even if the interrupted flag was never set.
				if (isPeriodUpload && uploadInterval > 0) {
					handler.postDelayed(this, uploadInterval);
				}
			}
		}

		/**
		 * Called from enablePeroidUpload on the caller's thread and read in run on the handler
		 * thread.
		 */
		public void setInterrupted(boolean isInterrupted) {
			this.isInterrupted = isInterrupted;
		}
		
	}

	public boolean isRealTimeUpload() {
		return isRealTimeUpload;
	}

	public boolean isLog() {
		return isLog;
	}

	public void setLog(boolean isLog) {
		this.isLog = isLog;
	}
	
	/**
	 * Writes at info level under one fixed tag, as "tag:msg", and only while setLog(true) is in
	 * effect.
	 */
	public void log(String tag, String msg) {
		if (isLog) {
			Log.i("Statistical-Analysis", tag + ":" + msg);
		}
	}
	
}
