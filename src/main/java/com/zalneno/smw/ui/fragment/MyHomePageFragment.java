/*
 * Builds the signed-in user's "my page" screen: it inflates the layout, binds its views by
 * resource name, fills them from stored preferences, and routes taps to other fragments, to
 * LoginActivity or to PluginActivity. Weather reaches the screen in two stages: findView first
 * shows the temperature and icon cached in preferences, then queryWeatherInfo asks
 * PublicServiceProxy for fresh data, and the reply is posted to mHandler, which writes it back to
 * preferences and updates the views on the main thread. Login state comes from the active profile
 * in AccountsDbAdapter and is held in activeUser, which gates most click targets and picks the
 * avatar, the verification icon, the push alias and the per-user task badges. Several entries
 * first check the stored access ticket and refresh it or log in again before opening their page.
 * rootLayout must be set by onCreateView before findView runs, and findView must run before
 * setListener, because each step dereferences the fields the one before it filled.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.proxy.PublicServiceProxy;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.ui.fragment.realname.RealNameFragment;
import com.zalneno.smw.ui.widget.CircleImageView;
import com.zalneno.smw.ui.widget.ShareMenuPopup;
import com.zalneno.smw.utils.DateUtils;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.LogUtils;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.zalneno.smw.utils.StringSimilarity;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.Collection;
import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Both the view owner and its own click listener: every clickable view is wired to this instance,
 * and onClick tells them apart by reference.
 */
public class MyHomePageFragment extends BaseFragment implements
        View.OnClickListener {
    private final static String TAG = "MyHomePageFragment";
    private LinearLayout rootLayout;
    private LinearLayout weather_area;
    private LinearLayout llNickName;
    private LinearLayout llMyMessage;
    private LinearLayout llMyVoice;
    private LinearLayout llMyPoint;
    private LinearLayout llmyprogress;
    private LinearLayout llMyCollection;
    private LinearLayout llFeedback;
    private LinearLayout llmyorder;
    private LinearLayout task_panel;
    private LinearLayout progress_panel;
    private LinearLayout llShared;
    private TextView tvCoins;
    private LinearLayout llmyRewardTask;
    private LinearLayout llmyGetTask;
    private LinearLayout llmyTreasure;
    /**
     * Profile of the logged-in user, or null when there is none. A null value sends most onClick
     * entries to the login page, and setLoginStatus(false) resets it to null.
     */
    private UserModel activeUser;
    private ImageView ivSetting;
    private ImageView ivWeather;
    private TextView tvTemperature;
    private TextView tvCity;

    /**
     * Share handlers created in configPlatforms and kept so that the share popup built in onClick
     * can be given the same registered instances.
     */
    private UMQQSsoHandler qqSsoHandler;
    private UMWXHandler wxHandler;
    /**
     * Badge for the unread message total; setUnreadNotice shows it only for a count above zero.
     */
    private TextView unread_count;
    /**
     * Badges for the two per-user task counters, read from preference keys built from the user id
     * in setUnreadNotice.
     */
    private TextView unread_rewardtask;
    private TextView unread_gettask;
    private CircleImageView civHeadPhoto;
    private ImageView ivVertifyStatus;
    private TextView tvNickName;
    private TextView tvToVertifyRealName;
    private Button btnToLogin;

    /**
     * Set in onCreateView. onResume reads the unread message total from it to drive both this
     * screen's badge and the host activity's badge.
     */
    private AccountsDbAdapter mDbAdapter;
    /**
     * Share service taken from the social SDK factory under a fixed descriptor string. It is
     * created once per fragment instance and passed to ShareMenuPopup.
     */
    private final UMSocialService mController = UMServiceFactory
            .getUMSocialService("com.umeng.share");
    /**
     * Avatar display options built in onCreateView. The default head drawable is shown while
     * loading, for an empty URI and on failure; images are cached in memory and on disk, and
     * RGB_565 decodes at 2 bytes per pixel instead of the 4 of ARGB_8888.
     */
    private DisplayImageOptions options;

    /**
     * Static handle to the live fragment: set in onCreateView and cleared in onDestroy, so it is
     * null before the first view is created and after destruction.
     */
    public static MyHomePageFragment instance;

    /**
     * Message codes handled by mHandler. REFRESH_POINT is public so that code outside this class
     * can post it and have showUserPoints rerun on the main thread.
     */
    private final static int GET_WEATHER_SUCCESS = 1;
    private final static int GET_WEATHER_FAILD = 2;
    public static final int REFRESH_POINT = 3;
    /**
     * Preference key under which the handler stores the time at which the last weather reply was
     * saved.
     */
    public static final String WEATHER_DATA_TIME = "_WEATHER_DATA_TIME_";

    /**
     * Static table from weather key to drawable id, filled once by the static initializer. With
     * USE_WEATHER_NAME false its keys are the code strings "1" to "33".
     */
    public static final HashMap<String, Integer> weatherSource = new HashMap<String, Integer>();
    private static final TreeMap<Float, Integer> cache = new TreeMap<Float, Integer>();
    /**
     * Chooses in onResume whether the profile is only restored from the local database (false) or
     * reloaded from the server first.
     */
    private static final boolean GET_USER_INFO_NEED_REFRESH = false;
    /**
     * Chooses whether weather keys are names or numeric codes. It drives the static table, the key
     * the handler stores and shows, and the lookup in getWeatherIcon, so all three always agree.
     */
    public static final boolean USE_WEATHER_NAME = false;

    /**
     * Child fragments kept after navigation so that onkeyDown can forward key events to them; each
     * stays null until its page has been opened once.
     */
    private MyCollectionFragment collection;
    private PushListFragment pushListFragment;
    public BaseFragment topFragment;
    /**
     * True when findView found a cached temperature in preferences; onResume uses it to show or
     * hide the weather area.
     */
    private boolean hasInfo;

    /**
     * A Handler created without a Looper binds to the thread that builds the fragment, here the
     * main thread, so network callbacks post to it to touch views safely.
     */
    public final Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_WEATHER_SUCCESS:
                    // msg.obj is the object handed to the proxy's onSuccess callback; its
                    // toString() must be JSON text for the parsing below to work.
                    LogUtils.log("MyHomePageFragment", msg.obj.toString());
                    try {
                        // Any exception while parsing, storing or updating views is caught at the
                        // bottom and logged, so a bad reply leaves the screen as it was.
                        JSONObject json = new JSONObject(msg.obj.toString());
                        // optString returns an empty string for a missing key, so absent fields
                        // become "" here instead of raising an exception.
                        String weather = json.optString("weather");
                        String temperature = json.optString("temperature");
                        // The icon code comes from the "weatherIocn" field of the reply.
                        String weatherIcon = json.optString("weatherIocn");
                        String vehicleLimit = json.optString("vehicleLimit");
                        // Weather values are saved to preferences so that findView can show them
                        // at the next view creation, before any new reply arrives.
                        PrefsUtil.put(getActivity(), "CURRENT_WEATHER", weather);
                        PrefsUtil.put(getActivity(), "CURRENT_TEMPERATURE", temperature);
                        // With USE_WEATHER_NAME false the stored icon key is the numeric code, the
                        // same form the static table and findView expect.
                        String iconData = USE_WEATHER_NAME ? weather : weatherIcon;
                        PrefsUtil.put(getActivity(), "CURRENT_WEATHER_ICON", iconData);
                        PrefsUtil.put(getActivity(), "CURRENT_VEHICLE_LIMIT", vehicleLimit);
                        // Timestamp of this reply, stored under WEATHER_DATA_TIME next to the
                        // weather values.
                        String dataTime = DateUtils.getCurrentDateTime();
                        PrefsUtil.put(getActivity(), WEATHER_DATA_TIME ,dataTime);
                        // An empty temperature leaves the text already shown, either the cached
                        // value from findView or an earlier reply.
                        if (!TextUtils.isEmpty(temperature)) {
                            tvTemperature.setText(temperature + "℃");
                        }
                        // The weather area is made visible for any reply that parses, even one
                        // without a temperature.
                        ivWeather.setVisibility(View.VISIBLE);
                        weather_area.setVisibility(View.VISIBLE);
                        String iconUri = USE_WEATHER_NAME ? weather : weatherIcon;
                        // The icon is replaced only for a non-empty key; an empty key keeps
                        // whatever icon is already shown.
                        if (!TextUtils.isEmpty(iconUri)) {
                            if (USE_WEATHER_NAME) {
                                ivWeather.setImageResource(getWeatherIcon(weather));
                            } else {
                                // An unknown code still yields an icon, because getWeatherIcon
                                // falls back to a value taken from the table.
                                ivWeather.setImageResource(getWeatherIcon(weatherIcon));
                            }

                        }
                    } catch (Exception e) {
                        Log.e(TAG, "handle weather data error", e);
                    }

                    break;
                // A failed request is only logged; the cached values shown by findView stay on
                // screen.
                case GET_WEATHER_FAILD:
                    LogUtils.log("MyHomePageFragment", "GET_WEATHER_FAILD");
                    break;
                // Rereads the stored point total so the count can be refreshed from a message
                // posted by other code.
                case REFRESH_POINT:
                    showUserPoints();
                    break;
            }
        }
    };

    static {
        if (USE_WEATHER_NAME) {
            weatherSource.put("晴",
                    ResourceHelper.getInstance(null).getDrawableId("weather_sun"));
            weatherSource.put("多云",
                    ResourceHelper.getInstance(null).getDrawableId("weather_partly_clound"));
            weatherSource.put("多云转晴",
                    ResourceHelper.getInstance(null).getDrawableId("weather_cloud_day"));
            weatherSource.put("晴转多云",
                    ResourceHelper.getInstance(null).getDrawableId("weather_cloud_day"));

            weatherSource.put("阵雨",
                    ResourceHelper.getInstance(null).getDrawableId("weather_rain_shower"));
            weatherSource.put("雷阵雨",
                    ResourceHelper.getInstance(null).getDrawableId("weather_thunderstorms"));
            weatherSource.put("雷阵雨伴有冰雹",
                    ResourceHelper.getInstance(null).getDrawableId("weather_thunderstorms_with_hail"));

            weatherSource.put("雨夹雪",
                    ResourceHelper.getInstance(null).getDrawableId("weather_rain_with_snow"));
            weatherSource.put("小雨",
                    ResourceHelper.getInstance(null).getDrawableId("weather_light_rain"));
            weatherSource.put("中雨", ResourceHelper.getInstance(null).getDrawableId("weather_rain"));
            weatherSource.put("小雨转大雨",
                    ResourceHelper.getInstance(null).getDrawableId("weather_rain"));
            weatherSource.put("大雨",
                    ResourceHelper.getInstance(null).getDrawableId("weather_heavy_rain"));
            weatherSource.put("暴雨",
                    ResourceHelper.getInstance(null).getDrawableId("weather_rain_storm"));
            weatherSource.put("大暴雨",
                    ResourceHelper.getInstance(null).getDrawableId("weather_heavy_rain_storm"));
            weatherSource.put("特大暴雨", ResourceHelper.getInstance(null)
                    .getDrawableId("weather_super_heavy_rain_storm"));
            weatherSource.put("阵雪",
                    ResourceHelper.getInstance(null).getDrawableId("weather_snow_shower"));
            weatherSource.put("小雪",
                    ResourceHelper.getInstance(null).getDrawableId("weather_light_snow"));
            weatherSource.put("中雪", ResourceHelper.getInstance(null).getDrawableId("weather_snow"));
            weatherSource.put("大雪",
                    ResourceHelper.getInstance(null).getDrawableId("weather_heavy_snow"));
            weatherSource.put("暴雪", ResourceHelper.getInstance(null).getDrawableId("weather_storm"));
            weatherSource.put("雾", ResourceHelper.getInstance(null).getDrawableId("weather_fog"));
            weatherSource.put("冻雨",
                    ResourceHelper.getInstance(null).getDrawableId("weather_sleet"));
            weatherSource.put("沙尘暴", ResourceHelper.getInstance(null)
                    .getDrawableId("weather_sandstorm"));
            weatherSource.put("浮尘", ResourceHelper.getInstance(null)
                    .getDrawableId("weather_dust"));
            weatherSource.put("扬沙",
                    ResourceHelper.getInstance(null).getDrawableId("weather_jansa"));
            weatherSource.put("强沙尘暴", ResourceHelper.getInstance(null)
                    .getDrawableId("weather_strong_sandstorm"));
            weatherSource
                    .put("霾", ResourceHelper.getInstance(null).getDrawableId("weather_haze"));
            weatherSource.put("白天风向", ResourceHelper.getInstance(null)
                    .getDrawableId("weather_day_wind"));
            weatherSource.put("夜晚风向", ResourceHelper.getInstance(null)
                    .getDrawableId("weather_night_wind"));
        } else {
            // Maps codes "1" to "33" to drawable ids looked up by resource name. Several codes
            // share a drawable: "9" and "22" both get weather_rain, and "10" and "23" both get
            // weather_heavy_rain, so an id cannot be turned back into one code.
            weatherSource.put("1", ResourceHelper.getInstance(null)
                    .getDrawableId("weather_sun"));
            weatherSource.put("2", ResourceHelper.getInstance(null)
                    .getDrawableId("weather_partly_clound"));
            weatherSource.put("3", ResourceHelper.getInstance(null)
                    .getDrawableId("weather_cloud_day"));
            weatherSource.put("4", ResourceHelper.getInstance(null)
                    .getDrawableId("weather_rain_shower"));
            weatherSource.put("5", ResourceHelper.getInstance(null).getDrawableId(
                    "weather_thunderstorms"));
            weatherSource.put("6", ResourceHelper.getInstance(null).getDrawableId(
                    "weather_thunderstorms_with_hail"));
            weatherSource.put("7", ResourceHelper.getInstance(null).getDrawableId(
                    "weather_rain_with_snow"));
            weatherSource.put("8", ResourceHelper.getInstance(null).getDrawableId(
                    "weather_light_rain"));
            weatherSource
                    .put("9", ResourceHelper.getInstance(null).getDrawableId("weather_rain"));
            weatherSource.put("10", ResourceHelper.getInstance(null).getDrawableId(
                    "weather_heavy_rain"));
            weatherSource.put("11", ResourceHelper.getInstance(null).getDrawableId(
                    "weather_rain_storm"));
            weatherSource.put("12", ResourceHelper.getInstance(null).getDrawableId(
                    "weather_heavy_rain_storm"));
            weatherSource.put("13", ResourceHelper.getInstance(null).getDrawableId(
                    "weather_super_heavy_rain_storm"));
            weatherSource.put("14", ResourceHelper.getInstance(null).getDrawableId(
                    "weather_snow_shower"));
            weatherSource.put("15", ResourceHelper.getInstance(null).getDrawableId(
                    "weather_light_snow"));
            weatherSource
                    .put("16", ResourceHelper.getInstance(null).getDrawableId("weather_snow"));
            weatherSource.put("17", ResourceHelper.getInstance(null).getDrawableId(
                    "weather_heavy_snow"));
            weatherSource.put("18", ResourceHelper.getInstance(null).getDrawableId("weather_storm"));
            weatherSource.put("19", ResourceHelper.getInstance(null).getDrawableId("weather_fog"));
            weatherSource
                    .put("20",
                            ResourceHelper.getInstance(null).getDrawableId("weather_sleet"));
            weatherSource.put("21", ResourceHelper.getInstance(null).getDrawableId(
                    "weather_sandstorm"));
            weatherSource
                    .put("22", ResourceHelper.getInstance(null).getDrawableId("weather_rain"));
            weatherSource.put("23", ResourceHelper.getInstance(null).getDrawableId(
                    "weather_heavy_rain"));
            weatherSource.put("24", ResourceHelper.getInstance(null).getDrawableId(
                    "weather_rain_storm"));
            weatherSource.put("25", ResourceHelper.getInstance(null).getDrawableId(
                    "weather_heavy_rain_storm"));
            weatherSource.put("26", ResourceHelper.getInstance(null).getDrawableId(
                    "weather_super_heavy_rain_storm"));
            weatherSource
                    .put("27", ResourceHelper.getInstance(null).getDrawableId("weather_snow"));
            weatherSource.put("28", ResourceHelper.getInstance(null).getDrawableId(
                    "weather_heavy_snow"));
            weatherSource
                    .put("29", ResourceHelper.getInstance(null).getDrawableId("weather_storm"));
            weatherSource
                    .put("30", ResourceHelper.getInstance(null).getDrawableId("weather_dust"));
            weatherSource.put("31",
                    ResourceHelper.getInstance(null).getDrawableId("weather_jansa"));
            weatherSource.put("32", ResourceHelper.getInstance(null).getDrawableId(
                    "weather_strong_sandstorm"));
            weatherSource
                    .put("33", ResourceHelper.getInstance(null).getDrawableId("weather_haze"));
        }
    }

    /**
     * Returns a drawable id for a weather key taken from the reply or from preferences. In code
     * mode an exact hit in weatherSource is returned as is; any other key, such as "34" or "",
     * gets one of the table's values.
     */
    public static int getWeatherIcon(String weatherState) {
        if (USE_WEATHER_NAME) {
            cache.clear();
            Integer integer = weatherSource.get(weatherState);
            if (integer != null) {
                return integer;
            }
            // no exact match: pick the icon of the most similar weather name
            for (String key : weatherSource.keySet()) {
                Log.d("myhomePageFragment",
                        "my home page fragment key=" + key + ",weather="
                                + weatherState);
                Float x = StringSimilarity.similarity(key, weatherState);
                cache.put(x, weatherSource.get(key));
            }
            int value = cache.lastEntry().getValue();
            return value;
        } else {
            Integer integer = weatherSource.get(weatherState);
            if (integer != null) {
                return integer;
            }
            // unknown code: fall back to a random icon
            Collection<Integer> weathers = weatherSource.values();
            // Takes a snapshot of the table's values so one of them can be reached by index.
            Integer[] arr = weathers.toArray(new Integer[weathers.size()]);
            // Math.random() lies in [0, 1); with 33 values the product lies in [0, 33), and the
            // int cast truncates it to 0..32, a valid index. The table must not be empty, since
            // length 0 would give index 0 on an empty array.
            int index = (int) (Math.random() * arr.length);
            return arr[index];
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        // retry inflating a few times when memory runs out
        for (int i = 0; i < 10; i++) {
            // Reset on every attempt so that one earlier failure does not stop the loop from
            // breaking on a later success.
            boolean outOfMemory = false;
            try {
                // attachToRoot is false, so the container only supplies layout parameters and the
                // fragment manager attaches the returned view itself.
                rootLayout = (LinearLayout) inflater
                        .inflate(ResourceHelper.getInstance(getActivity()).getLayoutId(
                                "my_homepage_fragment"), container, false);
            } catch (OutOfMemoryError e) {
                Log.i("MyHome",e.toString());
                // On OutOfMemoryError the partial result is dropped and a garbage collection is
                // requested before the next attempt; if all ten attempts fail, rootLayout is
                // returned as null.
                outOfMemory = true;
                rootLayout = null;
                System.gc();
            }
            if (!outOfMemory)
                break;
        }
        // Published only after inflation, so code reaching the fragment through instance finds a
        // view hierarchy already built, unless every attempt failed.
        instance = this;
        mDbAdapter = AccountsDbAdapter.getInstance(getActivity());
        // Each of the three fallback states uses the same default head drawable, so a missing,
        // loading or failed avatar looks the same.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(
                        ResourceHelper.getInstance(mContext).getDrawableId("icon_default_head"))
                .showImageForEmptyUri(
                        ResourceHelper.getInstance(mContext).getDrawableId("icon_default_head"))
                .showImageOnFail(
                        ResourceHelper.getInstance(mContext).getDrawableId("icon_default_head"))
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // Registers the share handlers with the social SDK each time a view is created, so they
        // exist before the share entry can be tapped.
        configPlatforms();
        return rootLayout;
    }

    /**
     * Creates three share handlers, each registered with addToSocialSDK: one single-sign-on
     * handler and two of the same chat handler class, the second flagged for the circle channel.
     * Only the first two are kept in fields for the share popup; the app ids and keys come from
     * AppConfig.
     */
    private void configPlatforms() {
        // 添加QQ、QZone平台
        qqSsoHandler = new UMQQSsoHandler(getActivity(),
                AppConfig.tencentAppId, AppConfig.appKey);
        qqSsoHandler.addToSocialSDK();

        // 添加微信、微信朋友圈平台
        wxHandler = new UMWXHandler(getActivity(), AppConfig.wechatAppId,
                AppConfig.secondaryHash);
        wxHandler.addToSocialSDK();

        // 支持微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(getActivity(),
                AppConfig.wechatAppId, AppConfig.secondaryHash);
        // The circle flag is set before registration so that the handler the SDK receives already
        // targets that channel.
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();

    }

    @Override
    protected void findView() {
        // Every view is looked up by its resource name through ResourceHelper rather than by a
        // generated id constant, so each name must match an id in the inflated layout. It needs
        // rootLayout from onCreateView.
        tvCoins = (TextView) rootLayout.findViewById(ResourceHelper.getInstance(mContext)
                .getId("tvCoins"));
        weather_area = (LinearLayout) rootLayout
                .findViewById(ResourceHelper.getInstance(
                        mContext).getId(
                        "ll_weather_area"));
        ivWeather = (ImageView) rootLayout.findViewById(ResourceHelper.getInstance(
                mContext).getId("ivWeather"));
        ivSetting = (ImageView) rootLayout.findViewById(ResourceHelper.getInstance(
                mContext).getId("ivSetting"));
        tvTemperature = (TextView) rootLayout.findViewById(ResourceHelper.getInstance(
                mContext).getId("tvTemperature"));
        tvCity = (TextView) rootLayout.findViewById(ResourceHelper.getInstance(mContext)
                .getId("tvCity"));
        unread_count = (TextView) rootLayout.findViewById(ResourceHelper.getInstance(
                mContext).getId("unread_count"));
        unread_rewardtask = (TextView) rootLayout.findViewById(ResourceHelper.getInstance(
                mContext).getId("unread_rewardtask"));
        unread_gettask = (TextView) rootLayout.findViewById(ResourceHelper.getInstance(
                mContext).getId("unread_gettask"));
        civHeadPhoto = (CircleImageView) rootLayout.findViewById(ResourceHelper
                .getInstance(mContext).getId("civHeadPhoto"));
        ivVertifyStatus = (ImageView) rootLayout.findViewById(ResourceHelper
                .getInstance(mContext).getId("ivVertifyStatus"));
        tvNickName = (TextView) rootLayout.findViewById(ResourceHelper.getInstance(
                mContext).getId("tvNickName"));
        tvToVertifyRealName = (TextView) rootLayout
                .findViewById(ResourceHelper.getInstance(mContext).getId("tvToVertifyRealName"));
        // Html.fromHtml turns the <u> tag into underlined text, so the verification prompt looks
        // like a link.
        tvToVertifyRealName.setText(Html.fromHtml("<u>去实名认证</u>"));
        btnToLogin = (Button) rootLayout.findViewById(ResourceHelper.getInstance(mContext)
                .getId("btnToLogin"));
        llNickName = (LinearLayout) rootLayout.findViewById(ResourceHelper.getInstance(
                mContext).getId("llNickName"));
        task_panel = (LinearLayout) rootLayout.findViewById(ResourceHelper.getInstance(
                mContext).getId("task_panel"));
        // The task panel is hidden on every view creation, whatever the city.
        task_panel.setVisibility(View.GONE);
        progress_panel = (LinearLayout) rootLayout.findViewById(ResourceHelper
                .getInstance(mContext).getId("progress_panel"));
        // The progress panel is shown only when the configured city is MAANSHAN and hidden for
        // every other city.
        if (AppConfig.city == AppConfig.CITYLIST.MAANSHAN){
            progress_panel.setVisibility(View.VISIBLE);
        }else {
            progress_panel.setVisibility(View.GONE);
        }
        llmyprogress = (LinearLayout) rootLayout.findViewById(ResourceHelper
                .getInstance(mContext).getId("llmyprogress"));
        llMyMessage = (LinearLayout) rootLayout.findViewById(ResourceHelper.getInstance(
                mContext).getId("llMyMessage"));
        llMyVoice = (LinearLayout) rootLayout.findViewById(ResourceHelper.getInstance(
                mContext).getId("llMyVoice"));
        llMyCollection = (LinearLayout) rootLayout.findViewById(ResourceHelper
                .getInstance(mContext).getId("llMyCollection"));
        llMyPoint = (LinearLayout) rootLayout.findViewById(ResourceHelper.getInstance(
                mContext).getId("llmypoint"));
        llmyTreasure = (LinearLayout) rootLayout.findViewById(ResourceHelper.getInstance(
                mContext).getId("llmytreasure"));

        llmyRewardTask = (LinearLayout) rootLayout.findViewById(ResourceHelper.getInstance(
                mContext).getId("llmy_reward_task"));
        llmyGetTask = (LinearLayout) rootLayout.findViewById(ResourceHelper.getInstance(
                mContext).getId("llmy_get_task"));

        llmyorder = (LinearLayout) rootLayout.findViewById(ResourceHelper.getInstance(
                mContext).getId("llmyorder"));
        llFeedback = (LinearLayout) rootLayout.findViewById(ResourceHelper.getInstance(
                mContext).getId("llFeedback"));
        llShared = (LinearLayout) rootLayout.findViewById(ResourceHelper.getInstance(
                mContext).getId("llShared"));

        // The code calls isEmpty on these results directly, so it relies on PrefsUtil.getString
        // returning a non-null string for a key that was never stored.
        String temperature =  PrefsUtil.getString(getActivity(), "CURRENT_TEMPERATURE");

        String iconData =  PrefsUtil.getString(getActivity(), "CURRENT_WEATHER_ICON");
        // hasInfo records whether cached weather exists; onResume later uses it to decide the
        // weather area's visibility.
        if (temperature.isEmpty()) {
            hasInfo = false;
        } else {
            tvTemperature.setText(temperature + "℃");
            hasInfo = true;
        }
        // The order entry is hidden only for XUZHOU and shown for every other configured city.
        if (AppConfig.city != AppConfig.CITYLIST.XUZHOU){
            llmyorder.setVisibility(View.VISIBLE);
        }else {
            llmyorder.setVisibility(View.GONE);
        }
        // Shows the cached icon at once; the request below may replace it when a reply arrives.
        if (!iconData.isEmpty()) {
            ivWeather.setImageResource(getWeatherIcon(iconData));
        }

        // The selected city code comes from preferences. The weather request and the point display
        // both start here, once the views they write to have been bound.
        String cityCode = PrefsUtil.getString(getActivity(),
                "selected_city_code");
        queryWeatherInfo(cityCode);
        showUserPoints();


    }

    /**
     * Shows the stored point total; the default -1 stands for "nothing stored". A stored 0 is
     * shown as "0", a stored 120 as "120", and for a missing value the view keeps its current text
     * and visibility, since this method never hides it.
     */
    public void showUserPoints() {
    	
    	int temp = PrefsUtil.getIntOrDefault(getActivity(), "current_user_points", -1);
    	if(temp >= 0) {
    		tvCoins.setText(String.valueOf(temp));
    		tvCoins.setVisibility(View.VISIBLE);
    	}
    	
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static handle so that code checking instance does not reach a destroyed
        // fragment.
        instance = null;
    }

    /**
     * Runs on every return to this screen: it refreshes points, sets the weather area's
     * visibility, restores login state, then updates the unread badges.
     */
    @Override
    public void onResume() {
        super.onResume();

        showUserPoints();

        // The cast requires the application object to be an AppContext.
        boolean isNetAvailable = ((AppContext) getActivity()
                .getApplicationContext()).getNetworkAvailable();

        // INVISIBLE, unlike GONE, keeps the weather area's space in the layout, so the header does
        // not shift when data appears.
        if(hasInfo){
            ivWeather.setVisibility(View.VISIBLE);
            weather_area.setVisibility(View.VISIBLE);
        }else {
            ivWeather.setVisibility(View.INVISIBLE);
            weather_area.setVisibility(View.INVISIBLE);
        }

        // With the flag false, the profile is restored from the local database only and no network
        // request is made here.
        if (!GET_USER_INFO_NEED_REFRESH) {
            restoreUserInformation();
        } else {
            if (!isNetAvailable) {
                return;
            }
            String activeUserTicket = PrefsUtil.getString(mContext,
                    "current_access_ticket");
            UserProxy.getInstance(mContext).loadUserInfo(activeUserTicket,
                    new UserProxy.SimpleCallback() {
                        @Override
                        public void onSuccess() {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    restoreUserInformation();
                                }
                            });
                        }

                        @Override
                        public void onErrorCode(int errorCode) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogUtil.showToast(mContext, "获取用户信息失败，请稍后重试!");
                                }
                            });

                        }
                    });
        }
        // 当未读数变化时 主页面的角标需要进行变化
        if (mDbAdapter != null) {
            // One unread total feeds both this screen's badge and the host's tab badge; the cast
            // requires the host activity to be MainActivity.
            int selectUnReadMsg = mDbAdapter.getAllUnreadCount();
            setUnreadNotice(selectUnReadMsg);
            ((MainActivity) getActivity()).setSelfNotice(selectUnReadMsg);
        } else {
            ((MainActivity) getActivity()).setSelfNotice(0);
            // Without a database adapter both badges are cleared by treating the count as zero.
            setUnreadNotice(0);
        }

    }

    /**
     * The message badge follows the count passed in; the two task badges follow per-user
     * preference counters, each read with a default of 0. For user id "u1" the keys are
     * "rewardTasku1" and "getTasku1". The null checks let this run before findView has bound the
     * badges.
     */
    public void setUnreadNotice(int count) {
        if(unread_count != null) {
            if (count > 0) {
                unread_count.setVisibility(View.VISIBLE);
                unread_count.setText(String.valueOf(count));
            } else {
                unread_count.setVisibility(View.GONE);
            }
        }
        if(unread_rewardtask!=null&&unread_gettask!=null){
            // Without a logged-in user there are no per-user counters to read, so both task badges
            // are hidden.
            if (activeUser != null) {
                int unread_rewardtask_count= PrefsUtil.getIntOrDefault(mContext, "rewardTask"+activeUser.getmUserid(),0);
                int unread_gettasks_count=PrefsUtil.getIntOrDefault(mContext, "getTask"+activeUser.getmUserid(),0);

                // The task badges use INVISIBLE while the message badge uses GONE, so hidden task
                // badges keep their layout space.
                if(unread_rewardtask_count>0) {
                    unread_rewardtask.setVisibility(View.VISIBLE);
                    unread_rewardtask.setText(String.valueOf(unread_rewardtask_count));
                }else{
                    unread_rewardtask.setVisibility(View.INVISIBLE);
                }
                if (unread_gettasks_count>0) {
                    unread_gettask.setVisibility(View.VISIBLE);
                    unread_gettask.setText(String.valueOf(unread_gettasks_count));
                }else{
                    unread_gettask.setVisibility(View.INVISIBLE);
                }

            } else {
                unread_rewardtask.setVisibility(View.INVISIBLE);
                unread_gettask.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Hides only the message badge; unlike setUnreadNotice it has no null check, so findView must
     * have run.
     */
    public void clearMSGTag(){
        unread_count.setVisibility(View.GONE);

    }

    /**
     * Syncs activeUser with the stored active profile, updates the login views, then records a
     * page view.
     */
    public void restoreUserInformation() {
        UserModel profile = AccountsDbAdapter.getInstance(mContext)
                .getActiveProfile();
        if (profile != null) {
            activeUser = profile;
        }
        // setLoginStatus(false) sets activeUser to null, so when no profile exists the user id
        // read below is "".
        setLoginStatus(profile != null);

        String userId = "";
        if (activeUser != null) {
            userId = activeUser.getmUserid();
        }

        String cityCode = PrefsUtil.getString(getActivity(), "selected_city_code");
        // Entry time in epoch milliseconds, passed to the statistics call below.
        Long enterPageTime = System.currentTimeMillis();

        // Records the page view with the page code "m05", the selected city, the app version and
        // the user id, which is empty when logged out.
        StatisticProxy.getInstance().onPageViews(
                getActivity(), "m05", cityCode,
                DeviceUtils.getAppVersionName(getActivity()), "", userId,
                "我", "MyHomePageFragment", enterPageTime);
    }

    /**
     * Each listener is this fragment, so all taps meet in onClick; findView must have bound every
     * view first or these calls dereference null.
     */
    @Override
    protected void setListener() {
        ivSetting.setOnClickListener(this);
        tvToVertifyRealName.setOnClickListener(this);
        btnToLogin.setOnClickListener(this);
        llMyMessage.setOnClickListener(this);
        llmyprogress.setOnClickListener(this);
        llMyVoice.setOnClickListener(this);
        llMyCollection.setOnClickListener(this);
        llMyPoint.setOnClickListener(this);
        llmyorder.setOnClickListener(this);
        llFeedback.setOnClickListener(this);
        tvCity.setOnClickListener(this);
        civHeadPhoto.setOnClickListener(this);
        tvNickName.setOnClickListener(this);
        ivWeather.setOnClickListener(this);
        tvTemperature.setOnClickListener(this);
        llShared.setOnClickListener(this);
        tvCoins.setOnClickListener(this);
        llmyTreasure.setOnClickListener(this);
        llmyRewardTask.setOnClickListener(this);
        llmyGetTask.setOnClickListener(this);


    }

    /**
     * Views are matched by reference. The if/else chain handles navigation entries; the weather
     * views and the share entry are checked afterwards in separate ifs, and since none of them
     * appears in the chain, each tap triggers exactly one action.
     */
    @Override
    public void onClick(View v) {
        if (v == ivSetting) {
            toSettingFragment();
        } else if (v == btnToLogin) {
            toLoginPage();
        } else if (v == tvToVertifyRealName) {
            toRealNameFragment();
        } else if (v == llMyVoice) {
            // Entries that need an account send a logged-out user to LoginActivity instead of
            // opening their page.
            if (activeUser == null) {
                toLoginPage();
            } else {
                toMyQuestionListFragment();
            }
        } else if (v == llMyMessage) {
            if (activeUser == null) {
                toLoginPage();
            } else {
                toPushMessageFragment();
            }
        }else if(v == llmyorder){
            if (activeUser == null) {
                toLoginPage();
            } else {
                // Unlike toPluginActivity, the order page uses getH5Url as its base, a fixed title
                // and is_micro_topic false.
                Intent intent = new Intent(getActivity(), PluginActivity.class);
                String url= ServerConfig.getH5Url()+"orderDetail/orderDetail/myDetail.html";
                intent.putExtra("url",url);
                intent.putExtra("title","我的订单");
                intent.putExtra("is_micro_topic",false);
                intent.putExtra("display_top_bar", false);
                intent.putExtra("is_hide_right", true);
                intent.putExtra("superState",false);
                intent.putExtra("HIDE_STATU_PANEL",true);
                intent.putExtra("serviceid","");
                startActivity(intent);
            }
        } else if (v == llMyCollection) {
            if (activeUser == null) {
                toLoginPage();
            } else {
                toMyCollectionListFragment();
            }
        } else if (v == llMyPoint || v == tvCoins) {
            if (activeUser == null) {
                toLoginPage();
            } else {
                pushFragment(new PointFragment());
            }
        }else if (v == llmyTreasure) {
            if (activeUser == null) {
                toLoginPage();
            } else {
                // toPluginActivity opens this page with a null title.
                toPluginActivity("taskSystem/scramble_task/task_fortune.html", null);
            }
        }else if (v == llmyprogress) {
            if (activeUser == null) {
                toLoginPage();
            } else {
                // Opens the progress page with its own title.
                toPluginActivity("banshiApp/index.html", "我的办事进度");
            }
        }
        else if (v == llmyRewardTask) {
            if (activeUser == null) {
                toLoginPage();
            } else {
                // Removing the per-user counter before opening the page means the next
                // setUnreadNotice hides the reward-task badge; the host's badge is also reset to
                // 0.
                PrefsUtil.remove(mContext, "rewardTask"+activeUser.getmUserid());
                ((MainActivity)getActivity()).setSelfNotice(0);
                toPluginActivity("taskSystem/release_task/index.html", null);
                ((MainActivity)getActivity()).setSelfNotice(0);
            }
        }
        else if (v == llmyGetTask) {
            if (activeUser == null) {
                toLoginPage();
            } else {
                // Same reset as the reward-task entry, applied to the get-task counter.
                PrefsUtil.remove(mContext,"getTask"+activeUser.getmUserid());
                ((MainActivity)getActivity()).setSelfNotice(0);
                toPluginActivity("taskSystem/scramble_task/task_mytask.html", null);
            }
        }
        else if (v == llFeedback) {
            // Feedback is open to logged-out users, with no login check.
            toFeedbackFragment();
        } else if (v == civHeadPhoto || v == tvNickName) {
            if (activeUser == null) {
                toLoginPage();
                Log.i("Home", "toLoginPage");
            } else {

                Log.i("Home", "toPersonFragment");
                toPersonFragment();
            }
        }


        // Each of the three weather views opens the weather page.
        if (v == ivWeather ||v == tvTemperature ||v == tvCity) {
            toWeatherFragment();
        }
        // The popup receives the share service and the two handlers registered in configPlatforms,
        // and is anchored to the bottom of the window's decor view with zero offsets.
        if (v == llShared) {
            new ShareMenuPopup(getActivity(), mController, qqSsoHandler,
                    wxHandler).showAtLocation(getActivity().getWindow()
                    .getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Sets the city label first, then requests weather for the given code; the result comes back
     * only through mHandler messages.
     */
    public void queryWeatherInfo(String code) {
        if(tvCity != null){
            tvCity.setText(PrefsUtil.getString(getActivity(), "selected_city_name"));
        }
        Activity activity = getActivity();
        // Without an attached activity there is no context for the request, so nothing is sent;
        // the city label above may still have been updated.
        if (activity == null) {
            Log.i(TAG, "activity is null");
            return;
        }

        AppContext appContext = (AppContext)activity.getApplicationContext();
        // A null application context is only logged and the request still goes ahead; only a known
        // offline state skips it.
        if (appContext == null) {
            Log.i(TAG, "appContext is null");
        } else if (!appContext.getNetworkAvailable()) {
            // Offline: no request is made and no message is posted, so the cached weather stays on
            // screen.
            return;
        }
        PublicServiceProxy.getInstance(getActivity()).getSiteData(code,
                new PublicServiceProxy.ObjectCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        // The callback may run off the main thread, so the reply object is handed
                        // to mHandler, which enqueues it for the main thread.
                        mHandler.obtainMessage(GET_WEATHER_SUCCESS, obj)
                                .sendToTarget();
                    }

                    @Override
                    public void onError(String msg) {
                        mHandler.obtainMessage(GET_WEATHER_FAILD)
                                .sendToTarget();
                    }
                });

    }

    /**
     * Maps a level string to the verification icon or to the verification prompt. "0201", "0203",
     * "0204" and "0205" show icon_vertify_doing, "02" shows icon_realname, "03" shows
     * icon_advance_realname, and any other value, such as "0202" or "01", hides the icon and shows
     * the prompt. level must be non-null, since only the first comparison is written to tolerate
     * null.
     */
    private void setVertifyStatus(String level) {
        if ("0201".equals(level) || level.equals("0203") || level.equals("0204")|| level.equals("0205")) {
            ivVertifyStatus.setVisibility(View.VISIBLE);
            tvToVertifyRealName.setVisibility(View.GONE);
            ivVertifyStatus.setImageResource(ResourceHelper.getInstance(mContext).getDrawableId(
                    "icon_vertify_doing"));
        } else if ("02".equals(level)) {
            ivVertifyStatus.setVisibility(View.VISIBLE);
            tvToVertifyRealName.setVisibility(View.GONE);
            ivVertifyStatus.setImageResource(ResourceHelper.getInstance(mContext).getDrawableId("icon_realname"));
        } else if ("03".equals(level)) {
            ivVertifyStatus.setVisibility(View.VISIBLE);
            tvToVertifyRealName.setVisibility(View.GONE);
            ivVertifyStatus.setImageResource(ResourceHelper.getInstance(mContext).getDrawableId("icon_advance_realname"));
        } else {
            ivVertifyStatus.setVisibility(View.GONE);
            tvToVertifyRealName.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The argument only picks the branch: the logged-in branch reads the active profile again
     * instead of trusting activeUser.
     */
    public void setLoginStatus(boolean isLogined) {
        if (isLogined) {
            llNickName.setVisibility(View.VISIBLE);
            btnToLogin.setVisibility(View.GONE);
            activeUser = AccountsDbAdapter.getInstance(getActivity())
                    .getActiveProfile();
            if (activeUser != null) {
                tvNickName.setText(activeUser.getmNickname());
                // The avatar URL is the avatar base, the user id, ".jpg" and the getTag suffix.
                // For user "123" and a stored time of 42 it ends with "123.jpg?t=42".
                showHeadPhoto(ServerConfig.getAvatarUrl()
                        + activeUser.getmUserid() + ".jpg"
                        + getTag(mContext));
                setVertifyStatus(activeUser.getmLevel());
                // Binds the push alias to the user id so that pushes can target this account.
                PushManager.getInstance().bindAlias(mContext.getApplicationContext(), activeUser.getmUserid());
            } else {
                // Logged in but no stored profile: the verification icon is hidden and the name
                // and avatar are left unchanged.
                ivVertifyStatus.setVisibility(View.GONE);
            }
        } else {

            // The user id is read before activeUser is cleared below; otherwise the unbind call
            // would always receive "".
            String user_id = "";
            if (activeUser != null) {
                user_id = activeUser.getmUserid();
            }

            PushManager.getInstance().unBindAlias(mContext.getApplicationContext(), user_id, true);
            ivVertifyStatus.setVisibility(View.GONE);
            llNickName.setVisibility(View.GONE);
            btnToLogin.setVisibility(View.VISIBLE);
            // Every badge is hidden on logout, so counters from the previous user do not stay on
            // screen.
            unread_count.setVisibility(View.GONE);
            unread_gettask.setVisibility(View.GONE);
            unread_rewardtask.setVisibility(View.GONE);
            activeUser = null;
            // An empty URL makes showHeadPhoto show the default head drawable without starting a
            // load.
            showHeadPhoto("");
        }
    }

    /**
     * Builds a "?t=<time>" query suffix for avatar URLs. The time is created once, on the first
     * call, and kept in preferences, so the same URL, and with it the loader's memory and disk
     * cache entry, is reused across launches until the stored value changes.
     */
    public static String getTag(Context context) {
        String current_pic_time = PrefsUtil.getString(
                context, "CURRENT_PIC_TIME");
        if (TextUtils.isEmpty(current_pic_time)) {
            current_pic_time = Long.toString(System.currentTimeMillis());
            PrefsUtil.put(context,
                    "CURRENT_PIC_TIME", current_pic_time);
        }
        return "?t=" + current_pic_time;
    }

    /**
     * Rereads the active profile so that other screens can refresh this one after the profile
     * changes. setLoginStatus also sets the verification status again from the profile it reads
     * itself.
     */
    public void refreshUserModel() {
        UserModel profile = AccountsDbAdapter.getInstance(getActivity())
                .getActiveProfile();
        if (profile != null) {
            activeUser = profile;
            setVertifyStatus(activeUser.getmLevel());
        }
        setLoginStatus(profile != null);
    }

    /**
     * Empty URLs get the default head drawable at once; other URLs are loaded asynchronously with
     * the options built in onCreateView.
     */
    private void showHeadPhoto(String url) {
        if (TextUtils.isEmpty(url)) {
            civHeadPhoto.setImageResource(ResourceHelper.getInstance(mContext).getDrawableId(
                    "icon_default_head"));
            return;
        }

        ImageLoader.getInstance().displayImage(url, civHeadPhoto, options,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        LogUtils.log(TAG, "onLoadingStarted");
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        LogUtils.log(TAG, "onLoadingFailed");

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        LogUtils.log(TAG, "onLoadingComplete");
                        // A completed load without a bitmap falls back to the default head
                        // drawable, the same one the options use for failure.
                        if (loadedImage == null) {
                            civHeadPhoto.setImageResource(ResourceHelper.getInstance(mContext)
                                    .getDrawableId("icon_default_head"));
                        }
                    }
                });
    }

    /**
     * Replaces the shared fragment_container and adds the change to the back stack, so Back
     * returns here. commitAllowingStateLoss does not throw when called after state has been saved,
     * but the transaction can then be lost if the activity is restored.
     */
    private void toSettingFragment() {
        SettingFragment settingFragment = new SettingFragment(this);
        FragmentTransaction fragmentTransaction = getActivity()
                .getSupportFragmentManager().beginTransaction();
        fragmentTransaction.addToBackStack("SettingFragment");
        fragmentTransaction.replace(
                ResourceHelper.getInstance(mContext).getId("fragment_container"),
                settingFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Reuses the single weather fragment instance from getOrCreateInstance instead of creating a
     * new one on each visit.
     */
    void toWeatherFragment() {
        WeatherFragment weatherFragment = WeatherFragment
                .getOrCreateInstance();
        FragmentTransaction fragmentTransaction = getActivity()
                .getSupportFragmentManager().beginTransaction();
        fragmentTransaction.addToBackStack("Weather");
        fragmentTransaction.replace(
                ResourceHelper.getInstance(mContext).getId("fragment_container"),
                weatherFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Opens personal info directly when there is no ticket or the ticket is fresh. A stale ticket
     * is refreshed first: success opens the page on the UI thread, and a failure with an int code
     * shows a toast, removes the ticket and starts LoginActivity. A failure with the code "900902"
     * either logs in again from stored account values, when user_info03 equals 1, or marks the
     * profile inactive and starts LoginActivity; other string codes do nothing.
     */
    private void toPersonFragment() {

        String currentAccessTicket = PrefsUtil.getString(getActivity(),
                "current_access_ticket");

        if (!currentAccessTicket.isEmpty()) {
            boolean isTicketFresh = AccessTicketProxy.getInstance(getActivity())
                    .isTicketFresh();
            if (!isTicketFresh) {

                AccessTicketProxy.getInstance(getActivity()).refreshTicket(
                        currentAccessTicket, new AccessTicketProxy.TicketCallback() {
                            @Override
                            public void onSuccess(String content) {
                                Log.i("Home", "toPersonFragment >> onSuccess");
                                // The refresh callback may arrive off the main thread, so the
                                // fragment transaction is posted to the UI thread.
                                getActivity().runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {

                                        PersonalInfoFragment personal = new PersonalInfoFragment();
                                        FragmentTransaction ft = getActivity()
                                                .getSupportFragmentManager()
                                                .beginTransaction();
                                        FragmentTransaction fragmentTransaction = ft
                                                .addToBackStack("PersonalInfoFragment");
                                        fragmentTransaction
                                                .replace(
                                                        ResourceHelper
                                                                .getInstance(mContext)
                                                                .getId("fragment_container"),
                                                        personal);
                                        fragmentTransaction
                                                .commitAllowingStateLoss();
                                    }
                                });

                            }

                            @Override
                            public void onFailed(int errorCode) {
                                Log.i("Home", "onFailed: " + errorCode);
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogUtil.showToast(mContext,
                                                "网络连接失败,请稍候重试");
                                    }
                                });
                                // The stale ticket is removed so that later checks take the
                                // no-ticket path, then the login screen is opened.
                                PrefsUtil.remove(
                                        getActivity(),
                                        "current_access_ticket");
                                Intent intent = new Intent(getActivity(),
                                        LoginActivity.class);
                                startActivity(intent);
                            }

                            @Override
                            public void onFailed(String code) {
                                // The comparison ignores case, and code must be non-null.
                                if (code.equalsIgnoreCase("900902"))
                                {

                                    // When the stored flag equals 1, logs in again with the stored
                                    // account values instead of sending the user to the login
                                    // screen.
                                    if (PrefsUtil.getInt(getActivity(),
                                            "user_info03") == 1) {
                                        String mUsername = PrefsUtil.getString(
                                                getActivity(),
                                                "user_info01");
                                        String mPassword = PrefsUtil.getString(
                                                getActivity(),
                                                "user_info02");
                                        UserProxy.getInstance(getActivity())
                                                .loginByAccount(mUsername,
                                                        mPassword, "",
                                                        new UserProxy.StringCallback() {
                                                            @Override
                                                            public void onSuccess(
                                                                    String content) {
                                                                getActivity()
                                                                        .runOnUiThread(
                                                                                new Runnable() {

                                                                                    @Override
                                                                                    public void run() {
                                                                                        PersonalInfoFragment personal = new PersonalInfoFragment();
                                                                                        FragmentTransaction ft = getActivity()
                                                                                                .getSupportFragmentManager()
                                                                                                .beginTransaction();
                                                                                        FragmentTransaction fragmentTransaction = ft
                                                                                                .addToBackStack("PersonalInfoFragment");
                                                                                        fragmentTransaction
                                                                                                .replace(
                                                                                                        ResourceHelper
                                                                                                                .getInstance(mContext)
                                                                                                                .getId("fragment_container"),
                                                                                                        personal);
                                                                                        fragmentTransaction
                                                                                                .commitAllowingStateLoss();
                                                                                    }
                                                                                });

                                                            }


                                                            @Override
                                                            public void onFailed(
                                                                    String msg) {
                                                                // A failed re-login falls back to the login screen.
                                                                toLoginPage();
                                                            }
                                                        });
                                    }else {
                                        // 获取默认用户信息
                                        UserModel model=AccountsDbAdapter.getInstance(getActivity()).getActiveProfile();
                                        // Without the re-login flag, the active profile is marked
                                        // inactive before the ticket is removed, so
                                        // restoreUserInformation will find no active profile.
                                        if (model!=null) {
                                            String userId=model.getmUserid();
                                            AccountsDbAdapter.getInstance(getActivity())
                                                    .updateUserStatus(
                                                            userId, false);
                                        }
                                        PrefsUtil.remove(
                                                getActivity(),
                                                "current_access_ticket");
                                        Intent intent = new Intent(
                                                getActivity(),
                                                LoginActivity.class);
                                        startActivity(intent);
                                    }
                                }

                            }
                        });
            } else {
                // A fresh ticket needs no refresh, so the page opens at once.
                PersonalInfoFragment personal = new PersonalInfoFragment();
                FragmentTransaction ft = getActivity()
                        .getSupportFragmentManager().beginTransaction();
                FragmentTransaction fragmentTransaction = ft
                        .addToBackStack("PersonalInfoFragment");
                fragmentTransaction.replace(
                        ResourceHelper.getInstance(mContext).getId("fragment_container"),
                        personal);
                fragmentTransaction.commitAllowingStateLoss();
            }

        } else {
            // With no stored ticket the page opens without any ticket work.
            PersonalInfoFragment personal = new PersonalInfoFragment();
            FragmentTransaction ft = getActivity()
                    .getSupportFragmentManager().beginTransaction();
            FragmentTransaction fragmentTransaction = ft
                    .addToBackStack("PersonalInfoFragment");
            fragmentTransaction
                    .replace(
                            ResourceHelper.getInstance(mContext).getId("fragment_container"),
                            personal);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Offline or without a ticket, the list opens at once with no refresh. Otherwise a stale
     * ticket is refreshed first, with the same "900902" handling as toPersonFragment, except that
     * an int failure only shows a toast and keeps the stored ticket.
     */
    private void toMyQuestionListFragment() {

        boolean isNetAvailable = ((AppContext) getActivity()
                .getApplicationContext()).getNetworkAvailable();
        String currentAccessTicket = PrefsUtil.getString(getActivity(),
                "current_access_ticket");
        if (!isNetAvailable || currentAccessTicket.isEmpty()) {
            MyQuestionListFragment myQuestionListFragment = new MyQuestionListFragment();
            FragmentTransaction fragmentTransaction = getActivity()
                    .getSupportFragmentManager().beginTransaction();
            fragmentTransaction.addToBackStack("MyQuestionListFragment");
            fragmentTransaction.replace(
                    ResourceHelper.getInstance(mContext).getId("fragment_container"),
                    myQuestionListFragment);
            fragmentTransaction.commitAllowingStateLoss();
            return;
        }

        if (!currentAccessTicket.isEmpty()) {
            boolean isTicketFresh = AccessTicketProxy.getInstance(getActivity())
                    .isTicketFresh();
            if (!isTicketFresh) {

                AccessTicketProxy.getInstance(getActivity()).refreshTicket(
                        currentAccessTicket, new AccessTicketProxy.TicketCallback() {
                            @Override
                            public void onSuccess(String content) {

                                // The transaction is posted to the UI thread because the refresh
                                // callback may run on another thread.
                                getActivity().runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {

                                        MyQuestionListFragment myQuestionListFragment = new MyQuestionListFragment();
                                        FragmentTransaction fragmentTransaction = getActivity()
                                                .getSupportFragmentManager()
                                                .beginTransaction();
                                        fragmentTransaction
                                                .addToBackStack("MyQuestionListFragment");
                                        fragmentTransaction
                                                .replace(
                                                        ResourceHelper
                                                                .getInstance(mContext)
                                                                .getId("fragment_container"),
                                                        myQuestionListFragment);
                                        fragmentTransaction
                                                .commitAllowingStateLoss();
                                    }
                                });

                            }

                            @Override
                            public void onFailed(String code) {
                                if (code.equalsIgnoreCase("900902")) {
                                    if (PrefsUtil.getInt(getActivity(),
                                            "user_info03") == 1) {
                                        String mUsername = PrefsUtil.getString(
                                                getActivity(),
                                                "user_info01");
                                        String mPassword = PrefsUtil.getString(
                                                getActivity(),
                                                "user_info02");
                                        UserProxy.getInstance(getActivity())
                                                .loginByAccount(mUsername,
                                                        mPassword, "",
                                                        new UserProxy.StringCallback() {
                                                            @Override
                                                            public void onSuccess(
                                                                    String content) {
                                                                getActivity()
                                                                        .runOnUiThread(
                                                                                new Runnable() {

                                                                                    @Override
                                                                                    public void run() {
                                                                                        MyQuestionListFragment myQuestionListFragment = new MyQuestionListFragment();
                                                                                        FragmentTransaction fragmentTransaction = getActivity()
                                                                                                .getSupportFragmentManager()
                                                                                                .beginTransaction();
                                                                                        fragmentTransaction
                                                                                                .addToBackStack("MyQuestionListFragment");
                                                                                        fragmentTransaction
                                                                                                .replace(
                                                                                                        ResourceHelper
                                                                                                                .getInstance(mContext)
                                                                                                                .getId("fragment_container"),
                                                                                                        myQuestionListFragment);
                                                                                        fragmentTransaction
                                                                                                .commitAllowingStateLoss();
                                                                                    }
                                                                                });

                                                            }


                                                            @Override
                                                            public void onFailed(
                                                                    String msg) {
                                                                toLoginPage();
                                                            }
                                                        });
                                    }else {
                                        // 获取默认用户信息
                                        UserModel model=AccountsDbAdapter.getInstance(getActivity()).getActiveProfile();
                                        if (model!=null) {
                                            String userId=model.getmUserid();
                                            AccountsDbAdapter.getInstance(getActivity())
                                                    .updateUserStatus(
                                                            userId, false);
                                        }
                                        PrefsUtil.remove(
                                                getActivity(),
                                                "current_access_ticket");
                                        Intent intent = new Intent(
                                                getActivity(),
                                                LoginActivity.class);
                                        startActivity(intent);
                                    }
                                }

                            }

                            @Override
                            public void onFailed(int errorCode) {
                                // Unlike toPersonFragment, an int failure here does not remove the
                                // ticket or open the login screen.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogUtil.showToast(mContext,
                                                "网络连接失败,请稍候重试");
                                    }
                                });
                            }
                        });
            } else {
                // A fresh ticket opens the list without a network call.
                MyQuestionListFragment myQuestionListFragment = new MyQuestionListFragment();
                FragmentTransaction fragmentTransaction = getActivity()
                        .getSupportFragmentManager().beginTransaction();
                fragmentTransaction.addToBackStack("MyQuestionListFragment");
                fragmentTransaction.replace(
                        ResourceHelper.getInstance(mContext).getId("fragment_container"),
                        myQuestionListFragment);
                fragmentTransaction.commitAllowingStateLoss();
            }

        }
    }

    /**
     * Same ticket flow as toMyQuestionListFragment; each path stores the new fragment in
     * collection so that onkeyDown can forward key events to it.
     */
    private void toMyCollectionListFragment() {

        boolean isNetAvailable = ((AppContext) getActivity()
                .getApplicationContext()).getNetworkAvailable();
        String currentAccessTicket = PrefsUtil.getString(getActivity(),
                "current_access_ticket");
        if (!isNetAvailable || currentAccessTicket.isEmpty()) {
            // Offline or without a ticket, the collection opens at once; the stored fragment is
            // replaced on every visit.
            collection = new MyCollectionFragment();

            FragmentTransaction transaction = getActivity()
                    .getSupportFragmentManager().beginTransaction();
            transaction.addToBackStack("MyCollectionFragment");
            transaction.replace(
                    ResourceHelper.getInstance(mContext).getId("fragment_container"),
                    collection);
            transaction.commitAllowingStateLoss();
            return;
        }

        if (!currentAccessTicket.isEmpty()) {
            boolean isTicketFresh = AccessTicketProxy.getInstance(getActivity())
                    .isTicketFresh();
            if (!isTicketFresh) {

                AccessTicketProxy.getInstance(getActivity()).refreshTicket(
                        currentAccessTicket, new AccessTicketProxy.TicketCallback() {
                            @Override
                            public void onSuccess(String content) {

                                getActivity().runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {

                                        collection = new MyCollectionFragment();

                                        FragmentTransaction transaction = getActivity()
                                                .getSupportFragmentManager()
                                                .beginTransaction();
                                        transaction
                                                .addToBackStack("MyCollectionFragment");
                                        transaction
                                                .replace(
                                                        ResourceHelper
                                                                .getInstance(mContext)
                                                                .getId("fragment_container"),
                                                        collection);
                                        transaction
                                                .commitAllowingStateLoss();
                                    }
                                });

                            }

                            @Override
                            public void onFailed(String code) {
                                if (code.equalsIgnoreCase("900902")) {
                                    if (PrefsUtil.getInt(getActivity(),
                                            "user_info03") == 1) {
                                        String mUsername = PrefsUtil.getString(
                                                getActivity(),
                                                "user_info01");
                                        String mPassword = PrefsUtil.getString(
                                                getActivity(),
                                                "user_info02");
                                        UserProxy.getInstance(getActivity())
                                                .loginByAccount(mUsername,
                                                        mPassword, "",
                                                        new UserProxy.StringCallback() {
                                                            @Override
                                                            public void onSuccess(
                                                                    String content) {
                                                                getActivity()
                                                                        .runOnUiThread(
                                                                                new Runnable() {

                                                                                    @Override
                                                                                    public void run() {
                                                                                        collection = new MyCollectionFragment();
                                                                                        FragmentTransaction transaction = getActivity()
                                                                                                .getSupportFragmentManager()
                                                                                                .beginTransaction();
                                                                                        transaction
                                                                                                .addToBackStack("MyCollectionFragment");
                                                                                        transaction
                                                                                                .replace(
                                                                                                        ResourceHelper
                                                                                                                .getInstance(mContext)
                                                                                                                .getId("fragment_container"),
                                                                                                        collection);
                                                                                        transaction
                                                                                                .commitAllowingStateLoss();
                                                                                    }
                                                                                });

                                                            }


                                                            @Override
                                                            public void onFailed(
                                                                    String msg) {
                                                                toLoginPage();
                                                            }
                                                        });
                                    }else {
                                        // 获取默认用户信息
                                        UserModel model=AccountsDbAdapter.getInstance(getActivity()).getActiveProfile();
                                        if (model!=null) {
                                            String userId=model.getmUserid();
                                            AccountsDbAdapter.getInstance(getActivity())
                                                    .updateUserStatus(
                                                            userId, false);
                                        }
                                        PrefsUtil.remove(
                                                getActivity(),
                                                "current_access_ticket");
                                        Intent intent = new Intent(
                                                getActivity(),
                                                LoginActivity.class);
                                        startActivity(intent);
                                    }
                                }

                            }

                            @Override
                            public void onFailed(int errorCode) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogUtil.showToast(mContext,
                                                "网络连接失败,请稍候重试");
                                    }
                                });
                            }
                        });
            } else {
                collection = new MyCollectionFragment();

                FragmentTransaction transaction = getActivity()
                        .getSupportFragmentManager().beginTransaction();
                transaction.addToBackStack("MyCollectionFragment");
                transaction.replace(
                        ResourceHelper.getInstance(mContext).getId("fragment_container"),
                        collection);
                transaction.commitAllowingStateLoss();
            }

        }
    }

    private void toPushMessageFragment() {
        // The list fragment is given this fragment, and the field keeps it for key forwarding in
        // onkeyDown.
        pushListFragment = new PushListFragment(this);

        FragmentTransaction fragmentTransaction = getActivity()
                .getSupportFragmentManager().beginTransaction();
        fragmentTransaction.addToBackStack("PushListFragment");
        fragmentTransaction.replace(
                ResourceHelper.getInstance(mContext).getId("fragment_container"),
                pushListFragment);
        fragmentTransaction.commitAllowingStateLoss();

    }

    private void toRealNameFragment() {
        // Without a logged-in user this returns quietly, which is why onClick does not check login
        // for this entry.
        if (activeUser == null) {
            return;
        }
        RealNameFragment realNameFragment = new RealNameFragment(this);
        FragmentTransaction fragmentTransaction = getActivity()
                .getSupportFragmentManager().beginTransaction();
        fragmentTransaction.addToBackStack("RealNameFragment");
        fragmentTransaction.replace(
                ResourceHelper.getInstance(mContext).getId("fragment_container"),
                realNameFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void toFeedbackFragment() {
        FeedbackFragment feedbackFragment = new FeedbackFragment();
        FragmentTransaction fragmentTransaction = getActivity()
                .getSupportFragmentManager().beginTransaction();
        fragmentTransaction.addToBackStack("FeedbackFragment");
        fragmentTransaction.replace(
                ResourceHelper.getInstance(mContext).getId("fragment_container"),
                feedbackFragment);
        fragmentTransaction.commitAllowingStateLoss();

    }

    @Override
    public String getUmsAgentPageName() {
        return null;
    }

    private void toLoginPage() {
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }

    /**
     * Forwards each key event to whichever of the two child fragments has been created, even if it
     * is not on screen, since neither field is ever cleared. It returns false whatever the
     * children return, so this fragment never reports the event as consumed.
     */
    @Override
    public boolean onkeyDown(int keyCode, KeyEvent event) {
        if (collection != null) {
            collection.onkeyDown(keyCode, event);
        }
        if (pushListFragment != null) {
            pushListFragment.onkeyDown(keyCode, event);
        }
        return false;
    }

    /**
     * Opens a web page by appending the route to the getH5AltUrl base, for example
     * "banshiApp/index.html". The title may be null, and the remaining extras are the same on
     * every call.
     */
    private void toPluginActivity(String route, String title) {
        Intent intent = new Intent(getActivity(), PluginActivity.class);

        intent.putExtra("url", ServerConfig.getH5AltUrl() + route);

        intent.putExtra("title", title);
        intent.putExtra("is_micro_topic", true);
        intent.putExtra("display_top_bar", false);
        intent.putExtra("is_hide_right", true);
        intent.putExtra("superState", false);
        intent.putExtra("HIDE_STATU_PANEL", true);
        intent.putExtra("serviceid", "");
        startActivity(intent);
    }
}
