/*
 * Shows one city's weather on a single screen: today's conditions, a traffic-restriction panel, a
 * linked service tile and forecasts for four following days. findView builds the TodayPanel and
 * four NextDayHolder view groups over the inflated root. It then either renders the five-day
 * forecast cached as JSON in preferences, or hides the panels and fetches the forecast through
 * PublicServiceProxy.getSiteText. The refresh button instead fetches current conditions with
 * getSiteData; mHandler writes these to CURRENT_* preference keys and to the panel, and
 * setupViewData later prefers those stored values over the forecast's own values for today.
 */
package com.zalneno.smw.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.model.WeatherInfoRESModel;
import com.zalneno.smw.model.WeatherSimpleVo;
import com.zalneno.smw.model.WeatherVo;
import com.zalneno.smw.plugin.params.CommonParams;
import com.zalneno.smw.proxy.PublicServiceProxy;
import com.zalneno.smw.service.module.ServiceClickHandler;
import com.zalneno.smw.ui.widget.TopBarHolder;
import com.zalneno.smw.utils.CodeRotator;
import com.zalneno.smw.utils.DateUtils;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.dplus.UMADplus;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class WeatherFragment extends BaseFragment {
    /**
     * Chooses what is passed to MyHomePageFragment.getWeatherIcon everywhere in this class: the
     * weather name when true, the weather icon code when false.
     */
    private static final boolean USE_WEATHER_NAME = MyHomePageFragment.USE_WEATHER_NAME;

    /**
     * Holds the three views of one forecast-day column. It looks them up in root, so it can only
     * be built after onCreateView has inflated the layout.
     */
    class NextDayHolder {
        int index;
        TextView weekView;
        ImageView iconView;
        TextView tempView;

        /**
         * Index 0 to 3 maps to the view ids with suffix 1 to 4. Any other index leaves all three
         * views null, and every setter would then throw NullPointerException.
         */
        public NextDayHolder(int index) {
            this.index = index;
            switch (index) {
                case 0:
                    weekView = (TextView) root.findViewById(ResourceHelper.getInstance(mContext).getId("tv_week1"));
                    iconView = (ImageView)root.findViewById(ResourceHelper.getInstance(mContext).getId("iv_week1"));
                    tempView = (TextView)root.findViewById(ResourceHelper.getInstance(mContext).getId("tv_temp_info1"));
                    break;
                case 1:
                    weekView = (TextView) root.findViewById(ResourceHelper.getInstance(mContext).getId("tv_week2"));
                    iconView = (ImageView) root.findViewById(ResourceHelper.getInstance(mContext).getId("iv_week2"));
                    tempView = (TextView) root.findViewById(ResourceHelper.getInstance(mContext).getId("tv_temp_info2"));
                    break;
                case 2:
                    weekView = (TextView) root.findViewById(ResourceHelper.getInstance(mContext).getId("tv_week3"));
                    iconView = (ImageView) root.findViewById(ResourceHelper.getInstance(mContext).getId("iv_week3"));
                    tempView = (TextView) root.findViewById(ResourceHelper.getInstance(mContext).getId("tv_temp_info3"));
                    break;
                case 3:
                    weekView = (TextView) root.findViewById(ResourceHelper.getInstance(mContext).getId("tv_week4"));
                    iconView = (ImageView) root.findViewById(ResourceHelper.getInstance(mContext).getId("iv_week4"));
                    tempView = (TextView) root.findViewById(ResourceHelper.getInstance(mContext).getId("tv_temp_info4"));
                    break;
            }
        }

        public void setIcon(int iconRes) {
            iconView.setImageResource(iconRes);
        }

        public void setTemperature(String temp) {
            tempView.setText(temp);
        }

        public void setWeekName(String weekname) {
            this.weekView.setText(weekname);
        }
    }

    /**
     * Wraps the today section, the restriction panel and the service tile. The field initializers
     * call root.findViewById before the constructor body runs, so root must already be inflated
     * when this is built.
     */
    class TodayPanel {
        TextView todayView = (TextView)root.findViewById(ResourceHelper.getInstance(mContext).getId("tv_today"));
        ImageView todayIcon = (ImageView)root.findViewById(ResourceHelper.getInstance(mContext).getId("iv_today"));
        TextView temperatureView = (TextView)root.findViewById(ResourceHelper.getInstance(mContext).getId("tv_temperature"));
        TextView info1View = (TextView)root.findViewById(ResourceHelper.getInstance(mContext).getId("tv_info1"));
        TextView info2View = (TextView)root.findViewById(ResourceHelper.getInstance(mContext).getId("tv_info2"));
        TextView info3View = (TextView)root.findViewById(ResourceHelper.getInstance(mContext).getId("tv_info3"));
        View limitPanel = root.findViewById(ResourceHelper.getInstance(mContext).getId("limit_panel"));
        ImageView restrictIcon;
        TextView restrictLabel;
        TextView restrictNumber;

        TextView illegalQuery;
        ImageView illegalImage;
        View illegalQueryLayout;
        View limitLayout;

        public TodayPanel() {
            // The restriction panel is shown only for the DEFAULT city configuration.
            if (AppConfig.city != AppConfig.CITYLIST.DEFAULT) {
                limitPanel.setVisibility(View.GONE);
            }
            restrictIcon = (ImageView)root.findViewById(ResourceHelper.getInstance(mContext).getId("ic_restrict"));
            restrictLabel = (TextView)root.findViewById(ResourceHelper.getInstance(mContext).getId("traffic_restrict"));
            restrictNumber = (TextView)root.findViewById(ResourceHelper.getInstance(mContext).getId("traffic_restrict2"));

            illegalQuery = (TextView)root.findViewById(ResourceHelper.getInstance(mContext).getId("illegal_query"));
            illegalImage = (ImageView)root.findViewById(ResourceHelper.getInstance(mContext).getId("illegal_image"));
            illegalQueryLayout = root.findViewById(ResourceHelper.getInstance(mContext).getId("illegal_query_ll"));
            limitLayout= root.findViewById(ResourceHelper.getInstance(mContext).getId("limit_ll"));

            limitLayout.setOnClickListener(null);
        }

        void setTodayText(String today) {
            todayView.setText(today);
        }

        void setTodayIcon(int iconRes) {
            todayIcon.setImageResource(iconRes);
        }

        void setInfo1Text(String content) {
            info1View.setText(content);
        }


        void setInfo2Text(String content) {
            info2View.setText(content);
        }

        void setInfo3Text(String content) {
            info3View.setText(content);
        }
        void setTemperatureText(String content) {
            temperatureView.setText(content);
        }

        /**
         * Besides null and empty, the literal text "null" also counts as no restriction. No
         * restriction shows the no_restrict_ic icon with 今日不限行 and clears the number; otherwise
         * the restrict_ic icon is shown with 限行尾号: followed by the given digits.
         */
        void setRestrictText(String number) {
            if (number != null && number.equals("null")) {
                number = null;
            }
            if (number == null || number.isEmpty()) {
                restrictIcon.setImageResource(ResourceHelper.getInstance(mContext).getDrawable("no_restrict_ic"));
                restrictLabel.setText("今日不限行");
                restrictNumber.setText(null);
            } else {
                restrictIcon.setImageResource(ResourceHelper.getInstance(mContext).getDrawable("restrict_ic"));
                restrictLabel.setText("限行尾号:");
                restrictNumber.setText(number);
            }
        }

        /**
         * Reads the fragment's service field at the moment of the call, and findView calls this
         * only once. setService must therefore run before findView for the tile to be filled. With
         * no service, every child is set INVISIBLE rather than GONE, so the tile keeps its layout
         * space.
         */
        void bindServiceInfo() {
            if (service == null) {
                ViewGroup viewGroup = (ViewGroup)illegalQueryLayout;
                int childcount = viewGroup.getChildCount();
                for (int i = 0 ; i < childcount ; i++) {
                    viewGroup.getChildAt(i).setVisibility(View.INVISIBLE);
                }
            } else {
                // The click listener is created with the tag "m01" and this fragment as its host.
                illegalQueryLayout.setOnClickListener(ServiceClickHandler.createClickListener(WeatherFragment.this, service, "m01"));
                illegalQuery.setText(service.contentName);
                showImage(illegalImage, service.contentImage);
                ViewGroup viewGroup = (ViewGroup)illegalQueryLayout;
                int childcount = viewGroup.getChildCount();
                for (int i = 0 ; i < childcount ; i++) {
                    viewGroup.getChildAt(i).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Weak reference, so the cached fragment can be garbage-collected once nothing else holds it.
     */
    static private WeakReference<WeatherFragment> instance = null;

    /**
     * Returns the fragment still held by the weak reference. If there is none, or it has been
     * collected, it creates a new one and stores that. Callers can therefore receive either a
     * reused fragment or a new one.
     */
    static public WeatherFragment getOrCreateInstance() {
        WeatherFragment ret = null;
        if (instance != null) {
            ret = instance.get();
        }
        if (ret == null) {
            ret = new WeatherFragment();
            instance = new WeakReference<WeatherFragment>(ret);
        }
        return ret;
    }

    /**
     * Service shown in the tile by bindServiceInfo; null hides the tile's children.
     */
    private QueryServiceGroupResponse.GroupResponse service;
    public void setService(QueryServiceGroupResponse.GroupResponse service) {
        this.service = service;
    }

    /**
     * Layout inflated in onCreateView; every view lookup in this class goes through it.
     */
    View root;
    TopBarHolder titleView;
    RotateAnimation mRefreshAnimation;
    private int default_image_res;
    private DisplayImageOptions options;
    /**
     * Filled by findView with holders for indexes 0 to 3. setupViewData fills them from forecast
     * entries 1 to 4.
     */
    final NextDayHolder[] nextDays = new NextDayHolder[4];
    private Gson gson = new Gson();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Stops image loading before inflating, most likely to free memory for the inflation
        // below.
        ImageLoader.getInstance().stop();

        // Retry inflating a few times, freeing memory after each OutOfMemoryError
        for (int i = 0 ; i < 10 ; i++) {
            boolean isError = false;
            try {
                root = inflater.inflate(ResourceHelper.getInstance(mContext).getLayout("weather_fragment"), container, false);
            } catch(OutOfMemoryError e) {
                root = null;
                System.gc();
                isError = true;
            }
            if (!isError) {
                break;
            }
        }

        // Running out of attempts is reported as a new OutOfMemoryError rather than returning a
        // null view.
        if (root == null) {
            throw new OutOfMemoryError(
                    "Loading ResUtil.getResofR(mContext).getLayout(\"weather_fragment\") failed!");
        }

        // The animation and the image options are created only once per fragment instance and are
        // reused when the view is recreated.
        if (mRefreshAnimation == null) {
            // Rotates 1800 degrees, which is five full turns about the view's centre, in 3000 ms.
            // A repeat count of 1 plays it twice.
            mRefreshAnimation = new RotateAnimation(0, 1800f, Animation.RELATIVE_TO_SELF, .5f,
                    Animation.RELATIVE_TO_SELF, .5f);
            mRefreshAnimation.setDuration(3000);
            mRefreshAnimation.setRepeatCount(1);
            mRefreshAnimation.setRepeatMode(-1);

            mRefreshAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                // When the spin finishes on its own, the refresh icon is restored, the same reset
                // the fetch callbacks perform.
                @Override
                public void onAnimationEnd(Animation animation) {
                    titleView.getRightButton().clearAnimation();
                    titleView.setRightBackground(ResourceHelper.getInstance(mContext).getDrawable("weather_refresh"));
                }
            });
        }

        if (options == null) {
            // The same illegal_query_ic drawable stands in while loading, for an empty URI and on
            // failure. Images are cached in memory and on disk, decoded as RGB_565.
            default_image_res = ResourceHelper.getInstance(mContext).getDrawable("illegal_query_ic");
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(default_image_res)
                    .showImageForEmptyUri(default_image_res)
                    .showImageOnFail(default_image_res)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
        }

        setFragmentYouMengTongJi("天气详情");
        return root;
    }

    /**
     * Fetches the five-day forecast text for the city code stored under selected_city_code.
     * Without a network it only shows a toast, and unlike queryWeatherInfo it does not reset the
     * refresh icon.
     */
    void refreshWeatherInformation() {
     // 检测网络
        AppContext app = (AppContext) getActivity().getApplicationContext();
        if (!app.getNetworkAvailable()) {
            DialogUtil.showToast(mContext, "网络未连接，请稍后再试");
            return;
        }
        String cityCode = PrefsUtil.getString(mContext,
                "selected_city_code");// 获取当前的城市代码

        PublicServiceProxy.getInstance(mContext).getSiteText(cityCode,
                new PublicServiceProxy.StringCallback() {

                    @Override
                    public void onSuccess(String siteData) {
                        // The raw text and the current date-time are stored before parsing. A
                        // response that fails to parse is still cached, and findView will try to
                        // parse it again on the next visit that day.
                        PrefsUtil.put(getActivity(),"five_day_weather_data", siteData);
                        String dateTime = DateUtils.getCurrentDateTime();
                        PrefsUtil.put(getActivity(),"five_day_weather_datetime", dateTime);
                        WeatherInfoRESModel model = null;
                        try {
                            model = gson.fromJson(siteData,WeatherInfoRESModel.class);
                            final WeatherInfoRESModel frModel = model;
                            // Parsing runs on the callback's thread, and all view work is handed
                            // to the UI thread. Panels are shown first, because findView may have
                            // hidden them before this fetch.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showWeatherInfos();
                                    titleView.getRightButton().clearAnimation();
                                    titleView.setRightBackground(
                                            ResourceHelper.getInstance(mContext).getDrawable("weather_refresh"));
                                    setupViewData(frModel);
                                }
                            });
                        }catch(Exception exception){
                            Log.e("BaseAgent", exception.toString());
                        }

                    }

                    @Override
                    public void onError(String message) {
                        Log.e("Weather", message);
                        // If the fragment is no longer attached there is no activity to post to,
                        // so the icon is not reset.
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                titleView.getRightButton().clearAnimation();
                                titleView.setRightBackground(
                                        ResourceHelper.getInstance(mContext).getDrawable("weather_refresh"));
                            }
                        });
                    }
                });

    }

    /**
     * Fetches only current conditions, not the five-day forecast. Both outcomes are posted to
     * mHandler, so the views are touched on the handler's thread. Without a network the spinner is
     * stopped immediately.
     */
    public void queryWeatherInfo() {
        // 检测网络
        AppContext app = (AppContext) getActivity().getApplicationContext();
        if (!app.getNetworkAvailable()) {
            DialogUtil.showToast(mContext, "网络未连接，请稍后再试");
            titleView.getRightButton().clearAnimation();
            titleView.setRightBackground(
                    ResourceHelper.getInstance(mContext).getDrawable("weather_refresh"));
            return;
        }

        String cityCode = PrefsUtil.getString(mContext,
                "selected_city_code");// 获取当前的城市代码
        PublicServiceProxy.getInstance(getActivity()).getSiteData(cityCode, new PublicServiceProxy.ObjectCallback() {

            @Override
            public void onSuccess(Object siteData) {
                mHandler.obtainMessage(GET_WEATHER_SUCCESS, siteData).sendToTarget();
            }

            @Override
            public void onError(String message) {
                mHandler.obtainMessage(GET_WEATHER_FAILD).sendToTarget();
            }
        });
    }

    private static final int GET_WEATHER_SUCCESS = 1;
    private static final int GET_WEATHER_FAILD = 2;
    /**
     * Created with no explicit Looper, so messages run on the thread that constructed the
     * fragment. Both cases first stop the refresh spinner.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_WEATHER_SUCCESS:
                    titleView.getRightButton().clearAnimation();
                    titleView.setRightBackground(ResourceHelper.getInstance(mContext).getDrawable("weather_refresh"));
                    try {
                        // The payload is read through toString() as JSON. The icon is read from
                        // the key spelled "weatherIocn", exactly as written here.
                        JSONObject weatherObj = new JSONObject(msg.obj.toString());
                        String weatherName = weatherObj.optString("weather");
                        String temperatureActual = weatherObj.optString("temperature");
                        String weatherIcon = weatherObj.optString("weatherIocn");
                        String vehicleLimit = weatherObj.optString("vehicleLimit");
                        // All four values are saved before any view is updated. setupViewData
                        // reads them back later, so they outlive this screen even if an update
                        // below fails.
                        PrefsUtil.put(getActivity(), "CURRENT_WEATHER", weatherName);
                        PrefsUtil.put(getActivity(), "CURRENT_TEMPERATURE", temperatureActual);
                        PrefsUtil.put(getActivity(), "CURRENT_WEATHER_ICON", weatherIcon);
                        PrefsUtil.put(getActivity(), "CURRENT_VEHICLE_LIMIT", vehicleLimit);
                        // Empty values leave the current temperature and icon on screen. For
                        // example, temperature "25" is shown as 25°.
                        if (!TextUtils.isEmpty(temperatureActual)){
                            info.setTemperatureText(temperatureActual + "°");
                        }

                        if (!TextUtils.isEmpty(weatherIcon)){
                            info.setTodayIcon(MyHomePageFragment.getWeatherIcon(
                                    USE_WEATHER_NAME ? weatherName : weatherIcon));
                        }
                        String currentCity = PrefsUtil.getString(getActivity(),"selected_city_code");
                        // For the city code "110000" the restriction number comes from
                        // CodeRotator.getCurrentLabel() instead of the server's vehicleLimit
                        // value.
                        if("110000".equals(currentCity)){
                            info.setRestrictText(CodeRotator.getCurrentLabel());
                        }else{
                            info.setRestrictText(vehicleLimit);
                        }
                    } catch (Exception e) {

                    }
                    break;
                case GET_WEATHER_FAILD:
                    titleView.getRightButton().clearAnimation();
                    titleView.setRightBackground(ResourceHelper.getInstance(mContext).getDrawable("weather_refresh"));
                    break;
            }
        }

    };

    /**
     * Requires findView to have run first, since it writes to info and nextDays. The model needs a
     * today entry and at least five next-day entries; fewer throws IndexOutOfBoundsException.
     */
    protected void setupViewData(WeatherInfoRESModel model) {
        WeatherVo weatherVo = model.getToday();
        String temp = weatherVo.getTemperatureActual() + "°";
        String date = weatherVo.getWeatherDate();
        // Assumes weatherDate is year-month-day separated by dashes: parts 1 and 2 become
        // "month/day  今天". A date without two dashes throws ArrayIndexOutOfBoundsException.
        String[] arr = date.split("-");
        Log.i("Weather", temp);
        info.setTodayText(arr[1] + "/" + arr[2] + "  今天");
        String weatherName = PrefsUtil.getString(getActivity(),"CURRENT_WEATHER");
        String weatherTemp = PrefsUtil.getString(getActivity(),"CURRENT_TEMPERATURE");
        String weatherIcon = PrefsUtil.getString(getActivity(),"CURRENT_WEATHER_ICON");
        String vehicleLimit = PrefsUtil.getString(getActivity(),"CURRENT_VEHICLE_LIMIT");
        String currentCity = PrefsUtil.getString(getActivity(),"selected_city_code");
        // Same city-specific restriction rule as in mHandler, this time using the stored vehicle
        // limit.
        if("110000".equals(currentCity)){
            info.setRestrictText(CodeRotator.getCurrentLabel());
        }else{
            info.setRestrictText(vehicleLimit);
        }
        // Current conditions saved by mHandler take precedence over the forecast when a weather
        // name is stored. Otherwise the forecast's own actual temperature and icon are used.
        if(weatherName.length() > 0){
            info.setTemperatureText(weatherTemp + "°");
            info.setTodayIcon(MyHomePageFragment.getWeatherIcon(
                    USE_WEATHER_NAME ? weatherName : weatherIcon));
        }else{
            info.setTemperatureText(temp);
        info.setTodayIcon(MyHomePageFragment.getWeatherIcon(
                                            USE_WEATHER_NAME ? weatherVo.getWeather() : weatherVo.getWeatherIcon()));
        }

        // For example, weather "晴" with high "30" and low "20" gives "晴 20°/30°".
        info.setInfo1Text(weatherVo.getWeather() + " " +
                getRangeTemperature(weatherVo.getTemperatureHigh(), weatherVo.getTemperatureLow()));
        info.setInfo2Text(weatherVo.getWindDerection() + " " + weatherVo.getWindScale());
        info.setInfo3Text("空气质量 " + weatherVo.getAirIndex() + " " + getAirClass(weatherVo.getAirIndex()));

        // Forecast entry 0 is not shown here; entries 1 to 4 fill the four columns in order.
        setupNextDay(nextDays[0], model.getNextFewDays().get(1));
        setupNextDay(nextDays[1], model.getNextFewDays().get(2));
        setupNextDay(nextDays[2], model.getNextFewDays().get(3));
        setupNextDay(nextDays[3], model.getNextFewDays().get(4));
    }

    /**
     * Maps an air index to a Chinese class: up to 50 优, up to 100 良, up to 150 轻度污染, up to 200
     * 中度污染, up to 300 重度污染, above that 严重污染. Exactly 200 stops at 中度污染 because that branch is
     * tested first. Negative values give 优. Empty input gives "". Non-numeric text throws
     * NumberFormatException, and null throws NullPointerException.
     */
    public static String getAirClass(String index) {
        if (index.isEmpty()) {
            return "";
        }
        int airIndex = Integer.parseInt(index);
        if (airIndex <= 50) {
            return "优";
        } else if (airIndex > 50 && airIndex <= 100) {
            return "良";
        } else if (airIndex > 100 && airIndex <= 150) {
            return "轻度污染";
        } else if (airIndex > 150 && airIndex <= 200) {
            return "中度污染";
        } else if (airIndex >= 200 && airIndex <= 300) {
            return "重度污染";
        } else {
            return "严重污染";
        }
    }
    /**
     * Returns the same label as getAirClass for every input, with the same exceptions.
     */
    public static String getNewAirClass(String index) {
        if (index.isEmpty()) {
            return "";
        }
        int airIndex = Integer.parseInt(index);
        if (airIndex <= 50) {
            return "优";
        } else if (airIndex > 50 && airIndex <= 100) {
            return "良";
        } else if (airIndex > 100 && airIndex <= 150) {
            return "轻度污染";
        } else if (airIndex > 150 && airIndex <= 200) {
            return "中度污染";
        } else if (airIndex >= 200 && airIndex <= 300) {
            return "重度污染";
        } else {
            return "严重污染";
        }
    }

    /**
     * Each flag tests the argument opposite to its name. The result is: "" when both are empty,
     * the one non-empty value followed by ° when only one is empty, and otherwise "low°/high°".
     * For example, high "30" and low "20" give "20°/30°".
     */
    public static String getRangeTemperature(String temperHigh, String temperLow) {
        boolean isTemperHighEmpty = TextUtils.isEmpty(temperLow);
        boolean isTemperLowEmpty = TextUtils.isEmpty(temperHigh);
        if (isTemperHighEmpty && isTemperLowEmpty) {
            return "";
        } else if (isTemperHighEmpty) {
            return temperHigh + "°";
        } else if (isTemperLowEmpty) {
            return temperLow + "°";
        } else {
            return temperLow + "°/" + temperHigh + "°";
        }
    }

    /**
     * Same cases as getRangeTemperature, but with a °C unit and a ～ separator. For example, high
     * "30" and low "20" give "20°C～30°C".
     */
    public static String getNewRangeTemperature(String temperHigh, String temperLow) {
        boolean isTemperHighEmpty = TextUtils.isEmpty(temperLow);
        boolean isTemperLowEmpty = TextUtils.isEmpty(temperHigh);
        if (isTemperHighEmpty && isTemperLowEmpty) {
            return "";
        } else if (isTemperHighEmpty) {
            return temperHigh + "°C";
        } else if (isTemperLowEmpty) {
            return temperLow + "°C";
        } else {
            return temperLow + "°C～" + temperHigh + "°C";
        }
    }
    /**
     * Same cases again with ° and a ～ separator. For example, high "30" and low "20" give
     * "20°～30°".
     */
    public static String getHoritRangeTemperature(String temperHigh, String temperLow) {
        boolean isTemperHighEmpty = TextUtils.isEmpty(temperLow);
        boolean isTemperLowEmpty = TextUtils.isEmpty(temperHigh);
        if (isTemperHighEmpty && isTemperLowEmpty) {
            return "";
        } else if (isTemperHighEmpty) {
            return temperHigh + "°";
        } else if (isTemperLowEmpty) {
            return temperLow + "°";
        } else {
            return temperLow + "°～" + temperHigh + "°";
        }
    }

    /**
     * Writes the range and the weather on two lines, then the icon. An empty date returns early
     * and leaves whatever weekday label the holder already had.
     */
    void setupNextDay(NextDayHolder holder, WeatherSimpleVo weatherSimpleVo) {
        holder.setTemperature(getRangeTemperature(weatherSimpleVo.getTemperatureHigh(),
                weatherSimpleVo.getTemperatureLow()) + "\n" + weatherSimpleVo.getWeather());

        holder.setIcon(MyHomePageFragment.getWeatherIcon(USE_WEATHER_NAME ?
                weatherSimpleVo.getWeather() : weatherSimpleVo.getWeatherIcon()));
        String date = weatherSimpleVo.getWeatherDate();
        if (TextUtils.isEmpty(date)) {
            return;
        }

        // Uses the default locale and time zone. On a parse failure the calendar keeps the current
        // time, so the weekday of the current date is shown.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        try {
            Date dt = simpleDateFormat.parse(date);
            calendar.setTime(dt);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String dayOfWeek = getWeekName(calendar.get(Calendar.DAY_OF_WEEK));
        holder.setWeekName(dayOfWeek);
        Log.i("Weather", date+":"+dayOfWeek);
    }

    /**
     * The four panels that hideWeatherInfos and showWeatherInfos toggle together.
     */
    List<View> weather_infos = new ArrayList<View>();
    @Override
    protected void findView() {
        titleView = new TopBarHolder(root);
        titleView.setTopBackground(0);
        titleView.setLeftBackground(ResourceHelper.getInstance(mContext).getDrawable("btn_back_white"));
        titleView.setTitle(PrefsUtil.getString(mContext, "selected_city_name"));
        titleView.setTitleColor(Color.WHITE);
        titleView.setRightVisible(true);
        titleView.setRightBackground(ResourceHelper.getInstance(mContext).getDrawable("weather_refresh"));

        weather_infos.clear();
        weather_infos.add(root.findViewById(ResourceHelper.getInstance(mContext).getId("ll_today")));
        weather_infos.add(root.findViewById(ResourceHelper.getInstance(mContext).getId("ll_weeks")));
        weather_infos.add(root.findViewById(ResourceHelper.getInstance(mContext).getId("ll_icons")));
        weather_infos.add(root.findViewById(ResourceHelper.getInstance(mContext).getId("ll_tempretures")));

        info = new TodayPanel();
        info.bindServiceInfo();

        for (int i = 0; i < 4; i++) {
            nextDays[i] = new NextDayHolder(i);
        }

        // A non-empty cache fetched today is displayed as is, with no refetch. Otherwise the panels
        // are hidden and the forecast is refetched when the last fetch time is not today.
        final String weatherCacheData = PrefsUtil.getString(getActivity(),"five_day_weather_data");
        // A cache that is empty but was fetched today leaves the panels hidden with no fetch,
        // until the refresh button is used.
        if(!weatherCacheData.isEmpty() && DateUtils.isToday(PrefsUtil.getString(getActivity(),"five_day_weather_datetime"))){
            WeatherInfoRESModel model = null;
            try {
                model = gson.fromJson(weatherCacheData,WeatherInfoRESModel.class);
                final WeatherInfoRESModel frModel = model;
                // On the UI thread this Runnable runs immediately, so the panels are filled before
                // findView returns.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        titleView.getRightButton().clearAnimation();
                        titleView.setRightBackground(
                                ResourceHelper.getInstance(mContext).getDrawable("weather_refresh"));
                        setupViewData(frModel);
                    }
                });
            }catch(Exception exception){
                Log.e("BaseAgent", exception.toString());
            }

        }else{
            hideWeatherInfos();
            final String dateTime = PrefsUtil.getString(getActivity(),"five_day_weather_datetime");
            if (!DateUtils.isToday(dateTime)){
                //重新加载
                refreshWeatherInformation();
            }
        }
    }

    /**
     * Uses INVISIBLE so that the panels keep their space and the layout does not shift when they
     * reappear.
     */
    void hideWeatherInfos() {
        for (View v : weather_infos) {
            v.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Only the success path of refreshWeatherInformation calls this, so panels hidden by findView
     * become visible again only after a forecast fetch succeeds.
     */
    void showWeatherInfos() {
        for (View v : weather_infos) {
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Built in findView; null until then.
     */
    TodayPanel info;
    @Override
    protected void setListener() {
        titleView.setLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popBack();
            }
        });
        // The refresh button spins and switches to the round_progress drawable. It then fetches
        // current conditions only; the forecast columns are not refreshed.
        titleView.setRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                titleView.getRightButton().startAnimation(mRefreshAnimation);
                titleView.setRightBackground(
                        ResourceHelper.getInstance(mContext).getDrawable("round_progress"));
                queryWeatherInfo();
            }
        });
    }

    /**
     * Takes a Calendar.DAY_OF_WEEK value, SUNDAY through SATURDAY, and returns its Chinese short
     * name. Any other number throws IllegalArgumentException.
     */
    public static String getWeekName(int dayOfWeek) {
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                return "周日";
            case Calendar.MONDAY:
                return "周一";
            case Calendar.TUESDAY:
                return "周二";
            case Calendar.WEDNESDAY:
                return "周三";
            case Calendar.THURSDAY:
                return "周四";
            case Calendar.FRIDAY:
                return "周五";
            case Calendar.SATURDAY:
                return "周六";
            default:
                throw new IllegalArgumentException("Invalida week: " + dayOfWeek);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no active profile the user id is sent as an empty string.
        UserModel user = AccountsDbAdapter.getInstance(getActivity())
                .getActiveProfile();
        String userid = "";
        if (user != null) {
            userid = user.getmUserid();
        }
        String citycode = PrefsUtil.getString(getActivity(), "selected_city_code");
        	Long startTime = System.currentTimeMillis();
			// Reports a page view under the code "m0512" with the current city, the app version,
			// the user id and the current time as the start time.
			StatisticProxy.getInstance().onPageViews(
					getActivity(), "m0512",citycode,
					DeviceUtils.getAppVersionName(getActivity()), "", userid, "我_天气预报",
					"WeatherFragment", startTime);

        UMADplus.track(mContext, "天气详情页", CommonParams.getCommonParams(mContext));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the track call in onResume, so each visible period is bracketed by a page
        // event and a "stop" event.
        UMADplus.track(mContext, "stop");
    }

    /**
     * Builds the image URL as ServerConfig.baseUrl + "image/get" + uri, so uri must already carry
     * any separator it needs. A null uri becomes the text "null". The placeholders come from
     * options, which onCreateView sets up.
     */
    public void showImage(ImageView iv, String uri) {
        uri = ServerConfig.baseUrl + "image/get" + uri;
        ImageLoader.getInstance().displayImage(uri, iv, options);
    }

    @Override
    public boolean onkeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public String getUmsAgentPageName() {
        return null;
    }
}
