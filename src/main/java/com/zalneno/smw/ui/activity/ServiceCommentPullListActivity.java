/*
 * Shows a paged, pull-to-refresh list of comments for the item named by the "articleId" extra, and
 * lets the signed-in user post a top-level comment, reply to a comment, or delete their own. Each
 * network call goes through serviceAgent with a callback that parses the JSON and posts a result
 * to the main-thread handler. Only that handler updates the adapter, the empty-data panel and the
 * comment counter. listClickedComment is the shared reply/delete target: list taps set it, the
 * popup, the title bar and outside taps clear it, and makeCommitComentRequest reads it to decide
 * what kind of comment to send. Posting first goes through refreshToken, which renews the access
 * ticket or logs the user in again before the commit request; on leaving, the adjusted count and
 * the caller's list position are returned as the result.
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
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.emoji.FaceRelativeLayout;
import com.zalneno.smw.model.ServiceCommentChild;
import com.zalneno.smw.model.ServiceCommentListItem;
import com.zalneno.smw.model.ServiceCommentResponse;
import com.zalneno.smw.model.ServiceCommitCommentResult;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.plugin.params.CommonParams;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.serveragent.BaseAgent;
import com.zalneno.smw.serveragent.MainAgent;
import com.zalneno.smw.ui.adapter.ServiceCommentAdapter;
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
import com.umeng.analytics.dplus.UMADplus;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ServiceCommentPullListActivity extends BaseActivity{
    /**
     * Number of comments asked for per page; it is sent as a string with every list request.
     */
    private static final int PAGE_SIZE = 20;

    //更新评论列表
    private static final int UPDATE_COMMENT_LIST_MSG = 0;
    //删除评论列表
    private static final int DELETE_COMMENT_LIST_MSG = 1;
    //提交评论列表
    private static final int COMMIT_COMMENT_LIST_MSG = 2;
    /**
     * Anchor view used by showAtLocation when the action popup opens.
     */
    private View detailRoorView =null;
    /**
     * Comment passed in the "selectedComment" extra; after the first page loads it becomes the
     * reply target, and it is cleared after every commit result.
     */
    private ServiceCommentResponse selectedComment=null;

    private PopupWindow comentPopup = null;
    /**
     * Required: onCreate finishes the activity when it is null. It is also sent as serviceId with
     * every new comment or reply.
     */
    private String articleId=null;
    //通过前一个页面的Intent取得
    private int commentCountInt=-1;
    private TextView commentPopuoReplyDeleteTV= null;
    //评论的取得偏移量
    private int commentIndex=0;
    /**
     * Visible only when the first page (offset 0) comes back empty or the last remaining comment
     * is deleted.
     */
    private LinearLayout no_more_data_panel;

    private TextView chatBunSend=null;
    private TextView tvDelevertop=null;
    private EditText chatEditInput=null;
    private PullToRefreshListView commentPullView =null;
    private ServiceCommentAdapter commentListAdapter = null;
    private FaceRelativeLayout faceRelativeLayout =null;
    /**
     * The list entry the user acted on, used as the reply or delete target; null means the next
     * send is a top-level comment.
     */
    private ServiceCommentListItem listClickedComment =null;

    /**
     * Repaired input text captured on send; makeCommitComentRequest reads it later, possibly only
     * after an asynchronous ticket refresh or re-login has finished.
     */
    private String chat_context;
    /**
     * Set just before the action popup is dismissed by a reply or a confirmed delete, so the
     * dismiss listener keeps listClickedComment instead of clearing it; the listener then resets
     * the flag.
     */
    private boolean isCommentSelected =false;

    private MainAgent serviceAgent = new MainAgent();
    private Gson gson = new Gson();
    private Dialog progressDialog = null;
    /**
     * Caller's list position from the Intent; returned in the result only when it is not negative.
     */
    private int position = -1;

    /**
     * Created together with the activity on the main thread, so every result posted by
     * sendResultMessage is handled on the UI thread, where the adapter and views may be changed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Boolean isSuccess = false;
            switch (msg.what) {
                case UPDATE_COMMENT_LIST_MSG:
                {

                    Bundle bun = msg.getData();
                    // A missing "isSuccess" counts as failure, because getData yields an empty
                    // Bundle when none was set.
                    isSuccess = bun.getBoolean("isSuccess", false);
                    if (isSuccess) {
                        @SuppressWarnings("unchecked")
                        List<ServiceCommentResponse> newCommentList = (List<ServiceCommentResponse>) msg.obj;
                        if (newCommentList != null) {
                            if(newCommentList.size()>0) {
                                //第一次进行加载
                                if (commentIndex == 0) {

                                    // A first page replaces the whole list. The Intent's
                                    // selectedComment is then looked up: if found, the input
                                    // switches to reply mode for it; if not, it is appended and
                                    // replied to, so the reply target still exists in the list.
                                    commentListAdapter.setComments(newCommentList);
                                    no_more_data_panel.setVisibility(View.INVISIBLE);
                                    listClickedComment = commentListAdapter.findListItem(selectedComment);
                                    if (listClickedComment != null) {
                                        // executSubRepleyChat needs listClickedComment to be
                                        // non-null, which the check above guarantees.
                                        executSubRepleyChat();

                                    } else if (selectedComment != null) {
                                        //在网络中没有找到评论，添加一个已经被删除评论的回复目标
                                        commentListAdapter.appendComment(selectedComment);
                                        commentListAdapter.notifyDataSetChanged();
                                        listClickedComment = commentListAdapter.findListItem(selectedComment);
                                        executSubRepleyChat();
                                    }
                                    commentListAdapter.notifyDataSetChanged();

                                }
                                //上拉刷新操作
                                else {

                                    // mergeComments returning false is treated as nothing new and
                                    // shown as the no-more-comments toast.
                                    if (commentListAdapter.mergeComments(newCommentList)) {
                                        commentListAdapter.notifyDataSetChanged();
                                    } else {
                                        Toast.makeText(ServiceCommentPullListActivity.this, "没有更多的评论了", Toast.LENGTH_LONG).show();
                                    }
                                }
                                // The offset advances by the rows received even when the merge
                                // added nothing; for example, a second page of 20 after a first of
                                // 20 moves it to 40.
                                commentIndex += newCommentList.size();
                            }
                            else {
                                // An empty page at offset 0 means there are no comments at all, so
                                // the empty panel shows; at a later offset it only means the end
                                // was reached.
                                if(commentIndex==0) {
                                    no_more_data_panel.setVisibility(View.VISIBLE);
                                }else{
                                    no_more_data_panel.setVisibility(View.INVISIBLE);
                                    Toast.makeText(ServiceCommentPullListActivity.this, "没有更多的评论了", Toast.LENGTH_LONG).show();
                                }
                            }
                        } else {
                            Toast.makeText(ServiceCommentPullListActivity.this, "获取评论列表失败", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(ServiceCommentPullListActivity.this, "获取评论列表失败", Toast.LENGTH_LONG).show();
                    }
                    // The refresh indicator is ended in every outcome, success or failure.
                    commentPullView.onRefreshComplete();
                    break;
                }
                case DELETE_COMMENT_LIST_MSG:
                {
                    // The popup and progress dialog are closed whatever the outcome.
                    comentPopup.dismiss();
                    if(progressDialog!=null) progressDialog.dismiss();
                    Bundle bun = msg.getData();
                    isSuccess = bun.getBoolean("isSuccess", false);
                    if (isSuccess) {
                        //删除成功后更新界面
                        if(commentListAdapter.removeComment(listClickedComment)){
                            commentListAdapter.notifyDataSetChanged();
                            if(commentListAdapter.getComments().size()>0){
                                no_more_data_panel.setVisibility(View.INVISIBLE);
                            } else {
                                no_more_data_panel.setVisibility(View.VISIBLE);
                            }
                        }
                        // A known count follows the deletion, so "12" from the Intent becomes 11;
                        // an unknown count of -1 stays untouched.
                        if (commentCountInt >= 0) commentCountInt--;
                    } else {
                        Toast.makeText(ServiceCommentPullListActivity.this, "评论删除失败，请稍后重试", Toast.LENGTH_LONG).show();
                    }
                    commentPullView.onRefreshComplete();
                    // The target is cleared after every delete result, so the next send is a
                    // top-level comment unless a new item is picked.
                    isCommentSelected = false;
                    listClickedComment = null;
                    break;
                }

                case COMMIT_COMMENT_LIST_MSG:
                {

                    if(progressDialog!=null) progressDialog.dismiss();
                    Bundle bun = msg.getData();
                    isSuccess = bun.getBoolean("isSuccess", false);
                    if (isSuccess) {
                        // A successful post means the list has at least one comment, so the empty
                        // panel is hidden.
                        no_more_data_panel.setVisibility(View.INVISIBLE);
                        //清除聊天输入框的文字内容
                        chatEditInput.setText("");
                        chatEditInput.setHint("发表您的意见吧");
                        isCommentSelected = false;
                        listClickedComment = null;
                        //提交成功后更新列表
                        ServiceCommentListItem commited = (ServiceCommentListItem) msg.obj;
                        if(commentListAdapter.addComment(commited)){
                            commentListAdapter.notifyDataSetChanged();
                        }
                        hidenFaceLayout();
                        // A count of 12 becomes 13; -1 stays -1.
                        if (commentCountInt >= 0) commentCountInt++;
                    } else {
                        Toast.makeText(ServiceCommentPullListActivity.this, "评论提交失败，请稍后重试", Toast.LENGTH_LONG).show();
                    }
                    commentPullView.onRefreshComplete();
                    // Cleared after every commit result, so a later reload never reopens reply
                    // mode for the Intent's comment.
                    selectedComment = null;
                    break;
                }
            }
        }
    };

    /**
     * Resets the input after a successful post: empties the text, closes faceRelativeLayout's
     * operate area and hides the keyboard for the input's window.
     */
    private void hidenFaceLayout() {
        chatEditInput.setText("");
        faceRelativeLayout.dismissOperateArea();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(
                chatEditInput.getWindowToken(), 0);
    }

    private String serviceTitle;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageLoader.getInstance().stop();
        // Layouts and view ids are looked up by name through ResourceHelper rather than through
        // generated resource constants.
        setContentView(ResourceHelper.getInstance(this).getLayoutId("voice_information_comment_pull2fresh_layout"));
        detailRoorView = this.findViewById(ResourceHelper.getInstance(this).getId("detail_root_view"));
        no_more_data_panel = (LinearLayout) findViewById(ResourceHelper.getInstance(this).getId("no_more_data_panel"));
        //获取intent中新闻Id的值
        articleId = this.getIntent().getStringExtra("articleId");
        // The position is kept only so it can be handed back in the result.
        position = this.getIntent().getIntExtra("position", -1);

        //获取intent中传过来的评论个数
        String commentCount = this.getIntent().getStringExtra("commentCount");
        serviceTitle = this.getIntent().getStringExtra("serview_title");

        // commentCount arrives as a string; a missing or non-numeric value makes parseInt throw,
        // which leaves the count at -1.
        try{
            commentCountInt = Integer.parseInt(commentCount);
        }catch(Exception ex){
            commentCountInt=-1;
            ex.printStackTrace();
        }

        // Read before the list loads; the first-page branch of the handler uses it to open reply
        // mode.
        selectedComment = (ServiceCommentResponse) this.getIntent().getSerializableExtra("selectedComment");
        //如果新闻Id不为空就获取评论列表
        if(articleId != null){

            // Views and listeners are set up only when an id is present.
            initChatInputBar();
            initPull2RefreshListView();
            initTitleBar();
            initCommentPopupWindow();

            if(DeviceUtils.isNetworkAvailable(this)) {
                // The first load runs at commentIndex 0, so its result replaces the list rather
                // than merging into it.
                makeArticleDetailCommentListRquest(articleId,UPDATE_COMMENT_LIST_MSG);
            } else {
                Toast.makeText(this, "网络不可用", Toast.LENGTH_LONG).show();
            }

        } else {
            // Without an id the activity closes at once.
            super.finish();
        }

        getYouMengInstance().trackEvent(this.getApplicationContext(), "服务评价_"+serviceTitle);
    }
    /**
     * 初始化评论弹出窗口
     */
    private void initCommentPopupWindow() {
        //获取评论弹出窗口View
        View commentPopupView = getLayoutInflater().inflate(ResourceHelper.getInstance(this).getLayoutId("voice_information_detail_comment_popup"), null);
        // This single action view is reused: each list tap relabels it and replaces its click
        // listener with either reply or delete.
        commentPopuoReplyDeleteTV = (TextView) commentPopupView.findViewById(ResourceHelper.getInstance(this).getId("reply_delete_tv"));
        TextView canselTv = (TextView) commentPopupView.findViewById(ResourceHelper.getInstance(this).getId("cansel_tv"));
        // Cancel clears the target before dismissing, so the dismiss listener also restores the
        // default hint.
        canselTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCommentSelected = false;
                listClickedComment = null;
                comentPopup.dismiss();
            }
        });
        //创建弹出窗口
        comentPopup = new PopupWindow(commentPopupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The background is a PaintDrawable of color 0, which is fully transparent.
        comentPopup.setBackgroundDrawable(new PaintDrawable(0));
        //弹出窗口监听关闭事件，并恢复聊天输入框的提示文字
        comentPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores the full window alpha that openCommentPopup lowered to 0.5. If the
                // dismissal came from a reply or a confirmed delete, only the flag is reset so the
                // target survives. Any other dismissal, such as cancel, drops the target and
                // restores the default hint.
                if (comentPopup != null) {
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.alpha = 1f;
                    getWindow().setAttributes(params);
                    if (isCommentSelected) {
                        isCommentSelected = false;
                    } else {
                        listClickedComment = null;
                        chatEditInput.setHint("发表您的意见吧");
                    }
                }
            }
        });
    }
    /**
     * 初始化页面标题栏
     */
    private void initTitleBar() {
        // A tap on the title bar leaves reply mode: the target is cleared and the default hint
        // comes back.
        View addCommentView = findViewById(ResourceHelper.getInstance(this).getId("title_bar"));
        TextView commentViewTitle = (TextView) findViewById(ResourceHelper.getInstance(this).getId("textView1"));
        commentViewTitle.setText("服务评价");
        addCommentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCommentSelected = false;
                listClickedComment = null;
                chatEditInput.setHint("发表您的意见吧");
            }
        });
        ImageButton closeBtn = (ImageButton) findViewById(ResourceHelper.getInstance(this).getId("back_ib"));
        // Returns the same result as onBackPressed: the count as a string and the position as an
        // int, each only when not negative.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent resultIntent = new Intent();
                if(commentCountInt>=0) {
                    resultIntent.putExtra("commentCount", "" + commentCountInt);
                }
                if(position>=0) {
                    resultIntent.putExtra("position", position);
                }
                setResult(Activity.RESULT_OK,resultIntent);
                finish();
            }
        });
    }




    /**
     * 初始化上下拉可刷新列表
     */
    private void initPull2RefreshListView() {
        commentPullView = (PullToRefreshListView) findViewById(ResourceHelper.getInstance(this).getId("pull_refresh_list"));
        // With mode BOTH, pulling down reloads from offset 0 and pulling up fetches the next page
        // at commentIndex.
        commentPullView.setMode(PullToRefreshBase.Mode.BOTH);
        ListView topicDetailList = commentPullView.getRefreshableView();
        topicDetailList.setDivider(null);

        commentListAdapter = new ServiceCommentAdapter(this);
        commentPullView.setAdapter(commentListAdapter);

        topicDetailList.setDivider(null);
        topicDetailList.setFadingEdgeLength(0);
        commentPullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if(DeviceUtils.isNetworkAvailable(ServiceCommentPullListActivity.this)) {
                    //如果下拉刷新
                    // Do work to refresh the list here.
                    refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(DateUtils.getShortDateTime());
                    // The reset must come before the request, because the request reads
                    // commentIndex when it is built and the handler uses 0 to replace rather than
                    // merge.
                    commentIndex = 0;
                    makeArticleDetailCommentListRquest(articleId,UPDATE_COMMENT_LIST_MSG);
                }else {
                    Toast.makeText(ServiceCommentPullListActivity.this, "网络不可用", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if(DeviceUtils.isNetworkAvailable(ServiceCommentPullListActivity.this)) {
                    // There is no reset here: the current commentIndex is already the next page's
                    // offset.
                    makeArticleDetailCommentListRquest(articleId,UPDATE_COMMENT_LIST_MSG);
                }else {
                    Toast.makeText(ServiceCommentPullListActivity.this, "网络不可用", Toast.LENGTH_LONG).show();
                }
            }
        });
        commentPullView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read from the parent's adapter at the given position; the type check
                // drops anything that is not a comment item.
                Object item = parent.getAdapter().getItem(position);
                if( item != null && item instanceof ServiceCommentListItem) {
                    listClickedComment = (ServiceCommentListItem) item;
                    AccountsDbAdapter mAdapter = AccountsDbAdapter.getInstance(ServiceCommentPullListActivity.this);
                    UserModel activeProfile = mAdapter.getActiveProfile();
                    if (activeProfile != null) {
                        String repleyedUserId = "";
                        // A reply row's author is held in its child, and a root row's author in
                        // its comment.
                        if (listClickedComment.isChildItem()) {
                            repleyedUserId = listClickedComment.getCommentChild().getUserId();
                        } else {
                            repleyedUserId = listClickedComment.getComment().getUserId();
                        }
                        // Comparing the signed-in user's id with the author picks the action: an
                        // own comment offers delete, and anyone else's offers reply.
                        if (activeProfile.getmUserid().equals(repleyedUserId)) {
                            //设置删除点击事件
                            commentPopuoReplyDeleteTV.setText("删除");
                            commentPopuoReplyDeleteTV.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    DialogUtil.showAlertDialog(ServiceCommentPullListActivity.this, "删除的评论将在评论列表中消失，确定删除吗？", "确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The flag is set before the popup is dismissed, so
                                            // listClickedComment survives until the delete result
                                            // arrives.
                                            isCommentSelected = true;
                                            //确定删除操作
                                            if(DeviceUtils.isNetworkAvailable(ServiceCommentPullListActivity.this)) {
                                                progressDialog = DialogUtil.showProgressDialog(ServiceCommentPullListActivity.this, "删除中");
                                                // The id sent is the child's for a reply row and the
                                                // root comment's otherwise.
                                                if (listClickedComment.isChildItem()) {
                                                    makeDeleteCommentRquest(listClickedComment.getCommentChild().getId());
                                                } else {
                                                    makeDeleteCommentRquest(listClickedComment.getComment().getId());
                                                }
                                                comentPopup.dismiss();
                                            } else {
                                                Toast.makeText(ServiceCommentPullListActivity.this, "网络不可用", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }, "取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Cancelling dismisses without the flag, so the
                                            // dismiss listener drops the target.
                                            comentPopup.dismiss();
                                        }
                                    });
                                }
                            });
                        } else {
                            commentPopuoReplyDeleteTV.setText("回复");
                            //设置回复点击事件
                            commentPopuoReplyDeleteTV.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Same ordering as delete: the flag keeps the target through
                                    // the dismissal, and executSubRepleyChat then reads it.
                                    isCommentSelected = true;
                                    comentPopup.dismiss();
                                    executSubRepleyChat();
                                }
                            });
                        }
                        // The popup opens only for logged-in users; others are sent to
                        // LoginActivity with "TO_LOGIN".
                        openCommentPopup();
                    } else {
                        //从服务页面中跳转
                        Intent intent = new Intent(ServiceCommentPullListActivity.this, LoginActivity.class);
                        intent.putExtra("TO_LOGIN", true);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Switches the input into reply mode for listClickedComment, which must be non-null. The hint
     * becomes "回复 <nickname> :", the text is cleared, focus moves to the input and the soft
     * keyboard is requested. The target stays in listClickedComment, where makeCommitComentRequest
     * finds it.
     */
    private void executSubRepleyChat() {
        String hintText = "";
        if (listClickedComment.isChildItem()) {
            hintText = "回复 " + listClickedComment.getCommentChild().getNickname();
        } else{
            hintText = "回复 " + listClickedComment.getComment().getNickname();
        }
        hintText += " :";
        chatEditInput.setText("");
        chatEditInput.setHint(hintText);
        chatEditInput.requestFocus();

        //调用系统输入法
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(chatEditInput, 2);
    }
    /**
     * Sends the delete for one comment id. It counts as success only with HTTP 200 and
     * head.rtnCode equal to "000000", ignoring case; any other outcome posts a failure, and the
     * handler then keeps the item and shows a toast.
     */
    private void makeDeleteCommentRquest(final String commentId) {
        BaseAgent.ObjectCallback callback = new BaseAgent.ObjectCallback() {
            @Override
            public void onObjectReceived(int responseCode, JSONObject responseObject) {
                if (responseCode == 200 && responseObject != null) {
                    JSONObject headObject = responseObject.optJSONObject("head");
                    String rtnCode = headObject.optString("rtnCode");

                    if (rtnCode.equalsIgnoreCase("000000")) {
                        sendResultMessage(DELETE_COMMENT_LIST_MSG, true, commentId);
                    } else {
                        sendResultMessage(DELETE_COMMENT_LIST_MSG, false, null);
                    }
                } else {
                    sendResultMessage(DELETE_COMMENT_LIST_MSG, false, null);
                }
            }
        };
        // 删除新闻文章评论
        serviceAgent.requestCw0303(callback, commentId);
    }
    /**
     * Wires the input bar. The send button's clickability and background follow whether the input
     * has text, and focusing the input closes the operate area and toggles the keyboard. Send
     * validates the text, checks login, and then starts the ticket and commit chain.
     */
    private void initChatInputBar() {
        faceRelativeLayout = (FaceRelativeLayout) findViewById(ResourceHelper.getInstance(this).getId("chat_input_layout"));
        tvDelevertop =  (TextView) findViewById(ResourceHelper.getInstance(this).getId("view1"));
        chatBunSend = (TextView) findViewById(ResourceHelper.getInstance(this).getId("chat_btn_send"));
        // Starts disabled because the input starts empty; onTextChanged and onResume keep both
        // clickability and background in step with the text.
        chatBunSend.setClickable(false);
        chatEditInput = (EditText) findViewById(ResourceHelper.getInstance(this).getId("chat_edit_input"));
        chatEditInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (chatEditInput.getText().length() > 0) {
                    chatBunSend.setClickable(true);
                    chatBunSend.setBackgroundResource(ResourceHelper.getInstance(ServiceCommentPullListActivity.this).getDrawableId("btn_login"));
                } else {
                    chatBunSend.setClickable(false);
                    chatBunSend.setBackgroundResource(ResourceHelper.getInstance(ServiceCommentPullListActivity.this).getDrawableId("btn_login_disable"));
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
        chatEditInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The operate area and the keyboard compete for the same space, so the area is
                    // closed when the input gains focus.
                    faceRelativeLayout.dismissOperateArea();
                    InputMethodManager imm = (InputMethodManager) chatEditInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
        chatBunSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(ServiceCommentPullListActivity.this, chatEditInput);

                String content = chatEditInput.getText().toString();
                // Both checks use the repaired text: more than 1000 characters is refused, and
                // non-empty input that repairs to nothing is refused as blank.
                String newContent = DeviceUtils.repairUtf8(content);
                int length = newContent.length();
                // 控制输入长度
                if (length >1000) {
                    Toast.makeText(ServiceCommentPullListActivity.this, "您最多可输入1000字", Toast.LENGTH_SHORT).show();
                } else {
                    // 控制不输入有效值
                    if (content.length() > 0 && length == 0) {
                        Toast.makeText(ServiceCommentPullListActivity.this, "输入内容不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    chat_context = newContent;
                    if(DeviceUtils.isNetworkAvailable(ServiceCommentPullListActivity.this)) {
                        AccountsDbAdapter mAdapter = AccountsDbAdapter.getInstance(ServiceCommentPullListActivity.this);
                        UserModel activeProfile = mAdapter.getActiveProfile();
                        if (activeProfile != null) {
                            // When the ticket is still fresh, refreshToken calls
                            // makeCommitComentRequest before returning, so the target is read
                            // before the flag and hint are reset here. The target itself is
                            // cleared only by a successful commit result.
                            refreshToken();
                            isCommentSelected = false;
                            chatEditInput.setHint("发表您的意见吧");
                        } else {
                            //从服务页面中跳转
                            Intent intent = new Intent(ServiceCommentPullListActivity.this, LoginActivity.class);
                            intent.putExtra("TO_LOGIN", true);
                            startActivity(intent);
                        }
                    } else {
                        Toast.makeText(ServiceCommentPullListActivity.this, "网络不可用", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }


    @Override
    public void onResume(){
        super.onResume();
        if (chatEditInput.getText().length() > 0) {
            chatBunSend.setClickable(true);
            chatBunSend.setBackgroundResource(ResourceHelper.getInstance(ServiceCommentPullListActivity.this).getDrawableId("btn_login"));
        } else {
            chatBunSend.setClickable(false);
            chatBunSend.setBackgroundResource(ResourceHelper.getInstance(ServiceCommentPullListActivity.this).getDrawableId("btn_login_disable"));
        }

        setBaiDuTongJi("kaishi");
    }

    /**
     * Maps the two status strings passed by onResume and onPause to tracking calls. Nothing is
     * tracked without a title, and any other string does nothing.
     */
    private void setBaiDuTongJi(String status) {
        switch (status){
            case "kaishi":
                if(serviceTitle!=null){
                    UMADplus.track(this, "服务评价_"+serviceTitle, CommonParams.getCommonParams(this));
                }
                break;
            case "jieshu":
                if(serviceTitle!=null){
                    UMADplus.track(this, "stop");
                }
                break;
        }

    }

    @Override
    protected void onPause(){
        super.onPause();
        setBaiDuTongJi("jieshu");
    }

    /**
     * Dims the window to half alpha, which the popup's dismiss listener restores, and anchors the
     * popup at the bottom-left of the root view.
     */
    private void openCommentPopup() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        comentPopup.setOutsideTouchable(true);
        comentPopup.showAtLocation(detailRoorView, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
    }

    /**
     * Builds the list request at the current commentIndex and PAGE_SIZE. The callback posts
     * msgWhat with the parsed list on success. A non-200 code, an rtnCode other than "000000", or
     * a null or unparsable body each post a failure, which the handler shows as a toast.
     */
    private void makeArticleDetailCommentListRquest(String threadId,final int msgWhat) {
        BaseAgent.ObjectCallback callback = new BaseAgent.ObjectCallback() {
            @Override
            public void onObjectReceived(int responseCode, JSONObject responseObject) {
                if (responseCode == 200 && responseObject != null) {
                    JSONObject headObject = responseObject.optJSONObject("head");
                    String rtnCode = headObject.optString("rtnCode");
                    if (rtnCode.equalsIgnoreCase("000000")) {
                        String body = responseObject.optString("body");
                        try {
                            // The TypeToken keeps the element type that erasure would otherwise
                            // lose, so Gson builds ServiceCommentResponse objects rather than
                            // plain maps.
                            List<ServiceCommentResponse> articleCommentList = gson.fromJson(body,
                                    new TypeToken<List<ServiceCommentResponse>>() {}.getType());
                            if(articleCommentList!=null) {
                                sendResultMessage(msgWhat, true, articleCommentList);
                            } else {
                                sendResultMessage(msgWhat, false, null);
                            }
                        } catch (Exception jsonException) {
                            sendResultMessage(msgWhat, false, null);
                            jsonException.printStackTrace();
                        }
                    } else {
                        sendResultMessage(msgWhat, false, null);
                    }
                } else {
                    sendResultMessage(msgWhat, false, null);
                }
            }
        };

        // 根据新闻文章id获取评论列表
        serviceAgent.requestCw0301(callback, threadId, "" + commentIndex, "" + PAGE_SIZE,"0",Integer.MAX_VALUE+"","1");
    }

    /**
     * Wraps a result for the handler: msgWhat as what, the payload in obj, and the flag in a
     * Bundle under "isSuccess". A null flag adds no Bundle, which the handler reads as failure.
     */
    private void sendResultMessage(int msgWhat, Boolean isSuccess, Object message) {
        // obtainMessage takes a pooled Message already bound to this handler.
        Message msg = handler.obtainMessage();
        msg.what = msgWhat;
        msg.obj = message;
        if (isSuccess != null) {
            Bundle bun = new Bundle();
            bun.putBoolean("isSuccess", isSuccess);
            msg.setData(bun);
        }
        handler.sendMessage(msg);
    }

    @Override
    public void onBackPressed() {
        // When dismissOperateArea reports that it closed the area, back only closes it; otherwise
        // the activity finishes and returns the count and position.
        if (!faceRelativeLayout.dismissOperateArea()) {

            Intent resultIntent = new Intent();
            if(commentCountInt>=0) {
                resultIntent.putExtra("commentCount", "" + commentCountInt);
            }
            if(position>=0) {
                resultIntent.putExtra("position", position);
            }
            setResult(Activity.RESULT_OK,resultIntent);
            finish();
        }
    }

    //刷新token
    private void refreshToken() {
        // Makes sure a usable ticket exists before a commit. A fresh stored ticket leads straight
        // to makeCommitComentRequest, and a stale one is refreshed first. When no ticket is
        // stored, no request is sent.
        final String currentTicket = PrefsUtil.getString(this, "current_access_ticket");
        if (!currentTicket.isEmpty()) {
            if (!AccessTicketProxy.getInstance(this).isTicketFresh()) {
                AccessTicketProxy.getInstance(this).refreshTicket(currentTicket, new AccessTicketProxy.TicketCallback() {
                    @Override
                    public void onSuccess(String ticket) {
                        makeCommitComentRequest();
                    }
                    @Override
                    public void onFailed(String responseCode) {
                        // Only "900902" is acted on. With a saved login state of 1, the stored
                        // credentials log in again and the commit follows. Otherwise the profile
                        // is marked inactive, the stored ticket is removed and the login screen
                        // opens. Other codes take no action here.
                        if (responseCode.equalsIgnoreCase("900902")) {
                            final int saveLoginState = PrefsUtil.getInt(ServiceCommentPullListActivity.this, "user_info03");
                            if (saveLoginState == 1) {
                                String mobile = PrefsUtil.getString(ServiceCommentPullListActivity.this, "user_info01");
                                String password = PrefsUtil.getString(ServiceCommentPullListActivity.this, "user_info02");
                                UserProxy userProxy = UserProxy.getInstance(ServiceCommentPullListActivity.this);
                                userProxy.loginByAccount(mobile, password, "", new UserProxy.StringCallback() {
                                    @Override
                                    public void onSuccess(String result) {
                                        makeCommitComentRequest();
                                    }

                                    @Override
                                    public void onFailed(String error) {
                                        Toast.makeText(ServiceCommentPullListActivity.this, "评论提交失败，请稍后重试", Toast.LENGTH_LONG).show();
                                    }
                                });
                            } else {
                                AccountsDbAdapter mAdapter = AccountsDbAdapter.getInstance(ServiceCommentPullListActivity.this);
                                UserModel activeProfile = mAdapter.getActiveProfile();
                                if (activeProfile != null) {
                                    // mAccount is written only here, to name the profile whose
                                    // status is turned off.
                                    mAccount = activeProfile.getmUserid();
                                    mAdapter.updateUserStatus(mAccount, false);
                                }
                                PrefsUtil.remove(getApplicationContext(), "current_access_ticket");
                                //从服务页面中跳转
                                Intent intent = new Intent(ServiceCommentPullListActivity.this, LoginActivity.class);
                                intent.putExtra("TO_LOGIN", true);
                                startActivity(intent);
                            }
                        }
                    }
                    @Override
                    public void onFailed(int errorCode) {
                        // A refresh that fails with a numeric code shows the same toast as a
                        // failed commit.
                        Toast.makeText(ServiceCommentPullListActivity.this, "评论提交失败，请稍后重试", Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                makeCommitComentRequest();
            }
        }
    }
    /**
     * Builds and sends the commit request, with listClickedComment deciding its shape. Null gives
     * a top-level comment (parentId "0", level "1") held as the commit root of a new item. A reply
     * row gives a level-2 reply to that row's author with parentId from getRepleyParentsId, and a
     * root row gives a level-2 reply whose parentId is the root's id. For replies, the clicked
     * list item itself carries the new child. An active profile is required, as the send handler
     * checked.
     */
    private void makeCommitComentRequest() {
        // The ticket is read from preferences at call time, not taken from the value passed to the
        // refresh callback.
        String token = PrefsUtil.getString(this, "current_access_ticket");
        ServiceCommentListItem commitItem = listClickedComment;

        AccountsDbAdapter mAdapter= AccountsDbAdapter.getInstance(this);
        UserModel activeProfile = mAdapter.getActiveProfile();

        String myNickName = activeProfile.getmNickname();
        String myUserId = activeProfile.getmUserid();
        HashMap<String,Object> request = new HashMap<>();
        request.put("content",chat_context);
        request.put("serviceId",articleId);
        request.put("nickname",myNickName);
        if(commitItem==null){
            request.put("parentId","0");
            request.put("toUserId","");
            request.put("toNickname","");
            request.put("level","1");
            ServiceCommentResponse response = new ServiceCommentResponse();
            // The local copy is marked temporary and stamped with the device time; its id is
            // filled in from the server response.
            response.setTemp(true);
            response.setArticleId(articleId);
            response.setContent(chat_context);
            response.setCreateTime(DateUtils.formatDateTime(new Date()));
            response.setNickname(myNickName);
            response.setUserId(myUserId);
            commitItem = new ServiceCommentListItem();
            commitItem.setCommitRoot(response);
        } else if( commitItem != null && commitItem.isChildItem()) {
            String toUserId = commitItem.getCommentChild().getUserId();
            String toNickname = commitItem.getCommentChild().getNickname();
            request.put("parentId",commitItem.getRepleyParentsId());
            request.put("toUserId",toUserId);
            request.put("toNickname",toNickname);
            request.put("level","2");
            ServiceCommentChild child = new ServiceCommentChild();
            child.setServiceId(articleId);
            child.setUserId(myUserId);
            child.setNickname(myNickName);
            child.setContent(chat_context);
            child.setCreateTime(DateUtils.formatDateTime(new Date()));
            child.setToUserId(toUserId);
            child.setToNickname(toNickname);
            child.setLevel("2");
            commitItem.setCommitChild(child);

        } else {
            //引用对评论的引用
            String toUserId = commitItem.getComment().getUserId();
            String toNickname = commitItem.getComment().getNickname();
            request.put("parentId",commitItem.getComment().getId());
            request.put("toUserId",toUserId);
            request.put("toNickname",toNickname);
            request.put("level","2");
            ServiceCommentChild child = new ServiceCommentChild();
            child.setServiceId(articleId);
            child.setUserId(myUserId);
            child.setNickname(myNickName);
            child.setContent(chat_context);
            child.setCreateTime(DateUtils.formatDateTime(new Date()));
            child.setToUserId(toUserId);
            child.setToNickname(toNickname);
            child.setLevel("2");
            commitItem.setCommitChild(child);
        }

        // vCode stays "000000" under the default city configuration and is otherwise the stored
        // city code; the city code is sent as cityCode in both cases.
        String currentCity = PrefsUtil.getString(this, "selected_city_code");
        String vCode = "000000";
        if (AppConfig.city != AppConfig.CITYLIST.DEFAULT) {
            vCode = currentCity;
        }
        request.put("cityCode",currentCity);
        request.put("v_code",vCode);
        CommitCommentCallback callback = new CommitCommentCallback(commitItem);
        // The progress dialog is dismissed by the commit branch of the handler.
        progressDialog = DialogUtil.showProgressDialog(ServiceCommentPullListActivity.this, "提交中");
        serviceAgent.requestCw0302(callback, request, token);
    }
    private String mAccount;
    /**
     * Holds the item built for one commit, so the id returned by the server can be written into
     * it. A root is set only for top-level comments, so checking the root first picks the right
     * target. The completed item then goes to the handler, and every failure path posts a failure
     * instead.
     */
    private class CommitCommentCallback implements BaseAgent.ObjectCallback {
        private ServiceCommentListItem commitItem = null;
        public CommitCommentCallback(ServiceCommentListItem cItem) {
            commitItem = cItem;
        }
        @Override
        public void onObjectReceived(int responseCode, JSONObject responseObject) {
            if (responseCode == 200 && responseObject != null) {
                JSONObject headObject = responseObject.optJSONObject("head");
                String rtnCode = headObject.optString("rtnCode");
                if (rtnCode.equalsIgnoreCase("000000")) {
                    String body = responseObject.optString("body");
                    try {
                        ServiceCommitCommentResult commitResult = gson.fromJson(body, ServiceCommitCommentResult.class);
                        ServiceCommentResponse responseRoot = commitItem.getCommitRoot();
                        if(responseRoot!=null) {
                            responseRoot.setId(commitResult.getCommentId());
                        } else {
                            ServiceCommentChild commentChild=commitItem.getCommitChild();
                            if(commentChild!=null){
                                commentChild.setId(commitResult.getCommentId());
                            }
                        }
                        sendResultMessage(COMMIT_COMMENT_LIST_MSG, true, commitItem);
                    } catch (Exception jsonException) {
                        sendResultMessage(COMMIT_COMMENT_LIST_MSG, false, null);
                        jsonException.printStackTrace();
                    }

                } else {
                    sendResultMessage(COMMIT_COMMENT_LIST_MSG, false, null);
                }
            } else {
                sendResultMessage(COMMIT_COMMENT_LIST_MSG, false, null);
            }


        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On touch-down, if the input has focus, the tap lands outside the chat input layout and
        // the keyboard is active, the keyboard is hidden, reply mode is cleared and focus moves to
        // tvDelevertop. Returning true consumes that down event, so the tap does nothing else; all
        // other touches pass through normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isHideInput (v, ev)) {
                InputMethodManager imm = (InputMethodManager)getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if(imm.isActive()) {
                    HideSoftInput(v.getWindowToken());
                    listClickedComment = null;
                    chatEditInput.setHint("发表您的意见吧");
                    // Moving focus away from the input means its focus listener fires again the
                    // next time it is touched.
                    tvDelevertop.requestFocus();
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }
    /**
     * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏
     */
    private boolean isHideInput(View v, MotionEvent event) {
        // Decides only when the focused view is an EditText. The test uses faceRelativeLayout's
        // rectangle in window coordinates, not the EditText's, and strict comparisons, so edges
        // count as outside. For example, a layout at (0, 1700) sized 1080×220 has its bottom at
        // 1920, and a tap at y 1650 returns true.
        if (v != null && (v instanceof EditText)) {
            int[] l = { 0, 0 };
            faceRelativeLayout.getLocationInWindow (l);
            int left = l[0],
                    top = l[1],
                    bottom = top +faceRelativeLayout.getHeight(),
                    right = left +faceRelativeLayout.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
// 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
// 如果焦点不是EditText则忽略，这个发生在视图刚绘制完，第一个焦点不在EditView上，和用户用轨迹球选择其他的焦点
        return false;
    }
    /**
     * 隐藏软键盘
     */
    private void HideSoftInput(IBinder tocken){
        // A null window token skips the call entirely.
        if (tocken != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE
            );
            manager.hideSoftInputFromWindow(
                    tocken, InputMethodManager.HIDE_NOT_ALWAYS
            );
        }
    }
}
