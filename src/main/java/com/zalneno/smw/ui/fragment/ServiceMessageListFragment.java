/*
 * Lists one peer's messages from the local database in a pull-to-refresh list and opens a tapped
 * message in PluginActivity. Title, peer and unread count come from the fragment arguments read in
 * onCreateView; findView then gets AccountsDbAdapter and starts the first query, whose rows return
 * through onQueryComplete. With unread messages, the first load fetches only those, marks the
 * thread read, clears MainActivity's notice and appends a "reply_button" marker row. After that
 * each pull-up loads the next window counted from totalRecords, deduplicated by pushId.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.dbadapter.QueryCallbacks;
import com.zalneno.smw.model.MessageModel;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.plugin.params.CommonParams;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.ui.adapter.MessageAdapter;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.dplus.UMADplus;

import java.util.ArrayList;
import java.util.List;

public class ServiceMessageListFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener, QueryCallbacks.QueryCallback{
    private static final String TAG = "ServiceMessageListFragment";
    private static final int GET_QUESTION_LIST_FAIL = 1002;
    private static final int GET_DATA_COMPLETE = 1003;
    private PullToRefreshListView mPullRefreshListView; 
    public TextView tvTitle;
    public NumButton btn_topleft;
    public NumButton btn_topright;
    private LinearLayout flContent;
    private LayoutInflater mInflater;
    private LinearLayout no_more_data_panel;
    private ImageView no_more_data_img;
    private TextView no_more_data_tv;
    /**
     * The same instance is handed to MessageAdapter; rows are only appended, except that the
     * trailing reply marker is removed before a paged load adds more.
     */
    private List<MessageModel> list = new ArrayList<MessageModel>();
    private MessageAdapter adapter;
    /**
     * 屏幕的宽度
     */
    private int screenWidth;
    /**
     * 当前页的索引
     */
    private int pageNo = 0;
    private int currentPosintion;
    private  String  title;
    /**
     * 总页数
     */
    private int totalPageNo = 0;
    
    /**
     * Number of rows returned by all completed queries, duplicates included; it is the starting
     * value sent with the next paged query.
     */
    private int totalRecords = 0;
    /**
     * 每页显示的最大条数,20条
     */
    final private int pageSize = 20;

    
    private String peer;
    
    private AccountsDbAdapter mDbAdapter;
    private String serviceUrl;
    public static final int REFRESH_LIST_DATA = 1001;
    /**
     * Created as a field, so it delivers on the looper of the thread that built the fragment; it
     * is also given to MessageAdapter, and REFRESH_LIST_DATA is public.
     */
    private android.os.Handler mHandler = new android.os.Handler(){
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_LIST_DATA:
                    // pageNo is never changed in this class, so this query passes 0 and pageSize
                    // rather than the totalRecords window that getPushList uses.
                    mDbAdapter.queryMessageList(peer, pageNo, pageSize, ServiceMessageListFragment.this);
                    mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    break;
                case GET_DATA_COMPLETE:
                    mPullRefreshListView.onRefreshComplete();
                    break;
                default:
                    break;
            }
            
        } 
    };
    
    private PullToRefreshBase.OnRefreshListener2<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            currentPosintion = list.size();
            // Pull-up fetches the next batch; pull-down is left empty, so it loads nothing.
            getPushList();

        }
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        }
        
    };
    
    

    public ServiceMessageListFragment(){}
    
    private int UnreadCount;

    private void getPushList(){
        // With unread messages pending only those are queried; otherwise the window is passed as
        // totalRecords and totalRecords + pageSize, so after 40 rows the call passes 40 and 60.
        // Either way the rows come back through onQueryComplete.
        if(UnreadCount>0){
        	mDbAdapter.queryUnreadMessages(peer, this);
        }else{
            mDbAdapter.queryMessageList(peer, totalRecords, totalRecords+pageSize, this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mInflater = inflater;
        flContent = (LinearLayout) inflater.inflate(ResourceHelper.getInstance(mContext).getLayout("broadcast_list_layout"), container,false);
        // getArguments() must be non-null; a missing UNREAD_COUNT counts as 0, which skips the
        // unread-first load.
        title = getArguments().getString("SERVICE_NAME");
        serviceUrl = getArguments().getString("SERVICE_CODE");
        peer = getArguments().getString("SERVICE_PEER");
        UnreadCount = getArguments().getInt("UNREAD_COUNT",0);
        return flContent;
    }
    
    @Override
    public void onDestroyView(){
      super.onDestroyView();
    }

    protected void dismissSoftKeyboard(Activity activity){
      try {
        InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(
                this.getActivity().INPUT_METHOD_SERVICE);
        // If nothing in the activity has focus, getCurrentFocus() is null; that exception, like
        // any other here, is caught and only printed.
        imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    } catch (Exception e) {
        e.printStackTrace();
    }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        UserModel user = AccountsDbAdapter.getInstance(getActivity()).getActiveProfile();
        String userId = "";
        if (null != user){
        	userId =user.getmUserid();
        }
        Context context = getActivity();
    	String cityId = PrefsUtil.getString(context, "selected_city_code");
    	String versionCode = DeviceUtils.getAppVersionName(context);
        // Each resume reports a page view with the signed-in user's id, or an empty id when nobody
        // is signed in, and tracks the page with UMADplus; onPause sends the matching stop event.
        StatisticProxy.getInstance().onPageViews(context, "m0102", cityId, versionCode, "", userId, "APP_服务消息列表页", "QuestionListFragment",System.currentTimeMillis());
        UMADplus.track(mContext,"服务消息列表页" , CommonParams.getCommonParams(mContext));
    }
    
    @Override
    public void onPause(){
    	super.onPause();
        UMADplus.track(mContext,"stop");
    }


    @Override
    public void onQueryComplete(List result) {
        ArrayList<MessageModel> queryList =(ArrayList<MessageModel>) result;
        // The callback must deliver an ArrayList of MessageModel or the cast above throws. A null
        // result stops the refresh spinner and shows a no-more-data toast, leaving the list
        // untouched.
        if(queryList == null) {
        	mHandler.obtainMessage(GET_DATA_COMPLETE).sendToTarget();
        	if(list!=null)
        		DialogUtil.showToast(getActivity(), "没有更多数据了");
        	return;
        }
    	// onRefreshComplete is posted rather than called so that it runs on the handler's thread,
    	// whatever thread delivered the query.
    	mHandler.obtainMessage(GET_DATA_COMPLETE).sendToTarget();
    	// On a paged load the reply marker is taken off the end first so new rows follow the real
    	// messages; this branch never adds it back.
    	if(UnreadCount==0){
    		if(list!=null && list.size() > 0
        			&& list.get(list.size()-1).getPushId().equalsIgnoreCase("reply_button")){
        		list.remove(list.size()-1);
        	}
    		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    	}
        // totalRecords counts every returned row even when insertNewMsg skips it as a duplicate:
        // 20 rows of which 2 are already listed add 18 rows but move totalRecords by 20.
        for (MessageModel questModel : queryList) {
            insertNewMsg(questModel);
            totalRecords++;
        }
    	// After the unread-only load the thread is marked read and MainActivity's notice is
    	// zeroed, so the host must be a MainActivity for the cast. UnreadCount is reset so the
    	// next pull-up pages: with 3 unread rows, totalRecords is 3 and the next query passes 3
    	// and 23.
    	if(UnreadCount >0){
	    	if(mDbAdapter !=null){
	    		mDbAdapter.markThreadRead(peer);
	    	}
        	((MainActivity)getActivity()).setSelfNotice(0);
    		
    		UnreadCount = 0;
        	MessageModel replyModel= new MessageModel();
        	replyModel.setPushId("reply_button");
        	replyModel.setMsgType("reply_button");
        	insertNewMsg(replyModel);
        }
        // The adapter is built on the first result only, so the list view has no adapter until the
        // first query returns.
        if(adapter == null){
            adapter = new MessageAdapter(getActivity(), list,mHandler);
            adapter.setMessages(list);
            mPullRefreshListView.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }
    
    /**
     * 如果列表中已有相同pushId的消息则忽略，否则添加到列表
     * @param tempModel
     */
    
    public void insertNewMsg(MessageModel tempModel) {
        // The match ignores case and scans the whole list, and the incoming pushId must be
        // non-null; the marker's fixed pushId keeps a second marker out.
        for (MessageModel array : list) {
            if (tempModel.getPushId().equalsIgnoreCase(array.getPushId())) {
                return;
            }
        }
        list.add(tempModel);
    }

    @Override
    protected void findView() {
        mPullRefreshListView = (PullToRefreshListView) flContent.findViewById(
                ResourceHelper.getInstance(mContext).getId("pull_refresh_question_list"));
        mPullRefreshListView.setOnRefreshListener(mRefreshListener);
        mPullRefreshListView.setOnItemClickListener(this);
        
        no_more_data_panel = (LinearLayout) flContent.findViewById(ResourceHelper.getInstance(mContext).getId("no_more_data_panel"));
        no_more_data_img = (ImageView) flContent.findViewById(ResourceHelper.getInstance(mContext).getId("no_more_data_img"));
        no_more_data_tv = (TextView) flContent.findViewById(ResourceHelper.getInstance(mContext).getId("no_more_data_tv"));
        
        tvTitle = (TextView)flContent.findViewById(ResourceHelper.getInstance(mContext).getId("tv_toptitle"));
        tvTitle.setText(title);
        btn_topleft = (NumButton) flContent.findViewById(ResourceHelper.getInstance(mContext).getId("btn_topleft"));
        btn_topleft.setText("");
        btn_topleft.setBackgroundResource(ResourceHelper.getInstance(mContext).getDrawable("btn_back"));
        btn_topright = (NumButton) flContent.findViewById(ResourceHelper.getInstance(mContext).getId("btn_topright"));
        btn_topright.setVisibility(View.GONE);
        mDbAdapter = AccountsDbAdapter.getInstance(getActivity());
        // The first query starts here because it needs mDbAdapter, set just above, and its results
        // need the mPullRefreshListView found in this method.
        getPushList();
    }

    @Override
    protected void setListener() {
        btn_topleft.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == ResourceHelper.getInstance(mContext).getId("btn_topleft")){
            getActivity().getSupportFragmentManager().popBackStack();
        }
        
    }
    private void toPluginActivity(MessageModel model) {
        Intent intent = new Intent(getActivity(),PluginActivity.class);
        intent.putExtra("url", model.getUrl());
        intent.putExtra("title",model.getTitle());
        intent.putExtra("is_micro_topic", false);	
        intent.putExtra("display_top_bar", false);
        intent.putExtra("serviceid", "");
        intent.putExtra("superState", false);
        getActivity().startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // position counts the header row that PullToRefreshListView adds to its ListView, so
        // position 1 maps to list index 0.
        MessageModel item = list.get(position - 1);
        if (item != null){
            toPluginActivity(item);
        }
        
    }

    @Override
    public String getUmsAgentPageName() {
        return null;
    }

    @Override
    public boolean onkeyDown(int keyCode, KeyEvent event) {
        return false;
    }

}
