/*
 * Provides four buttons for testing the access ticket. The first opens a CityListFragment on the
 * back stack. The second reports whether AccessTicketProxy considers the ticket fresh. The third
 * and fourth verify or refresh the ticket stored in preferences. Proxy callbacks post codes to
 * mHandler, which shows a fixed toast for each outcome. A refresh failure with code "900902" also
 * marks the active user's status false, deletes the stored ticket and opens LoginActivity.
 */
package com.zalneno.smw.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.model.VertifyAccessTicketRes;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;

public class FirstFragment extends BaseFragment implements View.OnClickListener {
    private View ll;
    private LayoutInflater mInflater;
    private Button btn_button;
    private Button btn_button2,btn_button3,btn_button4;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflater is kept in a field but nothing else in this class reads it.
        mInflater = inflater;
        ll = inflater.inflate(ResourceHelper.getInstance(mContext).getLayout("second_page_fragment"), container, false);
        return ll;
    }

    @Override
    protected void findView() {

        btn_button = (Button) ll.findViewById(ResourceHelper.getInstance(mContext).getId("btn_button1"));

        btn_button2 = (Button) ll.findViewById(ResourceHelper.getInstance(mContext).getId("btn_button2"));
        // Buttons two to four get their labels in code; the first keeps the text from the layout.
        btn_button2.setText("是否过期");
        btn_button3 = (Button) ll.findViewById(ResourceHelper.getInstance(mContext).getId("btn_button3"));
        btn_button3.setText("验证票据");
        btn_button4 = (Button) ll.findViewById(ResourceHelper.getInstance(mContext).getId("btn_button4"));
        btn_button4.setText("刷新票据");
    }

    @Override
    protected void setListener() {
        btn_button.setOnClickListener(this);

        btn_button2.setOnClickListener(this);
        btn_button3.setOnClickListener(this);
        btn_button4.setOnClickListener(this);
    }

    /**
     * Each branch below compares the clicked id with one button id, so a click runs one branch at
     * most.
     */
    @Override
    public void onClick(View v) {
        int id=v.getId();
        if(v.getId()==ResourceHelper.getInstance(mContext).getId("btn_button1")){
            CityListFragment fragment = new CityListFragment();
            // A null handler is passed to the city list, so that fragment has no handler to report
            // back through.
            fragment.setHandler(null);
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            String name1 ="CityListFragment";
            // Adding this replace to the back stack lets Back return to this screen.
            transaction.addToBackStack(name1);
            transaction.replace(ResourceHelper.getInstance(mContext).getId("fragment_container"), fragment);
            transaction.commitAllowingStateLoss();
        }



        if(v.getId()==ResourceHelper.getInstance(mContext).getId("btn_button2")){
            boolean isFresh = AccessTicketProxy.getInstance(getActivity()).isTicketFresh();
            if (isFresh) {
                DialogUtil.showToast(getActivity(), "票据未过期");
            } else {
                DialogUtil.showToast(getActivity(), "已经过期");
            }
        }

        if(v.getId()==ResourceHelper.getInstance(mContext).getId("btn_button3")){
            String mAccessTickt=PrefsUtil.getString(mContext, "current_access_ticket");
            // If no ticket is stored, verification is skipped without any message.
            if (!TextUtils.isEmpty(mAccessTickt)) {
                AccessTicketProxy.getInstance(getActivity()).verifyAccessTicket(mAccessTickt, new AccessTicketProxy.VertifyCallback() {
                    @Override
                    public void onSuccess3(VertifyAccessTicketRes res) {
                        // The mobile number travels as the message object, but handleMessage shows
                        // only a fixed success toast.
                        mHandler.obtainMessage(VERTIFY_SUCCESS, res.getMobilenum()).sendToTarget();
                    }

                    @Override
                    public void onFailed4(String error) {
                        mHandler.obtainMessage(VERTIFY_FAILED, error).sendToTarget();
                    }

                    @Override
                    public void onFailed3(int statusCode) {
                        mHandler.obtainMessage(VERTIFY_FAILED, "失败").sendToTarget();
                    }
                });
            }
        }

        if(v.getId()==ResourceHelper.getInstance(mContext).getId("btn_button4")){
            String mAccessTickt=PrefsUtil.getString(mContext, "current_access_ticket");
            // If no ticket is stored, a toast asks the user to log in instead of sending a
            // request.
            if (!TextUtils.isEmpty(mAccessTickt)) {
                AccessTicketProxy.getInstance(mContext).refreshTicket(mAccessTickt, new AccessTicketProxy.TicketCallback() {
                    @Override
                    public void onSuccess(String data) {
                        mHandler.obtainMessage(REGETTICKET_SUCCESS, data).sendToTarget();
                    }

                    @Override
                    public void onFailed(String data) {
                        mHandler.obtainMessage(REGETTICKET_FAILED, data).sendToTarget();
                        //存入数据库
                        if (data.equalsIgnoreCase("900902")) {
                            UserModel user = AccountsDbAdapter.getInstance(getActivity()).getActiveProfile();
                            if (user != null) {
                                String userid = user.getmUserid();
                                AccountsDbAdapter.getInstance(getActivity()).updateUserStatus(userid, false);
                            }
                            // Removing the ticket means later clicks of buttons three and four
                            // find no ticket until a new login stores one.
                            PrefsUtil.remove(getActivity(), "current_access_ticket");
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onFailed(int statusCode) {
                        // A numeric status failure is reported with the same fixed text as other
                        // refresh failures.
                        mHandler.obtainMessage(REGETTICKET_FAILED, "失败").sendToTarget();
                    }
                });
            } else {
                DialogUtil.showToast(mContext, "请先登录");
            }

        }



    }

    /**
     * Message codes for mHandler. The values only need to differ from each other.
     */
    private static final int VERTIFY_SUCCESS = 1;
    private static final int VERTIFY_FAILED = 2;
    private static final int REGETTICKET_FAILED = 3;
    private static final int REGETTICKET_SUCCESS = 4;
    public Handler mHandler = new Handler() {
        //////这里的主要功能就是通过handler，操作UI
        @Override
        public void handleMessage(Message msg) {
            // Only msg.what is read, so each outcome shows a fixed toast whatever object the
            // callback attached.
            switch (msg.what) {
                case VERTIFY_SUCCESS:
                    DialogUtil.showToast(mContext, "验证成功");
                    break;
                case VERTIFY_FAILED:
                    DialogUtil.showToast(mContext, "验证错误");
                    break;
                case REGETTICKET_FAILED:
                    DialogUtil.showToast(mContext, "获取票据失败");
                    break;
                case REGETTICKET_SUCCESS:
                    DialogUtil.showToast(mContext, "获取票据成功");
                    break;
            }
        }
    };

    @Override
    public String getUmsAgentPageName() {
        return null;
    }

    @Override
    public boolean onkeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
