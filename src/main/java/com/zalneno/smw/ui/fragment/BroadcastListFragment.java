package com.zalneno.smw.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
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
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.dbadapter.QueryCallbacks;
import com.zalneno.smw.model.MessageModel;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.plugin.params.CommonParams;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.ui.adapter.BroadcastListAdapter;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.dplus.UMADplus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged message list read from the local database. It can optionally open in unread mode, which
 * shows the unread messages followed by a reply row.
 */
public class BroadcastListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, QueryCallbacks.QueryCallback {

	private static final String TAG = "BroadcastListFragment";
	private int screenWidth;
	private PullToRefreshListView mPullRefreshListView;
	private BroadcastListAdapter adapter;
	private List<MessageModel> list = new ArrayList<>();
	private LayoutInflater mInflater;
	private LinearLayout flContent;
	/**
	 * 列表内容为空显示
	 * */
	private LinearLayout no_more_data_panel;
	private ImageView no_more_data_img;
	private TextView no_more_data_tv;
	private int currentPosintion;
	public final static int REFRESH_LIST_DATA = 1001;
	
	
	/**
	 * 顶部标题
	 */
	public TextView tvTitle;
	/**
	 * 左上按钮
	 */
	public NumButton btn_topleft;
	/**
	 * 右上按钮
	 */
	public NumButton btn_topright;

	private AccountsDbAdapter mDbAdapter;
	String  userId="";
	/**
	 * pageNo is only used by REFRESH_LIST_DATA. Pull-up paging uses totalRecords as the offset
	 * instead.
	 */
	private int pageNo = 0;
	private int totalPageNo = 0;
	private int totalRecords = 0;
	private final int pageSize = 20;
	
	/**
	 * A nonzero value switches the first query to unread messages. It is reset to 0 once those
	 * have been shown.
	 */
	private int UnreadCount;
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		UserModel um = AccountsDbAdapter.getInstance(getActivity()).getActiveProfile();
		if (um != null) {
			userId = um.getmUserid();
		}
		this.mInflater = inflater;
		flContent = (LinearLayout) inflater.inflate(
				ResourceHelper.getInstance(getActivity()).getLayoutId("broadcast_list_layout"), container, false);
		// The arguments Bundle must be set before the view is created, or this call fails.
		UnreadCount =  getArguments().getInt("UNREAD_COUNT", 0);
		return  flContent;

	}
	
	protected void dismissSoftKeyboard(Activity context) {
		try {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			// With no focused view the lookup throws. The exception is only printed, so the call
			// does nothing.
			imm.hideSoftInputFromWindow(context.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		String cityCode = PrefsUtil.getString(getActivity(),
				"selected_city_code");
		long beginTime = System.currentTimeMillis();
		StatisticProxy.getInstance().onPageViews(getActivity(), "m0102",
				cityCode, DeviceUtils.getAppVersionName(getActivity()), "",
				userId, "我的声音_问答", "QuestionListFragment", beginTime);
		
		UMADplus.track(mContext, "消息列表页", CommonParams.getCommonParams(mContext));
	}

	@Override
	public void onPause() {
		super.onPause();
		UMADplus.track(mContext, "stop");
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onQueryComplete(List rs) {
			// A null result means nothing was returned. The pull-to-refresh spinner is still
			// stopped, and the toast appears only when nothing has been loaded at all.
			List<MessageModel> messageModelList = (ArrayList<MessageModel>) rs;
			if (messageModelList == null) {
				mHandler.obtainMessage(GET_DATA_COMPLETE).sendToTarget();
				if (list!= null && list.size() == 0) {
					DialogUtil.showToast(getActivity(), "没有更多数据了");
				}
				return;
			}
			mHandler.obtainMessage(GET_DATA_COMPLETE).sendToTarget();
			if ( UnreadCount == 0) {
				// In normal paging, a reply row left at the end from unread mode is removed so new
				// pages append after real messages.
				if(list != null && list.size()>0 && list.get(list.size()-1).getPushId().equalsIgnoreCase("reply_button")){
						list.remove(list.size() - 1);
				}
				mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			}

			for(MessageModel message:messageModelList){
				insertNewMsg(message);
				// This counts every delivered row, including ones insertNewMsg drops as
				// duplicates. The next offset therefore follows rows fetched, not rows shown.
				totalRecords++;
			}
			// The thread is marked read and the badge cleared. The reply row is appended last. Its
			// fixed pushId keeps insertNewMsg from ever adding a second one.
			if (UnreadCount > 0) {
				if (mDbAdapter!=null) {
					mDbAdapter.markThreadRead("88888888"+userId);
				}
				((MainActivity) getActivity()).setSelfNotice(0);
				UnreadCount = 0;
				MessageModel temp = new MessageModel();
				temp.setPushId("reply_button");
				temp.setMsgType("reply_button");
				insertNewMsg(temp);

			}

			// The adapter is created once and shares the list instance, so later inserts only need
			// notifyDataSetChanged.
			if (adapter == null) {
				adapter = new BroadcastListAdapter(getActivity(), list, mHandler);
				adapter.setMessages(list);	
				mPullRefreshListView.setAdapter(adapter);
			} else {
				mPullRefreshListView.setAdapter(adapter);
			}
			adapter.notifyDataSetChanged();
			
	}
	


	@Override
	protected void findView() {
		mPullRefreshListView = (PullToRefreshListView) flContent
				.findViewById(ResourceHelper.getInstance(mContext).getId(
						"pull_refresh_question_list"));
		mPullRefreshListView.setOnRefreshListener(mRefreshListener);
		no_more_data_panel = (LinearLayout) flContent
				.findViewById(ResourceHelper.getInstance(mContext).getId(
				"no_more_data_panel"));
		no_more_data_img = (ImageView) flContent
				.findViewById(ResourceHelper.getInstance(mContext).getId(
				"no_more_data_img"));
		no_more_data_tv= (TextView) flContent
				.findViewById(ResourceHelper.getInstance(mContext).getId(
				"no_more_data_tv"));
		
		tvTitle = (TextView) flContent
				.findViewById(ResourceHelper.getInstance(mContext).getId(
						"tv_toptitle"));
		tvTitle.setText(AppConfig.notificationTitle);
		// 左上按钮
		btn_topleft = (NumButton) flContent.findViewById(ResourceHelper
				.getInstance(mContext).getId("btn_topleft"));
		btn_topleft.setText("");
		btn_topleft.setBackgroundResource(ResourceHelper.getInstance(mContext).getDrawableId(
				"btn_back"));

		// 右上按钮
		btn_topright = (NumButton) flContent.findViewById(ResourceHelper.getInstance(mContext).getId(
				"btn_topright"));
		btn_topright.setVisibility(View.GONE);
		mDbAdapter = AccountsDbAdapter.getInstance(getActivity());
		pageNo = 0;
		totalRecords = 0;
		getPushList();
		mPullRefreshListView.setOnItemClickListener(this);
		
	}

	@Override
	protected void setListener() {
		btn_topleft.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceHelper.getInstance(mContext).getId("btn_topleft")) {
			getActivity().getSupportFragmentManager().popBackStack();
		} 
		
	}

	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public String getUmsAgentPageName() {
		return null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Click positions run one ahead of the list: position 1 is list index 0.
		MessageModel message = list.get(position-1);
		// The reply row is not a message and opens nothing.
		if (message != null && !message.getPushId().equalsIgnoreCase("reply_button")) {
			if (message != null) {

				String obligate = message.getObligate();
				if (obligate != null) {
					try {
						JSONObject jo = new JSONObject(obligate);
						
						String multimediaImg = jo.optString("multimediaImg");
						String category = jo.optString("category");
						String popup = jo.optString("popup");
						String html5 = jo.optString("html5");
						String isbasic = jo.optString("isbasic");
						
						// Only category "2" opens anything. Items with isbasic "0" open their
						// html5 link in PluginActivity; all others open the detail fragment. A
						// JSON parse error is ignored, so the click does nothing.
						if (category.equals("1")) {
							// 本地应用
						} else if (category.equals("2")) {// 外链应用
							if (isbasic != null && isbasic.equals("0")) {
								Intent intent = new Intent(mContext,PluginActivity.class);
								intent.putExtra("url", html5);
								intent.putExtra("is_micro_topic", true);
								intent.putExtra("is_hide_right", true);
								intent.putExtra("display_top_bar", true);
								intent.putExtra("is_hide_collect", true);
								intent.putExtra("superState", false);
								mContext.startActivity(intent);
							} else {
								MessageDetailFragment fragment = new MessageDetailFragment();
								Bundle args = new Bundle();
								args.putSerializable("MESSAGE_MODEL", message);
								fragment.setArguments(args);
								FragmentTransaction ft = ((FragmentActivity) mContext)
										.getSupportFragmentManager()
										.beginTransaction();
								ft.addToBackStack("BroadcastListFragment");
								ft.replace(ResourceHelper.getInstance(mContext).getViewId(
										"fragment_container"), fragment);
								// State loss is allowed so a click arriving after
								// onSaveInstanceState does not throw.
								ft.commitAllowingStateLoss();
							}
						}
						

					} catch (JSONException e) {
					}
				}

				
			}
		}
			
	}
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_LIST_DATA:
				mDbAdapter.queryMessageList("88888888"+userId, pageNo, pageSize, BroadcastListFragment.this);
				mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

				break;
			case GET_DATA_COMPLETE:
				mPullRefreshListView.onRefreshComplete();
				break;
			default:
				break;
			}
		};
	};
	private final static int GET_QUESTION_LIST_FAIL = 1002;
	private final static int GET_DATA_COMPLETE = 1003;

	private PullToRefreshBase.OnRefreshListener2<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			
			// Pull-up loads the next page after the rows already shown. For example, with
			// totalRecords 40 it asks for rows 40 to 60.
			currentPosintion = list.size();
			getPushList();
		}
	};
	
	/**
	 * Unread mode takes priority. Normal paging starts at totalRecords and spans pageSize rows.
	 */
	private void getPushList() {
		if (UnreadCount > 0) {
			mDbAdapter.queryUnreadMessages("88888888"+userId, this);
		} else {
			mDbAdapter.queryMessageList("88888888"+userId, totalRecords, totalRecords+pageSize, this);
		}
		
	}
	
	/**
	 * Skips any message whose pushId matches an existing item, ignoring case. The first copy wins.
	 * The scan is linear, so each insert costs O(list size).
	 */
	public void insertNewMsg(MessageModel newMsg) {
		boolean ifExist = false;
		for (MessageModel item:list) {
			if (newMsg.getPushId().equalsIgnoreCase(item.getPushId())) {
				ifExist = true;
				break;
			}
		}
		if (!ifExist) {
			list.add(newMsg);
		}
	}
}
