/*
 * Shows the current user's reply messages, read from the local account database under the thread
 * key "99999999" plus the user id, and lets the user answer one of them from a popup input bar.
 * Database queries finish in onQueryComplete, which merges results into the shared list that
 * MessageListAdapter displays. UI work is routed through mHandler, which also receives the
 * adapter's requests; any message carrying an object first stores it in threadModel, the target of
 * the next reply. Sending runs through refreshToken, then makeCommitComentRequest, then
 * sendResultMessage, and the handler finally marks the thread replied. findView must run before
 * any paging, because it assigns mDbAdapter and loads the first page.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.business.voice.vo.CommitCommentResult;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.dbadapter.QueryCallbacks;
import com.zalneno.smw.emoji.FaceRelativeLayout;
import com.zalneno.smw.model.MessageModel;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.proxy.QuestionProxy;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.serveragent.BaseAgent;
import com.zalneno.smw.serveragent.NewsAgent;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.activity.VoiceDetailActivity;
import com.zalneno.smw.ui.activity.VoiceInfoArticleCommentPullListActivity;
import com.zalneno.smw.ui.adapter.MessageListAdapter;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.KeyboardUtils;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, item listener and database query callback, so the database
 * results and the title-bar clicks all arrive at this one object.
 */
public class VoiceMessageListFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, QueryCallbacks.QueryCallback {

    /**
     * Posted once a page of messages has been merged; the handler only ends the pull-to-refresh
     * animation.
     */
    private static final int GET_LIST_SUCCESS = 1;
    /**
     * Posted after a voice reply succeeds; the handler then persists and shows the replied state
     * for threadModel.
     */
    private static final int REPLY_ANSWER_QUESTION_SUCCESS=10;
    private PullToRefreshListView mPullRefreshListView;
    private AccountsDbAdapter mDbAdapter;
    private LayoutInflater mInflater;
    private MessageListAdapter adapter;

    /**
     * Backing data for the adapter, which is built on this same instance, so changes show after
     * notifyDataSetChanged. Entries are unique by pushId through insertNewMsg, and the last entry
     * may be the synthetic "reply_button" model.
     */
    private List<MessageModel> list = new ArrayList<MessageModel>();

    private TextView no_more_data_tv;
    private ImageView no_more_data_img;
    private LinearLayout no_more_data_panel;

    private LinearLayout flContent;
    private String mAccount;
    private final static String TAG = "VoiceMessageListFragment";

    private final static int GET_QUESTION_LIST_FAIL = 1002;

    /**
     * Posted when a query returns null, so the refresh animation still stops.
     */
    private final static int NO_MORE_DATA = 1003;

    /**
     * These public codes are handled by mHandler, which is handed to MessageListAdapter, so code
     * outside this class can send them.
     */
    public final static int REFRESH_LIST_DATA = 1001;

    public final static int TO_REPLY_CONTENT = 1004;

    public final static int TO_ENTER_ARTICLE = 1005;

	
    /**
     * Result of an article comment submission; success or failure travels in the message Bundle
     * under "isSuccess".
     */
    private final static int COMMIT_COMMENT_LIST_MSG = 2;
	
    public NumButton btn_topleft, btn_topright;
    public TextView tvTitle;

    private int currentPosintion;

    /**
     * Used only as the first range argument of the REFRESH_LIST_DATA query, with pageSize as the
     * second; normal paging in getPushList uses totalRecords instead.
     */
    private int pageNo = 0;
    private int totalPageNo = 0;
    /**
     * Count of messages received so far, used as the offset of the next page. After a first page
     * of 20 the next query asks for (20, 40). It counts every returned item, including duplicates
     * that insertNewMsg skips.
     */
    private int totalRecords = 0;
    private final int pageSize = 20;
    private PopupWindow popupChatInput; // 语音信息聊天输入框，弹出来
    private TextView chatBunSend = null;
    private EditText chatEditInput = null;

    private int screenWidth;// 屏幕的宽度

    private FaceRelativeLayout faceRelativeLayout = null;// 表情控件
 
    /**
     * Overwritten by every handler message that carries an object, so replies always go to the
     * model attached most recently.
     */
    private MessageModel threadModel = null; //当执行子回复时保存子回复的相关内容以便回复内容结束后更新该条节点
    /**
     * Taken from the fragment arguments; while above zero, the next load fetches unread messages
     * instead of a page. It is reset to 0 after that first result.
     */
    private int UnreadCount;
    
    /**
     * Carries the article comment submission, which is sent through its fetchNewsList call with
     * the comment parameters.
     */
    private NewsAgent voiceInformationAgent = new NewsAgent();
    private Gson gson = new Gson();
	private Dialog progressDialog = null;
	/**
	 * Stays empty when there is no active profile; it is appended to "99999999" to form the thread
	 * key for every database call.
	 */
	String userId = "";
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {

		// Builds the content view and the reply popup. The popup is created here, so onkeyDown,
		// onClick and the handler can dismiss it without a null check.
		UserModel user = AccountsDbAdapter.getInstance(getActivity()).getActiveProfile();
		if(user!=null){
			userId = user.getmUserid();
		}
        mInflater = inflater;
        flContent = (LinearLayout) inflater.inflate(
                ResourceHelper.getInstance(mContext).getLayoutId("broadcast_list_layout"), container, false);
        
        View chatInflater = getActivity().getLayoutInflater().inflate(
                ResourceHelper.getInstance(mContext).getLayoutId("chat_input_bar"), null);
        
        // The popup spans the full width and wraps its content height. Together with focusability,
        // the non-null background lets a touch outside the popup close it.
        popupChatInput = new PopupWindow(chatInflater,
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);// 创建popupWindow

        popupChatInput.setFocusable(true);
        popupChatInput.setBackgroundDrawable(new BitmapDrawable());
        // Resizes the popup's window for the soft keyboard, so the input bar stays above the
        // keyboard.
        popupChatInput.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupChatInput.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // TO_REPLY_CONTENT disables pulling while the popup is shown, so closing it
                // restores loading by pulling up from the end.
                mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }
        });
        this.initChatInputBar(chatInflater);
        
        // 读取传入的未读数
		Bundle bundle = getArguments();
		// A missing argument bundle or key leaves UnreadCount at 0, which selects normal paging.
		if(bundle != null)
			 UnreadCount = bundle.getInt("UNREAD_COUNT", 0);
        
        return flContent;
    }

    /**
     * Chooses the query mode. With UnreadCount 3 it asks for the thread's unread messages; with 0
     * it asks for the range from totalRecords to totalRecords + 20. Results come back
     * asynchronously in onQueryComplete. mDbAdapter must already be set by findView.
     */
    private void getPushList(){
    	if(UnreadCount > 0){
        	mDbAdapter.queryUnreadMessages("99999999"+userId, this);
        }else{
    		mDbAdapter.queryMessageList("99999999"+userId, totalRecords, totalRecords+20, this);
        }
    }
    
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    }
    
    /**
     * Hides the keyboard for the activity's focused view. Any exception, such as when no view has
     * focus, is caught and printed, so calling this is harmless when the keyboard is already gone.
     */
    protected void dismissSoftKeyboard(Activity mActivity) {
		try {
			InputMethodManager inputManager = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// hideSoftInputFromWindow方法
			inputManager.hideSoftInputFromWindow(mActivity.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    @Override
    public void onResume(){
        super.onResume();

        // Records a page view with the stored city code, app version, user id and the current time
        // in milliseconds.
        String selectedCityCode = PrefsUtil.getString(getActivity(),
        		"selected_city_code");
        Long end = System.currentTimeMillis();
        StatisticProxy.getInstance().onPageViews(getActivity(), "m0102", selectedCityCode, DeviceUtils.getAppVersionName(getActivity()), "", userId, "我的声音_问答", "QuestionListFragment", end);
    }
    
    /**
     * Back only closes the reply popup; returning false in every case leaves the key to the
     * caller's normal handling.
     */
    @Override
    public boolean onkeyDown(int keyCode, KeyEvent event) {
        // keycode：返回键的编号为4
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	popupChatInput.dismiss();
        }
        return false;
    }
    
    /**
     * Binds the title bar and list views, then sets the title and hides the right button. It
     * assigns mDbAdapter before getPushList, which needs it, so the first page is requested as
     * soon as the views exist.
     */
    @Override
    protected void findView(){

        // 查询数据
    	 mPullRefreshListView = (PullToRefreshListView) flContent
                 .findViewById(ResourceHelper.getInstance(mContext).getViewId("pull_refresh_question_list"));

         mPullRefreshListView.setOnRefreshListener(mRefreshListener);

         no_more_data_panel = (LinearLayout) flContent
                 .findViewById(ResourceHelper.getInstance(mContext).getViewId("no_more_data_panel"));
         no_more_data_img = (ImageView) flContent
                 .findViewById(ResourceHelper.getInstance(mContext).getViewId("no_more_data_img"));
         no_more_data_tv = (TextView) flContent.findViewById(ResourceHelper.getInstance(mContext).getViewId("no_more_data_tv"));
         tvTitle = (TextView) flContent.findViewById(ResourceHelper.getInstance(mContext).getViewId("tv_toptitle"));
         tvTitle.setText("回复我的");
         btn_topleft = (NumButton) flContent.findViewById(ResourceHelper.getInstance(mContext).getViewId("btn_topleft"));
         btn_topleft.setText("");
         btn_topleft.setBackgroundResource(ResourceHelper.getInstance(mContext).getDrawableId("btn_back"));
         btn_topright = (NumButton) flContent.findViewById(ResourceHelper.getInstance(mContext).getViewId("btn_topright"));
         btn_topright.setVisibility(View.GONE);
        
         mDbAdapter = AccountsDbAdapter.getInstance(getActivity());
         
         getPushList();
    }
    /**
     * A null result means nothing more to load. The toast always appears in that case, because the
     * field list is never null. A non-null result ends the refresh and merges the messages.
     */
    @Override
    public void onQueryComplete(List list) {
        ArrayList<MessageModel> temp = (ArrayList<MessageModel>) list;
        if (temp == null) {
            mHandler.obtainMessage(NO_MORE_DATA).sendToTarget();
            if (this.list != null) {
                DialogUtil.showToast(getActivity(), "不好意思，没有更多数据了");
            }
        } else {
            mHandler.obtainMessage(GET_LIST_SUCCESS).sendToTarget();
            // In normal paging, a trailing "reply_button" entry left by the unread pass is removed
            // first, so new messages follow the real ones.
            if(UnreadCount == 0){
            	if(this.list != null && this.list.size() >0){
                    if(this.list.get(this.list.size()-1).getPushId().equalsIgnoreCase("reply_button")){
                    	this.list.remove(this.list.size()-1);
                    }
                }
            	mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }
            // Each item is appended only if its pushId is new, but totalRecords grows for every
            // item, so the next offset follows the database rows.
            for (MessageModel pushModel : temp) {
                insertNewMsg(pushModel);
                totalRecords++;
            }
            
            // After the unread pass, the thread is marked read, the host's notice count is
            // cleared, and UnreadCount drops to 0 so later loads page normally. A synthetic
            // "reply_button" entry is then appended. The cast requires the host activity to be
            // MainActivity.
            if(UnreadCount > 0){
            	if(mDbAdapter != null){
            		mDbAdapter.markThreadRead("99999999"+userId);
            	}
            	((MainActivity)getActivity()).setSelfNotice(0);
            	UnreadCount = 0;
            	
            	MessageModel mode = new MessageModel();
            	mode.setPushId("reply_button");
            	mode.setMsgType("reply_button");
            	insertNewMsg(mode);
            }
            
            // The adapter is created on the first non-null result, bound to this.list; later
            // results only need a refresh notification.
            if (adapter == null) {
                adapter = new MessageListAdapter(getActivity(), this.list,mHandler);
                adapter.setMessages(this.list);
                mPullRefreshListView.setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();
        }
    }



    @Override
    protected void setListener(){
        btn_topleft.setOnClickListener(this);
    }


    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg){
        	// Stores the attached model before the switch, so every case below sees the model sent
        	// with this message.
        	if(msg.obj!=null){
        		threadModel = (MessageModel)msg.obj;
        	}
        	switch (msg.what) {
            case GET_LIST_SUCCESS:
                mPullRefreshListView.onRefreshComplete();
                break;
            // Reloads using pageNo and pageSize, and re-enables pulling from the end in case a
            // reply popup had disabled it.
            case REFRESH_LIST_DATA:
                // 刷新数据
            	mDbAdapter.queryMessageList("99999999"+userId, pageNo, pageSize,VoiceMessageListFragment.this);
            	mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                break;
            case NO_MORE_DATA:
            	mPullRefreshListView.onRefreshComplete();
                break;
            
            // Closes the keyboard and popup before leaving for the linked voice or article.
            case TO_ENTER_ARTICLE:
            	KeyboardUtils.hideKeyboard(mContext, chatEditInput);
            	if(popupChatInput!=null)popupChatInput.dismiss();
            	if(threadModel != null){
                	toVoiceActivity(threadModel);
                }
                break;
            // Only a message whose obligate JSON has a non-empty parentId opens the reply bar. For
            // {"parentId":"12"} pulling is disabled and the popup appears at the bottom with a
            // hint. For {"eventId":"5"}, optString gives "" and nothing happens. Invalid JSON
            // leaves obliagte null, which also does nothing.
            case TO_REPLY_CONTENT:   
            	JSONObject obliagte = null;
        		try {
        			if(threadModel != null){
                		obliagte = new JSONObject(threadModel.getObligate());
            		}
        		} catch (JSONException e) {
        			e.printStackTrace();
        		}
            	if(obliagte!=null && obliagte.optString("parentId").isEmpty()){ //判断是否为顶级正常回复
            	}else if(obliagte!=null){ //子回复
            		String parentId = obliagte.optString("parentId");
            		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
            		popupChatInput.showAtLocation(flContent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    executSubRepleyChat(threadModel.getMsgSender());
            	}
            	break;
            // Persists the replied state under threadModel's row id, mirrors it in the adapter,
            // and then closes the progress dialog, keyboard and popup.
            case REPLY_ANSWER_QUESTION_SUCCESS:
            	if (progressDialog != null) {
					progressDialog.dismiss();
				}
            	DialogUtil.showToast(getActivity(), "回复成功");
            	mDbAdapter.markThreadReplied(String.valueOf(threadModel.getRowId()));
				if(adapter!=null){
					adapter.markReplied(threadModel);
					adapter.notifyDataSetChanged();
				}
            	KeyboardUtils.hideKeyboard(mContext, chatEditInput);
            	if(popupChatInput!=null)popupChatInput.dismiss();
            	break;
            case COMMIT_COMMENT_LIST_MSG:
            	if (progressDialog != null) {
					progressDialog.dismiss();
				}
            	// A message without a data Bundle reads as a failure through the false default.
            	// The popup closes either way, but the thread is marked replied only on success.
            	boolean isSuccess = msg.getData().getBoolean("isSuccess", false);
            	if(popupChatInput!=null)popupChatInput.dismiss();
            	if (isSuccess) { // 提交成功
            		DialogUtil.showToast(getActivity(), "回复成功");
            		mDbAdapter.markThreadReplied(String.valueOf(threadModel.getRowId()));
    				if(adapter!=null){
    					adapter.markReplied(threadModel);
    					adapter.notifyDataSetChanged();
    				}
    				KeyboardUtils.hideKeyboard(mContext, chatEditInput);
            	}else{
            		DialogUtil.showToast(getActivity(), "回复失败");
            	}
            	
            	break;
            default:
                break;
        }
        }
    };

    // listView 上拉下拉监听器
    private PullToRefreshBase.OnRefreshListener2<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>(){

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> pullView){
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> pullView) {
            currentPosintion = list.size();
            getPushList();
        }
    };
    
    
    /**
     * Any click closes the reply popup first. The back button then pops this fragment off the
     * activity's back stack.
     */
    @Override
    public void onClick(View v){
    	popupChatInput.dismiss();
        if (v.getId() == ResourceHelper.getInstance(mContext).getViewId("btn_topleft")) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id){

    	// Subtracts one from position to map the row onto list, treating position 0 as a row ahead
    	// of the data.
    	MessageModel threadModel = list.get(position - 1);
        
        if (threadModel != null) {
        	toVoiceActivity(threadModel);
        }
    }
    
    /**
     * 根据消息进入对应voiceActivity
     */
    private void toVoiceActivity(MessageModel threadModel){
    	String articleId=null;
    	String msgType = threadModel.getMsgType();
    	if(msgType.equalsIgnoreCase("3")){ //声音
    		if(!threadModel.getObligate().isEmpty()){
    			JSONObject obliagte = null;
        		try {
        			obliagte = new JSONObject(threadModel.getObligate());
        		} catch (JSONException e) {
        			e.printStackTrace();
        		}
        		if(obliagte!=null){
        			articleId = obliagte.optString("eventId");
        			Intent intent = new Intent(getActivity(), VoiceDetailActivity.class);
                    intent.putExtra("event_id", articleId);
                    startActivity(intent);
                }
    		}
    	}else if(msgType.equalsIgnoreCase("4")){ //文章
    		if(!threadModel.getObligate().isEmpty()){
    			JSONObject obliagte = null;
    			try {
    				obliagte = new JSONObject(threadModel.getObligate());
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
    			if(obliagte!=null){
        			articleId = obliagte.optString("eventId");
        			if(AppConfig.city != AppConfig.CITYLIST.WEIHAI){
	        			Intent intent = new Intent(getActivity(), VoiceInfoArticleCommentPullListActivity.class);
	        			intent.putExtra("articleId", articleId);
	        			startActivityForResult(intent, 1);
        			}
        		}
			}
    	}
    }

    // 初始化键盘
    private void initChatInputBar(View array) {

        faceRelativeLayout = (FaceRelativeLayout) array.findViewById(ResourceHelper.getInstance(mContext).getViewId("chat_input_layout"));
        chatBunSend = (TextView) array.findViewById(ResourceHelper.getInstance(mContext).getViewId("chat_btn_send"));
        // 给发送按扭设置不可用
        chatBunSend.setClickable(false);
        chatEditInput = (EditText) array.findViewById(ResourceHelper.getInstance(mContext).getViewId("chat_edit_input"));
        chatEditInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (chatEditInput.isFocused()) {
                    String btnSend = chatEditInput.getText().toString().trim();
                    if (btnSend.length() > 0) {
                        chatBunSend.setClickable(true);
                        chatBunSend.setBackgroundResource(ResourceHelper.getInstance(mContext).getDrawableId("btn_login"));
                    } else {
                        chatBunSend.setClickable(false);
                        chatBunSend.setBackgroundResource(ResourceHelper.getInstance(mContext).getDrawableId("btn_login_disable"));
                    }
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 点击发送按扭运行的方法
        chatBunSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// Before submitting, the text must be at most 1000 characters after repairUtf8 and
            	// the network must be available. A logged-in user goes on to ticket handling;
            	// otherwise the login screen opens with TO_LOGIN.
            	String msg = DeviceUtils.repairUtf8(chatEditInput.getText().toString());
				if(msg.length()>1000){
					Toast.makeText(mContext, "您最多可输入1000字", Toast.LENGTH_SHORT).show();
				}else{
					if (!DeviceUtils.isNetworkAvailable(mContext)) {
						Toast.makeText(mContext, "网络不可用", Toast.LENGTH_LONG).show();
					} else {
						if(AccountsDbAdapter.getInstance(mContext).getActiveProfile() != null){
							refreshToken();
						}else{
							Intent loginIntent = new Intent(mContext,LoginActivity.class);
							loginIntent.putExtra("TO_LOGIN", true);
							startActivity(loginIntent);
						}
					}
				}
            }
        });
        // Send starts disabled again after wiring, so an empty bar cannot submit before the first
        // text change.
        chatBunSend.setClickable(false);
    }
    
    /**
     * Prepares the bar for a sub-reply: it clears old text, shows "回复 <sender> :" as the hint, and
     * focuses the input so the watcher applies.
     */
    private void executSubRepleyChat(String senderName){
    	String SubRepleyHint = "回复 "+senderName+" :";
    	chatEditInput.setText("");
    	chatEditInput.setHint(SubRepleyHint);
    	chatEditInput.requestFocus();
    }
    
    /**
     * Ensures a usable access ticket before submitting. With an empty stored ticket nothing is
     * sent. A fresh ticket submits at once; otherwise the ticket is refreshed first and the submit
     * runs on success.
     */
    private void refreshToken(){
		String accessTicket = PrefsUtil.getString(
				mContext,
				"current_access_ticket");
		
		if (!accessTicket.isEmpty()) {
			if (!AccessTicketProxy.getInstance(mContext)
					.isTicketFresh()){
				AccessTicketProxy.getInstance(mContext).refreshTicket(
						accessTicket,
						new AccessTicketProxy.TicketCallback() {
							
							@Override
							public void onSuccess(String code) {
								makeCommitComentRequest();
							}
							
							@Override
							public void onFailed(int code) {
								DialogUtil.showToast(getActivity(), "回复失败");
								
							}
							
							@Override
							public void onFailed(String e) {
								// Error "900902" triggers recovery. If "user_info03" is 1, the
								// stored account credentials are used to log in again and the
								// submit is retried. Otherwise the profile is marked logged out,
								// the ticket is removed and login opens. Any other error only
								// shows the failure toast.
								if(e.equalsIgnoreCase("900902")){
									if(PrefsUtil.getInt(getActivity(),"user_info03") == 1){
										String  username = PrefsUtil.getString(getActivity(),"user_info01");
										String  password = PrefsUtil.getString(getActivity(),"user_info02");
										UserProxy.getInstance(getActivity()).loginByAccount(username, password, "", new UserProxy.StringCallback() {

											@Override
											public void onSuccess(String code) {
												makeCommitComentRequest();
											}

											@Override
											public void onFailed(String e) {
												Intent loginIntent = new Intent(mContext,LoginActivity.class);
												loginIntent.putExtra("TO_LOGIN", true);
												startActivity(loginIntent);
												
											}
										});
									}else{
										UserModel user = AccountsDbAdapter.getInstance(mContext).getActiveProfile();
								        if (user != null) {
								            mAccount = user.getmUserid();
								            AccountsDbAdapter.getInstance(mContext).updateUserStatus(mAccount, false);
								        }
								        PrefsUtil.remove(mContext.getApplicationContext(), "current_access_ticket");
										Intent loginIntent = new Intent(mContext,LoginActivity.class);
										loginIntent.putExtra("TO_LOGIN", true);
										startActivity(loginIntent);
									}
								}else{
									DialogUtil.showToast(getActivity(), "回复失败");
								}
							}
						});
			}else{
				makeCommitComentRequest();
			}
		}
    }

    /**
     * Builds and sends the reply for threadModel using the current input and the active profile.
     * It needs both threadModel and an active profile to be set. eventId and parentId come from
     * the obligate JSON; empty or invalid JSON sends nothing. Type "3" goes through QuestionProxy
     * and type "4" through NewsAgent.
     */
    private void makeCommitComentRequest(){
    	String articleId = null;
    	String msgType = threadModel.getMsgType();
    	String accessTicket = PrefsUtil.getString(mContext,"current_access_ticket");
    	String repleyContent = DeviceUtils.repairUtf8(chatEditInput.getText().toString());
    	
		UserModel user = AccountsDbAdapter.getInstance(mContext).getActiveProfile();
		String nickname = user.getmNickname();
		String userId = user.getmUserid();
		
		String tonickname = threadModel.getSenderId(); 
		String touserid = threadModel.getMsgSender();
    	if(!threadModel.getObligate().isEmpty()){
			JSONObject obliagte = null;
			try {
				obliagte = new JSONObject(threadModel.getObligate());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(obliagte!=null){
				articleId = obliagte.optString("eventId");
				String parentId = obliagte.optString("parentId");
	            if(msgType.equalsIgnoreCase("3")){//声音
	            	// The progress dialog is closed by the handler on success, or directly in the
	            	// error callbacks below.
	            	progressDialog = DialogUtil.showProgressDialog(mContext, "提交中");
	            	QuestionProxy.getInstance(mContext).submitComment(articleId, repleyContent, userId, nickname, tonickname, touserid, parentId, new QuestionProxy.ResultCallback() {
						
						@Override
						public void onSuccess(String obj) {
							sendResultMessage(REPLY_ANSWER_QUESTION_SUCCESS, true, threadModel);
						}
						
						@Override
						public void onCodeError(int code) {
							if (progressDialog != null) progressDialog.dismiss();
							DialogUtil.showToast(getActivity(), "回复失败");
						}
						
						@Override
						public void onMessageError(String msg) {
							if (progressDialog != null) progressDialog.dismiss();
							DialogUtil.showToast(getActivity(), "回复失败");
						}
					});
	            }else if(msgType.equalsIgnoreCase("4")){ //文章
	            	// The article request is always marked with isRootReply "1". The access ticket
	            	// travels in the "token" field.
	            	HashMap<String, Object>  params = new HashMap<String, Object>();
	            	params.put("content", repleyContent);
            		params.put("articleId", articleId);
            		params.put("token", accessTicket);
            		params.put("nickname", nickname);
            		params.put("parentId", parentId);
            		params.put("toUserId", tonickname);
            		params.put("toNickname", touserid);
            		params.put("isRootReply", "1");
            		
            		String cityCode = PrefsUtil.getString(mContext, "selected_city_code");
	            	// With the DEFAULT city config, "000000" is sent as v_code and no cityCode key
	            	// is added. For any other config, the stored city code fills both keys.
	            	if (AppConfig.city != AppConfig.CITYLIST.DEFAULT) {
	            		params.put("cityCode", cityCode);
					}else{
						cityCode = "000000";
					}
	            	params.put("v_code", cityCode);
	            	progressDialog = DialogUtil.showProgressDialog(mContext, "提交中");
				    voiceInformationAgent.fetchNewsList(new BaseAgent.ObjectCallback() {
							
						@Override
						public void onObjectReceived(int status, JSONObject obj) {
							// Success requires HTTP 200, head.rtnCode "000000" and a body parsing
							// to a CommitCommentResult whose result is "success". Every other
							// outcome, including a parse exception, posts a failure.
							if (status != 200 || obj == null) {
								sendResultMessage(COMMIT_COMMENT_LIST_MSG, false, null);
							} else {
								JSONObject head = obj
										.optJSONObject("head");
								String rtnCode = head.optString("rtnCode");
								if (rtnCode
										.equalsIgnoreCase("000000")) {
									String bodyStr = obj.optString("body");
									try {
										CommitCommentResult commitComment = gson.fromJson(bodyStr, CommitCommentResult.class);
										if (commitComment != null
												&& "success".equals(commitComment
														.getResult())) {
											sendResultMessage(COMMIT_COMMENT_LIST_MSG, true, threadModel);
										} else {
											sendResultMessage(COMMIT_COMMENT_LIST_MSG, false, null);
										}
									} catch (Exception ex) {
										sendResultMessage(COMMIT_COMMENT_LIST_MSG, false, null);
										ex.printStackTrace();
									}
								} else {
									sendResultMessage(COMMIT_COMMENT_LIST_MSG, false, null);
								}
							}
						}
					}, params);
	            }
			}
    	}
	}
    
    /**
     * Puts the flag in a Bundle under "isSuccess", which COMMIT_COMMENT_LIST_MSG reads with a
     * false default; a null flag sends no Bundle. The message is handled later on the handler's
     * thread.
     */
    private void sendResultMessage(int what, Boolean isSuccess, Object obj) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		if(isSuccess != null){
			Bundle b = new Bundle();
			b.putBoolean("isSuccess", isSuccess);
			msg.setData(b);
		}
		mHandler.sendMessage(msg);
	}
    
    /**
     * Scans the whole list and compares pushId case-insensitively, so the second arrival of "A1"
     * or "a1" is dropped. Each insert costs time in proportion to the list size.
     */
    public void insertNewMsg(MessageModel msg){
    	//判断是否已经存在
    	for(MessageModel ms:list){
    		if(msg.getPushId().equalsIgnoreCase(ms.getPushId()))return;
    	}
    	list.add(msg);
    }

	/**
	 * Returns null as this fragment's page name.
	 */
	@Override
	public String getUmsAgentPageName() {
		return null;
	}
}
