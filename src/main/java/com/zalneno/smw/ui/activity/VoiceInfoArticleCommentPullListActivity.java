/*
 * Shows an article's comments in a pull-to-refresh list and lets the signed-in user post a
 * comment, reply to a comment or delete their own. Every network result goes through postResult,
 * which posts a Message to the handler under code 0 (page load), 1 (delete) or 2 (submit); the
 * handler then updates the adapter, pageOffset, commentCount and the empty-list panel.
 * selectedItem is shared state: tapping a row sets it, the popup and reply flow read it, and
 * submitComment uses it to choose between a new top-level comment and a reply. A submit first
 * passes through checkTicketAndSubmit, which may refresh the stored ticket or log in again before
 * submitComment runs. Leaving by Back or the back button returns the adjusted commentCount and the
 * incoming position to the caller.
 */
package com.zalneno.smw.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneno.smw.business.voice.vo.Comment2FormVo;
import com.zalneno.smw.business.voice.vo.CommentChild;
import com.zalneno.smw.business.voice.vo.CommentListItem;
import com.zalneno.smw.business.voice.vo.CommentUser;
import com.zalneno.smw.business.voice.vo.CommitCommentResult;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.emoji.FaceRelativeLayout;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.proxy.PointProxy;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.serveragent.BaseAgent;
import com.zalneno.smw.serveragent.NewsAgent;
import com.zalneno.smw.ui.adapter.CommentListAdapter;
import com.zalneno.smw.utils.DateUtils;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.KeyboardUtils;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 文章评论有下拉刷新的列表页
 */
public class VoiceInfoArticleCommentPullListActivity extends Activity {

	/**
	 * Passed to PointProxy.getPointsChange after a comment is accepted.
	 */
	private final String appId = "APP0000000001001";

	/**
	 * Anchor view for showAtLocation in showPopupWindow.
	 */
	private View detailRootView = null;

	/**
	 * Comment received in the "selectedComment" extra. After the first page loads, the handler
	 * opens a reply to it. It is cleared after any submit result so later refreshes do not reopen
	 * that reply.
	 */
	private Comment2FormVo selectedComment = null;

	/**
	 * Action popup shown on a row tap. Its dismiss listener restores the window alpha and decides
	 * whether selectedItem survives.
	 */
	private PopupWindow popupWindow = null;
	private String articleId = null;
	/**
	 * -1 means the count is unknown because the extra was missing or not a number. The count is
	 * only adjusted and returned while it is 0 or more.
	 */
	private int commentCount = -1;
	/**
	 * Single action label in the popup. It is relabeled and given a new listener on every row tap,
	 * as "删除" for the user's own comment or "回复" otherwise.
	 */
	private TextView replyDeleteTv = null;
	/**
	 * Number of comments received so far, sent as the server offset. Pull-down resets it to 0 and
	 * each non-empty page adds its size, so two pages of 10 give 20.
	 */
	private int pageOffset = 0;
	private TextView sendButton = null;
	/**
	 * Receives focus when a touch outside the input hides the keyboard, so the EditText stops
	 * holding focus.
	 */
	private TextView dummyFocusView = null;
	private EditText inputEditText = null;
	private PullToRefreshListView pullRefreshListView = null;
	private CommentListAdapter commentAdapter = null;
	private FaceRelativeLayout faceInputLayout = null;
	/**
	 * Row the user is acting on. null means a new top-level comment. It is set by a row tap or by
	 * the first page load, and cleared by cancel, title tap, outside touch and the delete and
	 * submit results.
	 */
	private CommentListItem selectedItem = null;
	// 弹出框关闭时是否保留当前选中的评论
	private boolean actionPending = false;
	/**
	 * Text checked by the send click and read later by submitComment, which may run only after an
	 * asynchronous ticket refresh or login.
	 */
	private String commentContent;
	private NewsAgent serverAgent = new NewsAgent();
	private Gson gson = new Gson();
	/** 进度框 */
	private Dialog progressDialog = null;
	/**
	 * Row position received from the caller, echoed back in the result when it is 0 or more.
	 */
	private int position = -1;
	/**
	 * Panel shown when the first page comes back empty or when deleting leaves the list empty.
	 */
	private LinearLayout noMoreDataPanel;

	/**
	 * 评论加载、删除、提交的结果通过此handler处理
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// msg.what selects the operation: 0 for a page load, 1 for a delete and 2 for a
			// submit. The result flag comes from the "isSuccess" bundle entry.
			switch (msg.what) {
			case 0:
				// 拉取 评论列表
				boolean isSucceed = false;
				if (msg.getData() != null) {
					isSucceed = msg.getData().getBoolean("isSuccess", false);
				}
				if (isSucceed) {
					if (msg.obj != null) {
						List<Comment2FormVo> comments = (List<Comment2FormVo>) msg.obj;
						if (comments.size() > 0) {
							// Offset 0 marks a first page or a pull-down refresh, so the list
							// contents are replaced rather than merged.
							if (pageOffset == 0) {
								
								// 如果要回复的评论在已加载的评论中，则直接开启回复
								noMoreDataPanel.setVisibility(View.INVISIBLE);
								commentAdapter.setComments(comments);
								selectedItem = commentAdapter.findItemByComment(selectedComment);
								if (selectedItem != null) {
									startReply();
								} else {
									// The comment to reply to is not in the first page, so it is
									// appended as a row, looked up again as an item, and the reply
									// is opened on it.
									if (selectedComment != null) {
										commentAdapter.appendComment(selectedComment);
										commentAdapter.notifyDataSetChanged();
										selectedItem = commentAdapter.findItemByComment(selectedComment);
										startReply();
									}
								}
								
								commentAdapter.notifyDataSetChanged();
							} else {
								// A later page is merged into the list. When mergeComments reports
								// false, the same "no more comments" toast as an empty page is
								// shown.
								if (commentAdapter.mergeComments(comments)) {
									commentAdapter.notifyDataSetChanged();
								} else {
									Toast.makeText(VoiceInfoArticleCommentPullListActivity.this, "没有更多的评论了", Toast.LENGTH_LONG).show();
								}
							}
							// The offset grows by the raw count received, even when the merge
							// added nothing. For example, an offset of 10 plus 10 received gives
							// 20 for the next pull-up.
							pageOffset += comments.size();
						} else {
							// An empty reply on the first page shows the empty panel. On a later
							// page it only produces a toast.
							if (pageOffset == 0) {
								noMoreDataPanel.setVisibility(View.VISIBLE);
							} else {
								noMoreDataPanel.setVisibility(View.INVISIBLE);
								Toast.makeText(VoiceInfoArticleCommentPullListActivity.this, "没有更多的评论了", Toast.LENGTH_LONG).show();
							}
						}
					} else {
						Toast.makeText(VoiceInfoArticleCommentPullListActivity.this, "获取评论列表失败", Toast.LENGTH_LONG).show();
					}
				} else {
					// 加载评论失败
					Toast.makeText(VoiceInfoArticleCommentPullListActivity.this, "获取评论列表失败", Toast.LENGTH_LONG).show();
				}
				// Called in every branch of the load case so the pull spinner always stops.
				pullRefreshListView.onRefreshComplete();
				break;
			// Removal relies on selectedItem still being set. The delete confirmation sets
			// actionPending before dismissing the popup, so the dismiss listener keeps the item
			// for this step.
			case 1:
				// 删除评论结果
				popupWindow.dismiss();
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				boolean isSuccess = false;
				if (msg.getData() != null) {
					isSuccess = msg.getData().getBoolean("isSuccess", false);
				}
				if (isSuccess) {
					if (commentAdapter.removeComment(selectedItem)) {
						commentAdapter.notifyDataSetChanged();
						if (commentAdapter.getComments().size() > 0) {
							noMoreDataPanel.setVisibility(View.INVISIBLE);
						} else {
							noMoreDataPanel.setVisibility(View.VISIBLE);
						}
					}

					// 回复总数减一
					if (commentCount >= 0) {
						commentCount--;
					}
				} else {
					Toast.makeText(VoiceInfoArticleCommentPullListActivity.this, "评论删除失败，请稍后重试", Toast.LENGTH_LONG).show();
				}
				pullRefreshListView.onRefreshComplete();
				// Clears the action state whether or not the delete succeeded.
				actionPending = false;
				selectedItem = null;
				break;
			// Submit result. On success, msg.obj is the CommentListItem built by submitComment,
			// carrying the server-assigned id.
			case 2:
				// 提交评论结果
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				isSuccess = false;
				if (msg.getData() != null) {
					isSuccess = msg.getData().getBoolean("isSuccess", false);
				}
				if (isSuccess) {
					noMoreDataPanel.setVisibility(View.INVISIBLE);
					
					inputEditText.setText("");
					inputEditText.setHint("发表您的意见吧");

					// 进行积分的请求
					PointProxy.getInstance(VoiceInfoArticleCommentPullListActivity.this).getPointsChange(appId,
							PrefsUtil.getString(VoiceInfoArticleCommentPullListActivity.this, "selected_city_code"),
							PrefsUtil.getString(VoiceInfoArticleCommentPullListActivity.this, "current_access_ticket"),
							new PointProxy.PointCallback() {

								@Override
								public void onSuccess(final String points) {
									Log.d("Point", "VoiceInfoArticleCommentPullListActivity-points = " + points);
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											DialogUtil.showCustomToast(VoiceInfoArticleCommentPullListActivity.this, "发布评论成功", points);
										}
									});
								}

								@Override
								public void onError(final String rtnCode, final String rtnMsg) {
									Log.d("Point", "VoiceInfoArticleCommentPullListActivity-rtnCode = " + rtnCode + " rtnMsg = " + rtnMsg);
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											Toast.makeText(VoiceInfoArticleCommentPullListActivity.this, "发布评论成功", Toast.LENGTH_LONG).show();
										}
									});
								}
							});

					CommentListItem item = (CommentListItem) msg.obj;

					// The adapter places the new item, either the root comment or the reply
					// attached to the selected row, and the list is refreshed only when it reports
					// a change.
					if (commentAdapter.insertComment(item)) {
						commentAdapter.notifyDataSetChanged();
					}

					resetInput();

					// 回复总数加1
					if (commentCount >= 0) {
						commentCount++;
					}
				} else {
					Toast.makeText(VoiceInfoArticleCommentPullListActivity.this, "评论提交失败，请稍后重试", Toast.LENGTH_LONG).show();
				}
				pullRefreshListView.onRefreshComplete();
				// Both targets are cleared after every submit result, so the next send creates a
				// top-level comment unless a row is tapped again.
				selectedComment = null;
				selectedItem = null;
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Clears the input, closes the emoji area and hides the keyboard after a successful submit.
	 */
	private void resetInput() {
		inputEditText.setText("");

		// 清空并隐藏表情
		faceInputLayout.dismissOperateArea();

		// 隐藏键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Stops any display tasks the shared ImageLoader is running before this screen builds its
		// views.
		ImageLoader.getInstance().stop();
		
		setContentView(ResourceHelper.getInstance(this).getLayoutId("voice_information_comment_pull2fresh_layout"));
		detailRootView = findViewById(ResourceHelper.getInstance(this).getViewId("detail_root_view"));
		noMoreDataPanel = (LinearLayout) findViewById(ResourceHelper.getInstance(this).getViewId("no_more_data_panel"));

		articleId = getIntent().getStringExtra("articleId");
		position = getIntent().getIntExtra("position", -1);

		// Integer.parseInt throws on a missing (null) or non-numeric extra, and the catch leaves
		// the count at the unknown value -1.
		String stringExtra = getIntent().getStringExtra("commentCount");
		try {
			commentCount = Integer.parseInt(stringExtra);
		} catch (Exception e) {
			commentCount = -1;
			e.printStackTrace();
		}

		selectedComment = (Comment2FormVo) getIntent().getSerializableExtra("selectedComment");

		// Without an article id nothing can be loaded, so the activity closes at once.
		if (articleId != null) {
			// The views are set up before the first load because the handler and every listener
			// use them. A missing network skips only the initial load, and a pull-down can retry
			// later.
			initInputViews();

			initListView();

			initTitleBar();

			// 弹出对话框
			initPopupWindow();

			if (DeviceUtils.isNetworkAvailable(this)) {
				loadComments(articleId, 0);
			} else {
				Toast.makeText(this, "网络不可用", Toast.LENGTH_LONG).show();
			}
		} else {
			super.finish();
		}
	}

	private void initPopupWindow() {
		// Builds the action popup once. Its action label is reconfigured on each row tap.
		View popView = getLayoutInflater().inflate(ResourceHelper.getInstance(this).getLayoutId("voice_information_detail_comment_popup"), null);
		replyDeleteTv = (TextView) popView.findViewById(ResourceHelper.getInstance(this).getViewId("reply_delete_tv"));
		TextView canselTv = (TextView) popView.findViewById(ResourceHelper.getInstance(this).getViewId("cansel_tv"));
		canselTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel clears the target before dismissing, so the dismiss listener's reset
				// applies.
				actionPending = false;
				selectedItem = null;
				popupWindow.dismiss();
			}
		});
		// The true argument makes the popup focusable. The non-null background drawable lets an
		// outside touch or Back dismiss it.
		popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new PaintDrawable(0));
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Undoes the 0.5 dimming applied in showPopupWindow. When actionPending is true, a
				// delete or reply is using selectedItem, so only the flag is consumed. Otherwise
				// the target and the default hint are restored.
				if (popupWindow != null) {
					Window window = getWindow();
					WindowManager.LayoutParams attributes = window.getAttributes();
					attributes.alpha = 1f;
					window.setAttributes(attributes);

					if (!actionPending) {
						selectedItem = null;
						inputEditText.setHint("发表您的意见吧");
					} else {
						actionPending = false;
					}
				}
			}
		});

	}

	private void initTitleBar() {
		// Tapping the title bar abandons any reply target and restores the default hint.
		findViewById(ResourceHelper.getInstance(this).getViewId("title_bar")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				actionPending = false;
				selectedItem = null;
				inputEditText.setHint("发表您的意见吧");
			}
		});
		ImageButton backBtn = (ImageButton) findViewById(ResourceHelper.getInstance(this).getViewId("back_ib"));
		// Returns the same result as onBackPressed. The count is sent as a String, just as it was
		// received.
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				if (commentCount >= 0) {
					data.putExtra("commentCount", commentCount + "");
				}
				if (position >= 0) {
					data.putExtra("position", position);
				}
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		});
	}

	private void initListView() {
		pullRefreshListView = (PullToRefreshListView) findViewById(ResourceHelper.getInstance(this).getViewId("pull_refresh_list"));
		// BOTH turns on pull-down for refresh and pull-up for the next page.
		pullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		ListView refreshableView = pullRefreshListView.getRefreshableView();
		refreshableView.setDivider(null);
		commentAdapter = new CommentListAdapter(this);
		pullRefreshListView.setAdapter(commentAdapter);
		refreshableView.setDivider(null);
		refreshableView.setFadingEdgeLength(0);
		pullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (DeviceUtils.isNetworkAvailable(VoiceInfoArticleCommentPullListActivity.this)) {
					refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(DateUtils.getShortDateTime());
					// Pull-down resets the offset so the first page replaces the list, and any
					// pending reply target is handled again on that path.
					pageOffset = 0;
					loadComments(articleId, pageOffset);
				} else {
					Toast.makeText(VoiceInfoArticleCommentPullListActivity.this, "网络不可用", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
				if (DeviceUtils.isNetworkAvailable(VoiceInfoArticleCommentPullListActivity.this)) {
					// 加载更多
					loadComments(articleId, 0);
				} else {
					Toast.makeText(VoiceInfoArticleCommentPullListActivity.this, "网络不可用", Toast.LENGTH_LONG).show();
				}
			}
		});
		pullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row is read through the parent's adapter, and only CommentListItem entries
				// trigger an action.
				Object itemObj = parent.getAdapter().getItem(position);
				if (itemObj != null && itemObj instanceof CommentListItem) {
					selectedItem = (CommentListItem) itemObj;
					UserModel profile = AccountsDbAdapter.getInstance(VoiceInfoArticleCommentPullListActivity.this).getActiveProfile();
					// Without an active profile, a tap leads to the login screen instead of the
					// popup.
					if (profile != null) {
						// The author is taken from the reply's user for child rows and from the
						// top-level comment otherwise. The author decides between delete and
						// reply.
						String uid = selectedItem.isChildItem() ? selectedItem.getCommentChild().getCommentUser().getUserId() : selectedItem.getComment()
								.getUserId();
						if (profile.getmUserid().equals(uid)) {
							// 是否可以删除
							replyDeleteTv.setText("删除");
							replyDeleteTv.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									DialogUtil.showAlertDialog(VoiceInfoArticleCommentPullListActivity.this, "删除的评论将在评论列表中消失，确定删除吗？", "确定",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog, int which) {
													// Set before the popup is dismissed so the dismiss
													// listener keeps selectedItem for the delete result.
													actionPending = true;
													if (DeviceUtils.isNetworkAvailable(VoiceInfoArticleCommentPullListActivity.this)) {

														progressDialog = DialogUtil.showProgressDialog(VoiceInfoArticleCommentPullListActivity.this,
																"删除中");

														// A child row deletes the reply's id, and a
														// top-level row deletes the comment's id.
														if (selectedItem.isChildItem()) {
															deleteComment(selectedItem.getCommentChild().getId());
														} else {
															deleteComment(selectedItem.getComment().getId());
														}
														popupWindow.dismiss();
													} else {
														Toast.makeText(VoiceInfoArticleCommentPullListActivity.this, "网络不可用", Toast.LENGTH_LONG).show();
													}
												}
											}, "取消", new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog, int which) {
													popupWindow.dismiss();
												}
											});
								}
							});
						} else {
							// 是否可以回复
							replyDeleteTv.setText("回复");
							replyDeleteTv.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// actionPending is set first so that dismissing the popup does
									// not clear selectedItem before startReply reads it.
									actionPending = true;
									popupWindow.dismiss();
									startReply();
								}
							});
						}
						showPopupWindow();
					} else {
						// 跳转到登录界面
						Intent intent = new Intent(VoiceInfoArticleCommentPullListActivity.this, LoginActivity.class);
						intent.putExtra("TO_LOGIN", true);
						startActivity(intent);
					}
				}
			}
		});
	}

	/**
	 * Requires selectedItem to be set. It builds the hint from the target's nickname, so a reply
	 * to "abc" shows "回复 abc :", then clears the text, focuses the input and forces the keyboard
	 * open.
	 */
	private void startReply() {
		String hint = null;
		if (selectedItem.isChildItem()) {
			hint = "回复 " + selectedItem.getCommentChild().getCommentUser().getNickname();
		} else {
			hint = "回复 " + selectedItem.getComment().getNickname();
		}
		hint = hint + " :";
		inputEditText.setText("");
		inputEditText.setHint(hint);
		inputEditText.requestFocus();

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(inputEditText, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * The delete counts as a success only when the status is 200, the head rtnCode equals "000000"
	 * and the body is "success". Every other outcome posts code 1 with a false flag.
	 */
	private void deleteComment(final String commentId) {
		serverAgent.fetchNewsItem(new BaseAgent.ObjectCallback() {

			@Override
			public void onObjectReceived(int statusCode, JSONObject obj) {
				if (statusCode == 200 && obj != null) {
					if (obj.optJSONObject("head").optString("rtnCode").equalsIgnoreCase("000000")) {
						String body = obj.optString("body");
						try {
							if ("success".equalsIgnoreCase(body)) {
								// The id travels as msg.obj, but the delete case in the handler
								// works from selectedItem.
								postResult(1, true, commentId);
							} else {
								postResult(1, false, null);
							}
						} catch (Exception e) {
							postResult(1, false, null);
							e.printStackTrace();
						}
					} else {
						postResult(1, false, null);
					}
				} else {
					postResult(1, false, null);
				}
			}
		}, commentId);
	}

	private void initInputViews() {
		faceInputLayout = (FaceRelativeLayout) findViewById(ResourceHelper.getInstance(this).getViewId("chat_input_layout"));
		dummyFocusView = (TextView) findViewById(ResourceHelper.getInstance(this).getViewId("view1"));
		sendButton = (TextView) findViewById(ResourceHelper.getInstance(this).getViewId("chat_btn_send"));
		// The send button starts disabled. The text watcher and onResume keep its clickability and
		// background matched to whether the input has text.
		sendButton.setClickable(false);
		inputEditText = (EditText) findViewById(ResourceHelper.getInstance(this).getViewId("chat_edit_input"));
		inputEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				if (inputEditText.getText().length() > 0) {
					sendButton.setClickable(true);
					sendButton.setBackgroundResource(ResourceHelper.getInstance(VoiceInfoArticleCommentPullListActivity.this).getDrawableId("btn_login"));
				} else {
					sendButton.setClickable(false);
					sendButton.setBackgroundResource(ResourceHelper.getInstance(VoiceInfoArticleCommentPullListActivity.this).getDrawableId("btn_login_disable"));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		inputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus closes the emoji area so the keyboard and the emoji panel are not
				// shown together.
				if (hasFocus) {
					// 清空并隐藏表情
					faceInputLayout.dismissOperateArea();

					// 显示键盘
					InputMethodManager imm = (InputMethodManager) inputEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
				}
			}
		});

		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				KeyboardUtils.hideKeyboard(VoiceInfoArticleCommentPullListActivity.this, inputEditText);

				final String rawContent = inputEditText.getText().toString();
				// The 1000-character limit is checked on the text after repairUtf8.
				String content = DeviceUtils.repairUtf8(rawContent);
				int contentLength = content.length();
				if (contentLength > 1000) {
					Toast.makeText(VoiceInfoArticleCommentPullListActivity.this, "您最多可输入1000字", Toast.LENGTH_SHORT).show();
				} else {
					// Typed text that becomes empty after repairUtf8 is rejected as blank.
					if (rawContent.length() > 0 && contentLength == 0) {
						Toast.makeText(VoiceInfoArticleCommentPullListActivity.this, "输入内容不能为空", Toast.LENGTH_SHORT).show();
						return;
					}
					commentContent = content;
					if (DeviceUtils.isNetworkAvailable(VoiceInfoArticleCommentPullListActivity.this)) {
						UserModel profile = AccountsDbAdapter.getInstance(VoiceInfoArticleCommentPullListActivity.this).getActiveProfile();
						if (profile != null) {
							// The send click resets actionPending and the hint but leaves
							// selectedItem set. The submit may complete later and still needs to
							// know which row is being answered.
							checkTicketAndSubmit();

							// 恢复默认状态
							actionPending = false;
							inputEditText.setHint("发表您的意见吧");
						} else {
							// 跳转到登录界面
							Intent intent = new Intent(VoiceInfoArticleCommentPullListActivity.this, LoginActivity.class);
							intent.putExtra("TO_LOGIN", true);
							startActivity(intent);
						}
					} else {
						Toast.makeText(VoiceInfoArticleCommentPullListActivity.this, "网络不可用", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-syncs the send button with the input text, which may have changed while the activity
		// was paused.
		if (inputEditText.getText().length() > 0) {
			sendButton.setClickable(true);
			sendButton.setBackgroundResource(ResourceHelper.getInstance(VoiceInfoArticleCommentPullListActivity.this).getDrawableId("btn_login"));
		} else {
			sendButton.setClickable(false);
			sendButton.setBackgroundResource(ResourceHelper.getInstance(VoiceInfoArticleCommentPullListActivity.this).getDrawableId("btn_login_disable"));
		}
	}

	private void showPopupWindow() {
		// Dims the activity to half alpha until the dismiss listener restores it, then shows the
		// popup along the bottom-left of the root view.
		Window window = getWindow();
		WindowManager.LayoutParams attributes = window.getAttributes();
		attributes.alpha = 0.5f;
		window.setAttributes(attributes);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAtLocation(detailRootView, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
	}

	private void loadComments(String articleId, final int what) {
		// The server offset comes from the pageOffset field at the moment the request is built,
		// not from the what argument. The argument only becomes the message code, so every
		// caller here passes 0 to land in the load branch of the handler.
		serverAgent.fetchArticleComments(new BaseAgent.ObjectCallback() {

			@Override
			public void onObjectReceived(int statusCode, JSONObject obj) {
				// A success needs a 200 status, a head rtnCode of "000000" and a body that Gson
				// turns into a non-null list. A missing body becomes "" from optString, and Gson
				// gives null for it, which counts as a failure.
				if (statusCode == 200 && obj != null) {
					if (obj.optJSONObject("head").optString("rtnCode").equalsIgnoreCase("000000")) {
						String body = obj.optString("body");
						try {
							List<Comment2FormVo> localComments = gson.fromJson(body, new TypeToken<List<Comment2FormVo>>() {
							}.getType());
							if (localComments != null) {
								postResult(what, true, localComments);
							} else {
								postResult(what, false, null);
							}
						} catch (Exception e) {
							postResult(what, false, null);
							e.printStackTrace();
						}
					} else {
						postResult(what, false, null);
					}
				} else {
					postResult(what, false, null);
				}
			}
		}, articleId, pageOffset + "", "10", "0", "2147483647", "1");
	}

	private void postResult(int what, Boolean isSuccess, Object value) {
		// A fresh Bundle carries the flag. When isSuccess is null no bundle is attached, and the
		// handler reads the missing flag as false.
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.obj = value;
		if (isSuccess != null) {
			Bundle bundleData = new Bundle();
			bundleData.putBoolean("isSuccess", isSuccess);
			msg.setData(bundleData);
		}
		handler.sendMessage(msg);
	}

	@Override
	public void onBackPressed() {
		// The first Back only closes the emoji area when dismissOperateArea reports one was open.
		// Otherwise the activity finishes with the same result as the back button.
		if (!faceInputLayout.dismissOperateArea()) {
			Intent data = new Intent();
			if (commentCount >= 0) {
				data.putExtra("commentCount", commentCount + "");
			}
			if (position >= 0) {
				data.putExtra("position", position);
			}
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	}

	// ticket相关处理，开始
	private String userId = null;

	private void checkTicketAndSubmit() {
		// With an empty stored ticket nothing is submitted. A fresh ticket goes straight to
		// submitComment, and a stale one is refreshed first.
		String Ticket = PrefsUtil.getString(this, "current_access_ticket");
		if (!Ticket.isEmpty()) {
			if (!AccessTicketProxy.getInstance(this).isTicketFresh()) {
				AccessTicketProxy.getInstance(this).refreshTicket(Ticket, new AccessTicketProxy.TicketCallback() {

					@Override
					public void onSuccess(String Ticket) {
						submitComment();
					}

					@Override
					public void onFailed(String msg) {
						// Only the "900902" failure code is acted on. A stored setting of 1 under
						// "user_info03" triggers a login with the stored account and password and
						// then a retry. Otherwise the profile is marked inactive, the ticket is
						// removed and the login screen opens.
						if (msg.equalsIgnoreCase("900902")) {
							if (1 == PrefsUtil.getInt(VoiceInfoArticleCommentPullListActivity.this, "user_info03")) {
								String account = PrefsUtil.getString(VoiceInfoArticleCommentPullListActivity.this,
										"user_info01");
								String password = PrefsUtil.getString(VoiceInfoArticleCommentPullListActivity.this,
										"user_info02");
								UserProxy.getInstance(VoiceInfoArticleCommentPullListActivity.this).loginByAccount(account,
										password, "", new UserProxy.StringCallback() {

											@Override
											public void onSuccess(String msg) {
												submitComment();
											}

											@Override
											public void onFailed(String msg) {
												Toast.makeText(VoiceInfoArticleCommentPullListActivity.this, "评论提交失败，请稍后重试", Toast.LENGTH_LONG).show();
											}
										});
							} else {
								UserModel profile = AccountsDbAdapter.getInstance(VoiceInfoArticleCommentPullListActivity.this).getActiveProfile();
								if (profile != null) {
									userId = profile.getmUserid();
									AccountsDbAdapter.getInstance(VoiceInfoArticleCommentPullListActivity.this).updateUserStatus(userId, false);
								}
								PrefsUtil.remove(getApplicationContext(), "current_access_ticket");
								Intent intent = new Intent(VoiceInfoArticleCommentPullListActivity.this, LoginActivity.class);
								intent.putExtra("TO_LOGIN", true);
								startActivity(intent);
							}
						}
					}

					@Override
					public void onFailed(int msg) {
						// A refresh failure reported as an int code only shows the submit-failed
						// toast.
						Toast.makeText(VoiceInfoArticleCommentPullListActivity.this, "评论提交失败，请稍后重试", Toast.LENGTH_LONG).show();
					}
				});
			} else {
				submitComment();
			}
		}
	}

	// ticket相关处理，结束

	private class CommentCommitCallback implements BaseAgent.ObjectCallback {

		/**
		 * Item built in submitComment. Its placeholder root comment or reply receives the server
		 * id when the commit succeeds.
		 */
		private CommentListItem commitItem = null;

		public CommentCommitCallback(CommentListItem item) {
			commitItem = item;
		}

		@Override
		public void onObjectReceived(int statusCode, JSONObject obj) {
			if (statusCode == 200 && obj != null) {
				if (obj.optJSONObject("head").optString("rtnCode").equalsIgnoreCase("000000")) {
					String body = obj.optString("body");
					try {
						CommitCommentResult retValue = gson.fromJson(body, CommitCommentResult.class);
						if (retValue != null && "success".equals(retValue.getResult())) {

							Comment2FormVo commitRoot = commitItem.getCommitRoot();
							if (commitRoot != null) {
								commitRoot.setId(retValue.getCommentId());
							} else {
								CommentChild commitChild = commitItem.getCommitChild();
								if (commitChild != null) {
									commitChild.setId(retValue.getCommentId());
								}
							}

							postResult(2, true, commitItem);
						} else {
							postResult(2, false, null);
						}
					} catch (Exception e) {
						postResult(2, false, null);
						e.printStackTrace();
					}
				} else {
					postResult(2, false, null);
				}
			} else {
				postResult(2, false, null);
			}
		}

	}

	private void submitComment() {
		String ticket = PrefsUtil.getString(this, "current_access_ticket");

		// The selected row decides the request kind: null for a new comment, a child row for a
		// reply to a reply, and a top-level row for a reply to that comment.
		CommentListItem item = selectedItem;

		UserModel profile = AccountsDbAdapter.getInstance(VoiceInfoArticleCommentPullListActivity.this).getActiveProfile();
		String nickname = profile.getmNickname();
		String myUserId = profile.getmUserid();

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("content", commentContent);
		params.put("articleId", articleId);
		params.put("token", ticket);
		params.put("nickname", nickname);
		// A new top-level comment sends parentId "0", empty target fields and isRootReply "0". A
		// temporary Comment2FormVo carries it in the list until the server id arrives.
		if (item == null) {
			// 说明是新增评论
			params.put("parentId", "0");
			params.put("toUserId", "");
			params.put("toNickname", "");
			params.put("isRootReply", "0");

			Comment2FormVo newComment = new Comment2FormVo();
			newComment.setTemp(true);
			newComment.setArticleId(articleId);
			newComment.setContent(commentContent);
			newComment.setCreateTime(DateUtils.formatDateTime(new Date()));
			newComment.setNickname(nickname);
			newComment.setUserId(myUserId);
			item = new CommentListItem();
			item.setCommitRoot(newComment);
		} else {
			// 回复
			if (item.isChildItem()) {
				// 二级评论
				String toUserId = item.getCommentChild().getCommentUser().getUserId();
				String toNickname = item.getCommentChild().getCommentUser().getNickname();
				params.put("parentId", item.getRepleyParentsId());
				params.put("toUserId", toUserId);
				params.put("toNickname", toNickname);
				params.put("isRootReply", "1");

				CommentChild commitChild = new CommentChild();
				commitChild.setArticleId(articleId);
				commitChild.setCommentUser(new CommentUser(myUserId, nickname));
				commitChild.setContent(commentContent);
				commitChild.setCreateTime(DateUtils.formatDateTime(new Date()));
				commitChild.setToCommentUser(new CommentUser(toUserId, toNickname));
				commitChild.setIsRootReply("1");

				item.setCommitChild(commitChild);
			} else {
				// 一级评论
				String toUserId = item.getComment().getUserId();
				String toNickname = item.getComment().getNickname();
				params.put("parentId", item.getComment().getId());
				params.put("toUserId", toUserId);
				params.put("toNickname", toNickname);
				params.put("isRootReply", "0");

				CommentChild commitChild = new CommentChild();
				commitChild.setArticleId(articleId);
				commitChild.setCommentUser(new CommentUser(myUserId, nickname));
				commitChild.setContent(commentContent);
				commitChild.setCreateTime(DateUtils.formatDateTime(new Date()));
				commitChild.setToCommentUser(new CommentUser(toUserId, toNickname));
				commitChild.setIsRootReply("0");

				item.setCommitChild(commitChild);
			}
		}
		String cityCode = PrefsUtil.getString(this, "selected_city_code");
		// cityCode is sent only when the configured city is not DEFAULT. v_code is always sent and
		// is replaced by "000000" in the DEFAULT case.
		if (AppConfig.city != AppConfig.CITYLIST.DEFAULT) {
			params.put("cityCode", cityCode);
		} else {
			cityCode = "000000";
		}
		params.put("v_code", cityCode);

		CommentCommitCallback callback = new CommentCommitCallback(item);
		// The progress dialog stays up until the handler's code 2 branch dismisses it.
		progressDialog = DialogUtil.showProgressDialog(VoiceInfoArticleCommentPullListActivity.this, "提交中");
		serverAgent.fetchNewsList(callback, params);
	}

	/**
	 * 触屏事件分发
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On a touch-down outside the input area while an EditText holds focus and the input
		// method is active, the keyboard is hidden, the reply target is dropped and focus moves to
		// the dummy view. Returning true consumes the event, so that tap only closes the keyboard
		// and does not reach the row beneath.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isTouchOutsideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					hideSoftInput(v.getWindowToken());

					// 恢复默认状态
					selectedItem = null;
					inputEditText.setHint("发表您的意见吧");

					dummyFocusView.requestFocus();
					return true;
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 判断当前状态下的一次触屏事件是否在输入框区域之外
	 */
	private boolean isTouchOutsideInput(View v, MotionEvent event) {
		// Tests the touch against the input layout's window rectangle with strict bounds. For a
		// layout with top 1200 and height 100, y 1250 is inside and gives false, while y 800 or
		// exactly 1200 counts as outside. A focused view that is not an EditText always gives
		// false.
		if (v != null && v instanceof EditText) {
			int[] l = { 0, 0 };
			faceInputLayout.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + faceInputLayout.getHeight(), right = left + faceInputLayout.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	private void hideSoftInput(IBinder token) {
		// A null token means there is no window to hide the keyboard from, so the call is skipped.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
