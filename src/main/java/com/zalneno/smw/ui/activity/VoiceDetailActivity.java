/*
 * Shows one question with its answers: the question header comes from one query and the answer
 * list from a paged query, and both results arrive as messages on mHandler, which merges them into
 * mlist, the single list the VoiceAnswerAdapter draws. Rows in mlist are told apart by answerType
 * (0 head rows, 1 org replies, 2 user answers, 3 replies to answers, 5 empty placeholder), and
 * insertSingleAnswer keeps their order whenever a row is added by paging, posting or accepting.
 * Posting a new answer first checks the access ticket and the city's app id before submitting,
 * while replying, accepting and deleting call QuestionProxy directly. Query, post, reply, accept
 * and delete results come back through mHandler, and on leaving, the answer count, accept count
 * and newest reply are returned to the caller as the activity result.
 */
package com.zalneno.smw.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.dbadapter.CityListDbAdapter;
import com.zalneno.smw.emoji.FaceRelativeLayout;
import com.zalneno.smw.model.CityListModel;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.model.VoiceAnswerList;
import com.zalneno.smw.model.VoiceAnswerModel;
import com.zalneno.smw.model.VoiceQuestoinResModel;
import com.zalneno.smw.model.VoiceUserAnswerResModel;
import com.zalneno.smw.plugin.params.CommonParams;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.proxy.PointProxy;
import com.zalneno.smw.proxy.QuestionProxy;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.ui.adapter.GalleryImageAdapter;
import com.zalneno.smw.ui.adapter.VoiceAnswerAdapter;
import com.zalneno.smw.ui.fragment.MyHomePageFragment;
import com.zalneno.smw.ui.widget.AnswerMenuPopup;
import com.zalneno.smw.ui.widget.CircleImageView;
import com.zalneno.smw.ui.widget.CircleView;
import com.zalneno.smw.utils.DateUtils;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.KeyboardUtils;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.dplus.UMADplus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VoiceDetailActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	/**
	 * Width in pixels, read by setOrgData to size the image grid into three columns.
	 */
	private int screenWidth;
	private LinearLayout main;
	private PullToRefreshListView lvMain;

	private CircleImageView civHeadPhoto;
	private TextView tvName , tvPublishTime, tvQuestion,tvTitle;
	private ImageView ivLocation;
	private TextView tvDelevertop, tvAdress,tvAnswerNum;
	private GridView gvImg;

	/**
	 * Next page of answers to request. It starts at 1, setListData advances it after each merge,
	 * and only page 1 also runs the question query.
	 */
	private int page_no=1;
	private int page_size=20;
	private int lastListSize = 0;

	private VoiceAnswerAdapter mAdapter;
	/**
	 * The rows the adapter draws. The adapter is built on this same list, so every change here
	 * shows only after notifyDataSetChanged.
	 */
	private List<VoiceAnswerModel> mlist = new ArrayList<VoiceAnswerModel>();
	/**
	 * Answers from the latest page only. It is cleared before each answer query and merged into
	 * mlist by setListData.
	 */
	private VoiceAnswerList<VoiceAnswerModel> userList = new VoiceAnswerList<VoiceAnswerModel>();
	/**
	 * Org replies from the question query, tagged answerType 1; setListData copies them into mlist
	 * only while mlist is empty.
	 */
	private List<VoiceAnswerModel> orgList = new ArrayList<VoiceAnswerModel>();

	/**
	 * Null until the question query succeeds; onItemClick ignores taps until then.
	 */
	private VoiceQuestoinResModel voiceModel;


	private LinearLayout chat_input_area;
	private TextView chat_btn_send;
	private EditText chat_edit_input;

	private LinearLayout pageLoading;

	protected CircleView mCircleView;
	private LinearLayout content_panel;
	private LinearLayout no_more_data_panel;
	private ImageView no_more_data_img;
	private TextView no_more_data_tv; 

	private UserModel activeUser;
	/**
	 * Accepted answers known on this screen. It is counted from page 1 in setListData, raised on
	 * each accept, and acceptUserAnswer refuses once it reaches 3.
	 */
	private int acceptCount;

	/**
	 * Values of msg.what handled by mHandler; each network callback posts one of them.
	 */
	private static final int QUERY_ORGANSWER_SUCCESS = 0x01;
	private static final int QUERY_ORGANSWER_FAILED = 0x02;
	private static final int QUERY_USERANSWER_SUCCESS = 0x03;
	private static final int QUERY_USERANSWER_FAILED = 0x04;
	private static final int ANSWER_QUESTION_FAILED = 0x05;
	private static final int ANSWER_QUESTION_SUCCESS = 0x06;
	private static final int ACCEPT_ANSWER__SUCCESS = 0x07;
	private static final int ACCEPT_ANSWER__FAILED = 0x08;
	private static final int REPLY_ANSWER_QUESTION_FAILED = 0x09;
	private static final int REPLY_ANSWER_QUESTION_SUCCESS = 0x0a;
	private static final int DELETE_ANSWER_FAILED = 0x0b;
	private static final int DELETE_ANSWER_SUCCESS = 0x0c;
	private static final int NO_MORE_DATA = 0x0d;
	private static final int TOO_MANY_ACCEPT = 0x0e;

	/**
	 * Page count from the last non-empty answer page; onPullUpToRefresh compares page_no with it
	 * to stop paging.
	 */
	private int totalPage;
	/**
	 * Each flag turns true when its query reports back, in any outcome; only when both are true
	 * does the handler run setListData.
	 */
	private boolean isOrgRequestOk = false;
	private boolean isUserRequestOk = false;
	private boolean isCanRefreshBottom = true;

	private FaceRelativeLayout chat_input_layout;
	/**
	 * Action code passed to PointProxy.getPointsChange after an answer or reply succeeds.
	 */
	private final String COMMIT_ANSER = "APP0000000001003";
	/**
	 * Text after DeviceUtils.repairUtf8, set by onClick and read later by AnswerQuestion once the
	 * ticket checks finish.
	 */
	private String chat_content;
	private Dialog gdialog;//删除提示框

	/**
	 * Row the popup menu or reply targets. While it is null the send button posts a new top-level
	 * answer; reply success, cancel and delete reset it.
	 */
	private VoiceAnswerModel clickedModel;

	public static final String EVENT_ID = "event_id";
	/**
	 * Question id from the intent. While it is empty getRemoteData requests nothing.
	 */
	private String EVENTID ="";

	public static final String SOURCE = "source";
	/**
	 * A value of 1 selects result code 102 on exit; anything else gives 101.
	 */
	private int source = 0;

	public static final String STATUS = "status";
	/**
	 * Status from the intent, -1 when absent. A value of 0 shows the ic_status_unapplied icon and
	 * blocks sending.
	 */
	private int questionStatus = -1;

	private AnswerMenuPopup aMenu;

	private ImageView ivDealStatus;

	private int userTotalCount;
	/**
	 * newReplyModel is the row reported back to the caller as the newest reply; replyTempModel is
	 * the answer or reply being sent, inserted into mlist once the server returns its id.
	 */
	private VoiceAnswerModel newReplyModel, replyTempModel;

	/**
	 * Set once a head row (or the placeholder) has been appended for user answers, so setListData
	 * adds it only once across pages.
	 */
	boolean haveAddTail = false;//是否加入了列表末尾

	/**
	 * Picks the newest row of mlist by create_time from one class: org replies when any exist,
	 * else accepted answers when acceptCount is above 0, else unaccepted answers. It only replaces
	 * newReplyModel with a later row, so callers set it to null first. Example: two accepted
	 * answers at 10:00 and 10:05 give the 10:05 one; equal times keep the first seen.
	 */
	private void getNewReply(){
		for(VoiceAnswerModel model : mlist){
			// This test depends only on orgList and acceptCount, so every row of one call goes
			// through the same branch.
			if(orgList.size() > 0){
				if(model.getAnswerType() == 1){
					if(newReplyModel == null){
						newReplyModel = model;
					}else{
						long crt1 = DateUtils.parseToMillis(model.getCreate_time());
						long crt2 = DateUtils.parseToMillis(newReplyModel.getCreate_time());

						if(crt1 > crt2){
							newReplyModel = model;
						}
					}
				}
			}else if(acceptCount > 0){
				if(model.getAnswerType() == 2 && model.getIs_accept() == 1){
					if(newReplyModel == null){
						newReplyModel = model;
					}else{
						long crt1 = DateUtils.parseToMillis(model.getCreate_time());
						long crt2 = DateUtils.parseToMillis(newReplyModel.getCreate_time());

						if(crt1 > crt2){
							newReplyModel = model;
						}
					}
				}
			}else{
				if(model.getAnswerType() == 2 && model.getIs_accept() == 0){
					if(newReplyModel == null){
						newReplyModel = model;
					}else{
						long crt1 = DateUtils.parseToMillis(model.getCreate_time());
						long crt2 = DateUtils.parseToMillis(newReplyModel.getCreate_time());

						if(crt1 > crt2){
							newReplyModel = model;
						}
					}
				}
			}
		}
	}

	/**
	 * Runs on the thread that created the activity, so all list and view changes from network
	 * callbacks happen there.
	 */
	public Handler mHandler = new Handler(){

		public void handleMessage(Message msg) {

			switch (msg.what) {
				case QUERY_ORGANSWER_SUCCESS:
					VoiceQuestoinResModel model = (VoiceQuestoinResModel)msg.obj;
					setOrgData(model);
					isOrgRequestOk = true;
					break;
				case QUERY_ORGANSWER_FAILED:
					isOrgRequestOk = true;
					// The code comes as an Integer from onCodeError or a String from
					// onMessageError; a null or non-numeric value counts as 600.
					int stateCodeQueryOrgAnswer = -1;
					if(msg.obj != null){
						if(msg.obj instanceof Integer){
							stateCodeQueryOrgAnswer = (Integer) msg.obj;
						}else{
							try {
								stateCodeQueryOrgAnswer = Integer.parseInt((String)msg.obj);
							} catch (NumberFormatException e) {
								stateCodeQueryOrgAnswer = 600;
							}
						}
					} else {
						stateCodeQueryOrgAnswer = 600;
					}
					// Only code 600 on page 1 shows the tap-to-reload panel, and the return skips
					// the join below, so setListData does not run; the retry goes through
					// onClick's no_more_data branch.
					if(stateCodeQueryOrgAnswer == 600 && page_no == 1){
						if(pageLoading != null){
							if(mCircleView != null){
								mCircleView.stopLoading();
							}
							pageLoading.setVisibility(View.INVISIBLE);
						}
						no_more_data_panel.setVisibility(View.VISIBLE);
						no_more_data_img.setImageResource(ResourceHelper.getInstance(VoiceDetailActivity.this).getDrawableId("news_no_more_data_ic"));
						no_more_data_tv.setText("点击屏幕，重新加载");
						no_more_data_img.setOnClickListener(VoiceDetailActivity.this);
						no_more_data_tv.setOnClickListener(VoiceDetailActivity.this);
						return;
					}

					// Other codes fall through to the join, so the list is still built from
					// whatever the answer query brought.
					break;
				case QUERY_USERANSWER_SUCCESS:
					VoiceUserAnswerResModel umodel = (VoiceUserAnswerResModel)msg.obj;
					setUserData(umodel);
					isUserRequestOk = true;
					break;
				case QUERY_USERANSWER_FAILED:
					isUserRequestOk = true;
					// A null obj reaches Integer.parseInt as a null String, which throws
					// NumberFormatException, so it too ends as 600.
					int stateCodeQueryUserAnswer;
					if(msg.obj instanceof Integer){
						stateCodeQueryUserAnswer = (Integer)msg.obj;
					}else{
						// 错误信息为字符串时按状态码解析，失败按 600 处理
						try {
							stateCodeQueryUserAnswer = Integer.parseInt((String)msg.obj);
						} catch (NumberFormatException e) {
							stateCodeQueryUserAnswer = 600;
						}
					}
					if(stateCodeQueryUserAnswer == 600 && page_no == 1){
						if(pageLoading != null){
							if(mCircleView != null){
								mCircleView.stopLoading();
							}
							pageLoading.setVisibility(View.INVISIBLE);
						}
						no_more_data_panel.setVisibility(View.VISIBLE);
						no_more_data_img.setImageResource(ResourceHelper.getInstance(VoiceDetailActivity.this).getDrawableId("news_no_more_data_ic"));
						no_more_data_tv.setText("点击屏幕，重新加载");
						no_more_data_img.setOnClickListener(VoiceDetailActivity.this);
						no_more_data_tv.setOnClickListener(VoiceDetailActivity.this);
						return;
					}
					if(page_no > 1){
						lvMain.onRefreshComplete();
						return;
					}
					break;
				case ANSWER_QUESTION_FAILED:
					dismissLoadingDialog();
					chat_input_layout.dismissOperateArea();
					DialogUtil.showToast(VoiceDetailActivity.this,"发表回复失败");

					break;
				case ANSWER_QUESTION_SUCCESS:
					chat_edit_input.setText("");
					dismissLoadingDialog();
					chat_input_layout.dismissOperateArea();
					// The id the server gave the new answer, passed on by AnswerQuestion.
					String cmtID = (String) msg.obj;
					
					if(replyTempModel != null){
						// The placeholder is appended at the end of mlist by setListData and
						// DELETE_ANSWER_SUCCESS, so only the last row is checked before the first
						// real answer goes in.
						int mlistSize = mlist.size();
						if(mlist.get(mlistSize -1).getAnswerType() == 5){
							mlist.remove(mlistSize -1);
						}
						replyTempModel.setComment_id(cmtID);
						insertSingleAnswer(replyTempModel);
					}

					// The callbacks hop to the UI thread with runOnUiThread; since the answer is
					// already posted, both outcomes report success and differ only in whether
					// points are shown.
					PointProxy.getInstance(VoiceDetailActivity.this).getPointsChange(COMMIT_ANSER,PrefsUtil.getString(VoiceDetailActivity. this, "selected_city_code") , PrefsUtil.getString(VoiceDetailActivity.this,"current_access_ticket" ), new PointProxy.PointCallback(){
						@Override
						public void onSuccess(final String points) {
							Log.d("Point", "VoiceDetailActivity-points = " + points);
							runOnUiThread(new Runnable(){
							    public void run(){
							        DialogUtil.showCustomToast(VoiceDetailActivity.this,"回答问题成功",points);
                            	}
							});
						}

						@Override
						public void onError(String rtnCode, String rtnMsg) {
							Log.d("Point", "VoiceDetailActivity-rtnCode = " + rtnCode + " rtnMsg = " + rtnMsg);
							runOnUiThread(new Runnable(){
								public void run(){
									Toast.makeText(VoiceDetailActivity.this, "回答问题成功", Toast.LENGTH_LONG).show();
								}
							});
						}
					});
					// The count grows locally instead of re-querying, and the newest reply is
					// recomputed because the new answer may now win.
					userTotalCount += 1;
					newReplyModel = null;
					getNewReply();

					tvAnswerNum.setText(String.valueOf(userTotalCount));
					// The first answer switches the status icon to answered unless the question is
					// still unreviewed.
					if(userTotalCount == 1 && questionStatus != 0){
						ivDealStatus.setImageResource(ResourceHelper.getInstance(VoiceDetailActivity.this).getDrawableId("ic_status_answered"));
						ivDealStatus.setVisibility(View.VISIBLE);
					}

					if(mAdapter != null){
						Log.d("voiceDetalLog", "notifyDataSetChanged");
						mAdapter.notifyDataSetChanged();
					}

					break;
				case REPLY_ANSWER_QUESTION_FAILED:
					dismissLoadingDialog();
					chat_input_layout.dismissOperateArea();
					DialogUtil.showToast(VoiceDetailActivity.this,"回复失败");
					break;
				case REPLY_ANSWER_QUESTION_SUCCESS:
					// replyUserAnswer's callback has already attached this reply to its answer's
					// comment list; here it enters mlist. newReplyModel is not recomputed because
					// getNewReply never picks replies.
					if(replyTempModel != null){
						insertSingleAnswer(replyTempModel);
					}

					if(mAdapter != null){
						Log.d("voiceDetalLog", "notifyDataSetChanged");
						mAdapter.notifyDataSetChanged();
					}

					//获得成功，则刷新界面
					userTotalCount += 1;
					tvAnswerNum.setText(String.valueOf(userTotalCount));

					dismissLoadingDialog();
					chat_input_layout.dismissOperateArea();

					PointProxy.getInstance(VoiceDetailActivity.this).getPointsChange(COMMIT_ANSER,PrefsUtil.getString(VoiceDetailActivity. this, "selected_city_code") , PrefsUtil.getString(VoiceDetailActivity.this,"current_access_ticket" ), new PointProxy.PointCallback(){
						@Override
						public void onSuccess(final String points) {
							Log.d("Point", "VoiceDetailActivity-points = " + points);
							runOnUiThread(new Runnable(){
								public void run(){
									DialogUtil.showCustomToast(VoiceDetailActivity.this,"回复成功",points);
								}
							});
						}

						@Override
						public void onError(String rtnCode, String rtnMsg) {
							Log.d("Point", "VoiceDetailActivity-rtnCode = " + rtnCode + " rtnMsg = " + rtnMsg);
							runOnUiThread(new Runnable(){
								public void run(){
									Toast.makeText(VoiceDetailActivity.this, "回复成功", Toast.LENGTH_LONG).show();
								}
							});
						}
					});
					// Clearing the target and the hint returns the input to posting a new
					// top-level answer.
					clickedModel = null;
					chat_edit_input.setText("");
					chat_edit_input.setHint("我要回答");
					KeyboardUtils.hideKeyboard(VoiceDetailActivity.this, chat_edit_input);
					break;
				case ACCEPT_ANSWER__SUCCESS:
					// Setting top_time to now makes insertSingleAnswer place the answer first
					// among accepted ones, which sort by newest top_time.
					if(clickedModel != null){
						String currentTime = DateUtils.getCurrentDateTime();
						clickedModel.setTop_time(currentTime);
					}
					updateUserAnswerList(clickedModel);
					acceptCount += 1;


					// With org replies present the newest reply comes from them, so an accept
					// cannot change it.
					if(orgList.size() == 0){
						newReplyModel = null;
						getNewReply();
					}

					if(mAdapter != null){
						Log.d("voiceDetalLog", "notifyDataSetChanged");
						mAdapter.notifyDataSetChanged();
					}
					aMenu.dismiss();
					DialogUtil.showToast(VoiceDetailActivity.this,"成功采纳");
					break;
				case DELETE_ANSWER_FAILED:
					dismissLoadingDialog();
					DialogUtil.showToast(VoiceDetailActivity.this,"删除回复失败");
					break;
				// deleteAnswerResponse removes the row and its replies and clears clickedModel.
				// The count drops by one even when child replies were removed with the answer.
				case DELETE_ANSWER_SUCCESS:
					deleteAnswerResponse();
					userTotalCount -= 1;
					tvAnswerNum.setText(String.valueOf(userTotalCount));

					// With no answers left the placeholder is appended and haveAddTail set, so
					// setListData adds no second head row later.
					if(userTotalCount == 0){
						VoiceAnswerModel tempModel = new VoiceAnswerModel();
						tempModel.answerType = 5;
						mlist.add(tempModel);
						haveAddTail = true;
						newReplyModel = null;
					}else{
						newReplyModel = null;
						getNewReply();
					}

					if(mAdapter != null){
						Log.d("voiceDetalLog", "notifyDataSetChanged");
						mAdapter.notifyDataSetChanged();
					}

					// With no answers the icon falls back to unapplied for status 0, else it is
					// hidden, which also clears a resolved icon set by setOrgData.
					if(userTotalCount == 0){
						if(questionStatus == 0){
							ivDealStatus.setImageResource(ResourceHelper.getInstance(VoiceDetailActivity.this).getDrawableId("ic_status_unapplied"));
							ivDealStatus.setVisibility(View.VISIBLE);
						}else{
							ivDealStatus.setVisibility(View.GONE);
						}
					}

					dismissLoadingDialog();
					DialogUtil.showToast(VoiceDetailActivity.this,"删除回复成功");
					break;
				case ACCEPT_ANSWER__FAILED:
					DialogUtil.showToast(VoiceDetailActivity.this,"采纳失败");
					aMenu.dismiss();
					break;
				case TOO_MANY_ACCEPT:
					DialogUtil.showToast(VoiceDetailActivity.this,"最多可采纳三条");
					aMenu.dismiss();
					break;
				// Posted by pull-up past totalPage or by an empty answer page. In the first case
				// userList still holds the last page, so the toast shows; an empty page leaves it
				// cleared, so it does not. setListData then runs, skips rows already in mlist by
				// comment_id, and still advances page_no.
				case NO_MORE_DATA:
					if(userList.size() != 0){
						DialogUtil.showToast(VoiceDetailActivity.this, "无更多回复");
					}
					lvMain.onRefreshComplete();
					isUserRequestOk =true;
					break;
				default:
					break;
			}
			// The five query results are joined here. The list is rebuilt only once both the
			// question query and the answer query have reported back, whether they succeeded or
			// failed. On later pages isOrgRequestOk is still true from page 1, so only the answer
			// query gates, and a failed later page is not merged so it can be requested again.
			if(msg.what == QUERY_ORGANSWER_SUCCESS||msg.what == QUERY_ORGANSWER_FAILED||msg.what == QUERY_USERANSWER_SUCCESS
                    ||msg.what == QUERY_USERANSWER_FAILED||msg.what == NO_MORE_DATA){
				if(isOrgRequestOk&&isUserRequestOk){
					setListData();
					lvMain.onRefreshComplete();
				}
			}

		};
	};

	/**
	 * localinflater, llMainContainer and the title views come from BaseActivity; the inflated
	 * layout fills the container before initViews looks views up in it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageLoader.getInstance().stop();

		main = (LinearLayout)localinflater.inflate(ResourceHelper.getInstance(this).getLayoutId("layout_listview"), null);
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
		llMainContainer.addView(main);
		main.setLayoutParams(lp);

		DisplayMetrics dmDpMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dmDpMetrics);
		screenWidth = dmDpMetrics.widthPixels;

		setTitle("问答详情");

		initViews();
	}

	/**
	 * Reads the intent, binds views and listeners, then starts loading. Query results come back as
	 * handler messages, which this thread handles only after this method returns, so the adapter
	 * created further down exists by then.
	 */
	private void initViews() {

		EVENTID = getIntent().getStringExtra(EVENT_ID);
		source = getIntent().getIntExtra(SOURCE, 0);
		questionStatus = getIntent().getIntExtra(STATUS, -1);

		chat_input_layout = (FaceRelativeLayout)main.findViewById(ResourceHelper.getInstance(this).getViewId("chat_input_layout"));  


		btn_topleft.setBackgroundResource(ResourceHelper.getInstance(this).getDrawableId("btn_back"));
		btn_topleft.setVisibility(android.view.View.VISIBLE);
		btn_topleft.setOnClickListener(this);

		btn_topright.setBackgroundResource(ResourceHelper.getInstance(this).getDrawableId("btn_more_function"));
		btn_topright.setVisibility(android.view.View.GONE);
		btn_topright.setOnClickListener(this);

		lvMain = (PullToRefreshListView)main.findViewById(ResourceHelper.getInstance(this).getViewId("lvContainer"));
		tvDelevertop = (TextView)main.findViewById(ResourceHelper.getInstance(this).getViewId("tvDelevertop"));

		chat_input_area = (LinearLayout)main.findViewById(ResourceHelper.getInstance(this).getViewId("chat_input_area"));

		lvMain.setOnItemClickListener(this);

		llTitlebar.setVisibility(View.VISIBLE);

		no_more_data_panel = (LinearLayout)main.findViewById(ResourceHelper.getInstance(this).getViewId("no_more_data_panel"));
		no_more_data_img = (ImageView)main.findViewById(ResourceHelper.getInstance(this).getViewId("no_more_data_img"));
		no_more_data_tv = (TextView)main.findViewById(ResourceHelper.getInstance(this).getViewId("no_more_data_tv"));

		chat_btn_send = (TextView)main.findViewById(ResourceHelper.getInstance(this).getViewId("chat_btn_send"));
		// The send button starts unclickable; the watcher toggles clickability and background by
		// whether the input holds any text.
		chat_btn_send.setClickable(false);
		chat_edit_input = (EditText)main.findViewById(ResourceHelper.getInstance(this).getViewId("chat_edit_input"));
		chat_edit_input.setHint("我要回答");
		chat_edit_input.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence text, int start, int before,
									  int count) {
				if(chat_edit_input.getText().length() > 0){
					chat_btn_send.setClickable(true);
					chat_btn_send.setBackgroundResource(ResourceHelper.getInstance(VoiceDetailActivity.this).getDrawableId("btn_login"));
				}else{
					chat_btn_send.setClickable(false);
					chat_btn_send.setBackgroundResource(ResourceHelper.getInstance(VoiceDetailActivity.this).getDrawableId("btn_login_disable"));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence text, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {

			}

		});
		// Gaining focus closes chat_input_layout's operate area and forces the soft keyboard open.
		chat_edit_input.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					chat_input_layout.dismissOperateArea();
					Context context = chat_edit_input.getContext();
					InputMethodManager imm = (InputMethodManager)context.getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
				}
			}
		});
		chat_btn_send.setOnClickListener(this);

		// The question itself is a list header, and onItemClick treats the first two positions as
		// headers, so position 2 maps to mlist index 0.
		View headerView = localinflater.inflate(ResourceHelper.getInstance(this).getLayoutId("voice_detail_head"), null);
		lvMain.getRefreshableView().addHeaderView(headerView);

		civHeadPhoto = (CircleImageView)headerView.findViewById(ResourceHelper.getInstance(this).getViewId("civHeadPhoto"));
		tvName = (TextView)headerView.findViewById(ResourceHelper.getInstance(this).getViewId("tvName"));
		tvPublishTime = (TextView)headerView.findViewById(ResourceHelper.getInstance(this).getViewId("tvPublishTime"));
		tvTitle = (TextView)headerView.findViewById(ResourceHelper.getInstance(this).getViewId("tvTitle"));
		tvQuestion = (TextView)headerView.findViewById(ResourceHelper.getInstance(this).getViewId("tvQuestion"));
		ivLocation = (ImageView)headerView.findViewById(ResourceHelper.getInstance(this).getViewId("ivLocation"));
		tvAdress = (TextView)headerView.findViewById(ResourceHelper.getInstance(this).getViewId("tvAdress"));
		tvAnswerNum = (TextView)headerView.findViewById(ResourceHelper.getInstance(this).getViewId("tvAnswerNum"));
		ivDealStatus = (ImageView)headerView.findViewById(ResourceHelper.getInstance(this).getViewId("ivDealStatus"));

		// Without AppConfig.cityFlag the title is hidden and the question text turns black.
		if(!AppConfig.cityFlag){
			tvTitle.setVisibility(View.GONE);
			tvQuestion.setTextColor(Color.BLACK);
		}

		if(questionStatus == 0){
			ivDealStatus.setImageResource(ResourceHelper.getInstance(VoiceDetailActivity.this).getDrawableId("ic_status_unapplied"));
			ivDealStatus.setVisibility(View.VISIBLE);
		}

		gvImg = (GridView)headerView.findViewById(ResourceHelper.getInstance(this).getViewId("gvImg"));

		pageLoading = (LinearLayout)main.findViewById(ResourceHelper.getInstance(this).getViewId("whole_page_loading"));
		FrameLayout.LayoutParams pageLoadingParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);

		mCircleView = new CircleView(this, ResourceHelper.getInstance(this).getDrawableId(AppConfig.refreshIconKey));
		mCircleView.setLayoutParams(pageLoadingParams);
		pageLoading.addView(mCircleView);
		content_panel = (LinearLayout)main.findViewById(ResourceHelper.getInstance(this).getViewId("content_panel"));

		isUserRequestOk = false;
		isOrgRequestOk = false;

		// Pull-down restarts from page 1 with both queries. mlist is not cleared: setListData
		// skips answers whose comment_id is already listed, and adds org rows only while mlist is
		// empty.
		lvMain.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(((AppContext)getApplicationContext()).getNetworkAvailable()){
					isUserRequestOk = false;
					isOrgRequestOk = false;
					page_no = 1;
					if(userList != null){
						userList.clear();
					}
					getRemoteData();
				}else{
					DialogUtil.showToast(VoiceDetailActivity.this,"网络未连接，请稍后再试");
				}
			}

			// Pull-up leaves isOrgRequestOk true from page 1, so only the answer query gates the
			// merge. Example: with totalPage 3, after the third merge page_no is 4 and the next
			// pull-up posts NO_MORE_DATA without a request.
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				if(((AppContext)getApplicationContext()).getNetworkAvailable()){

					if(page_no > totalPage){
						mHandler.obtainMessage(NO_MORE_DATA).sendToTarget();
					}else{
						lastListSize = mlist.size();
						isUserRequestOk = false;
						if(userList != null){
							userList.clear();
						}
						getRemoteData();
					}
				}else{
					DialogUtil.showToast(VoiceDetailActivity.this,"网络未连接，请稍后再试");
				}
			}
		});
		/*
		 * 初始化之前先检查网络
		 */
		if(!((AppContext)this.getApplicationContext()).getNetworkAvailable()){
			pageLoading.setVisibility(View.INVISIBLE);
			if(mCircleView != null){
				mCircleView.stopLoading();
			}
			content_panel.setVisibility(View.GONE);
			no_more_data_panel.setVisibility(View.VISIBLE);
			no_more_data_img.setImageResource(ResourceHelper.getInstance(this).getDrawableId("no_network_icon"));
			no_more_data_tv.setText("网络都没有，还让我怎么相信爱情~");
			no_more_data_panel.setOnClickListener(null);
			no_more_data_img.setOnClickListener(null);
			no_more_data_tv.setOnClickListener(null);
		}else{
			if(mCircleView != null){
				mCircleView.startLoading();
			}
			content_panel.setVisibility(View.INVISIBLE);
			no_more_data_panel.setVisibility(View.GONE);
			getRemoteData();
		}

		if(mAdapter == null) {
			mAdapter = new VoiceAnswerAdapter(this, mlist, voiceModel);
			lvMain.setAdapter(mAdapter);
		}
		//威海和乳山不可以回答问题
		if(AppConfig.city == AppConfig.CITYLIST.WEIHAI
				|| AppConfig.city == AppConfig.CITYLIST.RUSHAN){
			chat_input_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Page 1 needs both the question and the answers; later pages only fetch answers.
	 */
	private void getRemoteData(){
		if(TextUtils.isEmpty(EVENTID)){
			DialogUtil.showToast(this, "");
			return;
		}
		if(page_no == 1){
			queryOrgAnswer();
			queryUserAnswer();
		}else{
			queryUserAnswer();
		}
	}

	/**
	 * orgList is emptied before each request so a reload does not double the org replies.
	 */
	private void queryOrgAnswer(){
		orgList.clear();
		QuestionProxy.getInstance(this).getVoiceQuestion(EVENTID, new QuestionProxy.VoiceQuestionCallback() {
			@Override
			public void onSuccess(VoiceQuestoinResModel response) {
				mHandler.obtainMessage(QUERY_ORGANSWER_SUCCESS, response).sendToTarget();
			}

			@Override
			public void onCodeError(int statusCode) {
				mHandler.obtainMessage(QUERY_ORGANSWER_FAILED, statusCode).sendToTarget();
			}

			@Override
			public void onMessageError(String rtnMsg) {
				mHandler.obtainMessage(QUERY_ORGANSWER_FAILED,rtnMsg).sendToTarget();
			}
		});
	}

	/**
	 * A null or empty result list becomes NO_MORE_DATA, and totalPage is updated only from
	 * non-empty pages. The local userList in onSuccess hides the field of the same name.
	 */
	private void queryUserAnswer(){
		userList.clear();
		QuestionProxy.getInstance(this).getUserAnswers(EVENTID, String.valueOf(page_no), String.valueOf(page_size), new QuestionProxy.VoiceUserAnswerCallback() {
			@Override
			public void onSuccess(VoiceUserAnswerResModel response) {
				List<VoiceAnswerModel> userList = response.getResultList();
				if(userList == null){
					mHandler.obtainMessage(NO_MORE_DATA, response).sendToTarget();
				}else if(userList.size() == 0){
					mHandler.obtainMessage(NO_MORE_DATA, response).sendToTarget();
				}else{
					totalPage = response.getTotalPage();
					mHandler.obtainMessage(QUERY_USERANSWER_SUCCESS, response).sendToTarget();
				}
			}

			@Override
			public void onCodeError(int statusCode) {
				mHandler.obtainMessage(QUERY_USERANSWER_FAILED, statusCode).sendToTarget();
			}

			@Override
			public void onMessageError(String rtnMsg) {
				mHandler.obtainMessage(QUERY_USERANSWER_FAILED, rtnMsg).sendToTarget();
			}
		});
	}

	/**
	 * The active user is reloaded on every resume, so a login made in LoginActivity takes effect
	 * on return. Without a user no page-view statistics are sent.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		activeUser = AccountsDbAdapter.getInstance(this).getActiveProfile();
		if(activeUser==null){
			return;
		}
		String userid = (activeUser ==null)?"":activeUser.getmUserid();

		String versionName = DeviceUtils.getAppVersionName(this);
        String city = PrefsUtil.getString(this, "selected_city_code");
        Long timestamp = System.currentTimeMillis();

        StatisticProxy.getInstance().onPageViews(this, "m0102", city, versionName, "", userid, "我的声音_问答_详情","VoiceDetailActivity", timestamp);
		UMADplus.track(this, "我的声音_问答_详情", CommonParams.getCommonParams(this));
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		//威海和乳山不可以回答问题
		if(AppConfig.city == AppConfig.CITYLIST.WEIHAI
				|| AppConfig.city == AppConfig.CITYLIST.RUSHAN){
			return;
		}
		// Positions 0 and 1 are header rows.
		if(position < 2){
			return;
		}

		if(voiceModel == null){
			return;
		}
		clickedModel = mlist.get(position - 2);
		// When not logged in, clickedModel stays set unless the row is accepted, so a send after
		// returning from login replies to this row.
		if(activeUser == null){
			if(clickedModel.getIs_accept() == 1){
				clickedModel = null;
			}
			toLoginActivity();
			return;
		}

		// Header rows, org replies and the empty placeholder open no menu.
		if(clickedModel.answerType == 0 || clickedModel.answerType == 1 || clickedModel.answerType == 5){
			clickedModel = null;
			return;
		}

		// The popup is built once, with the user id, question id and question owner id current at
		// that time.
		if(aMenu == null){
			aMenu = new AnswerMenuPopup(this, this, activeUser.getmUserid(), EVENTID,voiceModel.getUser_id());
		}
		// Only answers and replies open the menu; tvDelevertop takes focus so the input is not
		// left focused under the popup.
		if(clickedModel.answerType == 2 || clickedModel.answerType == 3){
			tvDelevertop.requestFocus();
			aMenu.setAnswer(clickedModel);
			aMenu.showAtLocation(main, Gravity.BOTTOM, 0, 0);
		}

	}

	private void toLoginActivity(){
		Intent intent = new Intent(this,LoginActivity.class);
		startActivity(intent);
	}

	/**
	 * This activity is the click listener for the title buttons, the send button, the reload panel
	 * and the popup's items (AnswerMenuPopup is given this as its listener), so views are told
	 * apart by id.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == ResourceHelper.getInstance(this).getViewId("chat_btn_send")){
			if(activeUser == null){
				toLoginActivity();
			} else {
				if(questionStatus == 0){
					DialogUtil.showToast(this, "问题还未被审核，不能回复哦");
					KeyboardUtils.hideKeyboard(this, chat_edit_input);
					return;
				}
				String content = chat_edit_input.getText().toString();
				String chat_edit_input_res = DeviceUtils.repairUtf8(chat_edit_input.getText().toString());

				// If the typed text is non-empty but nothing is left after repairUtf8, a toast
				// reports empty input; if both are empty the tap does nothing.
				if(content.length() > 0 && chat_edit_input_res.length() == 0){
					Toast.makeText(this, "输入内容不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				if(TextUtils.isEmpty(chat_edit_input_res)){
					return;
				}

                String dateTime = DateUtils.getCurrentDateTime();

                chat_content = chat_edit_input_res;

				// A reply (answerType 3) always carries the top-level answer's id as parent_id: an
				// answer's own comment id, or a reply's parent id. Its target user is the answer's
				// author or the reply's commenter.
				if(clickedModel != null){
					if(chat_content.length() > 5000){
						DialogUtil.showToast(this, "您最多可输入5000字。");
						return;
					}
					showLoadingDialog();
					replyTempModel = new VoiceAnswerModel();
					replyTempModel.setAnswer_content(chat_content);
					replyTempModel.setAnswerType(3);
					replyTempModel.setComment(null);
					replyTempModel.setComment_user_id(activeUser.getmUserid());
					replyTempModel.setComment_username(activeUser.getmNickname());
					replyTempModel.setCreate_time(dateTime);
					replyTempModel.setIs_accept(0);
					if(clickedModel.getAnswerType() == 2){
						replyTempModel.setUser_id(clickedModel.getUser_id());
						replyTempModel.setUser_name(clickedModel.getUser_name());
						replyTempModel.setParent_id(clickedModel.getComment_id());
					}else{
						replyTempModel.setUser_id(clickedModel.getComment_user_id());
						replyTempModel.setUser_name(clickedModel.getComment_username());
						replyTempModel.setParent_id(clickedModel.getParent_id());
					}
					replyUserAnswer(chat_content, clickedModel);
				}else{
					if(chat_content.length() > 5000){
						DialogUtil.showToast(this, "您最多可输入5000字。");
						return;
					}
					replyTempModel = new VoiceAnswerModel();
					replyTempModel.setAnswer_content(chat_content);
					replyTempModel.setAnswerType(2);
					replyTempModel.setComment(null);
					replyTempModel.setCreate_time(dateTime);
					replyTempModel.setIs_accept(0);
					replyTempModel.setUser_id(activeUser.getmUserid());
					replyTempModel.setUser_name(activeUser.getmNickname());
                    refreshToken();
				}
			}
		} else if (v.getId() == ResourceHelper.getInstance(this).getViewId("btn_topleft")) {
			Intent intent = new Intent();
			int usercount;
			// -1 tells the caller the question query never reported back, so no count is known;
			// onBackPressed builds the same result.
			if(isOrgRequestOk){
				usercount = userTotalCount;
			}else{
				usercount = -1;
			}
			intent.putExtra("usercount", usercount);
			intent.putExtra("acceptcount", acceptCount);
			if(orgList.size() > 0){
				intent.putExtra("haveorg", true);
			}
			intent.putExtra("eventid", EVENTID);
			if(newReplyModel != null){
				intent.putExtra("repliername", newReplyModel.getUser_name());
				intent.putExtra("answercontent", newReplyModel.getAnswer_content());
			}
			setResult(source == 1 ? 102 : 101, intent);
			this.finish();
		} else if (v.getId() == ResourceHelper.getInstance(this).getViewId("tvAccept")) {
			// The answer's owner id comes from the popup, which got the question owner's id when
			// built.
			acceptUserAnswer(aMenu.getOwnerId(), aMenu.getAnswer().getComment_id());
		} else if (v.getId() == ResourceHelper.getInstance(this).getViewId("tvAnswer")) {
			aMenu.dismiss();
			// clickedModel stays set, so the next send becomes a reply to it; the hint names the
			// person being replied to.
			String hint = null;
			if(clickedModel.getAnswerType() == 3){
				hint = "回复 "+ clickedModel.getComment_username() + " :";
			}else{
				hint = "回复 "+ clickedModel.getUser_name() + " :";
			}
			chat_edit_input.setHint(hint);
			chat_edit_input.requestFocus();
		} else if (v.getId() == ResourceHelper.getInstance(this).getViewId("tvReport")) {
		} else if (v.getId() == ResourceHelper.getInstance(this).getViewId("tvCancel")) {
			clickedModel = null;
			aMenu.dismiss();
		} else if (v.getId() == ResourceHelper.getInstance(this).getViewId("tvDelete")) {
			if(clickedModel != null){
				aMenu.dismiss();
				gdialog = DialogUtil.showSimpleDialog(VoiceDetailActivity.this, "提示", "删除的评论将在评论列表中消失，确认删除么？", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// removeComment gets "1" for a reply and "0" for an answer.
						String cmtType = "0";
						if(clickedModel.getAnswerType() == 3){
							cmtType = "1";
						}
						if(gdialog != null){
							gdialog.dismiss();
						}

						showLoadingDialog();
						QuestionProxy.getInstance(VoiceDetailActivity.this).removeComment(clickedModel.getComment_id(), cmtType, new QuestionProxy.ResultCallback() {
							@Override
							public void onCodeError(int statusCode) {
								mHandler.obtainMessage(DELETE_ANSWER_FAILED).sendToTarget();
							}

							@Override
							public void onMessageError(String rtnMsg) {
								mHandler.obtainMessage(DELETE_ANSWER_FAILED).sendToTarget();
							}

							@Override
							public void onSuccess(String response) {
								mHandler.obtainMessage(DELETE_ANSWER_SUCCESS).sendToTarget();
							}
						});
					}
				});
			}

		} else if (v.getId() == ResourceHelper.getInstance(this).getViewId("no_more_data_img") || v.getId() == ResourceHelper.getInstance(this).getViewId("no_more_data_tv")) {
			if(!((AppContext)this.getApplicationContext()).getNetworkAvailable()){
				no_more_data_panel.setVisibility(View.VISIBLE);
				no_more_data_img.setImageResource(ResourceHelper.getInstance(this).getDrawableId("no_network_icon"));
				no_more_data_tv.setText("网络都没有，还让我怎么相信爱情~");
				no_more_data_panel.setOnClickListener(null);
				no_more_data_img.setOnClickListener(null);
				no_more_data_tv.setOnClickListener(null);
			}else{
				if(pageLoading == null){
					pageLoading = (LinearLayout)main.findViewById(ResourceHelper.getInstance(this).getViewId("whole_page_loading"));
				}
				pageLoading.setVisibility(View.VISIBLE);
				if(mCircleView != null){
					mCircleView.startLoading();
				}
				// Pulling is disabled during the reload; setListData sets BOTH again once mlist
				// has at least page_size rows. Only page 1 is reloaded from here.
				lvMain.setMode(PullToRefreshBase.Mode.DISABLED);
				no_more_data_panel.setVisibility(View.GONE);
				if(page_no == 1){
					isUserRequestOk = false;
					isOrgRequestOk = false;
					queryOrgAnswer();
					queryUserAnswer();
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		int usercount;
		if(isOrgRequestOk){
			usercount = userTotalCount;
		}else{
			usercount = -1;
		}
		intent.putExtra("usercount", usercount);
		intent.putExtra("acceptcount", acceptCount);
		if(orgList.size() > 0){
			intent.putExtra("haveorg", true);
		}
		intent.putExtra("eventid", EVENTID);
		if(newReplyModel != null){
			intent.putExtra("repliername", newReplyModel.getUser_name());
			intent.putExtra("answercontent", newReplyModel.getAnswer_content());
		}
		setResult(source == 1 ? 102 : 101, intent);
		this.finish();
	}

	/**
	 * With an empty stored ticket nothing happens, with no dialog or message. A fresh ticket goes
	 * straight to getAllCityList; a stale one is refreshed first.
	 */
	private void refreshToken() {
		  String accessTicket = PrefsUtil.getString(this, "current_access_ticket");
		  if(!accessTicket.isEmpty()){
			  boolean isAccessTicketFresh = AccessTicketProxy.getInstance(this).isTicketFresh();
			  if(!isAccessTicketFresh){
				  AccessTicketProxy.getInstance(this).refreshTicket(accessTicket,new AccessTicketProxy.TicketCallback() {
					  
					  @Override
					  public void onSuccess(String ticket) {
						  getAllCityList();
					  }
					  
					  @Override
					  public void onFailed(String code) {
						  // On failure code 900902 an account login (user_info03 == 1) logs in
						  // again with the saved name and password. Any other login marks the
						  // account inactive, drops the ticket and opens the login screen.
						  if(code.equalsIgnoreCase("900902")){
							if(PrefsUtil.getInt(VoiceDetailActivity.this, "user_info03") == 1){//第三方登录
							      String openid = PrefsUtil.getString(VoiceDetailActivity.this, "user_info01");
							      String access_token = PrefsUtil.getString(VoiceDetailActivity.this, "user_info02");
							      UserProxy.getInstance(VoiceDetailActivity.this).loginByAccount(openid, access_token, "", new UserProxy.StringCallback() {
										
										@Override
										public void onSuccess(String userId) {
											getAllCityList();
										}
										
										@Override
										public void onFailed(String msg) {
											mHandler.obtainMessage(ANSWER_QUESTION_FAILED).sendToTarget();
											
										}
									});
							      
							}else{
								
								UserModel ns = AccountsDbAdapter.getInstance(VoiceDetailActivity.this).getActiveProfile();
							    if(ns != null){
							    	mAccount = ns.getmUserid();
								    AccountsDbAdapter.getInstance(VoiceDetailActivity.this).updateUserStatus(mAccount, false);
							    }
								PrefsUtil.remove(getApplicationContext(), "current_access_ticket");
								Intent intent = new Intent(VoiceDetailActivity.this, LoginActivity.class);
								startActivity(intent);
								
							}
						  }
					  }

					// A numeric failure ends the post as ANSWER_QUESTION_FAILED, which dismisses
					// the dialog and shows a toast.
					@Override
					public void onFailed(int code) {
						mHandler.obtainMessage(ANSWER_QUESTION_FAILED).sendToTarget();
						
					}
				  });
			  }else{
				  getAllCityList();
			  }
		  }
	}
	
	
	 	/**
	 	 * A missing city record and an empty appID both go through getHttpheadList, whose success
	 	 * also ends in AnswerQuestion.
	 	 */
	 	private void getAllCityList(){ 
	 		   CityListDbAdapter dbAdpter = CityListDbAdapter.getInstance(VoiceDetailActivity.this);
	 		   CityListModel nsCur=dbAdpter.getCityByCode(PrefsUtil.getString(VoiceDetailActivity.this, "selected_city_code"));
	 		   if(nsCur != null){
	 			   String appID = nsCur.getAppID();
		 		   if((!TextUtils.isEmpty(appID)) && (!appID.isEmpty())){//本地存在就不用请求服务器(appID 不为空)
		 			  AnswerQuestion();
		 		   }else{
		 			 getHttpheadList();
		 		   }
	 		   }else{
	 			  getHttpheadList();
	 		   }
 	}
	    
	    private void getHttpheadList() {
			 QuestionProxy.getInstance(VoiceDetailActivity.this).syncHeadData(new QuestionProxy.HeadSyncCallback() {
				 
				 @Override
				 public void onSuccess() {
					 AnswerQuestion();
				 }
				@Override
				public void onCodeError(int statusCode) {
					mHandler.obtainMessage(ANSWER_QUESTION_FAILED).sendToTarget();
				}
			});
		}
	    
	    /**
	     * Final step of posting a new answer. Without a loaded ticket the login screen opens
	     * instead; otherwise submitAnswer's result goes to mHandler, and ANSWER_QUESTION_SUCCESS
	     * inserts replyTempModel with the returned id.
	     */
	    private void AnswerQuestion(){
			showLoadingDialog();
			if (!AccessTicketProxy.getInstance(this).isTicketLoaded()) {
				dismissLoadingDialog();
				startActivity(LoginActivity.class);
				return ;
			}
			String ticket = PrefsUtil.getString(this,"current_access_ticket");
			QuestionProxy.getInstance(this).submitAnswer(EVENTID, chat_content, ticket, new QuestionProxy.ResultCallback() {				
				@Override
				public void onSuccess(String cmtID) {
					mHandler.obtainMessage(ANSWER_QUESTION_SUCCESS, cmtID).sendToTarget();
				}
				
				@Override
				public void onMessageError(String rtnMsg) {
					mHandler.obtainMessage(ANSWER_QUESTION_FAILED, rtnMsg).sendToTarget();
				}
				
				@Override
				public void onCodeError(int statusCode) {
					mHandler.obtainMessage(ANSWER_QUESTION_FAILED).sendToTarget();
				}
			});
		}

	/**
	 * The limit of 3 is checked against the local acceptCount; at 3 TOO_MANY_ACCEPT is posted
	 * without any request. reportComment is the call used to accept.
	 */
	private void acceptUserAnswer(String userId, String objId){
		if(acceptCount < 3){
			QuestionProxy.getInstance(this).reportComment(userId, objId, new QuestionProxy.ActionResultCallback() {
				@Override
				public void onSuccess(String msg) {
					mHandler.obtainMessage(ACCEPT_ANSWER__SUCCESS).sendToTarget();
				}

				@Override
				public void onCodeError(int statusCode) {
					mHandler.obtainMessage(ACCEPT_ANSWER__FAILED).sendToTarget();
				}

				@Override
				public void onMessageError(String rtnMsg) {
					mHandler.obtainMessage(ACCEPT_ANSWER__FAILED).sendToTarget();
				}
			});
		}else{
			mHandler.obtainMessage(TOO_MANY_ACCEPT).sendToTarget();
		}
	}

	/**
	 * Sends a reply to clickedModel. On success the reply gets its server id and is attached to
	 * the comment list of its top-level answer before the handler inserts it into mlist.
	 */
	private void replyUserAnswer(String comment, VoiceAnswerModel replyModel){
		if(activeUser == null){
			return;
		}
		// The person being replied to: an answer's author or a reply's commenter. For any other
		// answerType both stay empty strings.
		String replyId = "";
		String replyName = "";
		if(replyModel.getAnswerType() == 2){
			replyId = replyModel.getUser_id();
			replyName = replyModel.getUser_name();
		}else if(replyModel.getAnswerType() == 3){
			replyId = replyModel.getComment_user_id();
			replyName = replyModel.getComment_username();
		}


		QuestionProxy.getInstance(this).submitComment(EVENTID, comment, activeUser.getmUserid(), activeUser.getmNickname(), replyId, replyName, replyTempModel.getParent_id(), new QuestionProxy.ResultCallback() {
			@Override
			public void onSuccess(String msg) {
				if(replyTempModel != null){
					replyTempModel.setComment_id(msg);
				}

				// A reply to a reply is kept in the comment list of the answer it hangs under.
				VoiceAnswerModel ownerModel = clickedModel;
				// If no answer in mlist has a comment_id equal to the parent id, ownerModel stays
				// the clicked reply and the new reply is attached to it.
				if(ownerModel.getAnswerType() == 3){
					for(VoiceAnswerModel cmt : mlist){
						if(cmt.getAnswerType() == 2 && cmt.getComment_id().equals(ownerModel.getParent_id())){
							ownerModel = cmt;
							break;
						}
					}
				}
				if(ownerModel.getComment() == null){
					List<VoiceAnswerModel> secondList = new ArrayList<VoiceAnswerModel>();
					secondList.add(replyTempModel);
					ownerModel.setComment(secondList);
				}else{
					ownerModel.getComment().add(replyTempModel);
				}
                mHandler.obtainMessage(REPLY_ANSWER_QUESTION_SUCCESS).sendToTarget();
            }

			@Override
			public void onCodeError(int statusCode) {
				mHandler.obtainMessage(REPLY_ANSWER_QUESTION_FAILED).sendToTarget();
			}

			@Override
			public void onMessageError(String rtnMsg) {
				mHandler.obtainMessage(REPLY_ANSWER_QUESTION_FAILED).sendToTarget();
			}
		});
	}

	private void updateUserAnswerList(VoiceAnswerModel model){
		if(model != null){
			// The model must already be in mlist. Its search uses the index without a check, and
			// an index equal to the list size would throw. Replies no longer in mlist are skipped.
			int index = 0;

			for(VoiceAnswerModel cmt : mlist){
				if(model.getComment_id().equals(cmt.getComment_id())){
					break;
				}
				index += 1;
			}
			mlist.remove(index);

			// The answer is reinserted as accepted first, then each of its replies is taken out
			// and reinserted so they follow the answer's new place; insertSingleAnswer finds a
			// reply's position from its parent.
			model.setIs_accept(1);
			insertSingleAnswer(model);
			if(model.getComment() != null){
				for(VoiceAnswerModel cmt : model.getComment()){
					int idx = 0;
					for(Iterator<VoiceAnswerModel> it = mlist.iterator();it.hasNext();){
						VoiceAnswerModel voiceModel = it.next();
						if(cmt.equals(voiceModel)){
							break;
						}
						idx++;
					}
					// A reply that cannot be found leaves idx equal to the list size and is
					// skipped.
					if(idx < mlist.size()){
						mlist.remove(idx);
						insertSingleAnswer(cmt);
					}
				}
			}
		}
	}
    //插入单个数据
	private void insertSingleAnswer(VoiceAnswerModel model) {
		// Finds where model belongs in mlist and inserts it there. An answer (type 2) goes among
		// answers: accepted before unaccepted, accepted ones by newest top_time, the rest by
		// newest create_time. A reply (type 3) goes after its parent answer and that answer's
		// earlier replies. Any other type goes to index 0.
		int index = 0;
		long curModel = DateUtils.parseToMillis(model.getCreate_time());
		// A missing top_time counts as 0, so an accepted answer without one sorts after accepted
		// answers that have one.
		long curModelTopTime = 0;

		if (model.getTop_time() != null && !model.getTop_time().isEmpty()) {
			curModelTopTime = DateUtils.parseToMillis(model.getTop_time());
		}

		if (2 == model.getAnswerType()) {
			for (VoiceAnswerModel cmt : mlist) {
				// Rows that are not answers are counted and passed, so index ends up after head
				// rows, org rows and the replies of answers that rank higher. Example: [head, A
				// accepted, A's reply, B unaccepted 09:00] with new unaccepted C at 09:30 passes
				// head, A and the reply, then stops at B, giving index 3.
				if (cmt.getAnswerType() != 2) {
					index++;
					continue;
				}

				if (model.getIs_accept() < cmt.getIs_accept()) {
					index++;
				}else if(model.getIs_accept() > cmt.getIs_accept()){
					break;
				} else if (model.getIs_accept() == cmt.getIs_accept()
						&& model.getIs_accept() == 1) {

					long crtCmt = 0;

					if (cmt.getTop_time() != null
							&& !cmt.getTop_time().isEmpty()) {
						crtCmt = DateUtils.parseToMillis(cmt.getTop_time());
					}

					if (curModelTopTime >= crtCmt) {
						break;
					}

					index++;
				} else {
					// Unaccepted answers compare create_time; an equal time places the new one
					// first. If no row stops the loop, index reaches the list size and the row is
					// appended.
					long crtCmt = DateUtils.parseToMillis(cmt.getCreate_time());
					if (curModel >= crtCmt) {
						break;
					}
					index++;
				}
			}
		} else if (3 == model.getAnswerType()) {
			VoiceAnswerModel parentModel = null;

			for (VoiceAnswerModel cmt : mlist) {
				if (parentModel == null) {
					if (cmt.getAnswerType() == 2
							&& cmt.getComment_id().equals(model.getParent_id())) {
						parentModel = cmt;
					}
					// Index counts up to and including the parent. If no parent is found it
					// reaches the list size and the reply is appended.
					index++;
				} else {
					// Sibling replies with create_time up to the new one's are passed, so replies
					// stay oldest first under their answer.
					if (cmt.getParent_id() != null && cmt.getParent_id().equals(model.getParent_id())
							&& curModel >= DateUtils.parseToMillis(cmt.getCreate_time())) {
						index++;
					} else {
						break;
					}
				}
			}
		}
		mlist.add(index, model);
	}

	private void deleteAnswerResponse() {
		if(clickedModel != null){
			// A reply removes only its own row; an answer also removes each of its replies found
			// by comment_id.
			if(clickedModel.getAnswerType() == 3){
				int index = 0;
				for(VoiceAnswerModel cmt : mlist){
					if(clickedModel.getComment_id().equals(cmt.getComment_id())){
						break;
					}
					index+= 1;
				}
				mlist.remove(index);
			}else{
				int index = 0;
				for(VoiceAnswerModel cmt : mlist){
					if(clickedModel.getComment_id().equals(cmt.getComment_id())){
						break;
					}
					index+= 1;
				}
				mlist.remove(index);

				if(clickedModel.getComment() != null){
					for(VoiceAnswerModel comment : clickedModel.getComment()){
						int idx = 0;
						for(VoiceAnswerModel cmt : mlist){
							if(comment.getComment_id().equals(cmt.getComment_id())){
								break;
							}
							idx+= 1;
						}
						// A reply deleted earlier in this visit is no longer in the list.
						if(idx < mlist.size()){
							mlist.remove(idx);
						}
					}
				}
			}
		}

		// Cleared so the next send posts a new top-level answer.
		clickedModel = null;
	}

	private void setOrgData(VoiceQuestoinResModel voiceModel){
		if(voiceModel == null) {
			return;
		}
		this.voiceModel = voiceModel;
		UserModel userModel = AccountsDbAdapter.getInstance(VoiceDetailActivity.this).getActiveProfile();
		// When the active user owns the question, the top-right button is hidden.
		if(userModel != null && voiceModel!=null && !TextUtils.isEmpty(voiceModel.getUser_id()) && voiceModel.getUser_id().equals(userModel.getmUserid())){
			btn_topright.setVisibility(View.GONE);
		}
		tvName.setText(voiceModel.getName());
		if(TextUtils.isEmpty(voiceModel.getAddress())){
			ivLocation.setVisibility(View.GONE);
			tvAdress.setVisibility(View.GONE);
		}else{
			tvAdress.setText(voiceModel.getAddress());
		}

		// Total answers, shown in the header and adjusted locally on post, reply and delete.
		userTotalCount = voiceModel.getComment_num();


		tvAnswerNum.setText(""+userTotalCount);
		// The status icon takes the first match: resolved when the node name equals the literal
		// checked, then answered when there are answers and the question is reviewed, then
		// unapplied for status 0, else hidden.
		if("已解决".equals(voiceModel.getNode_name())){
			ivDealStatus.setImageResource(ResourceHelper.getInstance(VoiceDetailActivity.this).getDrawableId("ic_status_resolved"));
			ivDealStatus.setVisibility(View.VISIBLE);
		}else if(userTotalCount > 0 && questionStatus != 0){
			ivDealStatus.setImageResource(ResourceHelper.getInstance(VoiceDetailActivity.this).getDrawableId("ic_status_answered"));
			ivDealStatus.setVisibility(View.VISIBLE);
		}else if(questionStatus == 0){
			ivDealStatus.setImageResource(ResourceHelper.getInstance(VoiceDetailActivity.this).getDrawableId("ic_status_unapplied"));
			ivDealStatus.setVisibility(View.VISIBLE);
		}else{
			ivDealStatus.setVisibility(View.GONE);
		}

		tvPublishTime.setText(""+DateUtils.formatRelativeTime(voiceModel.getCreate_time()));
		tvQuestion.setText(voiceModel.getContent());
		tvTitle.setText(voiceModel.getTitle());

		String img = voiceModel.getImage_url();
		if(!TextUtils.isEmpty(img)){
			gvImg.setVisibility(View.VISIBLE);
			// Images are comma-separated URLs. Each cell is (screenWidth minus 45dp) / 3: on a
			// 1080px screen where 45dp is 135px, each cell is 315px.
			String[] imgs = img.split(",");
			GalleryImageAdapter imageAdapter = new GalleryImageAdapter(VoiceDetailActivity.this, imgs);
			imageAdapter.setItemWidth((screenWidth- KeyboardUtils.dip2px(VoiceDetailActivity.this, 45.0F)) /3);
			gvImg.setAdapter(imageAdapter);
		}else{
			gvImg.setVisibility(View.GONE);
		}

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(ResourceHelper.getInstance(VoiceDetailActivity.this).getDrawableId("icon_default_head"))
				.showImageForEmptyUri(ResourceHelper.getInstance(VoiceDetailActivity.this).getDrawableId("icon_default_head"))
				.showImageOnFail(ResourceHelper.getInstance(VoiceDetailActivity.this).getDrawableId("icon_default_head"))
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		if(voiceModel.getUser_id() != null && !voiceModel.getUser_id().isEmpty()){
			// The avatar URL is the avatar base, the user id, ".jpg" and MyHomePageFragment's tag;
			// the default head icon shows while loading, for an empty URL and on failure.
			String nvurl = ServerConfig.getAvatarUrl()+voiceModel.getUser_id()+".jpg"+ MyHomePageFragment.getTag(VoiceDetailActivity.this);
			ImageLoader.getInstance().displayImage(nvurl
					, civHeadPhoto,options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
													FailReason failReason) {}

						@Override
						public void onLoadingComplete(String imageUri, View view,
													  Bitmap loadedImage) {}
					}, new ImageLoadingProgressListener() {
						@Override
						public void onProgressUpdate(String imageUri, View view, int current,
													 int total) {
						}
					});
		}
		//1,政府回复
		if(voiceModel.getGovCommentList() != null && voiceModel.getGovCommentList().size() > 0){
			// Each org reply is tagged 1 and put at index 0, so orgList holds them in reverse
			// server order: [g1, g2, g3] becomes [g3, g2, g1].
			for(VoiceAnswerModel model : voiceModel.getGovCommentList()){
				model.answerType = 1;
				orgList.add(0, model);
			}
		}
	}

	/**
	 * Copies the page's non-null answers into userList. On page 1 acceptCount is reset so
	 * setListData can recount accepted answers, and only page-1 rows are counted.
	 */
	private void setUserData(VoiceUserAnswerResModel response){
		if(response == null){
			return;
		}

		if(response.getResultList() != null && response.getResultList().size() > 0){
			if(page_no == 1){
				userList.clear();
				acceptCount = 0;
			}
			for(VoiceAnswerModel model : response.getResultList()){
				if(model != null){
					userList.add(model);
				}
			}
		}

	}

	/**
	 * Merges the latest results into mlist, runs once both queries have reported back. The org
	 * section is added only on the first fill, when mlist is empty. Each answer not yet listed by
	 * comment_id (ignoring case) is tagged 2 and inserted with its replies tagged 3, with a head
	 * row put before the first one.
	 */
	private void setListData(){
		if(orgList != null && orgList.size() > 0 && mlist.size() == 0){
			VoiceAnswerModel commentModel = new VoiceAnswerModel();

			commentModel.setAnswerType(0);
			mlist.add(commentModel);
			mlist.addAll(orgList);
		}

		if(userList != null && userList.size() > 0){
			for (VoiceAnswerModel cmt : userList){
				if(page_no == 1 && cmt.getIs_accept() == 1){
					acceptCount += 1;
				}

				// Matching on comment_id keeps reloads and repeated pages from listing an answer
				// twice.
				boolean handle = true;
				for(Iterator<VoiceAnswerModel> it = mlist.iterator();it.hasNext();){
					VoiceAnswerModel voiceModel = it.next();
					if(cmt.getComment_id().equalsIgnoreCase(voiceModel.getComment_id())){
						handle = false;
						break;
					}
				}

				if(handle){
					if(!haveAddTail){
						VoiceAnswerModel model = new VoiceAnswerModel();
						model.setAnswerType(0);

						mlist.add(model);
						haveAddTail = true;
					}

					cmt.answerType = 2;
					insertSingleAnswer(cmt);

					if(cmt.getComment() != null && cmt.getComment().size() > 0){
						for (VoiceAnswerModel ops : cmt.getComment()){
							ops.answerType = 3;
							insertSingleAnswer(ops);
						}
					}

				}
			}
		}

		// The spinner hides only when both flags are set. The empty placeholder is added only if
		// there are no org replies, no answers and no head row yet.
		if(isUserRequestOk&&isOrgRequestOk){
			if(pageLoading != null){
				if(mCircleView != null){
					mCircleView.stopLoading();
				}
				pageLoading.setVisibility(View.INVISIBLE);
				content_panel.setVisibility(View.VISIBLE);

				if(orgList != null && orgList.size() == 0 && userList != null && userList.size() == 0 && !haveAddTail){
					VoiceAnswerModel model = new VoiceAnswerModel();
					model.setAnswerType(0);

					mlist.add(model);
					haveAddTail = true;

					VoiceAnswerModel ansTail = new VoiceAnswerModel();
					ansTail.answerType = 5;
					mlist.add(ansTail);
				}
			}

			if(mAdapter != null){
				Log.d("voiceDetalLog", "notifyDataSetChanged");
				mAdapter.notifyDataSetChanged();
			}
		}

		// The newest reply is recomputed only after page 1; later pages keep the earlier choice.
		if(page_no == 1){
			newReplyModel = null;
			getNewReply();
		}

		page_no += 1;
		// mlist.size() counts head rows, org rows and replies as well, so pulling is enabled once
		// 20 rows of any kind are listed.
		if(mlist != null && mlist.size() >= page_size){
			lvMain.setMode(PullToRefreshBase.Mode.BOTH);
		}
	}

	/**
	 * A touch down outside the input area while an EditText has focus hides the keyboard, moves
	 * focus to tvDelevertop and returns true, so the tap goes no further; other touches pass on
	 * normally.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
				if(imm.isActive()){
					HideSoftInput(v.getWindowToken());
					tvDelevertop.requestFocus();
					return true;
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Touch coordinates at the activity level are window-relative, matching getLocationInWindow.
	 * The strict comparisons count a touch exactly on the bar's edge as outside, and any
	 * non-EditText focus gives false.
	 */
	private boolean isHideInput(View v, MotionEvent ev) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			//获取输入框当前的location位置  
			chat_input_area.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + chat_input_area.getHeight();
			int right = left + chat_input_area.getWidth();
			if (ev.getX() > left && ev.getX() < right
					&& ev.getY() > top && ev.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件  
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
	// 获取InputMethodManager，隐藏软键盘
    private void HideSoftInput(IBinder token) {
    	// A null token, such as from a view no longer attached, leaves the keyboard as it is.
    	if (token != null) {
    		InputMethodManager im = (InputMethodManager) getSystemService(
    				INPUT_METHOD_SERVICE);
    		im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
    	}
    }
}
