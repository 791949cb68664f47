/*
 * Asks the user to let a third-party app, named in the intent, read profile data at level "0", "1"
 * or "2". It replies through the Cordova CallbackContext that DFHPlugin holds under the intent's
 * callback key. Accept posts the active user's id, the app name and the level through UserProxy. A
 * 201 status builds JSON whose fields grow with the level, encrypts it with CryptoUtil, sends it
 * as success, stores a preference flag and posts a success message. The handler then shows a toast
 * and finishes. Reject, the top back button and the hardware back key send error 701. Any other
 * status shows a failure toast and keeps the screen open.
 */
package com.zalneno.smw.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.plugin.DFHPlugin;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.serveragent.BaseAgent;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.utils.CryptoUtil;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizationActivity extends BaseActivity implements OnClickListener {
    ImageView ivContent;
    Button acceptBtn,rejectBtn;
    TextView servicehint,class_one_hint,class_two_hint;//服务提供方和个人信息内容
    String appname;
    /**
     * One of "0", "1" or "2" from the intent. It selects both the hint texts shown and the fields
     * sent back.
     */
    String level; //授权级别
    String userid;
    /**
     * The key under which DFHPlugin holds the CallbackContext that receives the result.
     */
    String userinfokey;
    TextView tv_toptitle;
    NumButton btn_back;//返回按钮
    RelativeLayout layout_top;
    /**
     * what codes for messages posted to mHandler from the request callback.
     */
    private static final int AUTHORIZATION_SUCCESS = 1001;
    private static final int AUTHORIZATION_FAIL = 1002;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getInstance(this).getLayoutId(
                "app_authorization_layout"));

        layout_top = (RelativeLayout)findViewById(ResourceHelper.getInstance(this).getViewId("layout_top"));
        // The BEIJINGNET city gets a flat top bar colour; every other city gets the top bar
        // drawable.
        if(AppConfig.city == AppConfig.CITYLIST.BEIJINGNET){
            layout_top.setBackgroundColor(Color.parseColor("#3F87D3"));
        }else {
            layout_top.setBackgroundResource(ResourceHelper.getInstance(this).getDrawableId("top_bar_background"));
        }
        tv_toptitle = (TextView)findViewById(ResourceHelper.getInstance(this).getViewId("tv_toptitle"));
        tv_toptitle.setText("用户信息授权");
        tv_toptitle.setTextColor(Color.WHITE);
        servicehint = (TextView)findViewById(ResourceHelper.getInstance(this).getViewId("servicehint"));
        class_one_hint = (TextView)findViewById(ResourceHelper.getInstance(this).getViewId("class_one_hint"));
        class_two_hint = (TextView)findViewById(ResourceHelper.getInstance(this).getViewId("class_two_hint"));

        acceptBtn = (Button)findViewById(ResourceHelper.getInstance(this).getViewId("accept_btn"));
        // The reject button's layout id is "inject_btn".
        rejectBtn = (Button)findViewById(ResourceHelper.getInstance(this).getViewId("inject_btn"));
        ivContent = (ImageView)findViewById(ResourceHelper.getInstance(this).getViewId("ivContent"));
        ivContent.setImageResource(ResourceHelper.getInstance(this).getDrawableId(AppConfig.launcherIcon));

        btn_back = (NumButton)findViewById(ResourceHelper.getInstance(this).getViewId("btn_back"));
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setText("");
        btn_back.setBackgroundResource(ResourceHelper.getInstance(this).getDrawableId("citynews_back_normal_w"));
        btn_back.setOnClickListener(this);

        acceptBtn.setOnClickListener(this);
        rejectBtn.setOnClickListener(this);
        userid = getIntent().getStringExtra("ex_userinfo_userid_key"); //平台用户ID
        appname = getIntent().getStringExtra("ex_userinfo_appname_key"); //第三方appname
        level = getIntent().getStringExtra("ex_userinfo_level_key"); //授权级别
        userinfokey = getIntent().getStringExtra("ex_userinfo_callback_key"); //授权回调callback_key

        String serviceapp_text = "本服务将由"+appname+"提供";
        servicehint.setText(serviceapp_text);

        //说明的文字显示
        if("1".equals(level)){
            class_one_hint.setVisibility(View.VISIBLE);
            class_two_hint.setVisibility(View.GONE);
        }else if("2".equals(level)){
            class_one_hint.setVisibility(View.VISIBLE);
            class_two_hint.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Error 701 is sent before super handles the key, so the web side hears of the cancel
        // however back is then handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // use callback context to send result  
            CallbackContext callbackContext = DFHPlugin.getCallbackContext(userinfokey);
            if (callbackContext != null) {
                callbackContext.error(701);
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onClick(View v) {
        if (v == acceptBtn) {
            UserModel user = AccountsDbAdapter.getInstance(this).getActiveProfile();
            // Without an active profile the accept tap does nothing and the screen stays open.
            if(user!=null){
                final String userid = user.getmUserid();
                UserProxy.getInstance(this).postData(userid, appname, level, new BaseAgent.ObjectCallback() {
                    @Override
                    public void onObjectReceived(int status, JSONObject result) {
                        // Only status 201 counts as success.
                        if (status == 201) {
                            UserModel user = AccountsDbAdapter.getInstance(AuthorizationActivity.this).getActiveProfile();
                            // 拼接userjson

                            JSONObject userjson = new JSONObject();
                            if(user != null){
                                try {
                                    // Fields grow with the level: "0" sends userid, "1" adds
                                    // nickname, "2" adds mobilenum. Any other level sends an empty
                                    // object. For example, level "1" gives
                                    // {"userid":…,"nickname":…}.
                                    if("0".equals(level)){
                                        userjson.put("userid", user.getmUserid());
                                    } else if ("1".equals(level)) {
                                        userjson.put("userid", user.getmUserid());
                                        userjson.put("nickname",user.getmNickname());
                                    } else if("2".equals(level)){
                                        userjson.put("userid", user.getmUserid());
                                        userjson.put("nickname", user.getmNickname());
                                        userjson.put("mobilenum", user.getmMobileNum());
                                    }
                                    String data = userjson.toString();
                                    //加密
                                    String encrpt = CryptoUtil.encrypt(data);
                                    // use callback context to send result
                                    CallbackContext callbackContext = DFHPlugin.getCallbackContext(userinfokey);
                                    if (callbackContext != null) {
                                        callbackContext.success(encrpt);
                                    }
                                } catch (JSONException e) {
                                    // A JSON error is only printed. The flag below is still stored
                                    // and the success message is still posted.
                                    e.printStackTrace();
                                }
                            }
                            //保存授权数据
                            PrefsUtil.put(AuthorizationActivity.this, appname + userid, true);
                            // Posting to the Handler runs the toast and finish on the looper the
                            // Handler was created with, the main thread here, whatever thread
                            // delivers the callback.
                            mHandler.obtainMessage(AUTHORIZATION_SUCCESS).sendToTarget();
                        } else {
                            mHandler.obtainMessage(AUTHORIZATION_FAIL).sendToTarget();
                        }
                    }
                });
            }
        } else if (v == rejectBtn) {
            // Reject and the top back button send the same 701 error as the hardware back key,
            // then finish.
            CallbackContext callbackContext = DFHPlugin.getCallbackContext(userinfokey);
            if (callbackContext != null) {
                callbackContext.error(701);
            }
            finish();
        } else if( v == btn_back){
            CallbackContext callbackContext = DFHPlugin.getCallbackContext(userinfokey);
            if (callbackContext != null) {
                callbackContext.error(701);
            }
            finish();
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // On failure the screen stays open, so the user can accept again or cancel.
            switch (msg.what) {
                case AUTHORIZATION_SUCCESS:
                    DialogUtil.showToast(AuthorizationActivity.this, "授权成功");
                    finish();
                    break;
                case AUTHORIZATION_FAIL:
                    DialogUtil.showToast(AuthorizationActivity.this, "授权失败");
                    break;
            }
        }
    };
}
