/*
 * Runs the app's launch screen: it gets privacy consent and permissions, starts background setup,
 * then walks through a chain of Handler messages before opening MainActivity. onCreate builds the
 * layout and calls checkPermission, which calls loadView either directly or once the permission
 * result grants READ_PHONE_STATE. loadView starts statistics and the login-ticket refresh, and
 * sends GET_CITY_LIST. From there mHandler drives the rest: FINISHSPLASH after the splash delay,
 * an optional home ad with a countdown, the guide, a thread that waits for checkVersionISOK, then
 * city choice, tag checks and finally startMainActivity. Steps hand state to each other mostly
 * through PrefsUtil keys such as "selected_city_code".
 */
package com.zalneno.smw.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dc.statistic.StatisticProxy;
import com.dc.statistic.bean.InitParameter;
import com.zalneno.dfh_sdk.common.ui.main.utils.update.UpdateManager;
import com.zalneno.guiyang.R;
import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.dbadapter.CityListDbAdapter;
import com.zalneno.smw.model.CityListModel;
import com.zalneno.smw.model.LikeTagModel;
import com.zalneno.smw.model.RecommADListResponse;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.proxy.QuestionProxy;
import com.zalneno.smw.proxy.ServiceProxy;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.ui.fragment.CityListFragment;
import com.zalneno.smw.ui.fragment.GuideFrament;
import com.zalneno.smw.ui.fragment.SetLikeTagFragment;
import com.zalneno.smw.ui.fragment.SplashFragment;
import com.zalneno.smw.utils.CityDataCache;
import com.zalneno.smw.utils.DateUtils;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.LogUtils;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens for permission results and for clicks on the home ad image and its skip label; both
 * clickable views are wired to this activity in onCreate.
 */
public class SplashActivity extends BaseActivity implements
        ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener {

    private final static String TAG = "SplashActivity";
    private static String areaName;
    private static int areaCode;
    private ProgressDialog pd;

    private String mUserAccount = "";
    private String mPassword = "";
    private SplashFragment sf;
    private Gson gson = new Gson();
    private boolean register;
    /**
     * The int constants below are Message.what codes switched on in mHandler; each step of the
     * launch flow posts the next code rather than calling the next step directly.
     */
    private static final int HIGDDIALOG = 20;
    private static final int LOGIN = 12;
    private static final int LOGIN_SUCCESS = 13;
    private static final int LOGIN_FAIL = 14;
    private static final int GET_PROFILE_SUCCESS = 15;
    private static final int GET_PROFILE_FAILED = 16;
    private static final int FINISHSPLASH = 21;
    private static final int NOT_USER = 19;
    private static final int AUTOLOGIN = 11;
    private static final int LOGIN_FAIL_NO_NETWORK = 18;
    private static final int BLACKUSER = 22;
    private static final int CHECKVERSION = 23;
    private static final int GUIDE_BUSINESS = 24;
    private static final int LOGIN_BUSINESS = 25;
    private static final int LOGIN_FAIL_BAD_NETWORK = 26;
    private static final int SHOW_HOME_AD = 27;
    public static final int STARTMAIN = 28;
    public static final int GUIDE_FINISH = 29; // 新手指导完成
    private static final int GET_CITY_LIST = 30;
    public static final int GET_CHANNELINFO = 31;
    /**
     * Being true, initGuide always launches DynamicGuideActivity for a result, and the fragment
     * branch there is never taken.
     */
    private static final boolean USE_GUIDE_ACTIVITY = true;
    public static final int TO_SET_TAG_PAGE = 32; // 设置喜好标签页面

    private UserProxy mUserProxy;
    private String mUserId;

    private ImageView homeAdImg;
    private RelativeLayout firstPanel;
    private TextView home_ad_tv;
    private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类
    private int screenWidth;
    private int screenheight;
    /**
     * Filled from the first ad item in parseADList and passed to MainActivity as the "hometitle"
     * extra.
     */
    private String homeImageTitle;

    private ImageView splashbg;
    private LinearLayout llMain;
    private Animation inAnimation;

    /**
     * PrefsUtil key read by FINISHSPLASH and GUIDE_BUSINESS; when it is false the guide is shown
     * instead of the home ad.
     */
    public static final String GUIDE_IS_FINISH = "guideisfinish";
    /**
     * Dismissed by the HIGDDIALOG and GET_PROFILE_SUCCESS messages when it is not null.
     */
    private Dialog dialog;

    /**
     * Time of the last back press on the tag page, used by onKeyDown for the two-second
     * double-press exit.
     */
    protected long mExitTime;
    /**
     * Request code for DynamicGuideActivity; onActivityResult acts only on this code together with
     * RESULT_OK.
     */
    private final static int RESULT_GOTO_GUIDEVIEW = 10001;
    /**
     * Request code 1 for the permission request, matched again in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_STORAGE = 0b1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Layout and view ids are looked up by name through ResourceHelper, so the same code works
        // with whichever resource set the build provides.
        View parent = localinflater.inflate(ResourceHelper.getInstance(this).getLayoutId("splash_linearlayout"), null);
        firstPanel = (RelativeLayout) parent
                .findViewById(ResourceHelper.getInstance(this).getId("splash_first_screen"));
        splashbg = (ImageView) parent.findViewById(ResourceHelper.getInstance(this).getId("splash_bg_ic"));
        splashbg.setImageResource(ResourceHelper.getInstance(this).getDrawableId(AppConfig.splashBgKey));
        homeAdImg = (ImageView) parent.findViewById(ResourceHelper.getInstance(this).getId("home_ad_img"));
        home_ad_tv = (TextView) parent.findViewById(ResourceHelper.getInstance(this).getId("home_ad_tv"));
        home_ad_tv.setOnClickListener(this);
        homeAdImg.setOnClickListener(this);
        // The inflated splash layout is placed inside the inherited container, and the inherited
        // title bar is hidden below so the splash fills the screen.
        llMainContainer.addView(parent);
        llMain = (LinearLayout) parent.findViewById(ResourceHelper.getInstance(this).getId("fragment_container"));

        llTitlebar.setVisibility(View.GONE);

        // Nothing else starts here; all setup waits until checkPermission reaches loadView.
        checkPermission();
    }

    /**
     * Shows the privacy agreement and blocks the caller until the user accepts. It does this by
     * running a nested main-thread message loop, so the dialog stays responsive while this method
     * has not returned. Accepting returns true; cancelling dismisses the dialog and finishes the
     * activity.
     */
    private boolean showPrivacyAgreementDialog(Context context){
        final Dialog privacyDialog = new Dialog(context, R.style.Translucent_NoTitle);
        View view = LayoutInflater.from(context).inflate(R.layout.privacy_agreement_layout, null);
        Button cancleBtn = (Button)view.findViewById(R.id.Layout_CornerDialog_btnCancel);
        Button okBtn = (Button)view.findViewById(R.id.Layout_CornerDialog_btnBesure);
        TextView contentTV = (TextView)view.findViewById(ResourceHelper.getInstance(context).getId("tv_content"));
        contentTV.setMovementMethod(ScrollingMovementMethod.getInstance());
        // The agreement text is read off the main thread and set on contentTV when ready;
        // showPrivacy true selects the register-agreement resource.
        ReadRawTextTask readRawTextTask = new ReadRawTextTask(SplashActivity.this, context, true, contentTV);
        readRawTextTask.execute();

        // 抛出异常以退出下面的嵌套消息循环
        final Handler closeHandler = new Handler() {
            public void handleMessage(Message msg) {
                // This handler is bound to the main looper, so its message is dispatched inside
                // the nested Looper.loop below, and the throw unwinds that loop into the empty
                // catch block.
                throw new RuntimeException();
            }
        };

        cancleBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                privacyDialog.dismiss();
                // No message is sent to closeHandler on this path, so the method does not return
                // true from here.
                SplashActivity.this.finish();
            }

        });
        okBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                privacyDialog.dismiss();
                Message msg = closeHandler.obtainMessage();
                // Posting to closeHandler is what ends the blocking wait in the caller.
                closeHandler.sendMessage(msg);
            }

        });

        // With cancelling disabled, back presses and outside touches cannot close the dialog, so
        // only the two buttons end it.
        privacyDialog.setCancelable(false);
        privacyDialog.setContentView(view);
        privacyDialog.show();
        // 阻塞等待用户确认隐私协议
        try {
            Looper.getMainLooper();
            // Looper.loop never returns normally; the RuntimeException thrown by closeHandler is
            // the way out, after which the method returns true.
            Looper.loop();
        } catch (RuntimeException e) { }

        return true;
    }

    // 检查权限，首次运行时先显示隐私协议
    private void checkPermission() {
        // If the rationale flag is true for all nine permissions, setup starts at once without a
        // new request. Otherwise the privacy dialog (first run only) and a permission request come
        // first.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_EXTERNAL_STORAGE")
                && ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")
                && ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_PHONE_STATE")
                && ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.INTERNET")
                && ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.CAMERA")
                && ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.ACCESS_FINE_LOCATION")
                && ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.ACCESS_COARSE_LOCATION")
                && ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.ACCESS_WIFI_STATE")
                && ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.RECORD_AUDIO")) {
            loadView();
        } else {
            SharedPreferences firstRunSp = getSharedPreferences("FirstRun", MODE_PRIVATE);
            boolean isFirstRun = firstRunSp.getBoolean("First", true);
            // The && short-circuits, so the dialog appears only while the "First" flag is still
            // true; the flag is written only after the user accepts.
            if (isFirstRun && showPrivacyAgreementDialog(this)) {
                firstRunSp.edit().putBoolean("First", false).commit();
            }
            // The array has seven entries, so index 2 is READ_PHONE_STATE;
            // onRequestPermissionsResult checks that index alone.
            ActivityCompat.requestPermissions(this,
                    new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE",
                            "android.permission.INTERNET", "android.permission.ACCESS_FINE_LOCATION",
                            "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_WIFI_STATE"},
                    MY_PERMISSIONS_STORAGE);
        }
    }

    /**
     * Loads a raw text resource into a TextView. The text is read on a background thread and set
     * on the UI thread in onPostExecute.
     */
    class ReadRawTextTask extends
            AsyncTask<Void, CharSequence, CharSequence> {

        private boolean showPrivacy;
        private Activity hostActivity;
        private Context appContext;
        private TextView contentView;

        public ReadRawTextTask(Activity aHostActivity, Context context, boolean showPrivacy, TextView textView) {
            this.showPrivacy = showPrivacy;
            hostActivity = aHostActivity;
            appContext = context;
            contentView = textView;
        }

        @Override
        protected CharSequence doInBackground(Void... params) {
            int rawId;
            // true picks the resource named by registerAgreementKey and false the one named by
            // realnameAgreementKey; both are resolved by name at run time.
            if (showPrivacy) {
                rawId = ResourceHelper.getInstance(appContext).getRawId(AppConfig.registerAgreementKey);
            } else {
                rawId = ResourceHelper.getInstance(appContext).getRawId(AppConfig.realnameAgreementKey);
            }
            InputStream inputStream = hostActivity.getResources().openRawResource(rawId);
            StringBuilder textBuilder = new StringBuilder(1024);
            try {
                // The resource bytes are decoded as GB2312; text in another encoding would show as
                // garbled characters.
                BufferedReader bufferReader = new BufferedReader(new InputStreamReader(inputStream, "gb2312"));
                String line = bufferReader.readLine();
                while (line != null) {
                    textBuilder.append(line);
                    // readLine strips line endings, so one '\n' is appended per line; three lines
                    // produce text ending in a newline.
                    textBuilder.append('\n');
                    line = bufferReader.readLine();
                }
                bufferReader.close();
                inputStream.close();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // An empty read, or a failure before the first line, yields null instead of an empty
            // builder; an IOException part way through keeps the lines already read.
            return textBuilder.length() == 0 ? null : textBuilder;
        }

        @Override
        protected void onPostExecute(CharSequence text) {
            // Runs on the UI thread, so setting the TextView text here is allowed.
            showContent(text);
        }

        protected void showContent(CharSequence text) {
            if (contentView != null) {
                contentView.setText(text);
            }
        }
    }

    // 获取请求权限的响应
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_STORAGE:
                // Only the READ_PHONE_STATE result decides whether setup continues; if it is
                // denied, a toast asks for phone identity access and the activity finishes.
                if (grantResults.length > 0 &&
                        grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    loadView();
                } else {
                    Toast.makeText(getApplicationContext(), "请先开启手机IMEI、IMSI访问授权", Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Starts launch setup once permissions are settled: default city seeding, splash timing,
     * background uploads, image options, statistics, the first handler message and the
     * login-ticket check.
     */
    public void loadView() {
        mUserProxy = UserProxy.getInstance(getApplicationContext());

        // For a build configured with a specific city, the first launch stores that city as the
        // selection, so LOGIN_BUSINESS later skips the city list.
        if (AppConfig.city != AppConfig.CITYLIST.DEFAULT &&
                PrefsUtil.getString(this, "selected_city_code").isEmpty()) {
            mUserProxy.saveCityList();
            PrefsUtil.put(SplashActivity.this, "selected_city_code", AppConfig.cityAdminCode);
            PrefsUtil.put(SplashActivity.this, "selected_city_name", AppConfig.cityName);
            QuestionProxy.getInstance(getApplicationContext()).syncHeadData(new QuestionProxy.HeadSyncCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onCodeError(int errorCode) {

                }
            });
        }

        // The XUZHOU build halves the splash delay from the 2000 ms default to 1000 ms.
        if (AppConfig.city == AppConfig.CITYLIST.XUZHOU) {
            stopTime = 1000;
        }
        inAnimation = AnimationUtils.loadAnimation(SplashActivity.this,
                ResourceHelper.getInstance(this).getAnimId("splash"));
        // The animation length equals the FINISHSPLASH delay, so it ends when the flow moves on.
        inAnimation.setDuration(stopTime);

        uploadAppeInfo();
        getBlackList();

        // 图片的下载设置
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        options = builder.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();// 构建完成

        initStatistical();

        // These four keys are cleared on every launch.
        PrefsUtil.remove(this, "StrengthView_m01");
        PrefsUtil.remove(this, "StrengthView_m02");
        PrefsUtil.remove(this, "StrengthView_m03");
        PrefsUtil.remove(this, "StrengthView_m04");
        // GET_CITY_LIST schedules FINISHSPLASH after stopTime ms, which moves the launch flow
        // forward.
        mHandler.sendEmptyMessage(GET_CITY_LIST);

        // Runs right after the message is queued; the ticket refresh goes on alongside the handler
        // chain.
        checkLogin();
    }

    /**
     * Refreshes a stored access ticket that is no longer fresh. When the refresh fails with the
     * message "900902" and the remember flag "user_info03" equals 1, it logs in again with the
     * stored account and password. The results of both calls are ignored.
     */
    void checkLogin() {
        String accessTicket = PrefsUtil.getString(SplashActivity.this, "current_access_ticket");
        if (!accessTicket.isEmpty() && !AccessTicketProxy.getInstance(getApplicationContext()).isTicketFresh()) {
            AccessTicketProxy.getInstance(getApplicationContext()).refreshTicket(accessTicket, new AccessTicketProxy.TicketCallback() {
                @Override
                public void onSuccess(String token) {
                }

                @Override
                public void onFailed(String message) {
                    if (message.equalsIgnoreCase("900902")) {
                        // The stored account is "user_info01" and the password "user_info02"; both
                        // are re-read from PrefsUtil here.
                        if (PrefsUtil.getInt(SplashActivity.this, "user_info03") == 1) {
                            String userAccount = PrefsUtil.getString(SplashActivity.this, "user_info01");
                            String password = PrefsUtil.getString(SplashActivity.this, "user_info02");
                            UserProxy.getInstance(getApplicationContext()).loginByAccount(userAccount, password, "", new UserProxy.StringCallback() {
                                @Override
                                public void onSuccess(String message) {

                                }

                                @Override
                                public void onFailed(String message) {

                                }
                            });
                        }
                    }
                }

                @Override
                public void onFailed(int errorCode) {

                }
            });
        }
    }
    /**
     * Syncs head data and ignores the outcome; getCityList calls it after the city list request
     * whether that request succeeds or fails.
     */
    private void getHttpheadList() {

        QuestionProxy.getInstance(getApplicationContext()).syncHeadData(new QuestionProxy.HeadSyncCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onCodeError(int errorCode) {
            }
        });
    }

    /**
     * Sets up the statistics SDK and reports either a first-run event or a launch event. The
     * first-run flag lives in its own SharedPreferences file and is cleared only after onFirst
     * succeeds.
     */
    private void initStatistical() {
        Log.i("Statistical-Analysis", "initStatistical...StatisticProxy.getInstance="+StatisticProxy.getInstance());
        InitParameter initParameter = new InitParameter();
        initParameter.setAppid("YOUR_APP_ID");
        initParameter.setAppkey("YOUR_APP_KEY");
        initParameter.setVersion("2.0");
        initParameter.setUrl(ServerConfig.analyticsUploadUrl);
        initParameter.setDl(DeviceUtils.getAppKey(this));
        initParameter.setLogDirPath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/dcStatistic/"
                + getPackageName());
        initParameter.setMfv(DeviceUtils.getAppVersionName(this));
        initParameter.setStaAppkey(AppConfig.noticeCode);
        // Any failure during SDK setup is swallowed, so launch continues without statistics.
        try {
            StatisticProxy.init(getApplicationContext(), initParameter);
            StatisticProxy.getInstance().enableRealTimeUpload(true);
            StatisticProxy.getInstance().setLog(true);
        } catch (Exception e) {

        }
        // 启动事件调用
        SharedPreferences sp = getSharedPreferences("dc_smart_city_statistical", MODE_PRIVATE);
        // Defaults to true, so a fresh install reports onFirst once; later launches report
        // onLaunch with the selected city code.
        boolean isFirst = sp.getBoolean("dc_smart_city_statistical_first", true);
        if (isFirst) {
            try {
                StatisticProxy.getInstance().onFirst(SplashActivity.this, "first-categoryId", "first-cityId");
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("dc_smart_city_statistical_first", false);
                editor.commit();
            } catch (Exception e) {

            }
        } else {
            StatisticProxy.getInstance().onLaunch(SplashActivity.this, "launch-categoryId",
                    PrefsUtil.getString(this, "selected_city_code"));
        }
        try {
            // Sends any statistics files kept on the device; failures are ignored.
            StatisticProxy.getInstance().postClientFileDatas();
        } catch (Exception e) {

        }
    }

    /**
     * 获取黑名单列表
     */
    private void getBlackList() {
        mUserProxy.loadBlackList();
    }


    /**
     * 收集app相关信息
     */
    private void uploadAppeInfo() {
        // Builds a map of client id, user id, device maker and model, app and OS version, and the
        // location kept on AppContext.
        LogUtils.debug("SplashActivity", "uploadAppeInfo .......");
        Map<String, String> param = new HashMap<String, String>();
        param.put("CLIENT_ID", DeviceUtils.getDeviceId(this));
        param.put("USER_ID", mUserId);

        param.put("DEVICE", android.os.Build.MANUFACTURER + " "
                + android.os.Build.MODEL);
        param.put("APP_EDITION", DeviceUtils.getAppVersionName(this));
        param.put("OS", DeviceUtils.getOsVersion(this));
        param.put("TYPE", "android");

        LogUtils.debug("SplashActivity",
                ((AppContext) getApplicationContext()).Latitude + "");
        LogUtils.debug("SplashActivity",
                ((AppContext) getApplicationContext()).Longitude + "");
        String Latitude = "";
        String Longitude = "";
        try {

            // If Latitude is null, toString throws and both values stay empty, because Longitude
            // is read after it; if only Longitude is null, Latitude keeps its value.
            Latitude = ((AppContext) getApplicationContext()).Latitude
                    .toString();

            Longitude = ((AppContext) getApplicationContext()).Longitude
                    .toString();
        } catch (Exception e) {

        }

        param.put("latitude", Latitude);
        param.put("longitude", Longitude);

    }

    /**
     * Runs every launch step on the main thread. The usual order is GET_CITY_LIST, then
     * FINISHSPLASH, then either the ad or GUIDE_BUSINESS, then CHECKVERSION (or GUIDE_FINISH),
     * then LOGIN_BUSINESS, then STARTMAIN or -2222222, then the tag check, and finally
     * GET_CHANNELINFO or TO_SET_TAG_PAGE.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_CHANNELINFO:
                    // Opening MainActivity is the last step of the chain; it also finishes this
                    // activity.
                    startMainActivity(null);
                    break;
                case STARTMAIN:
                // When ServerConfig.enabled is set, ChannelManager receives this handler;
                // otherwise the flow goes straight to the tag check through -2222222.
                if (ServerConfig.enabled) {
                    ChannelManager.getInstance().loadChannels(getApplicationContext(), this);
                } else {
                    sendEmptyMessage(-2222222);
                }
                    break;

                case CHECKVERSION:
                case GUIDE_FINISH:
                    // Waits on a worker thread so the main thread can keep handling the messages
                    // that set checkVersionISOK.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Looper.prepare();
                                synchronized (this) {
                                    // Polls every 200 ms; the flag is volatile because it is
                                    // written on the main thread and read here.
                                    while (!checkVersionISOK) {
                                        Thread.sleep(200);
                                    }
                                    SplashActivity.this.mHandler.obtainMessage(
                                            LOGIN_BUSINESS).sendToTarget();
                                }
                            } catch (Exception e) {
                                // Any exception, including an interrupt during sleep, still posts
                                // LOGIN_BUSINESS, so the flow continues.
                                SplashActivity.this.mHandler.obtainMessage(LOGIN_BUSINESS).sendToTarget();
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    break;

                case FINISHSPLASH:
                    Log.i(TAG, "receive update message!");
                    // With no network or a known new version, the update check is skipped and
                    // message 254653445 sets checkVersionISOK to true.
                    if (!((AppContext)getApplicationContext()).getNetworkAvailable() || AppContext.haveNewVersion) {
                        // 网络可能不通，或版本已经更新过，免检查
                        SplashActivity.this
                                .mHandler.obtainMessage(254653445).sendToTarget();
                    } else {
                        // 非徐州版本，或距上次检查已超时，则检查更新
                        boolean timeout = DateUtils.isOlderThanTwoHours(
                                PrefsUtil.getString(SplashActivity.this, "last_update_datetime"));
                        // Builds other than XUZHOU always check; XUZHOU checks only when the
                        // stored "last_update_datetime" is more than two hours old. A check 30
                        // minutes earlier therefore posts 254653565 instead.
                        boolean needUpdate = AppConfig.city != AppConfig.CITYLIST.XUZHOU || timeout;
                        if (needUpdate) {
                            // The update check receives mHandler, so its results arrive as
                            // messages on this same handler.
                            new UpdateManager().checkForUpdateWithHandler(
                                    SplashActivity.this, false,
                                    SplashActivity.this.mHandler);
                        } else {
                            SplashActivity.this
                                    .mHandler
                                    .obtainMessage(254653565)
                                    .sendToTarget();
                        }
                    }
                    LogUtils.info(TAG, "runnable ---   ");
                    // The guide flag picks the branch: after the guide the home ad is tried first,
                    // and before it GUIDE_BUSINESS leads to the guide.
                    if (PrefsUtil.getBoolean(
                            SplashActivity.this, GUIDE_IS_FINISH, false)) {
                        // 加载首页广告
                        initHomeAd();
                    } else {
                        SplashActivity.this.mHandler.obtainMessage(GUIDE_BUSINESS)
                                .sendToTarget();
                    }
                    break;

                // Decides where the user goes once the version wait is over. With no stored city,
                // the location city is looked up; if none is known or the city's open state is
                // "2", the city list fragment is shown.
                case LOGIN_BUSINESS:
                    String cityCode = PrefsUtil.getString(SplashActivity.this, "selected_city_code");
                    if (cityCode.isEmpty()) {
                        String cityId = ((AppContext)getApplicationContext()).locationCity;
                        if (cityId == null || cityId.isEmpty()) {
                            initCityList();
                        } else {
                            // The last character of the location id is dropped before the lookup,
                            // so an id of "1234" is looked up as "123".
                            CityListModel district = CityListDbAdapter.getInstance(SplashActivity.this).getCityById(cityId.substring(0, cityId.length() - 1));
                            if (district == null || "2".equals(district.getOpenState())) {
                                initCityList();
                            } else {
                                PrefsUtil.put(SplashActivity.this, "selected_city_code", district.getCityCode());
                                PrefsUtil.put(SplashActivity.this, "selected_city_name", district.getCityName());
                                // The chosen city is saved before STARTMAIN is posted, and areas
                                // and question types for it are fetched in advance.
                                mHandler.obtainMessage(STARTMAIN).sendToTarget();
                                CityDataCache.getAreas(district.getCityCode(), null);
                                CityDataCache.getQuestionTypes(district.getCityCode(), null);
                            }
                        }
                    } else {
                        // 已选择城市，与STARTMAIN处理相同
                        if (ServerConfig.enabled) {
                            // Same branch as STARTMAIN, for users who already have a city.
                            ChannelManager.getInstance().loadChannels(getApplicationContext(), this);
                        } else {
                            sendEmptyMessage(-2222222);
                        }
                    }
                    break;

                // Shows the guide when it is not finished; otherwise it jumps to CHECKVERSION. The
                // ad countdown and initHomeAd also post this code.
                case GUIDE_BUSINESS:
                    boolean guideIsFinish = PrefsUtil.getBoolean(SplashActivity.this,
                            GUIDE_IS_FINISH, false);
                    if(!guideIsFinish)
                        initGuide();
                    else {
                        SplashActivity.this.mHandler.obtainMessage(CHECKVERSION)
                                .sendToTarget();
                    }
                    break;

                // Sent when ChannelManager is not used; leads to checkTagStatus.
                case -2222222: // 检查喜好标签状态
                    checkTagStatus();
                    break;

                // Both codes only close the dialog; the launch flow does not advance.
                case GET_PROFILE_SUCCESS:
                case HIGDDIALOG:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;
                // The following codes only flip checkVersionISOK, which releases or holds the
                // polling thread started by CHECKVERSION.
                case 23443565:
                    checkVersionISOK = false;
                    break;
                case 32153565:
                case 254653445:
                case 254653565:
                    checkVersionISOK = true;
                    break;
                // Every branch schedules FINISHSPLASH after stopTime. The default-city build also
                // reloads the city list when "last_head_datetime" is not today's date.
                case GET_CITY_LIST:
                    if (AppConfig.city != AppConfig.CITYLIST.DEFAULT) {
                        this.sendMessageDelayed(
                                this.obtainMessage(FINISHSPLASH),
                                stopTime);
                    } else {
                        boolean lastdate = DateUtils.isToday(PrefsUtil.getString(
                                SplashActivity.this, "last_head_datetime"));

                        if (!lastdate) {
                            getCityList();
                            this.sendMessageDelayed(
                                    this.obtainMessage(FINISHSPLASH),
                                    stopTime);
                        } else
                            this.sendMessageDelayed(
                                    this.obtainMessage(FINISHSPLASH),
                                    stopTime);
                    }
                    break;
                case TO_SET_TAG_PAGE:
                    startMainActivity(null);
                    break;
            }
        };
    };

    private boolean noticeRegist = false;
    /**
     * Volatile so that the polling thread in CHECKVERSION sees writes made by mHandler on the main
     * thread.
     */
    private volatile boolean checkVersionISOK = false;

    /**
     * 获取城市列表
     */
    private void getCityList() {
        Log.i(TAG, "getCityList");
        // Both outcomes then sync head data, so one failure does not stop the head sync.
        mUserProxy.loadCityList(new UserProxy.CityCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "getCityList:: onSuccess");
                getHttpheadList();
            }

            @Override
            public void onErrorCode(int errorCode) {
                Log.d(TAG, "getCityList:: onFailed");
                getHttpheadList();
            }
        });
    }

    private boolean showConflict = false;
    private boolean showBlack = false;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Credentials and the conflict or blacklist flags arrive through a new intent delivered to
        // this running activity.
        String username = intent.getStringExtra("phoneNumber");
        String password = intent.getStringExtra("password");
        showConflict = intent.getBooleanExtra("show_conflict_dialog", false);
        showBlack = intent.getBooleanExtra("show_black_dialog", false);
        // The dialog flags are stored first, but without both a phone number and a password
        // nothing else happens.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password))
            return;

        mUserAccount = username;
        mPassword = password;
        // Puts SplashFragment in the fragment container before the flow resumes.
        initSplash();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Looper.prepare();
                    // After 500 ms, CHECKVERSION restarts the version wait, which then leads to
                    // LOGIN_BUSINESS.
                    Thread.sleep(500);
                    SplashActivity.this
                            .mHandler
                            .obtainMessage(CHECKVERSION)
                            .sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onActivityResult:: requestCode = " + requestCode + ", resultCode = " + resultCode);
        // Results that are not RESULT_OK, or that use another request code, are passed to super
        // only.
        if (resultCode == RESULT_OK && requestCode == RESULT_GOTO_GUIDEVIEW) {

            // The guide can ask to close the app through the "activityfinish" extra; otherwise
            // GUIDE_FINISH resumes the flow the same way CHECKVERSION does.
            if (data != null && data.getBooleanExtra("activityfinish", false)) {
                SplashActivity.this.finish();
            }else{
                mHandler.sendEmptyMessage(GUIDE_FINISH);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * commitAllowingStateLoss lets the swap run even after the activity state has been saved, for
     * example when a delayed message arrives.
     */
    private void initSplash() {
        sf = new SplashFragment();
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.replace(ResourceHelper.getInstance(this).getId("fragment_container"), sf);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Launched for a result, so onActivityResult continues the flow when the guide returns.
     */
    private void initGuide() {
        if (USE_GUIDE_ACTIVITY) {
            Intent guide = new Intent(this, DynamicGuideActivity.class);
            startActivityForResult(guide, RESULT_GOTO_GUIDEVIEW);
        } else {
            GuideFrament f = new GuideFrament();
            f.setHandler(mHandler);
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            transaction.replace(ResourceHelper.getInstance(this).getId("fragment_container"), f);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * The fragment receives mHandler so that it can post the next launch message once a city is
     * chosen.
     */
    private void initCityList() {
        CityListFragment cityList = new CityListFragment();
        cityList.setHandler(mHandler);
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.replace(ResourceHelper.getInstance(this).getId("fragment_container"), cityList);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Requests the ad list for the selected city, sized by a screen bucket: width 480 with height
     * 680 gives "0" and with height 800 gives "1"; width 720 gives "2"; 1080 gives "3"; 1440 gives
     * "4".
     */
    private void getHomeAdListData() {
        String areaCode = PrefsUtil.getString(this, "selected_city_code");
        String dimension = "0";
        if (screenWidth <= 640) {
            dimension = (screenheight <= 690 ? "0" : "1");
        } else if (screenWidth <= 768) {
            dimension = "2";
        } else if (screenWidth <= 1080) {
            dimension = "3";
        } else if (screenWidth > 1080) {
            dimension = "4";
        }
        // Only a non-null success result is parsed; errors leave the stored ad prefs as they were.
        ServiceProxy.getInstance(getApplicationContext()).loadPositionData(areaCode, "1", dimension, new ServiceProxy.ServiceCallback() {
            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    parseADList(result, true);
                }
            }

            @Override
            public void onError(int errorCode) {

            }
        });
    }

    /**
     * Stores the first ad item for the next launch. An empty list clears the stored ad, while a
     * null response or null body leaves the stored values unchanged.
     */
    private void parseADList(String data, boolean oldVersion) {
        RecommADListResponse response = gson.fromJson(data, RecommADListResponse.class);
        if (null == response) {
            return;
        }
        List<RecommADListResponse.AdItem> list = response.body;
        if (null != list) {
            if (list.size() > 0) {
                // Only the first item is used; any later items are ignored.
                RecommADListResponse.AdItem ad = list.get(0);
                String url = ad.imgUrl;
                String htUrl = ad.adUrl;
                homeImageTitle = ad.adTitle;
                PrefsUtil.put(this, "home_ad_pic_url", url);
                PrefsUtil.put(this, "home_ad_html_url", htUrl);
            } else {
                PrefsUtil.remove(this, "home_ad_pic_url");
                PrefsUtil.remove(this, "home_ad_html_url");
            }
        }
    }

    /**
     * The image URL is read before the new ad list is requested, so this launch shows the ad
     * stored last time, and the request refreshes it for the next launch.
     */
    private void initHomeAd() {
        String url = PrefsUtil.getString(getApplicationContext(), "home_ad_pic_url");
        getHomeAdListData();
        if (!url.isEmpty()) {
            String district = PrefsUtil.getString(this, "selected_city_code");
            if (!district.isEmpty()) {
                showHomeAd(url);
            }
        } else {
            // With no stored ad, the flow moves on at once through GUIDE_BUSINESS.
            mHandler.sendMessage(mHandler.obtainMessage(GUIDE_BUSINESS));
        }

    }

    /**
     * Splash delay in ms before FINISHSPLASH, also used as the animation length; loadView lowers
     * it to 1000 for XUZHOU.
     */
    private int stopTime = 2000;

    // 广告倒计时，结束后进入引导流程
    Runnable run = new Runnable() {
        @Override
        public void run() {
            // Ticks once a second from endTime 4: the label shows 3, 2, 1 and then 0, and at 0
            // GUIDE_BUSINESS is posted, so the ad stays about four seconds.
            endTime--;
            home_ad_tv.setText("跳过广告"+endTime);
            if (endTime > 0) {
                SplashActivity.this.mHandler.postDelayed(run, 1000);
            } else {
                SplashActivity.this.mHandler.sendMessage(SplashActivity.this.mHandler
                        .obtainMessage(GUIDE_BUSINESS));
            }
        }
    };
    /**
     * Seconds left on the ad countdown; it is decremented before each display, starting from 4.
     */
    int endTime = 4;

    private void showHomeAd(String imgId) {

        // The stored id is appended directly after "image/get" to the server base URL.
        ImageLoader.getInstance().displayImage(ServerConfig.baseUrl + "image/get" + imgId,
                homeAdImg, options, new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String url, View view,
                                                FailReason failReason) {
                        // If the image fails to load, the rest of the flow is skipped and
                        // MainActivity opens at once.
                        startMainActivity(null);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view,
                                                  Bitmap bitmap) {
                        // The splash panel is hidden only after the image has loaded, so no blank
                        // ad is shown.
                        firstPanel.setVisibility(View.INVISIBLE);
                        homeAdImg.setVisibility(View.VISIBLE);
                        PrefsUtil.put(SplashActivity.this, "HAVE_FIRST_AD",
                                true);

                        home_ad_tv.setVisibility(View.VISIBLE);
                        home_ad_tv.setText("跳过广告"+endTime);
                        // Starts the countdown; clicking the image or the skip label cancels it
                        // through removeCallbacksAndMessages.
                        SplashActivity.this.mHandler.postDelayed(run, 1000);
                    }
                }, new ImageLoadingProgressListener() {

                    @Override
                    public void onProgressUpdate(String imageUri, View view,
                                                 int current, int total) {

                    }

                });
    }

    public void setNoticeRegist(boolean noticeRegist) {
        this.noticeRegist = noticeRegist;
    }

    // 检查当前城市是否打开过喜好标签设置页面，未打开则获取已选标签
    private void checkTagStatus() {
        // The flag is stored per city: for city code "100" the key is "opened_set_tag_page100".
        String cityCode = PrefsUtil.getString(this, "selected_city_code");
        boolean opened = PrefsUtil.getBoolean(this, "opened_set_tag_page" + cityCode, false);
        // If the page was opened for this city, the flow goes on through GET_CHANNELINFO.
        if (!opened) {
            getSelectedTags();
        } else {
            mHandler.obtainMessage(GET_CHANNELINFO).sendToTarget();
        }
    }

    /**
     * Asks the server for the tags already chosen on this device for the current city. No device
     * id, an error or an empty list posts TO_SET_TAG_PAGE; a non-empty list posts GET_CHANNELINFO.
     */
    private void getSelectedTags() {
        String areaCode = PrefsUtil.getString(this, "selected_city_code");
        String deviceId = DeviceUtils.getDeviceId(this);
        if (!deviceId.isEmpty()) {
            ServiceProxy.getInstance(this).loadDeviceAreaInfo(deviceId, areaCode, new ServiceProxy.ServiceCallback() {
                @Override
                public void onSuccess(String result) {
                    List<LikeTagModel> list = new ArrayList<>();
                    Gson gson = new Gson();
                    // Gson returns null for a "null" body, which the check below treats like an
                    // empty list.
                    list = gson.fromJson(result, new TypeToken<List<LikeTagModel>>() {
                    }.getType());
                    if (null == list || 0 == list.size()) {
                        mHandler.obtainMessage(TO_SET_TAG_PAGE).sendToTarget();
                    } else {
                        mHandler.obtainMessage(GET_CHANNELINFO).sendToTarget();
                        // The raw JSON is cached through SetLikeTagFragment so the tag page can
                        // show the saved choices.
                        SetLikeTagFragment.saveSelectedCacheList(SplashActivity.this, result);
                    }
                }

                @Override
                public void onError(int errorCode) {
                    mHandler.obtainMessage(TO_SET_TAG_PAGE).sendToTarget();
                }
            });
        } else {
            mHandler.obtainMessage(TO_SET_TAG_PAGE).sendToTarget();
        }
    }

    /**
     * Shows SetLikeTagFragment with mHandler and, unlike the other fragment swaps here, adds it to
     * the back stack.
     */
    private void toSetTagPage() {
        SetLikeTagFragment likeTag = new SetLikeTagFragment();
        likeTag.setHandler(mHandler);
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.replace(ResourceHelper.getInstance(this).getId("fragment_container"), likeTag);
        transaction.addToBackStack("SetLikeTagFragment");
        transaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentFragment != null) {
                if (currentFragment instanceof SetLikeTagFragment) {
                    // Example: a first press at t=0 shows the toast; a second press at t=1.5 s
                    // kills the process, while one at t=2.5 s only shows the toast again.
                    if ((System.currentTimeMillis() - mExitTime) > 2000) {
                        DialogUtil.showToast(SplashActivity.this, "再按一次退出程序");
                        mExitTime = System.currentTimeMillis();
                        return true;
                    } else {
                        // Kills the whole process instead of only finishing this activity.
                        android.os.Process.killProcess(android.os.Process.myPid());
                        return true;
                    }
                } else if (currentFragment.onkeyDown(keyCode, event)) {
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sets the push tag, opens MainActivity with the optional ad URL and title, and finishes the
     * splash so back does not return to it.
     */
    private void startMainActivity(String url) {
        String selected_city_code = PrefsUtil.getString(this, "selected_city_code");
        if (!selected_city_code.isEmpty()) {
            // The integration environment uses the fixed tag "111111"; other environments tag the
            // device with the selected city code. No tag is set while no city is stored.
            if (ServerConfig.environment == ServerConfig.PROTYPE.INTEGRATION) {
                Tag[] tag = new Tag[1];
                Tag t = new Tag();
                t.setName("111111");
                tag[0] = t;
                PushManager.getInstance().setTag(getApplicationContext(), tag);
            } else {
                Tag[] tag = new Tag[1];
                Tag t = new Tag();
                t.setName(selected_city_code);
                tag[0] = t;
                PushManager.getInstance().setTag(getApplicationContext(), tag);
            }
        }
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("hometitle", homeImageTitle);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        String uid = "";
        String city = "";
        Context context = getApplicationContext();

        AccountsDbAdapter accountsDbAdapter = AccountsDbAdapter.getInstance(context);
        // Without an active profile, the click event is logged with an empty user id.
        UserModel profile = accountsDbAdapter.getActiveProfile();
        if (profile != null) {
            uid = profile.getmUserid();
        }
        city = PrefsUtil.getString(context, "selected_city_code");
        int id = view.getId();
        // GUIDE_BUSINESS is removed first so that the ad countdown cannot move the flow on after
        // the tap.
        if (mHandler.hasMessages(GUIDE_BUSINESS)) {
            mHandler.removeMessages(GUIDE_BUSINESS);
        }

        if (id == ResourceHelper.getInstance(context).getId("home_ad_img")) {
            try {
                // Clearing every pending callback and message also stops the countdown runnable
                // before MainActivity is opened.
                mHandler.removeCallbacksAndMessages(null);
                StatisticProxy.getInstance().onEvent(context, "m06",
                        city, DeviceUtils.getAppVersionName(context),
                        "clk_advert", "广告页", "", uid);
                startMainActivity(PrefsUtil.getString(this, "home_ad_html_url"));
            } catch (Exception e) {
                // MainActivity still opens with the ad URL if the statistics call throws.
                startMainActivity(PrefsUtil.getString(this, "home_ad_html_url"));
            }
        } else if (id == ResourceHelper.getInstance(context).getId("home_ad_tv")) {
            // Skip stops the countdown and opens MainActivity without an ad URL.
            mHandler.removeCallbacksAndMessages(null);
            startMainActivity(null);
        } else {
            // Any other view id also opens MainActivity without an ad URL.
            startMainActivity(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
