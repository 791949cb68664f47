/*
 * Shows one text field that edits either the user's nickname or address, with the mode taken from
 * the fragment arguments. Save checks the network and makes sure the access ticket is fresh: it
 * refreshes the ticket, logs in again with stored credentials, or sends the user to login. It then
 * validates the text and sends the update. On success the local profile is updated and a Handler
 * message closes the screen. status decides how the screen closes and whether back needs a double
 * press. findView and setListener read fields that onCreateView sets, so they depend on it running
 * first.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.plugin.params.CommonParams;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.service.module.UserSession;
import com.zalneno.smw.ui.activity.BaseActivity;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.widget.ClearEditText;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.KeyboardUtils;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.umeng.analytics.dplus.UMADplus;

import java.util.HashMap;

/**
 * 页面：修改昵称fragment
 */
public class UpdateNicknameFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "UpdateNicknameFragment";
    private LinearLayout rootLayout;

    public LinearLayout llTitlebar;
    public TextView tvTitle;
    public NumButton btn_topleft;
    public NumButton btn_topright;


    public  static final String EXTRA_KEY_NICKNAME="nick_name";
    private ClearEditText etNickName;
    
    public LinearLayout llMainContainer;
    
    private Button btnSave;
    private UserProxy mUserProxy;
    private String mNickName;
    private Dialog mdialog;
    private int status = 1;//0,直接点击设置昵称，1点击修改昵称
    /**
     * Selects what is edited: 1 is the nickname and 2 is the address. It drives the prefilled
     * text, title, validation, update map key and failure toast.
     */
    private int source=1;
    private AccountsDbAdapter accountsDbAdapter;
    private UserModel userModel;
    /**
     * Time of the last back press in set mode, used for the two-second double-press exit window.
     */
    private long mExitTime;
    
    /**
     * Runs after a successful update. It dismisses the progress dialog and reloads the user
     * session before leaving the screen.
     */
    private final Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (mdialog !=null) {
                mdialog.dismiss();
            }
            UserSession.getInstance().init(getActivity());
            // Set mode closes the whole host activity. Change mode casts the host to MainActivity,
            // refreshes its self fragment, then pops this fragment.
            if (status ==0) {
                getActivity().finish();
            }else {
                ((MainActivity)getActivity()).refreshSelfFragmentData(true);
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,Bundle savedInstanceState) {
        accountsDbAdapter = AccountsDbAdapter.getInstance(getActivity());
        userModel = accountsDbAdapter.getActiveProfile();
        mUserProxy = UserProxy.getInstance(mContext);
        // Bundle.getInt returns 0 for a missing key, so an absent flag selects the set-nickname
        // mode (status 0). The set-nickname callers pass no source: it is the nickname (1).
        status = getArguments().getInt("SET_OR_CHANGE_NICKNAME");
        source = getArguments().getInt("SOURCE", 1);
        rootLayout =(LinearLayout) inflater.inflate(
                ResourceHelper.get(mContext).getLayout("modify_nickname_layout"), parent,false);
        return rootLayout;
    }

    @Override
    protected void findView() {
        llTitlebar = (LinearLayout) rootLayout.findViewById(ResourceHelper.get(mContext).getId("top_title"));
        tvTitle = (TextView) rootLayout.findViewById(ResourceHelper.get(mContext).getId("tv_toptitle"));
        btnSave = (Button) rootLayout.findViewById(ResourceHelper.get(mContext).getId("btnSave"));
        // In set mode the back button is hidden and Save starts with the disabled background; the
        // TextWatcher and onResume switch it later.
        if (status ==0) {
            tvTitle.setText("设置昵称");
            btn_topleft=(NumButton) rootLayout.findViewById(ResourceHelper.get(mContext).getId("btn_topleft"));
            btn_topleft.setVisibility(View.GONE);
            btnSave.setBackgroundResource(ResourceHelper.get(mContext).getDrawable("btn_login_disable"));
        } else {
            tvTitle.setText("修改昵称");
            btn_topleft=(NumButton) rootLayout.findViewById(ResourceHelper.get(mContext).getId("btn_topleft"));
            btn_topleft.setText("");
            btn_topleft.setBackgroundResource(ResourceHelper.get(mContext).getDrawable("btn_back"));
        }
        btn_topright=(NumButton) rootLayout.findViewById(ResourceHelper.get(mContext).getId("btn_topright"));
        btn_topright.setVisibility(View.GONE);
        
        etNickName = (ClearEditText) rootLayout.findViewById(ResourceHelper.get(mContext).getId("etNickName"));
        // A stored value equal to the text "null", in any case, is treated as empty and not
        // prefilled.
        if (source==1) {
            if (userModel!=null&&!userModel.getmNickname().equalsIgnoreCase("null")) {
                etNickName.setText(userModel.getmNickname());
            }
        }else if(source==2){
            etNickName.setHint("");
            if (userModel!=null&&!userModel.getAddress().equalsIgnoreCase("null")) {
                etNickName.setText(userModel.getAddress());
            }
            tvTitle.setText("修改地址");
        }
        // The analytics page name is the title, so address mode reports the address title.
        setFragmentYouMengTongJi(tvTitle.getText().toString());
    }

    @Override
    protected void setListener() {
        btnSave.setOnClickListener(this);
        btn_topleft.setOnClickListener(this);
        // Only Save's background changes with the text; the button stays clickable, so emptiness
        // is checked again in changeOrSetNickName.
        etNickName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etNickName.getText().length()>0) {
                    btnSave.setBackgroundResource(ResourceHelper.get(mContext).getDrawable("btn_login"));
                } else {
                    btnSave.setBackgroundResource(ResourceHelper.get(mContext).getDrawable("btn_login_disable"));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                etNickName.setClearIconVisible(s.length() > 0);

            }
        });
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before either button's action runs.
        KeyboardUtils.hideKeyboard(getActivity(), etNickName);
        if (v.getId() == ResourceHelper.get(mContext).getId("btn_topleft")) {
            popBack();
        } else if (v.getId() ==ResourceHelper.get(mContext).getId("btnSave") ) {
            if (((AppContext)getActivity().getApplicationContext()).getNetworkAvailable()) {
                refreshToken();
            } else {
                DialogUtil.showToast(getActivity(), "网络未连接，请稍后再试");
            }
        }
    }

    /**
     * With no stored ticket nothing happens and no message is shown. A fresh ticket saves at once;
     * otherwise the save waits for the asynchronous ticket refresh.
     */
    private void refreshToken() {
        String accessTicket = PrefsUtil.getString(getActivity(), "current_access_ticket");
        if (accessTicket.isEmpty()) {
            return;
        }
        boolean blag=AccessTicketProxy.getInstance(getActivity()).isTicketFresh();
        if (blag) {
            changeOrSetNickName();
        }else {
            AccessTicketProxy.getInstance(getActivity()).refreshTicket(accessTicket, new AccessTicketProxy.TicketCallback() {
                @Override
                public void onSuccess(String result) {
                    Log.i("Person","onSucess");
                    // The save reads views and opens a dialog, so it is posted to the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            changeOrSetNickName();
                        }
                    });

                }

                @Override
                public void onFailed(int errorCode) {
                    showSaveFailed();
                }

                @Override
                public void onFailed(String msg) {
                    // Only the code "900902" triggers recovery; any other failure message ends
                    // here with no toast.
                    if (msg.equalsIgnoreCase("900902")) {
                        int value = PrefsUtil.getInt(getActivity(), "user_info03");
                        // When the stored flag is 1, it logs in again with the stored account and
                        // password and then saves. Otherwise it marks the active profile as logged
                        // out, leaves this screen, drops the ticket and opens LoginActivity.
                        if (value == 1) {
                            String userName = PrefsUtil.getString(getActivity(), "user_info01");
                            String pass = PrefsUtil.getString(getActivity(), "user_info02");
                            UserProxy.getInstance(getActivity()).loginByAccount(userName, pass, "", new UserProxy.StringCallback() {
                                @Override
                                public void onSuccess(String s) {
                                    changeOrSetNickName();
                                }

                                @Override
                                public void onFailed(String msg) {
                                    showSaveFailed();
                                }
                            });
                        } else {
                            UserModel userModel = AccountsDbAdapter.getInstance(getActivity()).getActiveProfile();
                            if (userModel != null) {
                                String userId = userModel.getmUserid();
                                AccountsDbAdapter.getInstance(getActivity()).updateUserStatus(userId, false);
                            }
                            getActivity().getSupportFragmentManager().popBackStack();
                            PrefsUtil.remove(getActivity(), "current_access_ticket");
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            startActivity(intent);
                        }
                    }
                }
            });
        }
    }

    /**
     * The null check covers a callback that arrives after the fragment has been detached from its
     * activity.
     */
    private void showSaveFailed() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.showToast(mContext, source == 2 ? "修改地址失败" : "修改昵称失败");
            }
        });
    }

    /**
     修改或设置昵称
     */
    private void changeOrSetNickName() {
        // The text is trimmed and passed through repairUtf8 before counting. Address mode only
        // requires non-empty text. Nickname mode also needs a width of 2 to 30. For example, "a"
        // (1) is rejected, "张三" (4) passes, 15 CJK characters (30) pass and 16 (32) are rejected.
        String name = etNickName.getText().toString().trim();
        final String value=DeviceUtils.repairUtf8(name);
        int count=getCharNumber(value);
        if (source==2) {
            if (TextUtils.isEmpty(value)) {
                DialogUtil.showToast( mContext, "地址不能为空");
                return;
            }
        }else {
            if (TextUtils.isEmpty(value)) {
                DialogUtil.showToast( mContext, "请填写昵称");
                return;
            }
            if (count<2||count>30) {
                DialogUtil.showToast( mContext, "昵称格式为2-30位字符");
                return;
            }
        }

        HashMap<String, Object> infoMap = new HashMap<String, Object>();
        if (source==1) {
            infoMap.put("nickname", value);
        }else if(source==2){
            infoMap.put("address", value);
        }
        // The ticket is read from preferences at send time rather than passed in from
        // refreshToken.
        String accessTicket = PrefsUtil.getString(mContext, "current_access_ticket");
        mdialog = DialogUtil.showProgressDialog(getActivity(), "提交中");
        mUserProxy.updateAccount(infoMap, new UserProxy.SimpleCallback() {
            @Override
            public void onSuccess() {
                // The in-memory profile is changed first, then written to the accounts database.
                // After that the handler message closes the screen.
                if (userModel!=null) {
                    if (source==1) {
                        userModel.setmNickname(value);
                    }else if (source==2) {
                        userModel.setAddress(value);
                    }
                }
                accountsDbAdapter.insertOrUpdateProfile(getActivity().getApplicationContext(), userModel);
                mHandler.sendEmptyMessage(0);
            }

            @Override
            public void onErrorCode(int code) {
                if (mdialog !=null) {
                    mdialog.dismiss();
                }
                if (source==1) {
                    DialogUtil.showToast(mContext, "修改昵称失败");
                }else if (source==2) {
                    DialogUtil.showToast(mContext, "修改地址失败");
                }

            }
        }, accessTicket);
    }
    /**
     * Counts display width per UTF-16 char: each char in U+4E00 to U+9FA5 counts 2 and any other
     * counts 1. For example, "Tom李" gives 3 + 2 = 5.
     */
    public static int getCharNumber(String str) {
        String s = null;
        int count = 0;
        for (int i = 0; i < str.length(); i++) {
            s = Character.toString(str.charAt(i));
            if (s.matches("^[\u4E00-\u9FA5]{1}$")) {
                count = count + 2;
            } else {
                count++;
            }
        }
        return count;
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // Text set before the watcher was attached never fired it, so the clear icon and Save
        // background are synced from the current text here.
        Editable editable = etNickName.getText();
        
        etNickName.setClearIconVisible(editable.length() > 0);
        if (editable.length() > 0) {
            btnSave.setBackgroundResource(ResourceHelper.get(mContext).getDrawable("btn_login"));
        } else {
            btnSave.setBackgroundResource(ResourceHelper.get(mContext).getDrawable("btn_login_disable"));
        }
        // Reports the page view with the common analytics parameters; onPause sends the matching
        // "stop" event.
        UMADplus.track(mContext, "更新个人信息页",
                CommonParams.getCommonParams(mContext));
    }

    @Override
    public void onPause() {
        super.onPause();
        UMADplus.track(mContext, "stop");
    }

    @Override
    public String getUmsAgentPageName() {
        return null;
    }

    @Override
    public boolean onkeyDown(int keyCode, KeyEvent event) {
        // Only set mode intercepts back. Because mExitTime starts at 0, the first press always
        // shows the toast. A press more than 2000 ms after the last one shows the toast again and
        // restarts the window, for example presses at 0 and 2500 ms. A press within 2000 ms, such
        // as 0 and 1500 ms, logs out, broadcasts "exit_application" and finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK&&status==0) {
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                DialogUtil.showToast(mContext, "再按一次退出应用");
                mExitTime = System.currentTimeMillis();
                return true;
            } else {
                ((BaseActivity) getActivity()).logoutAccount();
                Intent it = new Intent("exit_application");  //Action字符串
                mContext.sendBroadcast(it);    // 发送广播
                getActivity().finish();
                return true;
            }
        }
        // Change mode returns false so the back key is left to the caller's default handling.
        return false;
    }
}
