/*
 * Routes a tap on a service entry to the screen it names. Each handler keeps the hosting fragment,
 * a service record, a statistics event id and, depending on the constructor, a name prefix, a
 * request code or a self-view flag. onClick hands the stored record to open, which may first
 * request service details. It then dispatches on the record's isGroup code, then on fixed marker
 * URLs that map to built-in fragments, and finally on accessAuthority, which decides whether login
 * or real-name verification must come before openPlugin launches PluginActivity. requireLogin
 * registers a ServiceGroupAction holding this handler and the record, and openArticle is a static
 * launcher for article records.
 */
package com.zalneno.smw.service.module;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.dc.statistic.StatisticProxy;
import com.zalneno.hce.ui.load.LoadActivity;
import com.zalneno.smw.business.voice.vo.ArticleBasicVo;
import com.zalneno.smw.callback.CallbackRegistry;
import com.zalneno.smw.callback.ServiceGroupAction;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.QueryServiceGroupResponse.GroupResponse;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.proxy.ServiceProxy;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.ui.fragment.BaseFragment;
import com.zalneno.smw.ui.fragment.FeedbackFragment;
import com.zalneno.smw.ui.fragment.MyCollectionFragment;
import com.zalneno.smw.ui.fragment.MyQuestionListFragment;
import com.zalneno.smw.ui.fragment.PersonalInfoFragment;
import com.zalneno.smw.ui.fragment.PointFragment;
import com.zalneno.smw.ui.fragment.PushListFragment;
import com.zalneno.smw.ui.fragment.realname.GuiYangRealNameFragment;
import com.zalneno.smw.ui.fragment.realname.RealNameFragment;
import com.zalneno.smw.ui.widget.ShareMenuPopup;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.IntentUtil;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ShareManager;
import com.zalneno.smw.utils.WatcherHolder;

import java.util.Arrays;

/**
 * One instance is made per clickable entry. Most fields are fixed by the constructor, but
 * currentUrl is rewritten on each open and openPlugin call, and dialog and shareMenu hold the last
 * popup shown.
 */
public class ServiceClickHandler implements View.OnClickListener {
    /**
     * Sent to PluginActivity as from_self_view by openPlugin; it is true only when the boolean
     * constructor passes true.
     */
    boolean fromSelfView = false;
    /**
     * Event id that openPlugin reports through StatisticProxy with the clk_ser action.
     */
    String statEvent;
    BaseFragment fragment;
    GroupResponse response;
    /**
     * Set only by the prefix constructor; when true, openPlugin reports namePrefix + contentName,
     * so prefix "banner" and name "X" give "bannerX". A prefix of "banner" also stops open from
     * calling fetchDetail.
     */
    boolean useNamePrefix = false;
    String namePrefix;
    /**
     * Last confirmation dialog shown; both button listeners read this field to dismiss it.
     */
    Dialog dialog;
    /**
     * Target URL of the current call, compared against the marker URLs in open; openPlugin may
     * append query parameters to it.
     */
    String currentUrl;
    private String titleName;
    /**
     * Zero makes openPlugin use startActivity, and any other value makes it use
     * startActivityForResult. Only the request-code constructor sets it.
     */
    int requestCode;
    /**
     * Popup returned by the share branch of open, kept so dismissShareMenu can close it later.
     */
    private ShareMenuPopup shareMenu;

    /**
     * Plain constructor with no prefix and request code 0; currentUrl is seeded from the record
     * when one is given.
     */
    public ServiceClickHandler(BaseFragment fragment, GroupResponse response, String event) {
        this.fragment = fragment;
        this.response = response;
        this.statEvent = event;
        this.fromSelfView = false;
        if (response != null) {
            currentUrl = response.contentUrl;
        }
    }

    /**
     * Used when the caller wants a result from PluginActivity; the code travels from onClick
     * through open to openPlugin.
     */
    public ServiceClickHandler(BaseFragment fragment, GroupResponse response, String event, int requestCode) {
        this.fragment = fragment;
        this.response = response;
        this.statEvent = event;
        this.requestCode = requestCode;
        if (response != null) {
            currentUrl = response.contentUrl;
        }
    }

    /**
     * Prefix constructor; it does not seed currentUrl, so the field stays null until open assigns
     * it.
     */
    public ServiceClickHandler(BaseFragment fragment, GroupResponse response, String event, String namePrefix) {
        this.fragment = fragment;
        this.response = response;
        this.statEvent = event;
        this.fromSelfView = false;
        this.namePrefix = namePrefix;
        useNamePrefix = true;
    }

    /**
     * Self-view constructor; like the plain one it leaves requestCode at 0.
     */
    public ServiceClickHandler(BaseFragment fragment, GroupResponse response, String event, boolean fromSelfView) {
        this.fragment = fragment;
        this.response = response;
        this.statEvent = event;
        this.fromSelfView = fromSelfView;
        if (response != null) {
            currentUrl = response.contentUrl;
        }
    }

    /**
     * Shortcut for the self-view factory with fromSelfView false.
     */
    public static View.OnClickListener createClickListener(BaseFragment fragment, GroupResponse response, String event) {
        return createClickListener(fragment, response, event, false);
    }

    public static View.OnClickListener createClickListener(BaseFragment fragment, GroupResponse response, String event, boolean fromSelfView) {
        return new ServiceClickHandler(fragment, response, event, fromSelfView);
    }

    /**
     * Factory for entries whose statistics name needs the prefix, such as banner items.
     */
    public static View.OnClickListener createClickListener(BaseFragment fragment, GroupResponse response, String event, String namePrefix) {
        return new ServiceClickHandler(fragment, response, event, namePrefix);
    }

    /**
     * Acts on the record and request code captured at construction, not on anything read from the
     * clicked view.
     */
    @Override
    public void onClick(View view) {
        open(response, requestCode);
    }


    /**
     * Request code 0 means PluginActivity is launched without waiting for a result.
     */
    public void open(GroupResponse response) {
        open(response, 0);
    }

    /**
     * Returns without action when the fragment is missing or not attached to an activity. The
     * checks are ordered: isGroup codes 02, 03 and 04 win over every URL check, and the marker
     * URLs win over accessAuthority.
     */
    public void open(GroupResponse response, int requestCode) {
        if (this.fragment == null){
            return;
        }
        if (this.fragment.getActivity() == null){
            return;
        }
        final Activity context = this.fragment.getActivity();
        // A null user is treated as logged out throughout; each protected branch then sends the
        // record to requireLogin.
        final UserModel userinfo = UserSession.getInstance().getUser();
        // Taken from the argument record so the URL comparisons below and isMessageList reflect
        // this call's target.
        this.currentUrl = response.contentUrl;

        // Stored access ticket; when it is empty no detail request is made.
        String ticket =  PrefsUtil.getString(this.fragment.getActivity(),"current_access_ticket");
        //非分组、已有ticket且不是banner入口时，请求服务详情
        if(!response.isGroup.equals("02") && !"".equals(ticket) && !"banner".equals(namePrefix)){
            // The request is started and open carries on at once; the navigation below does not
            // depend on its result.
            fetchDetail(response.contentId, ticket);
        }

        // Code 02 switches MainActivity to page 1, whether or not contentId is multiline_all, and
        // only when the host activity is a MainActivity.
        if (response.isGroup.equals("02")) {
            if ("multiline_all".equalsIgnoreCase(response.contentId)) {
                if (this.fragment.getActivity() != null && this.fragment.getActivity() instanceof MainActivity) {
                    ((MainActivity) this.fragment.getActivity()).toPage(1);
                }
            } else if (this.fragment.getActivity() != null && this.fragment.getActivity() instanceof MainActivity) {
                ((MainActivity) this.fragment.getActivity()).toPage(1);
            }
        } else if (response.isGroup.equals("03")) {
            // Code 03 skips every login and level check; openPlugin also hides the collect button
            // for this code.
            openPlugin(response, userinfo, requestCode, fromSelfView);
        } else if (response.isGroup.equals("04")) {
            if (response != null) {
                // Code 04 opens PluginActivity directly with the top bar, right button and collect
                // button hidden, no statistics event and no login check; contentImage fills both
                // shared_url and shared_image.
                Intent intent = new Intent(context, PluginActivity.class);
                intent.putExtra("url", response.contentUrl);
                intent.putExtra("title", response.contentName);
                intent.putExtra("is_micro_topic", false);
                intent.putExtra("display_top_bar", false);
                intent.putExtra("is_hide_right", true);
                intent.putExtra("is_hide_collect", true);
                intent.putExtra("serviceid", "");
                intent.putExtra("shared_url", response.contentImage);
                intent.putExtra("shared_content", response.contentDesc);
                intent.putExtra("shared_title",response.contentName);
                intent.putExtra("superState", false);
                intent.putExtra("shared_image" ,response.contentImage);
                context.startActivity(intent);
            }
        } else if("http://gybank.con".equals(this.currentUrl)) {          //统一处理本地应用逻辑
            // A logged-out user is sent to login first; the record is kept for the registered
            // callback.
            if (userinfo == null) {
                requireLogin(response);
            } else {
                // Levels 02, 0203, 0204, 0205 and 03 are the verified levels used everywhere in
                // this class. Verified users only get a "not supported yet" toast, and all others
                // are offered real-name verification.
                if(userinfo.getmLevel().equalsIgnoreCase("02")||userinfo.getmLevel().equalsIgnoreCase("0203")||userinfo.getmLevel().equalsIgnoreCase("0204")||userinfo.getmLevel().equalsIgnoreCase("0205")||userinfo.getmLevel().equalsIgnoreCase("03")){
                    DialogUtil.showToast(context, "暂不支持！");
                }else{
                    // The first listener opens the verification fragment, and the second logs
                    // event m051001 as a refusal of verification. Both then close the dialog
                    // through the dialog field.
                    this.dialog = DialogUtil.showConfirmDialog(context, "", "只有通过实名制认证的用户才能访问此服务，现在就去实名认证吗？", "放弃", "立即去", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openRealName();
                            if(dialog!=null) {
                                dialog.dismiss();
                            }
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // userinfo is known to be non-null here, but the guard keeps the
                            // reported id an empty string if it ever were null.
                            String userId = userinfo != null ? userinfo.getmUserid() : "";
                            String selectedCityCode = PrefsUtil.getString(context,"selected_city_code");
                            StatisticProxy.getInstance().onEvent(context, "m051001", selectedCityCode, DeviceUtils.getAppVersionName(context), "clk_other", "拒绝实名制认证", "", userId);
                            if(dialog!=null) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
            }
        } else if("http://personinfo.con".equals(this.currentUrl)) {
            if (userinfo == null) {
                requireLogin(response);
            }else{
                // ensureLoggedIn supplies a valid access ticket before the personal info fragment
                // is pushed. Logout, back and avatar changes are turned into Watcher posts
                // onLogout, onRefreshContent and onHeadChanged for other screens to react to.
                AccessTicketProxy.ensureLoggedIn(context, new AccessTicketProxy.TicketListener() {
                    @Override
                    public void onSuccess2(String accessTicket) {
                        PersonalInfoFragment personalFragment = new PersonalInfoFragment();
                        personalFragment.setOnPersonalStateChangedListener(new PersonalInfoFragment.PersonalStateListener() {

                            @Override
                            public void onLogout() {
                                WatcherHolder.getWatcher().post("onLogout");

                            }

                            @Override
                            public void onBackPressed() {
                                WatcherHolder.getWatcher().post("onRefreshContent");

                            }

                            @Override
                            public void onAvatarUpdated() {
                                WatcherHolder.getWatcher().post("onHeadChanged");

                            }
                        });
                        // The outer instance is named explicitly because this runs inside an
                        // anonymous listener.
                        ServiceClickHandler.this.fragment.pushFragment(personalFragment);

                    }
                });
            }

        } else if("http://xiaoxi.con".equals(this.currentUrl)) {
            if (userinfo == null) {
                requireLogin(response);
            } else {
                // The message list gets the hosting fragment. The cast to MainActivity below
                // assumes that host for the tracking call.
                PushListFragment pushListFragment = new PushListFragment(fragment);
                pushListFragment.setTitleName(titleName);
                this.fragment.pushFragment(pushListFragment);
                ((MainActivity) fragment.getActivity()).getYouMengInstance().trackEvent(fragment.getContext(), response.contentName);
            }

        } else if("http://shoucang.con".equals(this.currentUrl)){
            if (userinfo == null) {
                requireLogin(response);
            } else {
                // The collection, question, points and feedback fragments all get titleName before
                // being pushed.
                MyCollectionFragment collectionFragment = new MyCollectionFragment();
                collectionFragment.setTitleName(titleName);
                this.fragment.pushFragment(collectionFragment);
                ((MainActivity) fragment.getActivity()).getYouMengInstance().trackEvent(fragment.getContext(), response.contentName);
            }
        } else if(!"http://zuji.con".equals(this.currentUrl)) {
            if ("http://wenda.con".equals(this.currentUrl)) {
                if (userinfo == null) {
                    requireLogin(response);
                } else {
                    // openMyQuestions also waits for ensureLoggedIn before pushing the question
                    // list.
                    openMyQuestions();
                    ((MainActivity) fragment.getActivity()).getYouMengInstance().trackEvent(fragment.getContext(), response.contentName);
                }
            } else if ("http://jifen.con".equals(this.currentUrl)) {
                if (userinfo == null) {
                    requireLogin(response);
                } else {
                    PointFragment pointFragment = new PointFragment();
                    pointFragment.setTitleName(titleName);
                    this.fragment.pushFragment(pointFragment);
                    ((MainActivity) fragment.getActivity()).getYouMengInstance().trackEvent(fragment.getContext(), response.contentName);
                }
            } else if ("http://jianyifankui.con".equals(this.currentUrl)) {
                // Feedback is the only marker screen here that opens without a login check.
                FeedbackFragment feedbackFragment = new FeedbackFragment();
                feedbackFragment.setTitleName(titleName);
                this.fragment.pushFragment(feedbackFragment);
            } else if("http://haoyoufenxiang.con".equals(this.currentUrl)){
                // The share popup is kept in shareMenu so the owner can close it with
                // dismissShareMenu.
                shareMenu = ShareManager.getInstance(fragment.getActivity()).showShareDialog();
            } else {
                //按访问权限处理登录及实名认证
                switch (response.accessAuthority) {
                    case 1:
                        openPlugin(response, userinfo, requestCode, fromSelfView);
                        break;
                    case 2:
                        if (userinfo == null) {
                            requireLogin(response);
                        } else {
                            openPlugin(response, userinfo, requestCode, fromSelfView);
                        }
                        break;
                    case 3:
                    case 4:
                        if (userinfo == null) {
                            requireLogin(response);
                        } else {
                            // An unverified level gets the same verification prompt as the
                            // local-app branch above, while a verified level goes straight to
                            // openPlugin.
                            if (!userinfo.getmLevel().equalsIgnoreCase("02") && !userinfo.getmLevel().equalsIgnoreCase("0203") && !userinfo.getmLevel().equalsIgnoreCase("0204") && !userinfo.getmLevel().equalsIgnoreCase("0205") && !userinfo.getmLevel().equalsIgnoreCase("03")){
                                this.dialog = DialogUtil.showConfirmDialog(context, "", "只有通过实名制认证的用户才能访问此服务，现在就去实名认证吗？", "放弃", "立即去", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openRealName();
                                        if(dialog!=null) {
                                            dialog.dismiss();
                                        }
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String userId = userinfo != null ? userinfo.getmUserid() : "";
                                        String selectedCityCode = PrefsUtil.getString(context,"selected_city_code");
                                        StatisticProxy.getInstance().onEvent(context, "m051001", selectedCityCode, DeviceUtils.getAppVersionName(context), "clk_other", "拒绝实名制认证", "", userId);
                                        if(dialog!=null) {
                                            dialog.dismiss();
                                        }
                                    }
                                });
                            } else {
                                openPlugin(response, userinfo, requestCode, fromSelfView);
                            }
                        }
                        break;
                }
            }
        }
    }

    private void openRealName() {
        // Picks the city-specific verification fragment by comparing the configured city's ordinal
        // with that of GUIYANG.
        if (AppConfig.city.ordinal() == AppConfig.CITYLIST.GUIYANG.ordinal()) {
            ServiceClickHandler.this.fragment.pushFragment(new GuiYangRealNameFragment());
        } else {
            ServiceClickHandler.this.fragment.pushFragment(new RealNameFragment());
        }
    }

    /**
     * Parks the tap until the user logs in. The token is the current millis plus a random offset
     * from 0 to 9999 in hex, so 1000 ms plus 15 gives "3f7". ServiceGroupAction bundles the token,
     * the record and this handler, and the key returned by CallbackRegistry reaches LoginActivity
     * as LOGIN_CALLBACK_KEY.
     */
    private void requireLogin(final GroupResponse response) {
        final Activity context = fragment.getActivity();
        final String habbitValue = Long.toHexString(System.currentTimeMillis() + ((long) (Math.random()*10000)));

        ServiceGroupAction action = new ServiceGroupAction(habbitValue, response, this);
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("LOGIN_CALLBACK_KEY", CallbackRegistry.getInstance().register(action));
        context.startActivity(intent);
    }

    /**
     * Does nothing unless the record has a non-empty contentUrl. It works out visibility flags,
     * logs the click, applies name-specific overrides (which may hand off elsewhere and return),
     * and then launches PluginActivity.
     */
    private void openPlugin(GroupResponse response,UserModel currentUserModel, int requestCode, boolean fromSelfView) {
        if(response!=null && response.contentUrl !=null && !response.contentUrl.isEmpty()){
            Activity context = fragment.getActivity();
            boolean hideRight;
            // Only contentType 02 shows the right-hand button; null or any other type hides it.
            if (response.contentType != null && "02".equalsIgnoreCase(response.contentType)) {
                hideRight = false;
            } else {
                hideRight = true;
            }
            Log.i("Adapter", "Enter the toPluginActivity method!");

            String userId = currentUserModel != null ? currentUserModel.getmUserid() : "";
            String reportingName = response.contentName;
            if (useNamePrefix) {
                reportingName = namePrefix + reportingName;
            }

            String selectedCityCode = PrefsUtil.getString(context,"selected_city_code");

            // Logged before the name overrides, so clicks that end in another app or in
            // LoadActivity are still counted.
            StatisticProxy.getInstance().onEvent(context, statEvent, selectedCityCode, DeviceUtils.getAppVersionName(context), "clk_ser", reportingName, "", userId);
            boolean hideCollect = false;
            boolean hideComment = false;
            // Pages whose URL contains myDetail.html hide collect, comment and the right button.
            if(!TextUtils.isEmpty(response.contentUrl) && response.contentUrl.contains("myDetail.html")) {
                hideCollect = true;
                hideComment = true;
                hideRight = true;
            }
            boolean isMicroTopic = false;
            // Reset from the record so the appends below start from the plain URL and not from a
            // previous call's appended query.
            currentUrl=response.contentUrl;
            if(response.contentName!=null) {
                // These three named services open as micro topics with collect, comment and the
                // right button all hidden.
                if (response.contentName.equals("我的退换货") || response.contentName.equals("百城优惠券") || response.contentName.equals("收货地址")) {
                    hideCollect = true;
                    hideComment = true;
                    hideRight = true;
                    isMicroTopic = true;
                } else if("北京交警".equals(response.contentName)) {
                    // Hands off to another app through IntentUtil and returns without opening
                    // PluginActivity.
                    IntentUtil.launchApp(context, "com.zcbl.bjjj_driving", "http://a.app.qq.com/o/simple.jsp?pkgname=com.zcbl.bjjj_driving");
                    return;
                }else if("药品快送".equals(response.contentName)){
                    // Appends from=12 and, when a mobile number is known, the phone, so URL u
                    // becomes u?from=12&phone=<mobile>.
                    currentUrl+="?from=12";
                    if (currentUserModel != null && !TextUtils.isEmpty(currentUserModel.getmMobileNum())) {
                        currentUrl += "&phone=" + currentUserModel.getmMobileNum();
                    }
                } else if ("充值".equals(response.contentName)) {
                    // The recharge entry opens LoadActivity instead of a web page.
                    Intent i = new Intent(context, LoadActivity.class);
                    context.startActivity(i);
                    return;
                }
            }
            // Code 03 always hides the collect button, on top of the flags set above.
            if(response.isGroup!=null && response.isGroup.equals("03")){
                hideCollect = true;
            }
            Intent intent = new Intent(context, PluginActivity.class);
            intent.putExtra("url", currentUrl);
            intent.putExtra("from_self_view", fromSelfView);
            intent.putExtra("title", response.contentName);
            intent.putExtra("is_micro_topic", isMicroTopic);
            intent.putExtra("is_hide_comment", hideComment);

            // Only navigation value 1 shows the top bar.
            intent.putExtra("display_top_bar", response.navigation == 1);
            intent.putExtra("service_tel", response.serviceTel);
            intent.putExtra("service_provider", response.serviceProvider);
            intent.putExtra("serviceid", response.contentId);
            // The XUZHOU city setting always hides the right button, overriding hideRight.
            intent.putExtra("is_hide_right",  AppConfig.city == AppConfig.CITYLIST.XUZHOU ? true : hideRight);
            intent.putExtra("is_hide_collect", hideCollect);
            intent.putExtra("shared_tag", true);

            intent.putExtra("shared_url", currentUrl);
            intent.putExtra("shared_content", response.contentDesc);
            intent.putExtra("shared_title", response.contentName);
            intent.putExtra("page_index", "服务");

            // Only the string "1" turns superState on; null or any other value sends false.
            intent.putExtra("superState", "1".equals(response.superState));
            intent.putExtra("serviceSuperUrl", response.serviceSuperUrl);
            intent.putExtra("serviceSuperImage", response.contentImage);
            intent.putExtra("serviceSuperNav", response.serviceSuperNav);
            intent.putExtra("serviceSuperShareDes", response.serviceSuperShareDes);

            // The image path is joined to the server base, so base B and image /x.png give B +
            // "image/get/x.png".
            intent.putExtra("shared_image", ServerConfig.baseUrl+ "image/get"+ response.contentImage);
            // A zero code launches without a result; any other code lets the calling activity
            // receive the result.
            if (requestCode == 0) {
                context.startActivity(intent);
            } else {
                context.startActivityForResult(intent, requestCode);
            }

            Log.i("Adapter", "toPluginActivity done!");
        }

    }

    /**
     * Static launcher for articles that uses no handler state. It reads the active profile from
     * AccountsDbAdapter instead of UserSession and applies the same name overrides as openPlugin.
     * Outer articles open outerUrl, others open pubPath, and both log event m0101 and share
     * pubPath.
     */
    public static void openArticle(Activity context, ArticleBasicVo vo) {

        UserModel activeProfile = AccountsDbAdapter.getInstance(context).getActiveProfile();

        String userId = activeProfile != null ? activeProfile.getmUserid() : "";
        String outerUrl = vo.getOuterUrl();
        if("北京交警".equals(vo.getName())) {
            IntentUtil.launchApp(context, "com.zcbl.bjjj_driving", "http://a.app.qq.com/o/simple.jsp?pkgname=com.zcbl.bjjj_driving");
            return;
        }else if("药品快送".equals(vo.getName())){
            // Same from=12 and phone append as in openPlugin, applied to outerUrl.
            outerUrl+="?from=12";
            if (activeProfile != null && !TextUtils.isEmpty(activeProfile.getmMobileNum())) {
                outerUrl += "&phone=" + activeProfile.getmMobileNum();
            }
        } else if ("充值".equals(vo.getName())) {
            Intent i = new Intent(context, LoadActivity.class);
            context.startActivity(i);
            return;
        }
        // An outer article whose outerUrl is null opens nothing and logs nothing.
        if (vo.isOuter()) {
            if(outerUrl!=null) {
                String selectedCityCode = PrefsUtil.getString(context,"selected_city_code");
                StatisticProxy.getInstance().onEvent(context, "m0101", selectedCityCode, DeviceUtils.getAppVersionName(context), "clk_ser", vo.getName(), "", userId);
                Intent intent = new Intent(context, PluginActivity.class);
                intent.putExtra("url", outerUrl);
                intent.putExtra("title", vo.getName());
                intent.putExtra("is_micro_topic", true);
                intent.putExtra("display_top_bar", false);
                intent.putExtra("serviceid", "");
                intent.putExtra("shared_url",vo.getPubPath());
                intent.putExtra("shared_content", vo.getSummary());
                intent.putExtra("shared_title",vo.getName());

                intent.putExtra("superState", "1".equals(vo.superState));
                intent.putExtra("serviceSuperUrl", vo.serviceSuperUrl);
                // 取第一张图片
                String imgUrl = vo.getImgUrl();
                if(imgUrl!=null) {
                    // imgUrl is a comma-separated list, so "a.png,b.png" yields "a.png" for both
                    // the super image and the shared image.
                    intent.putExtra("serviceSuperImage", imgUrl.split(",")[0]);
                }
                intent.putExtra("serviceSuperNav", vo.serviceSuperNav);
                intent.putExtra("serviceSuperShareDes", vo.serviceSuperShareDes);
                if(imgUrl!=null) {
                    intent.putExtra("shared_image", imgUrl.split(",")[0]);
                }

                context.startActivity(intent);
            }
        } else {
            // A non-outer article opens its published path, with the same extras as the outer
            // case.
            String selectedCityCode = PrefsUtil.getString(context,"selected_city_code");
            StatisticProxy.getInstance().onEvent(context, "m0101", selectedCityCode, DeviceUtils.getAppVersionName(context), "clk_ser", vo.getName(), "", userId);
            Intent intent = new Intent(context, PluginActivity.class);
            intent.putExtra("url", vo.getPubPath());
            intent.putExtra("title", vo.getName());
            intent.putExtra("is_micro_topic", true);
            intent.putExtra("display_top_bar", false);
            intent.putExtra("serviceid", "");
            intent.putExtra("shared_url",vo.getPubPath());
            intent.putExtra("shared_content", vo.getSummary());
            intent.putExtra("shared_title",vo.getName());

            intent.putExtra("superState", "1".equals(vo.superState));
            intent.putExtra("serviceSuperUrl", vo.serviceSuperUrl);
            // 取第一张图片
            String imgUrl = vo.getImgUrl();
            if(imgUrl!=null) {
                intent.putExtra("serviceSuperImage", imgUrl.split(",")[0]);
            }
            intent.putExtra("serviceSuperNav", vo.serviceSuperNav);
            intent.putExtra("serviceSuperShareDes", vo.serviceSuperShareDes);
            if(imgUrl!=null) {
                intent.putExtra("shared_image", imgUrl.split(",")[0]);
            }
            context.startActivity(intent);
        }
    }


    /**
     * The question list is pushed only after ensureLoggedIn reports a ticket, and it gets
     * titleName first.
     */
    private void openMyQuestions(){
        AccessTicketProxy.ensureLoggedIn(fragment.getActivity(), new AccessTicketProxy.TicketListener() {
            @Override
            public void onSuccess2(String accessTicket) {
                MyQuestionListFragment questionsFragment = new MyQuestionListFragment();
                questionsFragment.setTitleName(titleName);
                fragment.pushFragment(questionsFragment);
            }
        });
    }

    /**
     * True only when the last open or openPlugin targeted the marker URL that opens
     * PushListFragment.
     */
    public boolean isMessageList(){
        return this.currentUrl.equals("http://xiaoxi.con");
    }

    /**
     * Safe to call before any share popup exists, because it then does nothing.
     */
    public void dismissShareMenu() {
        if (shareMenu != null) {
            shareMenu.dismiss();
        }
    }

    /**
     * Marker URLs handled specially by open. The static block below sorts the array in place once
     * at class loading, so its order differs from this listing.
     */
    private static final String[] SPECIAL_URLS = {
            "http://xiaoxi.con",
            "http://shoucang.con",
            "http://zuji.con",
            "http://wenda.con",
            "http://jifen.con",
            "http://jianyifankui.con",
            "http://haoyoufenxiang.con",
            "http://gybank.con",
            "http://personinfo.con"
    };

    static {
        Arrays.sort(SPECIAL_URLS);
    }

    /**
     * Requests service details with the stored ticket; open goes on with navigation without
     * waiting for this callback.
     */
    private void fetchDetail(String contentId, String ticket) {
        ServiceProxy.getInstance(fragment.getActivity()).loadServiceDetail(contentId, ticket, new ServiceProxy.ServiceCallback() {

            @Override
            public void onSuccess(String message) {

            }

            @Override
            public void onError(int status) {

            }
        });
    }
}
