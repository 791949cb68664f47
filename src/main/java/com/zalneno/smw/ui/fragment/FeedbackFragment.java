/*
 * Collects free-text feedback and an optional contact string, then submits them through UserProxy
 * and reports the result. The layout is inflated in onCreateView, and findView and setListener
 * then look up and wire views from that root, so both depend on root already being set. A text
 * watcher keeps the Publish button state and the character counter in step with the description.
 * publish() validates the input, shows a progress dialog and sends the request. Its callbacks post
 * to identifyHandler, which closes the dialog, shows a toast and, on success, leaves the screen.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.plugin.params.CommonParams;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.KeyboardUtils;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.umeng.analytics.dplus.UMADplus;

/**
 * 意见反馈
 *
 */

public class FeedbackFragment extends BaseFragment implements View.OnClickListener {

    View root;

    TextView tvTitle;
    NumButton btn_topleft,btn_topright;
    Button btn_publish;
    TextView tv_number;//字数统计
    EditText et_description;
    EditText et_email;
    /**
     * Progress dialog opened by publish(); the handler dismisses it when the submit result
     * arrives.
     */
    private Dialog mdialog;
    private static final int FEED_BACK_SUCCESS=1;
    private static final int FEED_BACK_FAIL=2;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this fragment, so
     * the submit callbacks reach the dialog and toasts through messages rather than touching views
     * themselves.
     */
    public Handler identifyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FEED_BACK_SUCCESS:
                    if (mdialog != null) {
                        mdialog.dismiss();
                    }
                    DialogUtil.showToast(mContext,"意见发表成功，感谢您的反馈。");
                    // The result can arrive after the fragment has left its activity, so the
                    // back-stack pop is skipped when getActivity() is null.
                    if (getActivity() != null) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                    break;
                // On failure the screen stays open so the typed text is kept for another try.
                case FEED_BACK_FAIL:
                    if (mdialog != null) {
                        mdialog.dismiss();
                    }
                    DialogUtil.showToast(mContext,"提交失败，请稍后重新提交");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // root is kept because findView and setListener look up every view from it.
        root = inflater.inflate(ResourceHelper.getInstance(mContext).getLayout("feedback_fragment"),
                container, false);
        return root;
    }

    @Override
    protected void findView() {
        et_description = (EditText) root.findViewById(ResourceHelper.getInstance(mContext).getId("et_description"));
        et_email = (EditText) root.findViewById(ResourceHelper.getInstance(mContext).getId("et_email"));
        btn_publish = (Button) root.findViewById(ResourceHelper.getInstance(mContext).getId("btn_publish"));
        tv_number = (TextView) root.findViewById(ResourceHelper.getInstance(mContext).getId("tv_number"));
        // The title supplied by the caller is used when set; otherwise the default feedback title
        // is shown.
        if(TextUtils.isEmpty(titleName)){
            titleName="意见反馈";
        }
        tvTitle = (TextView) root.findViewById(ResourceHelper.getInstance(mContext).getId("tv_toptitle"));
        tvTitle.setText(titleName);
        tvTitle.setTextColor(getResources().getColor(ResourceHelper.getInstance(mContext).getColor("black")));
        btn_topleft = (NumButton) root.findViewById(ResourceHelper.getInstance(mContext).getId("btn_topleft"));
        btn_topleft.setText("");
        btn_topleft.setBackgroundResource(ResourceHelper.getInstance(mContext).getDrawable("btn_back"));
        btn_topright = (NumButton) root.findViewById(ResourceHelper.getInstance(mContext).getId("btn_topright"));
        btn_topright.setText("");
        btn_topright.setTextColor(getResources().getColor(ResourceHelper.getInstance(mContext).getColor("white")));
        btn_topright.setVisibility(View.VISIBLE);
        setFragmentYouMengTongJi(tvTitle.getText().toString());
    }



    @Override
    public void onResume() {
        super.onResume();
        String content="";
        // On every resume Publish is enabled only if the description already holds non-whitespace
        // text. After that the text watcher below keeps it in step.
        boolean canPublish = DeviceUtils.hasNonWhitespace(et_description.getText());
        btn_publish.setClickable(canPublish);
        btn_publish.setBackgroundResource(ResourceHelper.getInstance(mContext)
                .getDrawable(canPublish ? "btn_login" : "btn_login_disable"));
        btn_publish.invalidate();
        // The page-view record carries the active user's id, or an empty string when no profile is
        // active.
        UserModel user = AccountsDbAdapter.getInstance(getActivity())
                .getActiveProfile();
        if (user != null) {
            content = user.getmUserid();
        }
        String cityCode=PrefsUtil.getString(getActivity(),
                "selected_city_code");
        Long time=System.currentTimeMillis();
        StatisticProxy.getInstance().onPageViews(getActivity(), "m0523", cityCode,
                DeviceUtils.getAppVersionName(getActivity()), "", content,"APP_意见反馈页面","FeedbackFragment",time);
        UMADplus.track(mContext, "意见反馈页面", CommonParams.getCommonParams(mContext));
    }


    @Override
    public void onPause() {
        super.onPause();
        UMADplus.track(mContext,"stop");
    }

    @Override
    protected void setListener() {
        btn_publish.setOnClickListener(this);
        btn_topleft.setOnClickListener(this);
        // The watcher only turns Publish on or off and updates the counter; length and content
        // limits are checked again in publish().
        et_description
                .addTextChangedListener(new TextWatcher() {
                    // Characters left out of 200, saved by onTextChanged for afterTextChanged to
                    // use.
                    private int remaining = 0;

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        Editable editable = et_description
                                .getText();
                        // i is below 200 exactly when the text is non-empty. For example, "ab"
                        // gives i = 198, so Publish is enabled if the text holds non-whitespace.
                        // Clearing the field gives i = 200, which disables it.
                        int i = 200 - editable.length();
                        if (i < 200) {
                            // An already enabled button is left alone here, so it stays on until
                            // the field is emptied.
                            if (btn_publish
                                    .isClickable()){
                            }
                            else if (DeviceUtils.hasNonWhitespace(editable)) {
                                btn_publish
                                        .setClickable(true);
                                btn_publish
                                        .setBackgroundResource(ResourceHelper.getInstance(mContext).getDrawable("btn_login"));
                            }
                        } else if (btn_publish
                                .isClickable()) {
                            btn_publish
                                    .setClickable(false);
                            btn_publish
                                    .setBackgroundResource(ResourceHelper.getInstance(mContext).getDrawable("btn_login_disable"));
                        }
                        remaining = i;
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Shows the current length: 200 - remaining gives 198 for "ab"'s
                        // remaining, which displays "2/200". This depends on onTextChanged running
                        // before afterTextChanged for each edit.
                        tv_number.setText((200 - remaining)
                                + "/200");
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Both keyboards are hidden before dispatch, for every click this listener gets.
        KeyboardUtils.hideKeyboard(mContext, et_description);
        KeyboardUtils.hideKeyboard(mContext, et_email);
        if (v.getId() == ResourceHelper.getInstance(mContext).getId("btn_publish")) {
            publish();
        }
        if (v.getId() == ResourceHelper.getInstance(mContext).getId("btn_topleft")) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Rules run in order: empty content, description over 200 characters, contact over 50
     * characters. The first rule that fails shows a toast and returns before any dialog or request
     * starts.
     */
    void publish() {
        String feedback = et_description.getText().toString();
        String repairedFeedback = DeviceUtils.repairUtf8(feedback);
        // An empty result after repairUtf8 is refused. The two messages tell a blank field apart
        // from text that became empty after repair.
        if (repairedFeedback.length()==0){
            if(feedback.length()==0){
                DialogUtil.showToast(mContext, "反馈内容不能为空");
            } else{
                DialogUtil.showToast(mContext, "输入内容不能为空");
        }
            return;
        } else if (feedback.length() > 200) {
            DialogUtil.showToast(mContext, "评论内容超过200字，请重新编辑。");
            return;
        }
        String email =  et_email.getText().toString();
        String repairedEmail = DeviceUtils.repairUtf8(email);
        // The 50 limit is checked on the contact text as typed; the repaired version is submitted.
        if (email.length() > 50) {
            DialogUtil.showToast(mContext, "联系方式超过50字，请重新编辑。");
            return;
        }
        mdialog=DialogUtil.showProgressDialog(getActivity(), "提交中");
        // City code and access ticket come from preferences and go with the feedback in the
        // request.
        String mCityCode=PrefsUtil.getString(getActivity(), "selected_city_code");
        String   mAccessTickt=PrefsUtil.getString(mContext, "current_access_ticket");
        UserProxy.getInstance(mContext).submitFeedback(repairedFeedback, repairedEmail, mCityCode,mAccessTickt, new UserProxy.StringCallback() {
            @Override
            public void onSuccess(String message) {
                identifyHandler.obtainMessage(FEED_BACK_SUCCESS).sendToTarget();
            }
            @Override
            public void onFailed(String message) {
                identifyHandler.obtainMessage(FEED_BACK_FAIL).sendToTarget();
            }
        });
    }

    @Override
    public String getUmsAgentPageName() {
        // Returns null, so no page name is given to the base class.
        return null;
    }

    @Override
    public boolean onkeyDown(int keyCode, KeyEvent event) {
        // Returning false leaves key events unhandled by this fragment.
        return false;
    }
}
