/*
 * Shows two paged comment lists in one pull-to-refresh list, one loaded by getCommentList and one
 * by getMyCommentList, and swaps between them when a tab is tapped. It also lets the user post a
 * comment through an input dialog. Each list keeps its own adapter, page number and pull mode, and
 * myFlag picks which set a pull gesture or mode change acts on. Each query sends a Range holding
 * the page number and the page size to GuiYangProxy, then appends the results on the UI thread.
 * Posting a comment, or getting RESULT_OK back from the comment detail screen, resets both lists
 * to page 1 and reloads them.
 */
package com.zalneno.smw.ui.amapsdk.amap.location;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneno.guiyang.R;
import com.zalneno.smw.proxy.GuiYangProxy;
import com.zalneno.smw.proxy.model.common.Label;
import com.zalneno.smw.proxy.model.common.Range;
import com.zalneno.smw.proxy.model.response.GetCommentListResponse;
import com.zalneno.smw.ui.activity.BaseActivity;
import com.zalneno.smw.ui.amapsdk.adater.CommentAdapter;
import com.zalneno.smw.ui.amapsdk.widget.TopBarView;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.UiThreadRunner;
import com.zalneno.smw.widget.InputTextDialog;
import com.gyf.barlibrary.ImmersionBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class CommentListActivity extends BaseActivity implements View.OnClickListener,InputTextDialog.OnTextSendListener {

	private static final int SEND_COMMENT_FAIL = 1001;
	private TopBarView topBar;
	private LinearLayout llTab;
	private TextView tvAll;
	private TextView tvMy;
	private PullToRefreshListView pullToRefreshListView;
	/**
	 * True while the tvMy tab is shown. Pull gestures and mode updates go to the list this flag
	 * selects.
	 */
	private boolean myFlag = false;
	/**
	 * Each list remembers its own pull mode so that switching tabs restores whether pull-up
	 * loading is allowed. Both start as pull-down only until a full page arrives.
	 */
	private PullToRefreshBase.Mode mModeAll = PullToRefreshBase.Mode.PULL_FROM_START;
	private PullToRefreshBase.Mode mModeMy = PullToRefreshBase.Mode.PULL_FROM_START;

	private CommentAdapter mAllCommentAdapter;
	private CommentAdapter mMyCommentAdapter;

	/**
	 * A response shorter than this page size counts as the last page, for example 3 items against
	 * 5.
	 */
	private final int PAGE_SIZE_ALL = 5;
	/**
	 * One-based page number. Pull-up increments it, pull-down or a post resets it to 1, and a
	 * failed query decrements it.
	 */
	private int mPageNoAll = 1;
	private final int PAGE_SIZE_MY = 5;
	private int mPageNoMy = 1;
	private InputTextDialog mInputTextMsgDialog;
	private EditText tvEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImmersionBar.with(this).init();
		setContentView(R.layout.activity_comment_list);
		mInputTextMsgDialog = new InputTextDialog(this,R.style.InputDialog);
		mInputTextMsgDialog.setListener(this);
		initView();
		// queryAllCommentList's callbacks dismiss this loading dialog, while queryMyCommentList
		// never touches it. Both queries start at once, with no ordering between them.
		showLoadingDialog();
		queryAllCommentList();
		queryMyCommentList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ImmersionBar.with(this).destroy();
	}

	@Override
	public void onClick(View v) {
		// A tab tap reattaches that tab's adapter and reapplies its remembered mode, so the list
		// shows that tab's rows and paging state. Larger text in the primary colour marks the
		// active tab.
		if(v.getId() == R.id.tvAll) {
			pullToRefreshListView.setAdapter(mAllCommentAdapter);
			pullToRefreshListView.setMode(mModeAll);
			tvAll.setTextColor(getResources().getColor(R.color.txtColorPrimary));
			tvAll.setTextSize(16);
			tvMy.setTextColor(getResources().getColor(R.color.txtColorSecondary));
			tvMy.setTextSize(14);
			myFlag = false;
		} else if(v.getId() == R.id.tvMy) {
			pullToRefreshListView.setAdapter(mMyCommentAdapter);
			pullToRefreshListView.setMode(mModeMy);
			tvMy.setTextColor(getResources().getColor(R.color.txtColorPrimary));
			tvMy.setTextSize(16);
			tvAll.setTextColor(getResources().getColor(R.color.txtColorSecondary));
			tvAll.setTextSize(14);
			myFlag = true;
		} else if (v.getId() == R.id.confrim_btn){
			comment();
		}else if (v.getId() == R.id.tvEdit) {
			showInputMsgDialog();
		}

	}

	/**
	 * Stretches the dialog to the display width and asks for the soft keyboard to show. It also
	 * routes the dialog's confirm button to this activity's onClick, so comment() runs when the
	 * button is pressed.
	 */
	private void showInputMsgDialog(){
		Display display = this.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = mInputTextMsgDialog.getWindow().getAttributes();
		lp.width = display.getWidth();
		mInputTextMsgDialog.getWindow().setAttributes(lp);
		mInputTextMsgDialog.setCancelable(true);
		mInputTextMsgDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		mInputTextMsgDialog.getConfirmButton().setOnClickListener(this);
		mInputTextMsgDialog.show();
	}
	/**
	 * The "all" adapter is attached first, which matches myFlag starting false.
	 */
	private void initView() {
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);

		mAllCommentAdapter = new CommentAdapter(this,this);
		mMyCommentAdapter = new CommentAdapter(this,this);

		pullToRefreshListView.setAdapter(mAllCommentAdapter);
		pullToRefreshListView.setOnRefreshListener(mRefreshListener);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		initTopBar();

		llTab = (LinearLayout) findViewById(R.id.llTab);
		tvAll = (TextView) findViewById(R.id.tvAll);
		tvMy = (TextView) findViewById(R.id.tvMy);
		tvAll.setOnClickListener(this);
		tvMy.setOnClickListener(this);

		tvEdit = (EditText)findViewById(R.id.tvEdit);
		tvEdit.setOnClickListener(this);
		// tvEdit cannot take focus, so a tap reaches onClick and opens the input dialog instead of
		// typing in place.
		tvEdit.setFocusable(false);
		tvEdit.setFocusableInTouchMode(false);
	}


	private void initTopBar() {
		topBar = (TopBarView) findViewById(R.id.topBar);
		topBar.setVisibility(View.VISIBLE);
		topBar.setActionbarTitle("评论留言");
		topBar.setBackBtn(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}



	/**
	 * Pull-up advances the active list's page and appends the next page. Pull-down clears that
	 * list's adapter and reloads page 1. The page field is changed before the query because the
	 * query reads it.
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			if(myFlag) {
				mPageNoMy += 1;
				queryMyCommentList();
			} else {
				mPageNoAll += 1;
				queryAllCommentList();
			}

		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			if(myFlag) {
				mPageNoMy = 1;
				mMyCommentAdapter.clearList();
				queryMyCommentList();
			} else {
				mPageNoAll = 1;
				mAllCommentAdapter.clearList();
				queryAllCommentList();
			}

		}


	};


	/**
	 * Sends the trimmed dialog text as the Label value. On failure the dialog and its text stay
	 * open, so the user can send again.
	 */
	private void comment(){
		showLoadingDialog();
		Label label = new Label();
		label.setValue(mInputTextMsgDialog.getInputEdit().getText().toString().trim());

		GuiYangProxy.getInstance(this).sendLocationComment(label, new GuiYangProxy.LocationCommentListener() {
			@Override
			public void onSuccess() {
				// 刷新列表
				Thread.currentThread().getId();
				// Both lists go back to page 1 and are emptied before reloading, so the new
				// comment appears in a fresh first page rather than being appended.
				mPageNoMy = 1;
				mMyCommentAdapter.clearList();
				queryMyCommentList();
				mPageNoAll = 1;
				mAllCommentAdapter.clearList();
				queryAllCommentList();

				mInputTextMsgDialog.getInputEdit().getText().clear();
				mInputTextMsgDialog.dismiss();
				dismissLoadingDialog();
				DialogUtil.showToast(CommentListActivity.this,"评论成功");
			}

			@Override
			public void onFailed(int errorCode, String errorInfo) {
				dismissLoadingDialog();
				DialogUtil.showToast(CommentListActivity.this,errorInfo);
			}
		});
	}


	/**
	 * Builds a Range with start set to the page number and end set to the page size, for example
	 * page 2 gives start 2 and end 5. An empty reply adds nothing and leaves the mode as it was,
	 * but still ends the refresh.
	 */
	private void queryMyCommentList() {
		final Range mRange = new Range();
		mRange.setStart(mPageNoMy);
		mRange.setEnd(PAGE_SIZE_MY);
		GuiYangProxy.getInstance(this).getMyCommentList(mRange, new GuiYangProxy.CommentListListener() {
			@Override
			public void onSuccess(final GetCommentListResponse getCommentListResponse) {
				UiThreadRunner.runOnUi(CommentListActivity.this, new UiThreadRunner.UiTask() {
					@Override
					public void runOnUiThread() {
						if(getCommentListResponse.getList().size()>0){
							// With 5 items the mode becomes BOTH so another page can be pulled,
							// and with 4 it becomes pull-down only. The mode is applied to the
							// view only while this tab is shown; otherwise it is kept until the
							// tab is tapped.
							if(getCommentListResponse.getList().size() < PAGE_SIZE_MY){
								mModeMy = PullToRefreshBase.Mode.PULL_FROM_START;
							}else{
								mModeMy = PullToRefreshBase.Mode.BOTH;
							}
							if(myFlag){
								pullToRefreshListView.setMode(mModeMy);
							}
							mMyCommentAdapter.addList(getCommentListResponse.getList());
						}
						pullToRefreshListView.onRefreshComplete();
					}
				});
			}

			@Override
			public void onFailed(int errorCode, final String errorInfo) {
				Toast.makeText(CommentListActivity.this, errorInfo,Toast.LENGTH_LONG).show();
				UiThreadRunner.runOnUi(CommentListActivity.this, new UiThreadRunner.UiTask() {
					@Override
					public void runOnUiThread() {
						// Undoes the pull-up increment so the next pull-up asks for the same page
						// again. Page 1 is the floor.
						if(mPageNoMy > 1){
							mPageNoMy -= 1;
						}
						pullToRefreshListView.onRefreshComplete();
					}
				});
			}
		});

	}

	/**
	 * Follows the same steps as queryMyCommentList, but it also shows the loading dialog and
	 * closes it in both callbacks.
	 */
	private void queryAllCommentList() {
		showLoadingDialog();
		final Range mRange = new Range();
		mRange.setStart(mPageNoAll);
		mRange.setEnd(PAGE_SIZE_ALL);

		GuiYangProxy.getInstance(this).getCommentList(mRange, new GuiYangProxy.CommentListListener() {
			@Override
			public void onSuccess(final GetCommentListResponse getCommentListResponse) {

				UiThreadRunner.runOnUi(CommentListActivity.this, new UiThreadRunner.UiTask() {
					@Override
					public void runOnUiThread() {
						if(getCommentListResponse.getList().size()>0){
							if(getCommentListResponse.getList().size() < PAGE_SIZE_ALL){
								mModeAll = PullToRefreshBase.Mode.PULL_FROM_START;
							}else{
								mModeAll = PullToRefreshBase.Mode.BOTH;
							}
							if(!myFlag){
								pullToRefreshListView.setMode(mModeAll);
							}
							mAllCommentAdapter.addList(getCommentListResponse.getList());
						}
						dismissLoadingDialog();
						pullToRefreshListView.onRefreshComplete();
					}
				});
			}

			@Override
			public void onFailed(int errorCode, final String errorInfo) {
				Toast.makeText(CommentListActivity.this, errorInfo,Toast.LENGTH_LONG).show();
				// On failure the page is rolled back as in the other list, and both the loading
				// dialog and the refresh indicator are closed.
				if(mPageNoAll > 1){
					mPageNoAll -= 1;
				}
				dismissLoadingDialog();
				pullToRefreshListView.onRefreshComplete();
			}
		});
	}

	@Override
	public void onTextSend(String msg, boolean tag) {
		Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A RESULT_OK reply to the CommentAdapter.COMMENT_DETAIL request resets and reloads both
		// lists, the same way a successful post does.
		if (requestCode == CommentAdapter.COMMENT_DETAIL && resultCode == RESULT_OK) {
			mPageNoAll = 1;
			mAllCommentAdapter.clearList();
			queryAllCommentList();
			mPageNoMy = 1;
			mMyCommentAdapter.clearList();
			queryMyCommentList();
		}
	}




}
