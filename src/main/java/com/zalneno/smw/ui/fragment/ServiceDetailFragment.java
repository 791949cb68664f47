/*
 * Shows a titled grid of service groups and hands a tapped group to a ServiceClickHandler. The
 * groups come from the constructor or, when that list is null, from ServiceProxy.loadServiceGroup
 * in onCreateView. The response is parsed with Gson and passed back through mHandler into the
 * GroupServiceAdapter that findView built from the inflated root. The private helpers route to
 * question lists, real-name pages, login and PluginActivity; the PluginActivity route counts the
 * click and passes the URL and display flags as extras.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.hce.ui.load.LoadActivity;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.model.QueryServiceGroupResponse.GroupResponse;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.proxy.ServiceProxy;
import com.zalneno.smw.service.module.ServiceClickHandler;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.ui.adapter.GroupServiceAdapter;
import com.zalneno.smw.ui.fragment.realname.GuiYangRealNameFragment;
import com.zalneno.smw.ui.fragment.realname.RealNameFragment;
import com.zalneno.smw.ui.widget.ShareMenuPopup;
import com.zalneno.smw.ui.widget.TopBarHolder;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.IntentUtil;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.ResourceHelper;
import com.google.gson.Gson;

import java.util.List;

public class ServiceDetailFragment extends BaseFragment implements View.OnClickListener{
    
    /**
     * Message codes for mHandler; only GET_SERVICE_LIST_SUCCESS has a case, so
     * GET_SERVICE_LIST_FAIL reaches the default branch and changes nothing on screen.
     */
    private static final int GET_SERVICE_LIST_SUCCESS = 1003;
    private static final int GET_SERVICE_LIST_FAIL = 1004;
    
    TopBarHolder titleView;
    View root;

    List<GroupResponse> data;
    GridView serviceGridview = null;

    GroupServiceAdapter mAdapter;

    Gson gson = new Gson();
    
    
    String title;

    int itemWidth;
    Dialog sDialog;
    String groupId;
    String from;
    
    public ServiceDetailFragment() {
    }

    /**
     * resList may be null; onCreateView then loads the group using gId. width is handed to the
     * adapter as the item width. Grid clicks go to a ServiceClickHandler created with from.
     */
    public ServiceDetailFragment(List<GroupResponse> resList, String title, int width, String gId, String from){
        // Retaining the instance keeps data, title, width, groupId and from across configuration
        // changes, since they live only in fields set here and not in fragment arguments.
        setRetainInstance(true);
        this.data = resList;
        this.title = title;
        this.from = from;
        this.itemWidth = width;
        this.groupId = gId;
        serviceOnClickLinstener = new ServiceClickHandler(this, null, from);
    }

    @Override
    public String getUmsAgentPageName() {
        return null;
    }

    @Override
    public boolean onkeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        root = inflater.inflate(ResourceHelper.getInstance(mContext).getLayout("more_service_fragment"), container,false);

        // Only a missing list triggers a network load; a list from the constructor is shown as is,
        // even if it is empty.
        if(data == null){
            ServiceProxy.getInstance(getActivity()).loadServiceGroup(groupId,new ServiceProxy.ServiceCallback(){

                @Override
                public void onSuccess(String resp) {
                    
                    if(resp!=null){
                        parseServiceList(resp,true);
                    }else{
                        mHandler.obtainMessage(GET_SERVICE_LIST_FAIL).sendToTarget();
                    }
                    
                }

                @Override
                public void onError(int errorCode) {
                    mHandler.obtainMessage(GET_SERVICE_LIST_FAIL).sendToTarget();
                }
                
            });
        }
        
        return root;
    }

    /**
     * A null parse result or a null body returns without posting anything; an empty body posts
     * GET_SERVICE_LIST_FAIL; one or more groups replace data and post GET_SERVICE_LIST_SUCCESS.
     * For example, a body with three groups sets data to those three, and the handler then puts
     * them into the adapter.
     */
    private void parseServiceList(String resp,boolean rspSuccess) {
        QueryServiceGroupResponse serviceList = gson.fromJson(resp, QueryServiceGroupResponse.class);
        if(serviceList == null){
            return ;
        }
        List<GroupResponse> groups = serviceList.body;
        if(groups != null){
            if(groups.size() > 0){
                // data is assigned before the message is sent so that handleMessage, which reads
                // data, sees the new list.
                data = groups ;
                mHandler.obtainMessage(GET_SERVICE_LIST_SUCCESS).sendToTarget();
            }else{
                mHandler.obtainMessage(GET_SERVICE_LIST_FAIL).sendToTarget();
            }
        }
    }
    
    /**
     * Built by a field initializer with the no-argument constructor, so handleMessage runs on the
     * looper of the thread that created this fragment; the proxy callbacks post here instead of
     * touching the adapter themselves.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_SERVICE_LIST_SUCCESS:
                    // findView normally has made mAdapter already, so the usual path swaps the new
                    // groups in with setGroups; the first branch runs only if mAdapter is still
                    // null when the message arrives.
                    if (null == mAdapter){
                        mAdapter = new GroupServiceAdapter(mContext,data,itemWidth);
                    }else{
                        mAdapter.setGroups(data);
                    }
                    mAdapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
        };
    };


    @Override
    protected void findView() {
        ResourceHelper res = ResourceHelper.getInstance(mContext);
        serviceGridview = (GridView) root.findViewById(res.getId("service_list_gridview"));
        // data can still be null here while the groups are being fetched; mHandler later passes
        // the loaded list to this adapter with setGroups.
        mAdapter = new GroupServiceAdapter(mContext,data,itemWidth);
        serviceGridview.setAdapter(mAdapter);
        
        titleView = new TopBarHolder(root);
        titleView.setTitle(title);
        titleView.setLeftBackground(ResourceHelper.getInstance(mContext).getDrawable("btn_back"));
        titleView.setLeftText("");
        titleView.setLeftClickListener(this);
        titleView.getRightButton().setVisibility(View.INVISIBLE);
        titleView.setDriverBarVisibility(View.VISIBLE);
    }
    
    @Override
    protected void setListener() {
        serviceGridview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Taps before any groups exist are ignored; otherwise position is used directly as
                // an index into data, the list the adapter was given.
                if(null == data ){
                    return;
                }
                GroupResponse res = data.get(position);
                serviceOnClickLinstener.open(res);
            }
            });
    }

    private ServiceClickHandler serviceOnClickLinstener;
    
    private void toMyQuestionListFragment(){
        // The question list is pushed only after AccessTicketProxy reports a ticket through
        // onSuccess2, and it reuses this page's title.
        AccessTicketProxy.ensureLoggedIn(getActivity(),new AccessTicketProxy.TicketListener(){

            @Override
            public void onSuccess2(String ticket) {
                MyQuestionListFragment questionFragment = new MyQuestionListFragment();
                questionFragment.setTitleName(title);
                pushFragment(questionFragment);
            }
        });
    }

    private void toRealNameFragment() {
        // Cities are compared by enum ordinal: GUIYANG gets GuiYangRealNameFragment and every
        // other city gets RealNameFragment, each replacing fragment_container and added to the
        // back stack so back returns here. mContext must be a FragmentActivity for the cast.
        if (AppConfig.city.ordinal() == AppConfig.CITYLIST.GUIYANG.ordinal()) {
            FragmentTransaction transaction = (((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction());
            transaction.addToBackStack("GuiYangRealNameFragment");
            transaction.replace(ResourceHelper.getInstance(mContext).getId("fragment_container"), new GuiYangRealNameFragment());
            // commitAllowingStateLoss lets the commit go through even after the activity has saved
            // its state, at the cost of the change not being restored with it.
            transaction.commitAllowingStateLoss();
        } else {
            FragmentTransaction transaction = (((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction());
            transaction.addToBackStack("RealNameFragment");
            transaction.replace(ResourceHelper.getInstance(mContext).getId("fragment_container"), new RealNameFragment());
            transaction.commitAllowingStateLoss();
        } 

    }

    private void toLoginActivity() {
        mContext.startActivity(new Intent(mContext, LoginActivity.class));
    }
    
    private void toPluginActivity(GroupResponse resp, UserModel user) {
        // The right button stays visible only for content type "02", in any case; a null or
        // different type hides it, and the checks below can only switch hiding on.
        boolean shouldHideRigth = (resp.contentType==null || !"02".equalsIgnoreCase(resp.contentType ));
        Log.i("Adapter", "Enter the toPluginActivity method!");
        String userId = "";
        if (user != null) {
            userId = user.getmUserid();
        }
        Context context = mContext;
        String cityId = PrefsUtil.getString(context, "selected_city_code");
        String versionCode = DeviceUtils.getAppVersionName(context);
        // 统计服务点击次数
        StatisticProxy.getInstance().onEvent(context, from, cityId, versionCode, 
                        "clk_ser",resp.contentName,"", userId);
        // isHide feeds is_hide_comment and isHideCollect feeds is_hide_collect; both start false
        // and are raised only by the URL and name checks below.
        boolean isHide = false;
        boolean isHideCollect = false;

        if (!TextUtils.isEmpty(resp.contentUrl) && resp.contentUrl.contains("myDetail.html")) {
            isHide = true;
            isHideCollect = true;
            shouldHideRigth = true;
        }

        String contentUrl = resp.contentUrl;
        boolean isMicroTopic = false;
        // These three named services open as micro-topics with every hide flag set; any other name
        // goes on to the name-specific routes, two of which return before PluginActivity is
        // started.
        if (null != resp.contentName && (resp.contentName.equals("我的退换货") || resp.contentName.equals("百城优惠券") || resp.contentName.equals("收货地址"))) {
            isMicroTopic = true;
            isHide = true;
            isHideCollect = true;
            shouldHideRigth = true;
        } else {
            if ("北京交警".equals(resp.contentName)) {
                // Passes a package name and a web address to IntentUtil.launchApp and returns
                // without building the PluginActivity intent.
                IntentUtil.launchApp(context, "com.zcbl.bjjj_driving", "http://a.app.qq.com/o/simple.jsp?pkgname=com.zcbl.bjjj_driving");
                return;
            } else if ("药品快送".equals(resp.contentName)) {
                contentUrl = contentUrl + "?from=12";
                if (null != user && !TextUtils.isEmpty(user.getmMobileNum())) {
                    contentUrl = contentUrl + "&phone=" + user.getmMobileNum();
                }
            }else if ("充值".equals(resp.contentName)){
                //充值服务
                Intent intent = new Intent(getActivity(),LoadActivity.class);
                // This name opens LoadActivity from the host activity and returns before the
                // PluginActivity intent is built; the click has already been counted above.
                getActivity().startActivity(intent);
                return;
            }
        }

        Intent i = new Intent(mContext, PluginActivity.class);
        i.putExtra("url", contentUrl);
        i.putExtra("title", resp.contentName);
        i.putExtra("is_micro_topic", isMicroTopic);	
        i.putExtra("is_hide_comment", isHide);
        // display_top_bar is true only when navigation equals 1; any other value hides the bar.
        if(resp.navigation == 1){
            i.putExtra("display_top_bar", true);
        }else{
            i.putExtra("display_top_bar", false);
        }
        i.putExtra("serviceid", resp.contentId);
        // Under the XUZHOU city setting the right button is hidden for every service; otherwise
        // shouldHideRigth decides.
        i.putExtra("is_hide_right", AppConfig.city == AppConfig.CITYLIST.XUZHOU || shouldHideRigth);
        i.putExtra("is_hide_collect", isHideCollect);
        i.putExtra("shared_tag", true);
        i.putExtra("shared_url", contentUrl);
        i.putExtra("shared_content", resp.contentDesc);
        i.putExtra("shared_title", resp.contentName);
        
        // superState arrives as a string and is passed on as a boolean that is true only for
        // exactly "1".
        i.putExtra("superState", "1".equals(resp.superState));
        i.putExtra("serviceSuperUrl", resp.serviceSuperUrl);
        i.putExtra("serviceSuperImage", resp.contentImage);
        i.putExtra("serviceSuperNav", resp.serviceSuperNav);
        i.putExtra("serviceSuperShareDes", resp.serviceSuperShareDes);
        
        
        // The share image appends contentImage to the server base plus "image/get", so a
        // contentImage of "/a.png" gives baseUrl + "image/get/a.png"; the share URL is contentUrl
        // after any edits above.
        String sharedImage = ServerConfig.baseUrl + "image/get" + resp.contentImage;
        i.putExtra("shared_image", sharedImage);
        context.startActivity(i);
    }

    @Override
    public void onClick(View v) {
        // Only the top bar's left button is wired to this listener, in findView; tapping it calls
        // popBack.
        if (v == titleView.getLeftButton()) {
            popBack();
        }
    }

    @Override
    public void onDestroy(){
        if(shareBoard!=null){
            shareBoard.dismiss();
        }
        super.onDestroy();
    }
    
    private ShareMenuPopup shareBoard;
}
