/*
 * Collects an 11-digit phone number for password recovery, asks UserProxy whether it is
 * registered, and opens NewPasswordFragment when it is. A text watcher enables the next button
 * once the field has text. onClick checks the length and the network, then CheckPhoneNum shows a
 * progress dialog and starts the query. The callback passes its outcome to mHandler as a message,
 * and handleMessage dismisses the shared mdialog before it shows a toast or navigates.
 * toNewPassword applies a per-day limit read from preferences, and the number is stored in
 * AppContext.appContext.registName both before the query and before navigation.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.plugin.params.CommonParams;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.ui.widget.ClearEditText;
import com.zalneno.smw.utils.DateUtils;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.KeyboardUtils;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.umeng.analytics.dplus.UMADplus;

/**
 * 名称： ForgetPasswordFragment<br>
 * 描述： 忘记密码页面<br>
 */

public class ForgetPasswordFragment extends BaseFragment implements View.OnClickListener {

    private final static String TAG = "ForgetPasswordFragment";
    private ClearEditText etPhoneNum;
    /**
     * Set by the text watcher only while the phone field has focus; it decides whether btnNext is
     * clickable and which background it shows.
     */
    private boolean isPhoneNumOk = false;
    private Button btnNext;
    /**
     * Message codes that CheckPhoneCallback posts to mHandler and that handleMessage dispatches
     * on.
     */
    private static final int PHONENUM_IS_REGIST = 0x01;
    private static final int PHONENUM_NOT_REGIST = 0x02;
    private LinearLayout rootView;
    /**
     * Progress dialog opened by CheckPhoneNum; handleMessage closes it for either outcome, and
     * onErrorCode closes it directly.
     */
    private Dialog mdialog;

    @Override
    public String getUmsAgentPageName() {
        return "找回密码";
    }

    /**
     * Built with no Looper argument, so it binds to the thread that constructs the fragment and
     * handleMessage runs there; the proxy callback hands results over as messages.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The dialog is dismissed before any outcome is handled, including unknown codes that
            // fall through to default.
            if (mdialog != null) {
                mdialog.dismiss();
            }
            switch (msg.what) {
                // 当注册页面填入的手机号存在
                case PHONENUM_IS_REGIST:
                    toNewPassword();
                    break;
                // 当注册页面填入的手机号不存在
                case PHONENUM_NOT_REGIST:
                    DialogUtil.showToast(mContext, "手机号尚未注册");
                    break;
                default:
                    break;
            }
        }
    };

    public android.view.View onCreateView(android.view.LayoutInflater inflater,
                                          android.view.ViewGroup container, android.os.Bundle savedInstanceState) {

        // The inflated root is cast to LinearLayout and kept in rootView, which findView searches
        // for every child view.
        rootView = (LinearLayout) inflater.inflate(ResourceHelper.getInstance(mContext).getLayoutId("forgetpsw_fragment"), container, false);

        return rootView;
    }


    public LinearLayout llTitlebar;
    public TextView tvTitle;
    public com.zalneno.smw.ui.widget.NumButton btn_topleft;
    public com.zalneno.smw.ui.widget.NumButton btn_topright;

    public LinearLayout llMainContainer;
    @Override
    protected void findView() {

        // titlebar
        llTitlebar = (LinearLayout) rootView.findViewById(ResourceHelper.getInstance(mContext).getViewId("top_title"));
        tvTitle = (TextView) rootView.findViewById(ResourceHelper.getInstance(mContext).getViewId("tv_toptitle"));
        tvTitle.setText("找回密码");

        btn_topleft = (com.zalneno.smw.ui.widget.NumButton) rootView.findViewById(ResourceHelper.getInstance(mContext).getViewId("btn_topleft"));
        // The left title button shows only the back-arrow drawable with no text, and the right one
        // is removed from the layout.
        btn_topleft.setText("");
        btn_topleft.setBackgroundResource(ResourceHelper.getInstance(mContext).getDrawableId("btn_back"));
        btn_topright = (com.zalneno.smw.ui.widget.NumButton) rootView.findViewById(ResourceHelper.getInstance(mContext).getViewId("btn_topright"));
        btn_topright.setVisibility(View.GONE);

        btnNext = (Button) rootView.findViewById(ResourceHelper.getInstance(mContext).getViewId("btnNext"));
        etPhoneNum = (ClearEditText) rootView.findViewById(ResourceHelper.getInstance(mContext).getViewId("etPhoneNum"));

        setFragmentYouMengTongJi(tvTitle.getText().toString());
    }

    @Override
    protected void setListener() {
        etPhoneNum.addTextChangedListener(watcher);
        btnNext.setOnClickListener(this);
        btn_topleft.setOnClickListener(this);
    }

    public void onClick(android.view.View v) {

        // The keyboard is hidden on every click, before any id is checked.
        KeyboardUtils.hideKeyboard(mContext, etPhoneNum);

        if (v.getId() == ResourceHelper.getInstance(mContext).getViewId("btn_topleft")) {
            // Pops the activity's back stack, returning to whichever fragment added this one with
            // addToBackStack.
            getActivity().getSupportFragmentManager().popBackStack();//返回上一级页面
        }

        if (v.getId() == ResourceHelper.getInstance(mContext).getViewId("btnNext")) {
            // When isFastClick reports a quick repeat the click is ignored, so repeated taps do
            // not start more queries.
            if (KeyboardUtils.isFastClick())
                return;
            if (etPhoneNum.getText().length() == 0) {
                return;
            }

            // Only the length is checked: 11 characters go on to the network check and query,
            // while 10 characters, for example, show the 11-digit toast and send nothing.
            if (etPhoneNum.getText().length() == 11) {
                //进行手机号验证

                if (!((AppContext) getActivity().getApplicationContext()).getNetworkAvailable()) {
                    DialogUtil.showToast(mContext, "网络未连接，请稍后再试");
                } else {
                    KeyboardUtils.hideKeyboard(mContext, etPhoneNum);
                    CheckPhoneNum();
                }
            } else {
                DialogUtil.showToast(mContext, "手机号码应为11位数字 ");
            }

        }

    }

    /**
     * 对于输入的注册的电话进行判断，判断后台是否存在此电话
     */
    public void CheckPhoneNum() {
        //设置全局变量的当前用户名
        AppContext.appContext.registName = etPhoneNum.getText().toString();

        // registName is set from the field before the dialog opens; the dialog reference is kept
        // in mdialog so the callback path can close it.
        mdialog = DialogUtil.showProgressDialog(getActivity(), "提交中");
        UserProxy userProxy = UserProxy.getInstance(mContext);
        // The result arrives in CheckPhoneCallback. The field is read again here, so the number
        // sent matches registName unless the text changes in between.
        userProxy.checkMobileRegistered(etPhoneNum.getText().toString(), new CheckPhoneCallback());
    }

    /**
     * Returns false for every key code.
     */
    public boolean onkeyDown(int keyCode, android.view.KeyEvent event) {
        return false;
    }

    /**
     * Bridges UserProxy's StatusCallback to this fragment: results go through mHandler, and errors
     * are handled inline.
     */
    public class CheckPhoneCallback implements UserProxy.StatusCallback {

        @Override
        public void onErrorCode(int code) {
            // Errors bypass mHandler: the dialog is dismissed and the numeric code is shown as a
            // toast on whatever thread calls onErrorCode.
            if (mdialog != null) {
                mdialog.dismiss();
            }
            DialogUtil.showToast(mContext, "" + code);
        }

        @Override
        public void onResult(boolean result) {
            // A true result is treated as not registered and false as registered; each becomes a
            // message code for handleMessage.
            if (result) {
                //未注册
                mHandler.obtainMessage(PHONENUM_NOT_REGIST).sendToTarget();
            } else {
                //已注册
                mHandler.obtainMessage(PHONENUM_IS_REGIST).sendToTarget();
            }
        }
    }

    TextWatcher watcher = new TextWatcher() {
        public void afterTextChanged(android.text.Editable s) {

            // The clear icon is shown whenever the field holds any text.
            etPhoneNum.setClearIconVisible(s.length() > 0);
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Changes made while the field lacks focus leave isPhoneNumOk unchanged, but the
            // button state below is still refreshed from it.
            if (etPhoneNum.isFocused()) {
                if (s.length() > 0)
                    isPhoneNumOk = true;
                else
                    isPhoneNumOk = false;
            }

            // btnNext's clickability and background follow isPhoneNumOk: btn_login when true,
            // btn_login_disable when false.
            if (isPhoneNumOk) {
                btnNext.setClickable(true);
                btnNext.setBackgroundResource(ResourceHelper.getInstance(mContext).getDrawableId("btn_login"));
            } else {
                btnNext.setClickable(false);
                btnNext.setBackgroundResource(ResourceHelper.getInstance(mContext).getDrawableId("btn_login_disable"));
            }

        }

    };

    /**
     * Navigation is blocked when the stored send time is today and the stored count is at least
     * 10. With today's time, a count of 10 shows the limit toast and a count of 9 proceeds. A time
     * from another day proceeds whatever the count. These preferences are only read here.
     */
    private void toNewPassword() {

        // 当超出新密码发送的每天次数限制
        if (DateUtils.isToday(PrefsUtil.getString(getActivity(), "login_verify_send_time_04"))
                && (PrefsUtil.getIntOrDefault(getActivity(), "login_verify_send_count_04", 0) >= 10)) {//每天10次
            DialogUtil.showToast(mContext, "您已超出尝试次数，请明天再试");

        } else {
            //设置全局变量的当前用户名
            AppContext.appContext.registName = etPhoneNum.getText().toString();

            // NewPasswordFragment replaces fragment_container under the back-stack name
            // forgetpassword, so back returns to this page; commitAllowingStateLoss lets the
            // commit go through even after the activity has saved its state.
            NewPasswordFragment frag = new NewPasswordFragment();
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.addToBackStack("forgetpassword");
            ft.replace(ResourceHelper.getInstance(mContext).getViewId("fragment_container"), frag);
            ft.commitAllowingStateLoss();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        AccountsDbAdapter accountsDbAdapter = AccountsDbAdapter.getInstance(getActivity());
        UserModel userModel = accountsDbAdapter.getActiveProfile();
        // userCode falls back to the empty string when there is no active profile.
        String userCode = "";
        if (null != userModel) {
            userCode = userModel.getmUserid();
        } else {
            userCode = "";
        }
        String areaCode = PrefsUtil.getString(getActivity(), "selected_city_code");
        Long eventTime = System.currentTimeMillis();
        // Logs a page view under event code m0503 with the area code, app version, user code and
        // current time.
        StatisticProxy.getInstance().onPageViews(getActivity(),
                "m0503", areaCode, DeviceUtils.getAppVersionName(getActivity()), "", userCode,
                "APP_找回密码页", "ForgetPasswordFragment", eventTime);

        // Pairs with the stop event tracked in onPause.
        UMADplus.track(mContext, "找回密码页", CommonParams.getCommonParams(mContext));
    }

    @Override
    public void onPause() {
        super.onPause();
        UMADplus.track(mContext, "stop");
    }

}
