/*
 * Runs the screen that binds a citizen card for the person described by a ZJGShiMiKEn passed in
 * the fragment arguments, with its card number, name and a masked mobile number filled in. Getting
 * a code first asks UserProxy whether the unmasked mobile is available, then requests a code and
 * starts the button countdown. Submitting checks a six-character code, then either submits the
 * binding and reloads user info, or, when hosted by RegistTypeActivity, moves on to the
 * profile-completion fragment. The submitDialog field is shared by these asynchronous callbacks:
 * it is opened before verification and dismissed and nulled on each ending path.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.zalneno.guiyang.R;
import com.zalneno.smw.model.ZJGShiMiKEn;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.ui.activity.RegistTypeActivity;
import com.zalneno.smw.ui.widget.CountdownButton;
import com.zalneno.smw.utils.DateUtils;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.LogUtils;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.WatcherHolder;

/**
 * 绑定市民卡
 */
public class BindShiminKaFragment extends BaseFragment {
    /**
     * Unmasked mobile from the entity, kept because the phone field shows only a masked copy;
     * CheckPhoneNum sends this value.
     */
    String rawMobile;
    @BindView(R.id.zhangjiagang_base_back_iamge)
    ImageView zhangjiagangBaseBackIamge;
    @BindView(R.id.zhangjiagang_base_title_tv)
    TextView zhangjiagangBaseTitleTv;
    @BindView(R.id.zhangjiagang_titlebar)
    RelativeLayout zhangjiagangTitlebar;
    @BindView(R.id.bind_shiminka_kahaotag)
    TextView bindShiminkaKahaotag;
    @BindView(R.id.bind_shiminka_etv)
    EditText bindShiminkaEtv;
    @BindView(R.id.bind_chiukaren_shiminka_kahaotag)
    TextView bindChiukarenShiminkaKahaotag;
    @BindView(R.id.bind_chiukaren_shiminka_etv)
    EditText bindChiukarenShiminkaEtv;
    @BindView(R.id.bind_tel_shiminka_kahaotag)
    TextView bindTelShiminkaKahaotag;
    @BindView(R.id.bind_tel_shiminka_etv)
    EditText bindTelShiminkaEtv;
    @BindView(R.id.bind_huoqu_yanzhengma_btn)
    CountdownButton bindHuoquYanzhengmaBtn;
    @BindView(R.id.bind_yanzhengma_shiminka_kahaotag)
    TextView bindYanzhengmaShiminkaKahaotag;
    @BindView(R.id.bind_yanzhengma_shiminka_etv)
    EditText bindYanzhengmaShiminkaEtv;
    @BindView(R.id.bind_shiminka_xieyi_rel)
    RelativeLayout bindShiminkaXieyiRel;
    @BindView(R.id.bind_shiminka_btn)
    TextView bindShiminkaBtn;
    @BindView(R.id.bind_checkbox)
    CheckBox bindCheckbox;
    @BindView(R.id.bind_wotongyi_tv)
    TextView bindWotongyiTv;
    @BindView(R.id.shiminxieyi_tv)
    TextView shiminxieyiTv;
    @BindView(R.id.bind_shiminka_wenxintishi_tv)
    TextView bindShiminkaWenxintishiTv;
    /**
     * submitDialog is the progress dialog for the verify and submit chain; dialogs is the success
     * dialog, whose own click listener dismisses and clears it.
     */
    private Dialog submitDialog,dialogs;
    private ZJGShiMiKEn entity;
    /**
     * Stays null unless the host is RegistTypeActivity. Null selects card type "06", requires the
     * agreement checkbox and submits the binding; non-null selects "05" and goes to the next
     * fragment instead.
     */
    private String registType;
    /**
     * Kept so onDestroyView can release the ButterKnife bindings made in onCreateView.
     */
    private Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bind_shimin_ka, container, false);
        unbinder = ButterKnife.bind(this, view);

        zhangjiagangBaseTitleTv.setText("绑定市民卡");

        // Inside the registration flow the title bar and agreement row are hidden, a tip is shown
        // and the submit button reads "Next". This branch also fills registType.
        if (getActivity() instanceof RegistTypeActivity) {
            zhangjiagangTitlebar.setVisibility(View.GONE);
            registType = getArguments().getString("RegistTypeActivity");
            bindShiminkaXieyiRel.setVisibility(View.GONE);
            bindShiminkaWenxintishiTv.setVisibility(View.VISIBLE);
            bindShiminkaBtn.setText("下一步");
        }

        // onViewCreated reads this entity without a null check, so the arguments must carry a
        // ZJGShiMiKEn under this key.
        entity = getArguments().getParcelable("ZJGShiMiKEn");
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindShiminkaEtv.setText(entity.getCardnum());
        bindChiukarenShiminkaEtv.setText(entity.getName());
        rawMobile = entity.getMobile();
        // Keeps the first three characters and those at indexes 7 to 10 around four asterisks, so
        // an 11-digit number shows its first three and last four digits. A mobile shorter than 11
        // characters makes substring throw.
        String mobile = entity.getMobile().substring(0, 3) + "****" + entity.getMobile().substring(7, 11);
        bindTelShiminkaEtv.setText(mobile);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check and reset make a second call harmless and drop references to the
        // destroyed views.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @OnClick({R.id.bind_huoqu_yanzhengma_btn, R.id.shiminxieyi_tv, R.id.bind_shiminka_btn, R.id
            .zhangjiagang_base_back_iamge})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.bind_huoqu_yanzhengma_btn:
                CheckPhoneNum();
                break;
            case R.id.shiminxieyi_tv:
                pushFragment(new AgreementFragment(false));
                break;
            case R.id.bind_shiminka_btn:
                // Trimmed, so spaces around the code neither count toward its length nor reach the
                // server.
                final String yanzhengmaStr = bindYanzhengmaShiminkaEtv.getText().toString().trim();

                // The agreement checkbox is checked only outside the registration flow, where the
                // agreement row is visible; inside it, only the code is validated.
                if (registType == null) {
                    if (bindCheckbox.isChecked()) {
                        // Exactly six characters after trimming are required; "12345" or an empty
                        // field shows "please check the code" and sends no request.
                        if (!TextUtils.isEmpty(yanzhengmaStr) && yanzhengmaStr.length() == 6) {
                            yanZhengMayanZheng(yanzhengmaStr);
                        } else {
                            Toast.makeText(mContext, "请检查验证码", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mContext, "请查看用户协议", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (!TextUtils.isEmpty(yanzhengmaStr) && yanzhengmaStr.length() == 6) {
                        yanZhengMayanZheng(yanzhengmaStr);
                    } else {
                        Toast.makeText(mContext, "请检查验证码", Toast.LENGTH_SHORT).show();
                    }
                }

                break;
            case R.id.zhangjiagang_base_back_iamge:
                popBack();
                break;
        }
    }

    /**
     * 跳转到 完善信息 界面
     */
    private void gotoWanShanXinXi() {
        // The progress dialog opened in yanZhengMayanZheng is still showing when verification
        // succeeds in the registration flow, so it is closed before the next fragment is pushed.
        if (submitDialog != null) {
            submitDialog.dismiss();
            submitDialog = null;
        }
        // The next fragment gets the same entity under the same "ZJGShiMiKEn" key this fragment
        // read it from.
        ZhangjiaGangWanShanFragment zhangjiaGangShiminkaFragment = new ZhangjiaGangWanShanFragment();
        Bundle data = new Bundle();
        data.putParcelable("ZJGShiMiKEn", entity);
        zhangjiaGangShiminkaFragment.setArguments(data);

        pushFragment(zhangjiaGangShiminkaFragment);
    }

    /**
     * 验证验证码，异步方法 验证验证码通过后提交个人信息
     */
    private void yanZhengMayanZheng(final String verificationCode) {
        String cardType = null;

        // The same registType test as in PhoneCheckCallback chooses the card type, so a code is
        // always verified with the type it was requested for.
        if (registType == null) {
            cardType = "06";
        } else {
            cardType = "05";
        }
        // Shown before the request and dismissed on every result path: by gotoWanShanXinXi, the
        // verify-fail runnable, onSubmitFailed, or the user-info success runnable.
        submitDialog = DialogUtil.showProgressDialog(this.getContext(), "提交数据");
        UserProxy.getInstance(mContext).verifyBusinessCode(entity.getMobile(), cardType,
                verificationCode, new UserProxy.CodeVerifyCallback() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) {// 验证成功

                            // Outside the registration flow a verified code is submitted with the
                            // binding; inside it, no binding is submitted here.
                            if (registType == null) {
                                tiJiaoShuJu(entity, verificationCode);
                            } else {
                                gotoWanShanXinXi();
                            }

                        } else {
                            // 验证不通过，界面提醒~
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The toast and dialog dismissal go through runOnUiThread, so
                                    // this path does not rely on the thread the callback arrives
                                    // on.
                                    Toast.makeText(mContext, "验证码不可用", Toast
                                            .LENGTH_SHORT).show();
                                    if (submitDialog != null) {
                                        submitDialog.dismiss();
                                        submitDialog = null;
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onErrorCode(int errorCode) {
                        // Any error code maps to one generic "request failed, try again later"
                        // message, and the progress dialog is closed.
                        onSubmitFailed("请求失败，请稍后再试！");
                    }
                });
    }

    /**
     * 提交数据
     */
    private void tiJiaoShuJu(final ZJGShiMiKEn en, final String verificationCode) {
        // Both this call and loadUserInfo read the access ticket saved in preferences under
        // "current_access_ticket".
        UserProxy.getInstance(mContext).submitCardBinding(PrefsUtil.getString(getActivity(),
                "current_access_ticket"), en, verificationCode, new UserProxy
                .RegisterCallback() {
            @Override
            public void onErrorMessage(final String mess) {
                // Success is reported through onErrorMessage; only the exact text "提交成功" counts as
                // success. Any other text is shown to the user unchanged as the failure reason.
                if (mess.equals("提交成功")) {
                    // 再次调用接口5 获取用户信息
                    UserProxy.getInstance(mContext).loadUserInfo(PrefsUtil.getString(getActivity(),
                            "current_access_ticket"), new UserProxy
                            .SimpleCallback() {
                        @Override
                        public void onSuccess() {
                            LogUtils.log("YanZhengMaFragment", "接口5 结束：" + DateUtils
                                    .getCurrentDateTime());
                            // The progress dialog stays open through the user-info reload and
                            // closes only here, just before the success dialog appears.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (submitDialog != null) {
                                        submitDialog.dismiss();
                                        submitDialog = null;
                                    }
                                    dialogs = DialogUtil.showSimpleDialog(getContext(), "温馨提示",
                                            "恭喜！绑定市民卡成功！", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialogs.dismiss();
                                                    dialogs = null;
                                                    // Posts "张家港认证" through the shared watcher before
                                                    // leaving, so listeners learn of the binding before
                                                    // the back stack is cleared.
                                                    WatcherHolder.getWatcher().post("张家港认证");
                                                    // Clears the back stack through the base class, with
                                                    // "ZJGRealNameFragment" as the target tag.
                                                    clearAllBackStackFragment("ZJGRealNameFragment");
                                                }
                                            });
                                }
                            });
                        }

                        @Override
                        public void onErrorCode(int errorCode) {
                            LogUtils.log("YanZhengMaFragment", "接口5 失败：" + DateUtils
                                    .getCurrentDateTime());
                            onSubmitFailed("请求失败，请稍后再试！");
                        }
                    });
                } else {
                    // The server message is shown as it stands, and the progress dialog is closed.
                    onSubmitFailed(mess);
                }
            }

            @Override
            public void onErrorCode(int errorCode) {
                onSubmitFailed("请求失败，请稍后再试！");
            }
        });
    }

    /**
     * Shared failure exit for the verify and submit chain: it closes the progress dialog if one is
     * open and toasts the message, both on the UI thread.
     */
    private void onSubmitFailed(final String message) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (submitDialog != null) {
                    submitDialog.dismiss();
                    submitDialog = null;
                }
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 获取验证码
     */
    private void huoQuyanZhengMa(String cardType) {
        // checkBusinessLimit is the request that sends the code; its success starts the countdown,
        // and its failure shows the numeric error code in the toast.
        UserProxy.getInstance(mContext).checkBusinessLimit(entity.getMobile(), cardType, new
                UserProxy.CityCallback() {
                    @Override
                    public void onSuccess() {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, "发送验证码成功", Toast.LENGTH_SHORT)
                                        .show();
                                // The countdown starts only after the send succeeds, so a failed
                                // request leaves the button usable at once.
                                bindHuoquYanzhengmaBtn.startCountdown();//倒计时
                            }
                        });
                    }

                    @Override
                    public void onErrorCode(int errorCode) {
                        Toast.makeText(mContext, "发送验证码失败:" + errorCode, Toast
                                .LENGTH_SHORT).show();

                    }
                });
    }

    /**
     * 验证 手机号码是否已被注册过
     */
    public void CheckPhoneNum() {
        // Uses rawMobile, not the text field, because the field holds the masked number and its
        // text is never read back.
        UserProxy.getInstance(mContext).checkMobileRegistered(rawMobile, new
                BindShiminKaFragment.PhoneCheckCallback());
    }

    /**
     * Receives the registration check result; only an available number goes on to request a code.
     */
    public class PhoneCheckCallback implements UserProxy.StatusCallback {

        @Override
        public void onResult(boolean mobileAvailable) {
            // true means the number may be used. false shows "this number is already registered"
            // and no code is requested.
            if (mobileAvailable) {

                if (registType == null) {
                    huoQuyanZhengMa("06");
                } else {
                    huoQuyanZhengMa("05");
                }
            } else {
                // 已被注册
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the UI thread because this callback may arrive on another
                        // thread.
                        DialogUtil.showToast(getActivity(), "该手机号码已被注册，请重新输入 ");
                    }
                });
            }
        }

        @Override
        public void onErrorCode(int errorCode) {
            // A failed availability check ends the flow with a generic retry toast and no code
            // request.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtil.showToast(getActivity(), "请求失败，请稍后再试！");
                }
            });
        }
    }

    @Override
    public String getUmsAgentPageName() {
        // Gives no page name to the base class's analytics hook.
        return null;
    }

    /**
     * Empty because ButterKnife binds the views and click handlers in onCreateView.
     */
    @Override
    protected void setListener() {

    }

    @Override
    protected void findView() {

    }

    /**
     * Reports no key as handled by this fragment.
     */
    @Override
    public boolean onkeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @OnClick({R.id.zhangjiagang_base_back_iamge, R.id.zhangjiagang_base_title_tv, R.id.zhangjiagang_titlebar,
            R.id.bind_shiminka_kahaotag, R.id.bind_shiminka_etv, R.id.bind_chiukaren_shiminka_kahaotag,
            R.id.bind_chiukaren_shiminka_etv, R.id.bind_tel_shiminka_kahaotag, R.id.bind_tel_shiminka_etv,
            R.id.bind_huoqu_yanzhengma_btn, R.id.bind_yanzhengma_shiminka_kahaotag, R.id
                    .bind_yanzhengma_shiminka_etv, R.id.bind_shiminka_xieyi_rel, R.id.bind_checkbox, R.id
                    .bind_wotongyi_tv, R.id.shiminxieyi_tv, R.id.bind_shiminka_wenxintishi_tv,
            R.id.bind_shiminka_btn})
    public void onClick(View view) {
        // Every case in this switch is empty, so this handler takes no action for any view it
        // lists.
        switch (view.getId()) {
            case R.id.bind_shiminka_kahaotag:
                break;
            case R.id.bind_shiminka_etv:
                break;
            case R.id.bind_chiukaren_shiminka_kahaotag:
                break;
            case R.id.bind_chiukaren_shiminka_etv:
                break;
            case R.id.bind_tel_shiminka_kahaotag:
                break;
            case R.id.bind_tel_shiminka_etv:
                break;
            case R.id.bind_huoqu_yanzhengma_btn:
                break;
            case R.id.bind_yanzhengma_shiminka_kahaotag:
                break;
            case R.id.bind_yanzhengma_shiminka_etv:
                break;
            case R.id.bind_shiminka_xieyi_rel:
                break;
            case R.id.bind_checkbox:
                break;
            case R.id.bind_wotongyi_tv:
                break;
            case R.id.shiminxieyi_tv:
                break;
            case R.id.bind_shiminka_wenxintishi_tv:
                break;
        }
    }
}
