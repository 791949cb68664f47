/*
 * Shows the stored push messages of one peer, read through AccountsDbAdapter, in a pull-to-refresh
 * list. onCreateView requires the arguments UNREAD_COUNT, PEER and PUSH_TYPE. findView loads the
 * first batch, and each pull up from the end loads another. Results arrive in onQueryComplete,
 * which appends messages not already listed by push id; after an unread batch it also marks the
 * thread read, clears the host's badge and appends a synthetic reply_button row. Tapping a row
 * opens PluginActivity with either the message's own URL (type "8") or fields parsed from its JSON
 * extra.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.ui.adapter.MessageListAdapter2;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewMessageListFragment extends BaseFragment implements 
        android.view.View.OnClickListener,AdapterView.OnItemClickListener,QueryCallbacks.QueryCallback{

    private static final String TAG= "NewMessageListFragment";
    private LayoutInflater mInflater;

    private TextView no_more_data_tv;

    private MessageListAdapter2 adapter ;
    // 获取数据完成
    private static final int GET_DATA_COMPLETE =1003;
    private static final int GET_QUESTION_LIST_FAIL = 1002;
    private LinearLayout no_more_data_panel;
    private ImageView no_more_data_img;
    public NumButton btn_topleft ,btn_topright ;
    public TextView tvTitle ;
    private int currentPosintion;
    private LinearLayout flContent;
    /**
     * Backing list shared with the adapter; entries keep arrival order and are added only through
     * insertNewMsg, which skips repeated push ids.
     */
    private List<MessageModel> list = new ArrayList<MessageModel>();
    private AccountsDbAdapter mDbAdapter;
    private PullToRefreshListView mPullRefreshListView;
    private int screenWidth;
    private int pageNo = 0;
    private int totalPageNo = 0;
    /**
     * Count of rows returned by paged queries, used as the offset for the next page; it also
     * counts rows skipped as duplicates, so it can exceed list.size().
     */
    private int totalRecords = 0;
    /**
     * When above zero, the first load reads unread messages only; it drops to 0 after that result
     * so later loads page through the whole thread.
     */
    private int UnreadCount;
    private String Peer;
    private String MsgType;

    public static final int REFRESH_LIST_DATA = 1001;
    
    private final int pageSize = 20;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	// userId stays empty when no profile is active and is sent as-is with the page-view
    	// statistics.
    	UserModel userModel = AccountsDbAdapter.getInstance(getActivity()).getActiveProfile();
		if (userModel != null ) {
			userId = userModel.getmUserid();
		}
        mInflater = inflater;
        flContent = (LinearLayout) inflater.inflate(ResourceHelper.getInstance(getActivity())
                .getLayoutId("broadcast_list_layout"), container, false);
        // getArguments() must be non-null here; a missing UNREAD_COUNT defaults to 0, which
        // selects the paged query.
        UnreadCount = getArguments().getInt("UNREAD_COUNT",0);
        Peer= getArguments().getString("PEER");
        MsgType = getArguments().getString("PUSH_TYPE");
        return flContent;
    }

    /**
	 * @Description 焦点同步时隐藏软键盘
	 * @param act
	 */
	protected void dismissSoftKeyboard(Activity act) {
		try {
		    Activity mAct = getActivity();
			// If act has no focused view, getCurrentFocus() yields null and the resulting
			// exception is caught and printed, leaving the keyboard as it is.
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(act.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	String userId = "";
    @Override
	public void onResume() {
		
		super.onResume();
		// 页面访问统计
        String cityCode = PrefsUtil.getString(getActivity(), "selected_city_code");
        long endTime = System.currentTimeMillis();
        // The page view is reported with code "m0102" and QuestionListFragment's simple name,
        // stamped with the current time.
        StatisticProxy.getInstance().onPageViews(getActivity(), "m0102", cityCode, DeviceUtils.getDeviceInfo(getActivity()), "", userId, "我的声音_问答", QuestionListFragment.class.getSimpleName(), endTime);
	}

	/**
	 * mHandler is also handed to MessageListAdapter2. REFRESH_LIST_DATA reloads the page at
	 * pageNo, and GET_DATA_COMPLETE ends the refresh indicator on the handler's thread.
	 */
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_LIST_DATA:
                    mDbAdapter.queryMessageList(Peer, pageNo, pageSize, NewMessageListFragment.this);

                    mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    break;

                case GET_DATA_COMPLETE:
                    mPullRefreshListView.onRefreshComplete();

                    break;
            }
        };
    };

    /**
     * Pulling down does nothing; pulling up records the current size and queries the next batch.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            currentPosintion = list.size();

            getPushList();
        }

    };

    @Override
    protected void findView() {
        mPullRefreshListView = (PullToRefreshListView) flContent
                .findViewById(ResourceHelper.getInstance(mContext).getViewId("pull_refresh_question_list"));
        mPullRefreshListView.setOnRefreshListener(mRefreshListener);

        no_more_data_panel = (LinearLayout) flContent.findViewById(ResourceHelper.getInstance(mContext)
                .getViewId("no_more_data_panel"));

        no_more_data_img = (ImageView) flContent.findViewById(ResourceHelper.getInstance(mContext)
                .getViewId("no_more_data_img"));
        no_more_data_tv = (TextView) flContent.findViewById(ResourceHelper.getInstance(mContext)
                .getViewId("no_more_data_tv"));
        tvTitle = (TextView) flContent.findViewById(ResourceHelper.getInstance(mContext).getViewId(
                "tv_toptitle"));
        // Type "8" gets its own title and every other type shares one.
        if ("8".equals(MsgType)) {
        	tvTitle.setText("预警");
		}else{
			tvTitle.setText("资讯推送");
		}
        btn_topleft = (NumButton) flContent.findViewById(ResourceHelper.getInstance(mContext).getViewId("btn_topleft"));
        btn_topleft.setText("");
        btn_topleft.setBackgroundResource(ResourceHelper.getInstance(mContext).getDrawableId("btn_back"));

        //隐藏按钮
        btn_topright = (NumButton) flContent.findViewById(ResourceHelper.getInstance(mContext).getViewId("btn_topright"));
        btn_topright.setVisibility(View.GONE);

        mDbAdapter = AccountsDbAdapter.getInstance(getActivity());
        // Counters are reset and the first query starts before the item click listener is
        // attached.
        pageNo = 0;
        totalRecords=0;
        getPushList();
        mPullRefreshListView.setOnItemClickListener(this);
    }

    private void getPushList(){
  	  
      // The unread path ignores paging. The paged path passes totalRecords and totalRecords +
      // pageSize, for example 20 and 40 after one full batch of 20.
      if(UnreadCount>0)
          mDbAdapter.queryUnreadMessages(Peer, this);
      else 
          mDbAdapter.queryMessageList(Peer, totalRecords, totalRecords + pageSize, this);
    }

    @Override
    protected void setListener() {

        btn_topleft.setOnClickListener(this);

        
    }

    @Override
    public void onClick(View v) {
        // The back button pops this page off the activity's back stack.
        if (v.getId() == ResourceHelper.getInstance(mContext).getViewId("btn_topleft")) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onQueryComplete(List messageList) {
    	ArrayList<MessageModel> messageModelList = (ArrayList<MessageModel>)messageList;
        // A null result only ends the refresh and shows a no-more-data toast; list is never null,
        // so the toast always appears.
        if ( messageModelList == null) {
            mHandler.obtainMessage(GET_DATA_COMPLETE).sendToTarget();
            if (list != null) {
                DialogUtil.showToast(getActivity(), "没有更多数据了");
            }
            return;
        }
        mHandler.obtainMessage(GET_DATA_COMPLETE).sendToTarget();
        if (UnreadCount==0) {
            // In the paged path a trailing reply_button row is dropped before further messages are
            // appended, and the list switches to loading from the end.
            if ( list != null && list.size()>0 && list.get(list.size()-1).getPushId().equalsIgnoreCase("reply_button")) {
                list.remove(list.size()-1);
            }
            mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        }

        // totalRecords grows once per returned row even when insertNewMsg skips it, so the next
        // offset follows the query rather than the list.
        for(MessageModel messageModel:messageModelList){
        	insertNewMsg(messageModel);
            totalRecords++;
        }
        // After the unread batch the thread is marked read, the host's notice count is set to 0
        // (the host must be MainActivity), and a reply_button row is appended.
        if(UnreadCount>0){
            if(mDbAdapter != null) 
                mDbAdapter.markThreadRead(Peer);

            ((MainActivity)getActivity()).setSelfNotice(0);
            UnreadCount = 0;
            MessageModel messageModel = new MessageModel();
            messageModel.setPushId("reply_button");
            messageModel.setMsgType("reply_button");
            insertNewMsg(messageModel);

        }
        // The adapter is built once over the shared list. Later results reuse it and reattach it
        // only when the list view has none.
        if (adapter == null) {
            adapter = new MessageListAdapter2(getActivity(), list,mHandler);
           adapter.setMessages(list);

            mPullRefreshListView.setAdapter(adapter);
        } else if (mPullRefreshListView.getRefreshableView().getAdapter() == null) {
            // A view rebuilt after a return from the back stack has no adapter yet.
            mPullRefreshListView.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();


    }
/**
 * Linear scan comparing push ids without case, so adding n rows costs O(n²) comparisons; the first
 * row with a given id wins.
 */
public void insertNewMsg(MessageModel messageModel){
	for(MessageModel m:list)  {
		if(messageModel.getPushId().equalsIgnoreCase(m.getPushId())){
			return;
		}
	}
	list.add(messageModel);
}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Click positions are one ahead of list indices, so position 1 maps to list.get(0).
		MessageModel messageModel = list.get(position - 1);
		// The synthetic reply_button row ignores taps.
		if (messageModel != null && !messageModel.getPushId().equalsIgnoreCase("reply_button")) {
			if (messageModel != null) {
				toInformationActivity(messageModel);
			}
		} 
		
		
	}
	
	/**
	 * to information activity detail view
	 */
	private void toInformationActivity(MessageModel messageModel) {
		JSONObject json = null;
		// The extra is parsed as JSON; a parse failure is printed and leaves json null, which
		// makes non-"8" messages do nothing on tap.
		String extra = messageModel.getObligate();
		try {
			json = extra!=null?new JSONObject(extra):null;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(messageModel.getMsgType().equals("8")){
			// For type "8" the page URL doubles as the shared URL, the shared content comes from
			// getMsg, and the shared title comes from getTitle.
			String url = messageModel.getUrl();
			String title = messageModel.getMsg();
			String msg = messageModel.getTitle();
			Intent intent = new Intent(mContext,PluginActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("is_micro_topic", true);
			intent.putExtra("display_top_bar", true);
			intent.putExtra("is_hide_right",true);
			intent.putExtra("is_hide_collect", true);
	        intent.putExtra("serviceid", "");
            intent.putExtra("shared_url", url);
            intent.putExtra("shared_content", title);
            intent.putExtra("shared_title", msg);
            intent.putExtra("superState", false);
			startActivity(intent);
		}else{
			if(json == null ){
				return;
			}
			
			// optString yields an empty string for a missing key, so every extra below is a
			// non-null string.
			String articleType =  json.optString("articleType");
			String pubPath = json.optString("pubPath");
			String articleId = json.optString("articleId");
			String outerUrl = json.optString("outerUrl");
			String digest = json.optString("summary");
		    String title = json.optString("title");
		    String imgUrl = json.optString("imgUrl");
		
			Log.d("bxxx", "toInformationActivity--pubPath="+pubPath + " outerUrl= "+ outerUrl
				+ " articleId= " + articleId +" articleType= "+ articleType);
		
			Intent intent = new Intent(mContext, PluginActivity.class);
			// The page opens outerUrl while sharing pubPath.
			intent.putExtra("url",outerUrl);
			intent.putExtra("is_micro_topic", true);
			intent.putExtra("display_top_bar", true);
			intent.putExtra("is_hide_collect", true);
	        intent.putExtra("serviceid", "");
            intent.putExtra("shared_url", pubPath);
            intent.putExtra("shared_content", digest);
            intent.putExtra("shared_title", title);
            intent.putExtra("superState", false);
            if(imgUrl != null){
            	// Only the first comma-separated entry is shared, so "a.jpg,b.jpg" gives "a.jpg".
            	intent.putExtra("shared_image", imgUrl.split(",")[0]);
            }
			startActivity(intent);
		}

	}

    @Override
    public String getUmsAgentPageName() {
        // No page name is reported for this screen.
        return null;
    }

    @Override
    public boolean onkeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key event.
        return false;
    }
}
