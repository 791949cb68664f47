/*
 * Base screen for the app's activities: onCreate sets up a shared layout with a title bar and top
 * buttons, looks up its views by name through ResourceHelper, and hooks Analytics into resume and
 * pause. Subclasses use the protected helpers to set the title, wire the top buttons and start
 * other screens. publicQuestionSuccess shows a dialog whose positive button runs
 * toMyQuestionListFragment, which may refresh the access ticket through AccessTicketProxy before
 * putting the question list into fragment_container. logout chains account cleanup, cookie removal
 * and session clearing, and showLoadingDialog and dismissLoadingDialog share one overlay view that
 * is added the first time it is shown.
 */
package com.zalneno.smw.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.dfh_sdk.widget.LoadingDialog;
import com.zalneno.hce.utils.Contants;
import com.zalneno.hce.utils.PreferenceHelper;
import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.service.module.UserSession;
import com.zalneno.smw.ui.fragment.BaseFragment;
import com.zalneno.smw.ui.fragment.MyQuestionListFragment;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.utils.Analytics;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.igexin.sdk.PushManager;

import java.util.HashMap;

public class BaseActivity extends FragmentActivity {

    private static final String TAG = BaseActivity.class.getSimpleName();
    public LayoutInflater localinflater;

    /**
     * Filled by initViews from the activity_base layout; btn_topleft2 is the view named btn_back,
     * not a second view named like btn_topleft.
     */
    public LinearLayout llMainContainer;
    public LinearLayout llTitlebar;
    public TextView tvTitle;
    public NumButton btn_topleft;
    public NumButton btn_topright;
    public NumButton btn_topleft2;
    /**
     * Holds the latest dialog shown by publicQuestionSuccess; each click listener dismisses its own
     * dialog.
     */
    private Dialog dialog;

    /**
     * Read by subclasses such as ContentCustomizedActivty, which offers the back key to this
     * fragment before the activity handles it.
     */
    public BaseFragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws when the
        // feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceHelper.getInstance(this).getLayoutId("activity_base"));
        localinflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Analytics.getInstance().initUmeng();
        // initViews runs after setContentView because findViewById can only find views once the
        // layout is in place.
        initViews();
    }

    private void initViews() {
        llMainContainer = (LinearLayout) findViewById(ResourceHelper.getInstance(this).getViewId("llMainContainer"));
        llTitlebar = (LinearLayout) findViewById(ResourceHelper.getInstance(this).getViewId("top_title"));
        tvTitle = (TextView) findViewById(ResourceHelper.getInstance(this).getViewId("tv_toptitle"));
        btn_topleft = (NumButton) findViewById(ResourceHelper.getInstance(this).getViewId("btn_topleft"));
        btn_topleft2 = (NumButton) findViewById(ResourceHelper.getInstance(this).getViewId("btn_back"));
        btn_topright = (NumButton) findViewById(ResourceHelper.getInstance(this).getViewId("btn_topright"));

    }


    @Override
    protected void onResume() {
        super.onResume();
        Analytics.getInstance().onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.getInstance().onPause(this);
    }

    public Analytics getYouMengInstance() {
        return Analytics.getInstance();
    }

    /**
     * Reports the event name through the Analytics singleton, using the application context rather
     * than this activity.
     */
    public void setYouMengTongJiName(String name) {
        getYouMengInstance().trackEvent(
                getApplicationContext(), name);
    }

    protected void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void publicQuestionSuccess() {
        // The message text depends on whether AppConfig.city is ZHANGJIAGANG; "去看看" dismisses the
        // dialog and opens the question list.
        final Dialog[] shown = new Dialog[1];
        dialog = shown[0] = DialogUtil.showSimpleDialog(this, "",
                AppConfig.city == AppConfig.CITYLIST.ZHANGJIAGANG ?
                "\n您的问题已经提交运营人员审核，可以在微观“我的”中查看最新状态" :
                "\n您的问题已经提交运营人员审核，可以在“我发布的声音”中查看最新状态。", "取消", "去看看", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shown[0].dismiss();
                        toMyQuestionListFragment();
                    }
                });
        // A touch outside the dialog does not close it.
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Puts MyQuestionListFragment into fragment_container on the back stack. When AppContext
     * reports no network, the list opens at once. Otherwise it needs a non-empty stored access
     * ticket, and an empty one does nothing. If AccessTicketProxy says the ticket is stale, the
     * ticket is refreshed first and the list opens only on success.
     */
    private void toMyQuestionListFragment() {

        if (!((AppContext) getApplicationContext()).getNetworkAvailable()) {
            MyQuestionListFragment fragment = new MyQuestionListFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.addToBackStack(MyQuestionListFragment.class.getSimpleName());
            transaction.replace(ResourceHelper.getInstance(this).getViewId("fragment_container"), fragment);
            // commitAllowingStateLoss lets the commit go through even after the activity has saved
            // its state; the change is then lost if that saved state is restored.
            transaction.commitAllowingStateLoss();
        } else {
            String mAccessTicket = PrefsUtil.getString(this, "current_access_ticket");
            if (!mAccessTicket.isEmpty()) {
                if (!AccessTicketProxy.getInstance(this).isTicketFresh()) {
                    AccessTicketProxy.getInstance(this).refreshTicket(mAccessTicket, new AccessTicketProxy.TicketCallback() {
                        @Override
                        public void onSuccess(String ticket) {
                            // runOnUiThread runs the transaction at once when already on the main
                            // thread and posts it there otherwise, so fragment changes never run
                            // on the callback's thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    MyQuestionListFragment fragment = new MyQuestionListFragment();
                                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                    transaction.addToBackStack(MyQuestionListFragment.class.getSimpleName());
                                    transaction.replace(ResourceHelper.getInstance(BaseActivity.this).getViewId("fragment_container"), fragment);
                                    transaction.commitAllowingStateLoss();
                                }
                            });
                        }

                        @Override
                        public void onFailed(String code) {
                            // Only failure code 900902 triggers recovery. When user_info03 equals
                            // 1, it logs in again with the stored user_info01 and user_info02
                            // values, ignores the outcome and does not open the list. Otherwise it
                            // marks the active profile inactive, drops the stored ticket and opens
                            // LoginActivity.
                            if (code.equalsIgnoreCase("900902")) {
                                if (PrefsUtil.getInt(BaseActivity.this, "user_info03") == 1) {
                                    String userName = PrefsUtil.getString(BaseActivity.this, "user_info01");
                                    String pwd = PrefsUtil
                                            .getString(BaseActivity.this, "user_info02");
                                    UserProxy.getInstance(BaseActivity.this)
                                            .loginByAccount(userName, pwd, "", new UserProxy.StringCallback() {
                                                @Override
                                                public void onSuccess(String ret) {

                                                }

                                                @Override
                                                public void onFailed(String msg) {

                                                }
                                            });
                                } else {
                                    UserModel item = AccountsDbAdapter.getInstance(
                                            BaseActivity.this).getActiveProfile();
                                    if (item != null) {
                                        String account = item.getmUserid();
                                        AccountsDbAdapter
                                                .getInstance(BaseActivity.this)
                                                .updateUserStatus(account, false);
                                    }

                                    PrefsUtil.remove(BaseActivity.this, "current_access_ticket");
                                    Intent intent = new Intent(BaseActivity.this,
                                            LoginActivity.class);
                                    startActivity(intent);
                                }
                            }
                        }

                        @Override
                        public void onFailed(int errorCode) {

                        }
                    });
                } else {

                    MyQuestionListFragment fragment = new MyQuestionListFragment();
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.addToBackStack(MyQuestionListFragment.class.getSimpleName());
                    transaction.replace(ResourceHelper.getInstance(this).getViewId("fragment_container"), fragment);
                    transaction.commitAllowingStateLoss();
                }
            }
        }


    }

    protected void setTopLeftClickListener(android.view.View.OnClickListener listener) {
        btn_topleft.setOnClickListener(listener);
    }

    protected void setTopRightClickListener(android.view.View.OnClickListener listener) {
        btn_topright.setOnClickListener(listener);
    }

    protected void startActivity(Class<?> cls) {
        startActivity(cls, null);
    }

    /**
     * A null bundle starts the screen with no extras.
     */
    protected void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }


    public void logout() {
        logoutAccount();
        deactiveAccount();
        clearCookie();
        UserSession.getInstance().clearUser();
    }

    /**
     * 清理Cookie
     */
    public void clearCookie() {
        // CookieSyncManager.createInstance is called before CookieManager is used, as older
        // Android releases require the sync manager to exist first; removeAllCookie then clears
        // every WebView cookie.
        CookieSyncManager.createInstance(this);
        CookieManager cm = CookieManager.getInstance();
        cm.removeAllCookie();
    }

    public void logoutAccount() {
        // 设置usn为空
        PreferenceHelper

                .getInstance().putString(this, Contants.appCode,
                        Contants.PREFERENCES_KEY.usn.name(), "");

        // The ticket is copied into map before the preference is removed below, so updateProfile
        // still sends the old ticket.
        String mAccessTicket = PrefsUtil.getString(this, "current_access_ticket");
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("accessTicket", mAccessTicket);

        UserModel item = AccountsDbAdapter.getInstance(this).getActiveProfile();
        // The push alias, push registration, account status and logout statistic apply only when
        // there is an active profile; the preference cleanup below runs either way.
        if (item != null) {
            mAccount = item.getmUserid();
            String deviceID = DeviceUtils.getDeviceId(this);
            PushManager.getInstance().unBindAlias(getApplicationContext(), item.getmUserid(), true);

            UserProxy.getInstance(this).unregisterPush(mAccount, deviceID);
            AccountsDbAdapter.getInstance(this).updateUserStatus(this.mAccount, false);

            String mCityId = PrefsUtil.getString(this, "selected_city_code");
            StatisticProxy.getInstance().onEvent(this, "m0501", mCityId, DeviceUtils.getAppVersionName(this), "logout", "登出", "", item.getmUserid());

        }

        PrefsUtil.remove(this.getApplicationContext(), "current_access_ticket");
        PrefsUtil.remove(this.getApplicationContext(), "HAVE_UPLOADED_DEVICE_INFO");
        PrefsUtil.remove(this.getApplicationContext(), "current_user_points");
        PrefsUtil.remove(this.getApplicationContext(), "LOGIN_PRODUCE_POINT");
        PrefsUtil.remove(this.getApplicationContext(), "CURRENT_PIC_TIME");

        UserProxy.getInstance(this).updateProfile(map,
                new UserProxy.SimpleCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onErrorCode(int code) {

                    }
                });
        // Pops the top fragment; on MainActivity it then refreshes MainActivity's own fragment
        // data, passing false.
        getSupportFragmentManager().popBackStack();
        if (this instanceof MainActivity) {
            ((MainActivity) this).refreshSelfFragmentData(false);
        }
    }

    /**
     * Hands control back to SplashActivity and finishes this activity; the two methods below do
     * the same but add a boolean extra.
     */
    public void restartApp() {
        Intent intent = new Intent(this, SplashActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Passes show_conflict_dialog set to true to SplashActivity.
     */
    public void showConflictDlg() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra("show_conflict_dialog", true);
        startActivity(intent);
        finish();
    }

    /**
     * Passes show_black_dialog set to true to SplashActivity.
     */
    public void showBlackDlg() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra("show_black_dialog", true);
        startActivity(intent);
        finish();
    }


    public void deactiveAccount() {

    }

    /**
     * Set by logoutAccount to the active profile's user id, and it keeps that value afterwards.
     */
    public String mAccount;
    private LoadingDialog mLoadingDialog;


    public void starContactService() {}
    public void stopContactService() {}

    /**
     * The first call creates the LoadingDialog view and adds it over the whole content with
     * MATCH_PARENT in both directions. Later calls only make that same view visible again.
     */
    public void showLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
            this.addContentView(mLoadingDialog, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            mLoadingDialog.setVisibility(View.VISIBLE);
        }
    }

    /**
     * GONE hides the overlay so it takes no space and gets no touches; nothing happens if
     * showLoadingDialog never ran.
     */
    public void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.setVisibility(View.GONE);
        }
    }

}
