/*
 * First step of citizen card binding: the user enters a card number, in old or new format as set
 * by the "index" argument, and moves on only after two chained server checks. onViewClicked checks
 * the number against a regex. jianChaKaHao opens a progress dialog and calls getCardStatus. A
 * "true" answer leads to getKahaoXinXi, which fetches the card info, parses it into ZJGShiMiKEn
 * and passes it to gotoBindShiminKa to push BindShiminKaFragment. The shared dialog field is
 * dismissed and cleared on the UI thread when a request ends, unless the activity is already gone.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.DialogUtil;

public class ZhangJiaGangShimiKaFragment extends BaseFragment {
    /**
     * ButterKnife fills these views in onCreateView, and onDestroyView unbinds them again.
     */
    @BindView(R.id.zhangjiagang_base_back_iamge)
    ImageView zhangjiagangBaseBackIamge;
    @BindView(R.id.zhangjiagang_base_title_tv)
    TextView zhangjiagangBaseTitleTv;
    @BindView(R.id.zhangjiagang_titlebar)
    RelativeLayout zhangjiagangTitlebar;
    @BindView(R.id._shiminka_kahaotag)
    TextView ShiminkaKahaotag;
    @BindView(R.id.shiminka_etv)
    EditText shiminkaEtv;
    @BindView(R.id.shiminka_line1)
    TextView shiminkaLine1;
    @BindView(R.id.shiminka_yangli_tv)
    TextView shiminkaYangliTv;
    @BindView(R.id.shiminka_image_pic)
    ImageView shiminkaImagePic;
    @BindView(R.id.shiminka_next_btn)
    TextView shiminkaNextBtn;

    //  圆圈区域
    private Dialog dialog;
    private Unbinder unbinder;
    //  是市民卡还是新市民卡标致   1： 表示旧的市名卡      2：新市民卡
    private int index;
    /**
     * A string such as "H1234ABCD", one or more H's followed by eight letters or digits, fits this
     * pattern.
     */
    String oldCardPattern = "^H+([a-zA-Z0-9]{8})";      // 旧的卡正则
    /**
     * Eighteen digits, for example "123456789012345678".
     */
    String newCardPattern = "\\d{18}";                 //  新的市民卡正则
    /**
     * Set only when hosted by RegistTypeActivity, and forwarded to the bind fragment.
     */
    private String registType;


    public ZhangJiaGangShimiKaFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_zhang_jia_gang_shimi_ka, container, false);
        // The Unbinder is kept so onDestroyView can release the bindings.
        unbinder = ButterKnife.bind(this, mView);

        Bundle arguments = getArguments();
        if (arguments != null) {
            index = arguments.getInt("index", 0);
        }
        // Any value other than 1 selects the new card, including the default 0 when no arguments
        // were given; this choice also sets the pattern used in onViewClicked.
        if (index == 1) {
            zhangjiagangBaseTitleTv.setText("市民卡认证");
        } else {
            zhangjiagangBaseTitleTv.setText("新市民卡认证");
            shiminkaImagePic.setImageResource(R.drawable.xinshiminka_xin);
        }
        // Inside RegistTypeActivity this screen's own title bar is hidden and the registration
        // type is read from the arguments.
        if (getActivity() instanceof RegistTypeActivity) {
            zhangjiagangTitlebar.setVisibility(View.GONE);
            registType = arguments.getString("RegistTypeActivity");
        }
        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after unbinding, so a second call does nothing.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @OnClick({R.id.shiminka_next_btn, R.id.zhangjiagang_base_back_iamge})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.shiminka_next_btn:
                String shimikahao = shiminkaEtv.getText().toString().toString();
                String pattern = newCardPattern;
                // Index 1 checks against the old-card pattern; every other value uses the
                // eighteen-digit pattern.
                if (index == 1) pattern = oldCardPattern;
                // A number that does not match only gets a toast; no dialog is opened and no
                // request is sent.
                if (!DeviceUtils.matchesRegex(shimikahao, pattern)) {
                    DialogUtil.showToast(getActivity(), "输入的卡号不正确！");
                } else {
                    jianChaKaHao(shimikahao);
                }
                break;
            case R.id.zhangjiagang_base_back_iamge:
                popBack();
                break;
        }
    }

    private void jianChaKaHao(final String cardNumber) {
        // The dialog opened here stays up through both requests until one of the closing paths
        // below runs.
        dialog = DialogUtil.showProgressDialog(getContext(), "获取信息中");
        UserProxy.getInstance(mContext).getCardStatus(cardNumber, new UserProxy.StringCallback() {
            @Override
            public void onSuccess(String response) {
                // Only the exact string "true" continues; any other answer, such as "false", takes
                // the error path.
                if (response.equals("true")) {
                    //  可以开始去绑卡了
                    getKahaoXinXi(cardNumber);
                } else {
                    //  当前卡号已存在或卡号输入错误
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The toast is shown only while the dialog is still set, so this path
                            // reports once.
                            if (dialog != null) {
                                Toast.makeText(getActivity(), "当前卡号已存在或卡号输入错误", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                                dialog = null;
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailed(String errorCode) {
                onRequestFailed();
            }
        });
    }

    private void getKahaoXinXi(final String cardNumber) {
        //  获取卡号信息
        UserProxy.getInstance(mContext).getCardInfo(cardNumber, new UserProxy.StringCallback() {
            @Override
            public void onSuccess(String response) {
                // An empty JSON object is treated as no usable card info.
                if (response.equals("{}")) {
                    closeDialogWithToast("当前卡号已存在或卡号输入错误");
                } else {
                    ZJGShiMiKEn citizenCardInfo = ZJGShiMiKEn.objectFromData(response);
                    gotoBindShiminKa(citizenCardInfo);
                }
            }

            @Override
            public void onFailed(String errorCode) {
                onRequestFailed();
            }
        });

    }

    /**
     * Either request failing closes the progress dialog and says so, unless the user has left.
     */
    private void onRequestFailed() {
        if (getActivity() == null) return;
        closeDialogWithToast("获取信息失败");
    }

    private void closeDialogWithToast(final String message) {
        // The callbacks may not run on the main thread, so the dialog and toast work is posted to
        // the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void gotoBindShiminKa(ZJGShiMiKEn citizenCardInfo) {
        // Only the dismissal is posted to the UI thread; the fragment push below runs on the
        // calling thread right after posting.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
        //  说明卡是新卡，可继续完成绑卡操作
        BindShiminKaFragment bindShiminKaFragment = new BindShiminKaFragment();
        Bundle b = new Bundle();
        // The key is added only when a registration type was read, so the receiver can tell from
        // its absence that this screen was not hosted by RegistTypeActivity.
        if (registType!=null)
            b.putString("RegistTypeActivity",registType);
        // The parsed card info travels as a Parcelable under the key "ZJGShiMiKEn".
        b.putParcelable("ZJGShiMiKEn", citizenCardInfo);
        bindShiminKaFragment.setArguments(b);
        pushFragment(bindShiminKaFragment);
    }

    @OnClick({R.id.zhangjiagang_base_back_iamge, R.id.zhangjiagang_base_title_tv, R.id.zhangjiagang_titlebar, R.id._shiminka_kahaotag, R.id.shiminka_etv, R.id.shiminka_line1, R.id.shiminka_yangli_tv, R.id.shiminka_image_pic, R.id.shiminka_next_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.zhangjiagang_base_back_iamge:
                break;
        }
    }

    @Override
    protected void findView() {

    }

    @Override
    protected void setListener() {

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
