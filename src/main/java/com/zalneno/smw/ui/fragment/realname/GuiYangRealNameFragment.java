/*
 * Collects a user's name, phone and ID number plus a liveness face photo, checks them locally,
 * then runs a two-stage remote real-name check and reports the result. onCreateView prefills the
 * phone from the active profile. The text watcher and the agreement toggle decide whether the
 * submit button is enabled. The face photo comes back from LivenessMainActivity as base64 into
 * imgBase64. Submitting validates the fields and uploads the photo with the name and ID. Network
 * callbacks post message codes to handler, which on a match calls updateRealName (submit, then
 * reload user info), shows the result dialogs and finally calls finish(true).
 */
package com.zalneno.smw.ui.fragment.realname;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.zalneno.guiyang.R;
import com.zalneno.hce.utils.NetworkUtils2;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.model.realname.GuiYangUser;
import com.zalneno.smw.plugin.DFHPlugin;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.service.module.UserSession;
import com.zalneno.smw.ui.activity.LivenessMainActivity;
import com.zalneno.smw.ui.activity.RealnameActivity;
import com.zalneno.smw.ui.fragment.AgreementFragment;
import com.zalneno.smw.ui.fragment.BaseFragment;
import com.zalneno.smw.ui.widget.ClearEditText;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.hce.utils.StringUtils;
import com.zalneno.smw.utils.DateUtils;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.IdCardUtil;
import com.zalneno.smw.utils.BitmapUtils;
import com.zalneno.smw.utils.LogUtils;
import com.zalneno.smw.utils.WatcherHolder;
import com.zalneno.smw.utils.ResourceHelper;

import org.apache.cordova.CallbackContext;

public class GuiYangRealNameFragment extends BaseFragment implements TextWatcher {
    /**
     * Static, so it is shared by every instance: the flag from the most recently constructed
     * instance is the key finish uses to look up the Cordova callback.
     */
    public static String pluginKey;
    @BindView(R.id.guiyang_real_name_backimage)
    ImageView guiyangRealNameBackimage;
    @BindView(R.id.guiyang_real_name_title)
    TextView guiyangRealNameTitle;
    @BindView(R.id.guiyang_real_name_tel_tvs)
    TextView guiyangRealNameTelTvs;
    @BindView(R.id.guiyang_real_name_teltv)
    ClearEditText guiyangRealNameTeltv;
    @BindView(R.id.guiyang_real_name_nametv)
    ClearEditText guiyangRealNameNametv;
    @BindView(R.id.guiyang_real_name_shengenzheng_tv)
    TextView guiyangRealNameShengenzhengTv;
    @BindView(R.id.guiyang_real_name_shenfezhengtv)
    ClearEditText guiyangRealNameShenfezhengtv;
    @BindView(R.id.guiyang_real_name_shengenzheng_tv_delete)
    TextView guiyangRealNameShengenzhengTvDelete;
    @BindView(R.id.guiyang_real_name_btn)
    Button guiyangRealNameBtn;
    @BindView(R.id.guiyang_ivAgreement)
    ImageView guiyangIvAgreement;
    @BindView(R.id.guiyang_tvAgreement)
    TextView guiyangTvAgreement;
    @BindView(R.id.guiyang_tvLink)
    TextView guiyangTvLink;
    @BindView(R.id.real_befor)
    LinearLayout realBefor;
    @BindView(R.id.real_photo)
    ImageView realPhoto;
    @BindView(R.id.real_head)
    ImageView realHead;
    @BindView(R.id.real_after)
    RelativeLayout realAfter;
    /**
     * Base64 face image from the liveness screen; it is empty until a capture succeeds, and
     * yanZhengXinGeShi refuses to submit while it is empty.
     */
    private String imgBase64;
    /**
     * Progress dialog shown while verification runs; dismiss() closes it on every terminal handler
     * path.
     */
    private Dialog dialog;
    /**
     * Holds the single-button result dialog currently shown, so that its own button listener can
     * close it.
     */
    private Dialog dialogWin;
    private Unbinder unbinder;
    /**
     * Set just before the upload starts, so it is non-null when VERIFY_IDCARD_SUCCESS leads to
     * updateRealName reading its ID and name.
     */
    private GuiYangUser guiYangUser;

    public GuiYangRealNameFragment() {
    }

    /**
     * Stores the flag in the static pluginKey rather than in an instance field.
     */
    public GuiYangRealNameFragment(String flag) {
        pluginKey = flag;
    }

    @Override
    protected void findView() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_gui_yang_real_name, container, false);
        unbinder = ButterKnife.bind(this, view);
        setViewLisenner();
        // isAgreed starts true, so a fresh view shows the selected icon; when the view is
        // recreated it keeps the last toggled state.
        if (isAgreed) {
            guiyangIvAgreement.setImageResource(ResourceHelper.getInstance(mContext).getDrawableId("agreement_select"));
        } else {
            guiyangIvAgreement.setImageResource(ResourceHelper.getInstance(mContext).getDrawableId("agreement_unselect"));
        }
        // Always starts on the capture-prompt layout with the photo preview hidden.
        realBefor.setVisibility(View.VISIBLE);
        realAfter.setVisibility(View.GONE);
        UserModel userModel = AccountsDbAdapter.getInstance(mContext).getActiveProfile();
        // With no active profile the phone field stays empty, so the submit button stays disabled
        // until something is typed there.
        if (null != userModel) {
            guiyangRealNameTeltv.setText(userModel.getmMobileNum());
        }
        return view;
    }

    private void setViewLisenner() {
        // Only the name and ID fields are watched; the phone field has no watcher, so editing it
        // alone does not recompute the button state.
        guiyangRealNameNametv.addTextChangedListener(this);
        guiyangRealNameShenfezhengtv.addTextChangedListener(this);
        final String text = AppConfig.serviceName + "实名认证服务协议";
        guiyangTvLink.setText(text);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public boolean onkeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public String getUmsAgentPageName() {
        return null;
    }


    void toAgreement() {
        // Opens the agreement page by pushing AgreementFragment with false onto this fragment's
        // stack.
        pushFragment(new AgreementFragment(false));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife view bindings; nulling the field makes a second onDestroyView
        // skip this step.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @OnClick({R.id.real_head, R.id.guiyang_tvLink, R.id.guiyang_real_name_btn, R.id.guiyang_real_name_backimage, R.id.guiyang_ivAgreement

            , R.id.guiyang_real_name_shengenzheng_tv_delete})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            //真实照片
            case R.id.real_head:
                // Request code 1001 must match the check in onActivityResult, or the returned
                // photo is ignored.
                startActivityForResult(new Intent(mContext, LivenessMainActivity.class), 1001);
                break;
            case R.id.guiyang_ivAgreement:
                if (!isAgreed) {
                    guiyangIvAgreement.setImageResource(ResourceHelper.getInstance(mContext).getDrawableId("agreement_select"));
                    isAgreed = true;
                } else {
                    guiyangIvAgreement.setImageResource(ResourceHelper.getInstance(mContext).getDrawableId("agreement_unselect"));
                    isAgreed = false;
                }
                // Same enable rule as afterTextChanged: all three fields non-empty and the
                // agreement accepted; un-ticking always disables the button.
                if (guiyangRealNameNametv.getText().length() > 0
                        && guiyangRealNameTeltv.getText().length() > 0
                        && guiyangRealNameShenfezhengtv.getText().length() > 0
                        && isAgreed) {
                    guiyangRealNameBtn.setEnabled(true);
                }else {
                    guiyangRealNameBtn.setEnabled(false);
                }

                break;
            case R.id.guiyang_tvLink:
                 toAgreement();
                break;
            case R.id.guiyang_real_name_btn:
                // Submit starts the local validation chain, which may end in the network upload.
                yanZhengXinGeShi();
                break;
            case R.id.guiyang_real_name_backimage:
                // Reports failure ("999999") to the plugin caller, or pops back when not hosted by
                // RealnameActivity.
                finish(false);
                break;

            case R.id.guiyang_real_name_shengenzheng_tv_delete:
                // Clearing the ID field triggers afterTextChanged, which disables the submit
                // button.
                guiyangRealNameShenfezhengtv.setText("");
                break;
        }
    }

    boolean isAgreed = true;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Accepts only request 1001 with a non-null intent and a non-empty "imageBitmap" extra;
        // resultCode is not checked, and a return without data keeps any earlier photo.
        if (requestCode == 1001 && data != null && !StringUtils.isEmpty(data.getStringExtra("imageBitmap"))) {
            imgBase64 = data.getStringExtra("imageBitmap");
            // The base64 string is kept for upload and is also decoded to a Bitmap for the
            // preview, which replaces the capture prompt.
            Bitmap bitmap = BitmapUtils.base64ToBitmap(imgBase64);
            realBefor.setVisibility(View.GONE);
            realAfter.setVisibility(View.VISIBLE);
            realPhoto.setImageBitmap(bitmap);
        }
    }

    void finish(boolean success) {
        // Inside RealnameActivity the result goes back through the Cordova callback stored under
        // pluginKey ("000000" on success, "999999" otherwise) and the activity closes; elsewhere
        // the fragment is just popped.
        if (getActivity() instanceof RealnameActivity) {
            CallbackContext callbackContext = DFHPlugin.getCallbackContext(pluginKey);
            callbackContext.enable();
            callbackContext.success(success ? "000000" : "999999");
            getActivity().finish();
        } else {
            popBack();
        }
    }

    /**
     * Checks run in a fixed order: name, ID present, ID format, face photo, agreement. The first
     * failure shows a toast and stops. The phone number is not validated and may be empty.
     */
    private void yanZhengXinGeShi() {
        String name = guiyangRealNameNametv.getText().toString();
        if (TextUtils.isEmpty(name)) {
            DialogUtil.showToast(mContext, "请输入您的真实姓名");
            return;
        }
        String phone = guiyangRealNameTeltv.getText().toString();
        // Lower-casing turns a trailing "X" check character into "x" before validation and
        // submission.
        String idcode = guiyangRealNameShenfezhengtv.getText().toString().toLowerCase();
        if (TextUtils.isEmpty(idcode)) {
            DialogUtil.showToast(mContext, "请输入您的身份证号码");
            return;
        } else if (!IdCardUtil.validateIdCard(idcode).equals("YES")) {
            DialogUtil.showToast(mContext, "身份证号格式不正确");
            return;
        }
        if (TextUtils.isEmpty(imgBase64)) {
            DialogUtil.showToast(mContext, "请您进行人像采集");
            return;
        }
        if (!isAgreed) {
            DialogUtil.showToast(mContext, "请阅读" + AppConfig.serviceName + "实名认证服务协议");
            return;
        }
        guiYangUser=new GuiYangUser( name,  phone, idcode);
        gotoIDCardPicFragment(guiYangUser);
    }

    private void gotoIDCardPicFragment(GuiYangUser guiYangUser) {
        // With no network only a toast is shown and no progress dialog opens.
        if (NetworkUtils2.isNetworkAvailable(getContext())) {
            // This dialog stays open through the second stage too: VERIFY_IDCARD_SUCCESS does not
            // dismiss it, and it closes only at the final success alert or at a failure.
            dialog = DialogUtil.showProgressDialog(mContext, "认证中，请稍后");
            UserProxy.getInstance(mContext).uploadIdentity(imgBase64, guiYangUser.getName(), guiYangUser.getIdcode(),
                    new UserProxy.StringCallback() {
                        @Override
                        public void onSuccess(String response) {
                            // Only the literal response "false" counts as a mismatch; any other
                            // response, including an empty one, moves on to the certification
                            // step.
                            if ("false".equals(response)) {
                                // Results are posted to the handler instead of touching views
                                // here, so the dialogs are created on the handler's looper thread.
                                handler.obtainMessage(VERIFY_IDCARD_FAIL).sendToTarget();
                            } else {
                                handler.obtainMessage(VERIFY_IDCARD_SUCCESS).sendToTarget();
                            }
                        }

                        @Override
                        public void onFailed(String errorCode) {
                            LogUtils.debug("YanZhengMaFragment", "接口2 失败：" + DateUtils.getCurrentDateTime());
                            handler.obtainMessage(UPDATE_REAL_NAME_FAIL).sendToTarget();
                        }
                    });
        } else {
            DialogUtil.showToast(getContext(), "温馨提示：网络工程师正在努力链接网络，请稍等或者过会再试。");
        }
    }

    /**
     * The codes chain like this: 2 runs updateRealName, then 3, then 5, then finish(true) on the
     * dialog button; 1, 4 and 6 show an error dialog and leave the user on the form.
     */
    private static final int VERIFY_IDCARD_FAIL = 1; //人脸识别验证身份证失败
    private static final int VERIFY_IDCARD_SUCCESS = 2;//人脸识别验证身份证通过
    private static final int UPDATE_REAL_NAME_SUCCESS = 3;//提交实名注册信息成功
    private static final int UPDATE_REAL_NAME_REPEAT_FAIL = 4;//提交实名注册重复，身份证号码已经注册过
    private static final int ALERT_REAL_NAME_SUCCESS = 5;//弹出提交成功提示
    private static final int UPDATE_REAL_NAME_FAIL = 6;//提交实名注册信息失败

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the fragment is detached are dropped, because every
            // branch needs the activity for dialogs or the session.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case VERIFY_IDCARD_FAIL:
                    dismiss();
                    dialogWin = DialogUtil.showSingleButtonDialog(getActivity(),"温馨提示",
                             "您输入的姓名、身份证号码与人脸识别结果不匹配，请确认后重新输入！",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (dialogWin != null) {
                                        dialogWin.dismiss();
                                    }
                                }
                            });
                    break;
                case VERIFY_IDCARD_SUCCESS:
                    updateRealName();
                    break;
                case UPDATE_REAL_NAME_SUCCESS:
                    // After a successful submission the watcher is notified, the session is
                    // re-initialised and the user level is set to "02" locally before the alert.
                    WatcherHolder.getWatcher().post("贵阳认证");
                    UserSession.getInstance().init(getActivity());
                    UserSession.getInstance().getUser().setmLevel("02");
                    // The alert is queued as a separate message, so it runs after this case has
                    // finished.
                    handler.sendEmptyMessage(ALERT_REAL_NAME_SUCCESS);
                    break;
                case UPDATE_REAL_NAME_REPEAT_FAIL:
                    dismiss();
                    dialogWin = DialogUtil.showSingleButtonDialog(getActivity(), "认证失败", "此身份证号已被实名认证过，请选择其他身份证。", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialogWin != null) {
                                dialogWin.dismiss();
                            }
                        }
                    });
                    break;
                case ALERT_REAL_NAME_SUCCESS:
                    dismiss();
               // This is the only dialog whose button ends the flow, by calling finish(true) after
               // closing itself.
               dialogWin=DialogUtil.showSingleButtonDialog(getActivity(),"提交成功","提交成功,我们将尽快为您审核!   如您需要加急处理,可拨打客服电话400-000-0000",
                       new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialogWin != null) {
                            dialogWin.dismiss();
                        }
                        finish(true);
                    }
                });
                    break;
                case UPDATE_REAL_NAME_FAIL:
                    dismiss();
                    // Shared by the upload failure, the user-info reload failure and any
                    // certification error other than "001035"; the errorCode attached to the
                    // message is not read here.
                    dialogWin=DialogUtil.showSingleButtonDialog(getActivity(),"温馨提示", "系统工程师正在努力连接认证服务，请稍等或者过会再试。", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialogWin != null) {
                                dialogWin.dismiss();
                            }
                        }
                    });
                    break;
            }
        }
    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Enables the button only when all three fields are filled and the agreement is ticked. If
        // the fields are filled but the agreement is not ticked, the current button state is left
        // unchanged.
        if (guiyangRealNameNametv.getText().length() > 0
                && guiyangRealNameTeltv.getText().length() > 0
                && guiyangRealNameShenfezhengtv.getText().length() > 0
                ) {
                if (isAgreed)
                    guiyangRealNameBtn.setEnabled(true);
                }else {
            guiyangRealNameBtn.setEnabled(false);
        }
    }

    /**
     * Bound to most of the same views as onViewClicked, but every case only breaks, so this method
     * changes nothing.
     */
    @OnClick({R.id.guiyang_real_name_shengenzheng_tv_delete, R.id.guiyang_real_name_shenfezhengtv, R.id.guiyang_real_name_nametv, R.id.guiyang_real_name_shengenzheng_tv, R.id.guiyang_real_name_teltv, R.id.guiyang_real_name_tel_tvs, R.id.guiyang_real_name_btn, R.id.guiyang_tvLink, R.id.guiyang_ivAgreement, R.id.guiyang_tvAgreement, R.id.guiyang_real_name_backimage, 2131690133})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.guiyang_real_name_shengenzheng_tv_delete:
                break;
            case R.id.guiyang_real_name_shenfezhengtv:
                break;
            case R.id.guiyang_real_name_nametv:
                break;
            case R.id.guiyang_real_name_shengenzheng_tv:
                break;
            case R.id.guiyang_real_name_teltv:
                break;
            case R.id.guiyang_real_name_tel_tvs:
                break;
            case R.id.guiyang_real_name_btn:
                break;
            case R.id.guiyang_tvLink:
                break;
            case R.id.guiyang_ivAgreement:
                break;
            case R.id.guiyang_tvAgreement:
                break;
            case R.id.guiyang_real_name_backimage:
                break;
        }
    }

    /**
     * Closes only the progress dialog and does nothing when it is null or already hidden; result
     * dialogs are closed by their own buttons.
     */
    private void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void updateRealName() {
        LogUtils.debug("verifyRealName", "接口4 开始时间：" + DateUtils.getCurrentDateTime());
        // Reads the stored access ticket once, so the certification call and the user-info reload
        // use the same value.
        final String accessTicket = PrefsUtil.getString(getActivity(), "current_access_ticket");
        // The first three arguments are passed as null; the city code comes from preferences and
        // the ID and name from guiYangUser.
        UserProxy.getInstance(mContext).submitCertification(null,null,null,
              PrefsUtil.getString(getActivity(),"selected_city_code"),guiYangUser.getIdcode()
                ,guiYangUser.getName(),accessTicket, new UserProxy.StringCallback() {
                    @Override
                    public void onSuccess(String account) {
                        LogUtils.debug("verifyRealName", "接口5 开始时间：" + DateUtils.getCurrentDateTime());
                        // Reloads the user info before reporting success, so the profile is
                        // refreshed before UPDATE_REAL_NAME_SUCCESS re-initialises the session.
                        UserProxy.getInstance(mContext).loadUserInfo(accessTicket, new UserProxy.SimpleCallback() {
                            @Override
                            public void onSuccess() {
                                LogUtils.debug("verifyRealName", "接口5 结束：" + DateUtils.getCurrentDateTime());
                                handler.obtainMessage(UPDATE_REAL_NAME_SUCCESS).sendToTarget();
                            }
                            @Override
                            public void onErrorCode(int errorCode) {
                                LogUtils.debug("verifyRealName", "接口5 失败：" + DateUtils.getCurrentDateTime());
                                handler.obtainMessage(UPDATE_REAL_NAME_FAIL).sendToTarget();
                            }
                        });
                    }
                    @Override
                    public void onFailed(String errorCode) {
                        // 001035：身份证号已被实名认证过
                        if(errorCode.equals("001035")){
                            // Error code "001035" maps to the "ID already certified" dialog; every
                            // other code goes to the generic failure dialog.
                            handler.obtainMessage(UPDATE_REAL_NAME_REPEAT_FAIL).sendToTarget();
                        }else{
                            handler.obtainMessage(UPDATE_REAL_NAME_FAIL,errorCode).sendToTarget();
                        }
                    }
                });
    }

}
