/*
 * Shows one comment passed in as JSON and lets the user reply to it, praise or un-praise it,
 * delete it if they wrote it, or report it. It also loads the comment's replies page by page and
 * the list of people who praised it. Every request is keyed by commentInfo's id. Server callbacks
 * come back either as message codes posted to mHandler or as tasks run through UiThreadRunner, and
 * only those paths update views. mPageNo, replyId and zanFlag carry state between calls, and
 * setResult tells the caller whether replies, praise or the comment itself changed.
 */
package com.zalneno.smw.ui.amapsdk.amap.location;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.zalneno.guiyang.R;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.proxy.GuiYangProxy;
import com.zalneno.smw.proxy.model.common.Attachment;
import com.zalneno.smw.proxy.model.common.Link;
import com.zalneno.smw.proxy.model.common.Owner;
import com.zalneno.smw.proxy.model.common.Profile;
import com.zalneno.smw.proxy.model.common.Summary;
import com.zalneno.smw.proxy.model.common.Tag2;
import com.zalneno.smw.proxy.model.response.GetCommentListInfoResponse;
import com.zalneno.smw.proxy.model.response.GetComplaintTypeInfoResponse;
import com.zalneno.smw.proxy.model.response.GetPraiseListResponse;
import com.zalneno.smw.proxy.model.response.GetReplyListInfoResponse;
import com.zalneno.smw.proxy.model.response.GetReplyListResponse;
import com.zalneno.smw.ui.activity.BaseActivity;
import com.zalneno.smw.ui.amapsdk.adater.ReplyAdapter;
import com.zalneno.smw.ui.amapsdk.amap.location.demo.JumpUtil;
import com.zalneno.smw.ui.amapsdk.widget.TopBarView;
import com.zalneno.smw.ui.widget.CircleImageView;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.zalneno.hce.utils.StringUtils;
import com.zalneno.smw.utils.UiThreadRunner;
import com.zalneno.smw.utils.ValueParser;
import com.zalneno.smw.widget.InputTextDialog;
import com.zalneno.smw.widget.bottompopfragmentmenu.BottomMenuFragment;
import com.zalneno.smw.widget.bottompopfragmentmenu.ItemClickListener;
import com.zalneno.smw.widget.bottompopfragmentmenu.MenuItem;
import com.gyf.barlibrary.ImmersionBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论详情页
 */
public class CommentDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, InputTextDialog.OnTextSendListener {
    /**
     * Message codes for mHandler. Each proxy callback posts one of these, and handleMessage turns
     * it into the matching UI change on the main thread.
     */
    private final static int DEL_COMMENT_SUCCESS = 1000;
    private final static int DEL_COMMENT_FAIL = 1001;
    private final static int GET_COMPLAINT_SUCCESS = 1002;
    private final static int GET_COMPLAINT_FAIL = 1003;
    private final static int COMPLAINT_SUCCESS = 1004;
    private final static int COMPLAINT_FAIL = 1005;
    private final static int PRAISE_SUCCESS = 1008;
    private TopBarView topBar;
    private PullToRefreshListView pullToRefreshListView;
    private ReplyAdapter mAdapter;
    /**
     * A reply page with fewer rows than this is treated as the last page. queryReplyList compares
     * against it and also asks the server for 5 rows per page.
     */
    private final int PAGE_SIZE = 5;
    /**
     * The next reply page to ask for. It starts at 1 and goes up by one after each page arrives.
     * Pull-down and a successful reply reset it to 1.
     */
    private int mPageNo = 1;
    /**
     * The comment shown on this screen. It is never null after onCreate, and its id is the key in
     * every request.
     */
    private GetCommentListInfoResponse commentInfo;

    // 头部组件
    private CircleImageView ivHead;
    private TextView tvName, tvDate, tvContent;
    private LinearLayout llFavouriteInfo;
    private CircleImageView ivFavouritePerson1, ivFavouritePerson2, ivFavouritePerson3;
    private TextView tvFavouriteNum, tvAddFavourite, tvReplyNum, tvDel, tvComplaint;

    // 底部评论的组件
    private EditText tvEdit;//点击输入评论
    private TextView publish;//评论
    private InputTextDialog mInputTextMsgDialog;
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both an empty URI and a failed load show the same placeholder. RGB_565 uses 2 bytes per
        // pixel instead of 4 for ARGB_8888. These options serve the author avatar and the praiser
        // heads.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(ResourceHelper.getInstance(this).getDrawable("guizhou_com_loading_new_190"))
                .showImageOnFail(ResourceHelper.getInstance(this).getDrawable("guizhou_com_loading_new_190"))
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        ImmersionBar.with(this).init();
        setContentView(R.layout.activity_comment_detail);
        // Created once and reused for every reply. showInputMsgDialog rewires its confirm button
        // on each show.
        mInputTextMsgDialog = new InputTextDialog(this, R.style.InputDialog);
        mInputTextMsgDialog.setListener(this);

        Intent intent = getIntent();
        try {
            // The comment arrives as a JSON string in the "JumpKey" extra. On a parse error or a
            // missing extra an empty response is used so the screen can still open.
            commentInfo = JSON.parseObject(intent.getStringExtra("JumpKey"), GetCommentListInfoResponse.class);
        } catch (JSONException e) {
            commentInfo = new GetCommentListInfoResponse();
        }
        // parseObject can return null without throwing, for example when the extra is absent, so
        // this covers that case as well.
        if (commentInfo == null) {
            commentInfo = new GetCommentListInfoResponse();
        }
        // The order matters. initView reads fromUid, isRepor and isPraise from commentInfo.
        // initData writes into views that initView looks up. The two queries come last because
        // their callbacks touch those views.
        initView();
        initData();
        queryReplyList();
        queryPraiseList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. The confirm_btn case belongs to the input dialog, whose listener
        // is set in showInputMsgDialog. Several ids only open the dialog, and only confirm sends.
        if (v.getId() == R.id.tvFavouriteNum) {
            JumpUtil.toSpecActivity(CommentDetailActivity.this, FavouriteActivity.class, "id", commentInfo.getId());
        } else if (v.getId() == R.id.tvAddFavourite) {
            favoriteRequest();
        } else if (v.getId() == R.id.tvDel) {
            delComment();
        } else if (v.getId() == R.id.tvComplaint) {
            getComplaintType();
        } else if (v.getId() == R.id.publish) {
            showInputMsgDialog();
        } else if (v.getId() == R.id.confrim_btn) {
            // The loading dialog shown here is dismissed in both reply callbacks.
            showLoadingDialog();
            reply();
        } else if (v.getId() == R.id.tvContent) {
            showInputMsgDialog();
        } else if (v.getId() == R.id.tvEdit) {
            showInputMsgDialog();
        }

    }

    /**
     * Id of the reply picked in onItemClick. When it is set, the next send answers that reply
     * instead of the comment. reply() clears it on every send, so later sends from the bottom bar
     * target the comment again.
     */
    private String replyId;

    private void reply() {
        // Profile is used only as a carrier. name holds the comment id, avatar holds the trimmed
        // text, and bio holds the target reply id.
        Profile request = new Profile();
        request.setName(commentInfo.getId());
        request.setAvatar(mInputTextMsgDialog.getInputEdit().getText().toString().trim());
        // bio is set only when a reply row was picked. Otherwise it stays unset and the text
        // answers the comment itself.
        if (!StringUtils.isEmpty(replyId)) {
            request.setBio(replyId);
        }
        replyId = null;
        GuiYangProxy.getInstance(this).replyComment(request, new GuiYangProxy.ReplyResultListener() {
            @Override
            public void onSuccess() {
                // RESULT_OK tells the opening screen that the reply list changed.
                CommentDetailActivity.this.setResult(RESULT_OK);
                // The adapter is cleared first because queryReplyList appends rows. mPageNo is
                // reset here, so the re-query reads page 1 again.
                mPageNo = 1;
                mAdapter.clearList();
                queryReplyList();
                // The text is cleared before dismissing, so the next time the dialog opens it
                // starts empty.
                mInputTextMsgDialog.getInputEdit().getText().clear();
                mInputTextMsgDialog.dismiss();
                dismissLoadingDialog();
                DialogUtil.showToast(CommentDetailActivity.this, "回复成功");
            }

            @Override
            public void onFailed(int errorCode, String error) {
                dismissLoadingDialog();
                DialogUtil.showToast(CommentDetailActivity.this, error);
            }
        });
    }

    private void initView() {
        //设置标题栏
        initTopBar();
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        mAdapter = new ReplyAdapter(this,this);
        pullToRefreshListView.setAdapter(mAdapter);
        pullToRefreshListView.setOnItemClickListener(this);
        // Pull-down restarts at page 1 and drops the old rows. Pull-up asks for mPageNo, which
        // already points past the last page loaded.
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mPageNo = 1;
                mAdapter.clearList();
                queryReplyList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                queryReplyList();
            }
        });
        ivHead = (CircleImageView) findViewById(R.id.ivHead);
        tvName = (TextView) findViewById(R.id.tvName);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvContent = (TextView) findViewById(R.id.tvContent);
        llFavouriteInfo = (LinearLayout) findViewById(R.id.llFavouriteInfo);
        ivFavouritePerson1 = (CircleImageView) findViewById(R.id.ivFavouritePerson1);
        ivFavouritePerson2 = (CircleImageView) findViewById(R.id.ivFavouritePerson2);
        ivFavouritePerson3 = (CircleImageView) findViewById(R.id.ivFavouritePerson3);
        tvFavouriteNum = (TextView) findViewById(R.id.tvFavouriteNum);
        tvAddFavourite = (TextView) findViewById(R.id.tvAddFavourite);
        tvReplyNum = (TextView) findViewById(R.id.tvReplyNum);
        tvDel = (TextView) findViewById(R.id.tvDel);
        tvComplaint = (TextView) findViewById(R.id.tvComplaint);

        // Compares the author's uid with the logged-in user. The delete action is shown only to
        // the author, and a null fromUid hides it.
        UserModel userModel = AccountsDbAdapter.getInstance(this).getActiveProfile();
        if (commentInfo.getFromUid() != null && commentInfo.getFromUid().equals(userModel.getmUserid())) {
            tvDel.setVisibility(View.VISIBLE);
            tvDel.setOnClickListener(this);
        } else {
            tvDel.setVisibility(View.GONE);
        }

        // "1" in isRepor marks the comment as already reported. Removing the listener stops
        // another report from being started. COMPLAINT_SUCCESS sets the same state later.
        if ("1".equals(commentInfo.getIsRepor())) {
            tvComplaint.setText("已投诉");
            tvComplaint.setOnClickListener(null);
        } else {
            tvComplaint.setText("投诉");
            tvComplaint.setOnClickListener(this);
        }

        // 初始化评论的组件
        tvEdit = (EditText) findViewById(R.id.tvEdit);
        tvEdit.setOnClickListener(this);
        // Non-focusable, so tapping the field does not raise the keyboard on it. The tap reaches
        // onClick, which opens the input dialog instead.
        tvEdit.setFocusable(false);
        tvEdit.setFocusableInTouchMode(false);
        publish = (TextView) findViewById(R.id.publish);
        publish.setOnClickListener(this);
        tvFavouriteNum.setOnClickListener(this);
        tvAddFavourite.setOnClickListener(this);//点赞
        // Only "0" shows the un-praised look, so any other value, including null, shows "已赞". The
        // styles match those in flipPraise.
        if ("0".equals(commentInfo.getIsPraise())) {
            tvAddFavourite.setText("点赞");
            tvAddFavourite.setTextColor(Color.parseColor("#FF0AA6A8"));
            tvAddFavourite.setBackgroundResource(R.drawable.shape_blue_stroke_btn);
        } else {
            tvAddFavourite.setText("已赞");
            tvAddFavourite.setTextColor(Color.parseColor("#FFFFFFFF"));
            tvAddFavourite.setBackgroundResource(R.drawable.shape_blue_btn);
        }
    }

    //设置标题栏
    private void initTopBar() {
        topBar = (TopBarView) findViewById(R.id.topBar);
        topBar.setVisibility(View.VISIBLE);
        topBar.setActionbarTitle("评论详情");
        // Going back just finishes. Whatever setResult value was set earlier is returned to the
        // caller.
        topBar.setBackBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
        // Loads asynchronously with the shared options, so an empty or failing URL shows the
        // placeholder.
        ImageLoader.getInstance().displayImage(commentInfo.getUrl(), ivHead, options);
        tvName.setText(commentInfo.getFromNickname());
        tvDate.setText(commentInfo.getCreateTime());
        tvContent.setText(commentInfo.getContent());

    }

    /**
     * 查询回复列表
     */
    private void queryReplyList() {
        // Attachment is used only as a carrier. fileName holds the comment id, fileType the page
        // size 5, and filePath the page number. For example, after two pages have loaded, mPageNo
        // is 3 and page 3 is requested.
        Attachment request = new Attachment();
        request.setFileName(commentInfo.getId());
        request.setFileType(ValueParser.toNonEmptyString(5));
        request.setFilePath(ValueParser.toNonEmptyString(mPageNo));
        GuiYangProxy.getInstance(this).getReplyList(request, new GuiYangProxy.ReplyListListener() {
            @Override
            public void onSuccess(final GetReplyListResponse getCommentListResponse) {
                // The callback work is moved to the UI thread because it changes the list and text
                // views.
                UiThreadRunner.runOnUi(CommentDetailActivity.this, new UiThreadRunner.UiTask() {
                    @Override
                    public void runOnUiThread() {
                        // A null response shows a count of zero and leaves the rows and mPageNo
                        // unchanged.
                        if (getCommentListResponse == null) {
                            tvReplyNum.setText(String.format(getString(R.string.replayNumFormat), "0"));
                        } else {
                            // A short page turns pull-up off. For example, 3 rows is fewer than 5,
                            // so only pull-down stays active. A full page of 5 keeps both
                            // directions, even when it happens to be the last page.
                            if (getCommentListResponse.getList().size() < PAGE_SIZE) {
                                pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            } else {
                                pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                            // Rows are appended, not replaced. Any caller that wants a fresh list
                            // clears the adapter and resets mPageNo first.
                            mAdapter.addList(getCommentListResponse.getList());
                            mPageNo++;
                            tvReplyNum.setText(String.format(getString(R.string.replayNumFormat), getCommentListResponse.getTotalCount()));
                        }
                        // Called on every path, including failure, so the refresh spinner always
                        // stops.
                        pullToRefreshListView.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onFailed(int errorCode, final String error) {
                Toast.makeText(CommentDetailActivity.this, error, Toast.LENGTH_LONG).show();
                UiThreadRunner.runOnUi(CommentDetailActivity.this, new UiThreadRunner.UiTask() {
                    @Override
                    public void runOnUiThread() {
                        pullToRefreshListView.onRefreshComplete();
                    }
                });
            }
        });
    }

    /**
     * 查询点赞列表
     */
    private void queryPraiseList() {
        // Link is used only as a carrier. title holds the comment id, and icon and label are fixed
        // values sent with every praise-list query.
        Link request = new Link();
        request.setTitle(commentInfo.getId());
        request.setIcon("3");
        request.setLabel("1");
        GuiYangProxy.getInstance(this).getPraiseList(request, new GuiYangProxy.PraiseListListener() {
            @Override
            public void onSuccess(GetPraiseListResponse response) {
                // The response, which may be null, rides in msg.obj. The PRAISE_SUCCESS branch
                // handles the null case.
                mHandler.obtainMessage(PRAISE_SUCCESS, response).sendToTarget();
            }

            @Override
            public void onFailed(int errorCode, String error) {
                Toast.makeText(CommentDetailActivity.this, error, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Parity of successful praise toggles during this visit to the screen. notifyZan reads it to
     * choose the result code.
     */
    private boolean zanFlag = false;

    /**
     * isPraise and the button look are flipped locally before the server call, so the change shows
     * at once. A failed call in notifyZan flips that state back and shows the error.
     */
    private void favoriteRequest() {
        tvAddFavourite.setOnClickListener(this);
        flipPraise();
        notifyZan(commentInfo.getId());
    }

    /**
     * Switches isPraise between "1" and "0" and applies the matching look. Calling it twice
     * restores the earlier state, and notifyZan's failure path relies on this to undo.
     */
    private void flipPraise() {
        if ("1".equals(commentInfo.getIsPraise())) {
            commentInfo.setIsPraise("0");
            tvAddFavourite.setText("点赞");
            tvAddFavourite.setTextColor(Color.parseColor("#FF0AA6A8"));
            tvAddFavourite.setBackgroundResource(R.drawable.shape_blue_stroke_btn);
        } else {
            commentInfo.setIsPraise("1");
            tvAddFavourite.setText("已赞");
            tvAddFavourite.setTextColor(Color.parseColor("#FFFFFFFF"));
            tvAddFavourite.setBackgroundResource(R.drawable.shape_blue_btn);

        }
    }

    private void delComment() {
        // Either handler branch for the delete result dismisses this loading dialog.
        showLoadingDialog();
        Tag2 request = new Tag2();
        request.setName(commentInfo.getId());
        GuiYangProxy.getInstance(this).deleteComment(request, new GuiYangProxy.DeleteResultListener() {
            @Override
            public void onSuccess() {
                // The result is set before the handler finishes the activity, so the caller learns
                // the comment is gone.
                CommentDetailActivity.this.setResult(RESULT_OK);
                // Callbacks post to mHandler instead of touching views. mHandler is built with the
                // no-argument constructor on the thread that creates the activity, so its messages
                // run there.
                mHandler.obtainMessage(DEL_COMMENT_SUCCESS).sendToTarget();
            }

            @Override
            public void onFailed(int errorCode, String error) {
                mHandler.obtainMessage(DEL_COMMENT_FAIL).sendToTarget();
            }
        });
    }

    /**
     * No loading dialog is shown while fetching types. A failure only shows a toast.
     */
    private void getComplaintType() {
        GuiYangProxy.getInstance(this).getComplaintTypes(new GuiYangProxy.ComplaintTypeListener() {
            @Override
            public void onSuccess(List<GetComplaintTypeInfoResponse> list) {
                mHandler.obtainMessage(GET_COMPLAINT_SUCCESS, list).sendToTarget();
            }

            @Override
            public void onFailed(int errorCode, String error) {
                mHandler.obtainMessage(GET_COMPLAINT_FAIL).sendToTarget();
            }
        });
    }

    /**
     * 显示输入文本对话框
     */
    public void showInputMsgDialog() {
        // Each time the dialog is shown, it is widened to the full screen width and asks for the
        // soft keyboard to be visible.
        Display d = getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = mInputTextMsgDialog.getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = d.getWidth();    //宽度设置为屏幕宽度
        mInputTextMsgDialog.getWindow().setAttributes(p);
        mInputTextMsgDialog.setCancelable(true);
        mInputTextMsgDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // The confirm button is rewired on every show, and onClick sends its id to reply().
        mInputTextMsgDialog.getConfirmButton().setOnClickListener(this);
        mInputTextMsgDialog.show();
    }

    @Override
    public void onTextSend(String msg, boolean success) {

    }

    /**
     * Runs every proxy result that arrives as a message code. All view changes for delete, report
     * and praise-list results happen here.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DEL_COMMENT_SUCCESS:
                    dismissLoadingDialog();
                    DialogUtil.showToast(CommentDetailActivity.this, "删除成功");
                    CommentDetailActivity.this.finish();
                    break;
                case DEL_COMMENT_FAIL:
                    dismissLoadingDialog();
                    DialogUtil.showToast(CommentDetailActivity.this, "删除失败");
                    break;
                case GET_COMPLAINT_SUCCESS:
                    List<GetComplaintTypeInfoResponse> list = (List<GetComplaintTypeInfoResponse>) msg.obj;
                    final BottomMenuFragment bottomMenuFragment = new BottomMenuFragment();
                    List<MenuItem> items = new ArrayList<>();
                    // Builds one menu row per complaint type. info is final, so each row's click
                    // reports using its own type id.
                    for (final GetComplaintTypeInfoResponse info : list) {
                        MenuItem item = new MenuItem();
                        item.setTitle(info.getType());
                        item.setStyle(MenuItem.MenuItemStyle.COMMON);
                        item.setClickListener(new ItemClickListener(bottomMenuFragment, item) {
                            @Override
                            public void onClickMenuItem(View v, MenuItem menuItem) {
                                showLoadingDialog();
                                // Summary is used only as a carrier. remark holds the author uid,
                                // url holds a fixed "0", title holds the comment id, and key holds
                                // the chosen complaint type id.
                                Summary request = new Summary();
                                request.setRemark(commentInfo.getFromUid());
                                request.setUrl("0");
                                request.setTitle(commentInfo.getId());
                                request.setKey(info.getId());
                                GuiYangProxy.getInstance(CommentDetailActivity.this).reportComment(request, new GuiYangProxy.ReportResultListener() {
                                    @Override
                                    public void onSuccess() {
                                        mHandler.obtainMessage(COMPLAINT_SUCCESS).sendToTarget();
                                    }

                                    @Override
                                    public void onFailed(int errorCode, String error) {
                                        mHandler.obtainMessage(COMPLAINT_FAIL).sendToTarget();
                                    }
                                });
                            }
                        });
                        items.add(item);
                    }
                    bottomMenuFragment.setMenuItems(items);
                    bottomMenuFragment.show(getFragmentManager(), "BottomMenuFragment");
                    break;
                case GET_COMPLAINT_FAIL:
                    DialogUtil.showToast(CommentDetailActivity.this, "获取投诉类型失败");
                    break;
                case COMPLAINT_SUCCESS:
                    dismissLoadingDialog();
                    // Sets the same reported state that initView shows for isRepor "1", and it
                    // blocks a second report.
                    tvComplaint.setText("已投诉");
                    tvComplaint.setOnClickListener(null);
                    DialogUtil.showToast(CommentDetailActivity.this, "投诉成功，小筑会尽快核实处理");
                    break;
                case COMPLAINT_FAIL:
                    dismissLoadingDialog();
                    DialogUtil.showToast(CommentDetailActivity.this, "投诉失败");
                    break;
                case PRAISE_SUCCESS:
                    GetPraiseListResponse response = (GetPraiseListResponse) msg.obj;
                    // All three heads are hidden first, then one is shown per list entry, up to
                    // three. For example, a list of 2 shows heads 1 and 2 and keeps head 3 hidden.
                    // Entries past index 2 are ignored.
                    ivFavouritePerson1.setVisibility(View.GONE);
                    ivFavouritePerson2.setVisibility(View.GONE);
                    ivFavouritePerson3.setVisibility(View.GONE);
                    tvFavouriteNum.setVisibility(View.VISIBLE);
                    if (response == null) {
                        tvFavouriteNum.setText(String.format(getString(R.string.favoriteZeroFormat), "0"));
                    } else {
                        // The total is compared as a string. Exactly "0" uses the zero format, and
                        // any other value uses the count format.
                        if ("0".equals(response.getTotalCount())) {
                            tvFavouriteNum.setText(String.format(getString(R.string.favoriteZeroFormat), response.getTotalCount()));
                        } else {
                            tvFavouriteNum.setText(String.format(getString(R.string.favoriteNumFormat), response.getTotalCount()));
                        }
                        for (int i = 0; i < response.getList().size(); i++) {
                            if (i == 0) {
                                ivFavouritePerson1.setVisibility(View.VISIBLE);
                                ImageLoader.getInstance().displayImage(response.getList().get(i).getUrl(), ivFavouritePerson1, options);
                            }
                            if (i == 1) {
                                ivFavouritePerson2.setVisibility(View.VISIBLE);
                                ImageLoader.getInstance().displayImage(response.getList().get(i).getUrl(), ivFavouritePerson2, options);
                            }
                            if (i == 2) {
                                ivFavouritePerson3.setVisibility(View.VISIBLE);
                                ImageLoader.getInstance().displayImage(response.getList().get(i).getUrl(), ivFavouritePerson3, options);
                            }
                        }
                    }

                    break;

            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows in this list are reply objects.
        GetReplyListInfoResponse response = (GetReplyListInfoResponse) parent.getAdapter().getItem(position);
        // Only rows with no to-nickname, either empty or the literal text "null", are replies to
        // the comment itself. Only those can be answered, and clicks on nested replies do nothing.
        if (StringUtils.isEmpty(response.getToNickname()) || "null".equals(response.getToNickname())) { //回复评论
            replyId = response.getId();
            showInputMsgDialog();
        }
    }

    /**
     * 点赞
     */
    private void notifyZan(String commentId) {
        // Owner is used only as a carrier, with name holding the comment id. The same call is made
        // for praising and un-praising, and the request holds nothing else.
        Owner request = new Owner();
        request.setName(commentId);
        GuiYangProxy.getInstance(this).praiseComment(request, new GuiYangProxy.PraiseResultListener() {
            @Override
            public void onSuccess() {
                // zanFlag starts false and flips on every successful praise call, so an odd number
                // of toggles reports RESULT_OK and an even number reports RESULT_CANCELED. For
                // example, praise then un-praise gives true then false, and the caller sees no
                // change.
                zanFlag = !zanFlag;
                if (zanFlag) {
                    CommentDetailActivity.this.setResult(RESULT_OK);
                } else {
                    CommentDetailActivity.this.setResult(RESULT_CANCELED);
                }
                //点赞成功重新查询
                queryPraiseList();

            }

            @Override
            public void onFailed(int errorCode, final String error) {
                UiThreadRunner.runOnUi(CommentDetailActivity.this, new UiThreadRunner.UiTask() {
                    @Override
                    public void runOnUiThread() {
                        // A second flip undoes the optimistic flip made in favoriteRequest, so the
                        // button goes back to the state the server still holds.
                        flipPraise();
                        DialogUtil.showToast(CommentDetailActivity.this, error);
                    }
                });
            }
        });
    }
}
