/*
 * Shows the comment thread of one article, lets a signed-in user post a top-level comment, reply
 * to a row, or delete a row they wrote, and keeps the list in step with the server. onCreate wires
 * the input bar, list, title bar and action popup, then requests the first page. Each server
 * callback only packs its outcome into a Message through postResult, and handler applies it on the
 * main thread under code 0 (load), 1 (delete) or 2 (submit). The reply target lives in
 * selectedItem, which the row click, popup, send button and handler all share; isDeleting tells
 * the popup's dismiss listener whether to keep that target. loadedCount is the paging offset and
 * grows by the size of each non-empty page.
 */
package com.zalneno.smw.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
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

import com.zalneno.smw.business.voice.vo.Comment2FormVo;
import com.zalneno.smw.business.voice.vo.CommentChild;
import com.zalneno.smw.business.voice.vo.CommentListItem;
import com.zalneno.smw.business.voice.vo.CommentUser;
import com.zalneno.smw.business.voice.vo.CommitCommentResult;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.emoji.FaceRelativeLayout;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.serveragent.BaseAgent;
import com.zalneno.smw.serveragent.NewsAgent;
import com.zalneno.smw.ui.adapter.CommentListAdapter;
import com.zalneno.smw.utils.DateUtils;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 资讯文章评论 Activity
 */
public class VoiceInfoArticleCommentActivity extends Activity {

    /**
     * Root view that the action popup is anchored to, at the bottom-left.
     */
    private View detailRootView = null;
    private PopupWindow popupWindow = null;
    private PopupWindow secondaryPopup = null;

    private String articleId = null;
    private String commentCount = null;
    /**
     * Comment passed in the Intent. After the first list response it is matched to a row to
     * preselect that row as the reply target, then it is set to null whatever the outcome.
     */
    private Comment2FormVo selectedComment = null;

    /**
     * Panel made visible only when the first load returns an empty list, and hidden again when a
     * first page has rows.
     */
    private LinearLayout noMoreDataPanel;
    /**
     * Action label in the popup; each row tap relabels it for delete or reply and gives it a new
     * click listener.
     */
    private TextView replyDeleteTv = null;

    private View loadMoreFooter = null;

    /**
     * Number of comments loaded so far. It is sent as the offset of the next request and tested
     * against zero to tell a first page (replace the list) from a later one (merge). Example:
     * pages of 10 and then 7 rows make it 17, so the next request asks from offset 17.
     */
    private int loadedCount = 0;

    private TextView sendButton = null;
    private EditText inputEditText = null;

    private ListView commentListView = null;
    private CommentListAdapter commentAdapter = null;

    private FaceRelativeLayout faceInputLayout = null;

    /**
     * Row that the next sent text answers, or null for a new top-level comment. A row tap sets it;
     * cancel, a title bar tap, a plain popup dismiss or a finished delete of that row clear it.
     */
    private CommentListItem selectedItem = null;

    /**
     * Set just before the popup's reply or delete action dismisses it, so the dismiss listener
     * keeps selectedItem; the listener then resets it to false.
     */
    private boolean isDeleting = false;

    private NewsAgent serverAgent = new NewsAgent();

    private Gson gson = new Gson();

    /**
     * Clears the text, closes the emoji area and hides the soft keyboard after a successful
     * submit. The reply target and hint are not touched here.
     */
    private void resetInput() {
        inputEditText.setText("");
        faceInputLayout.dismissOperateArea();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageLoader.getInstance().stop();
        setContentView(ResourceHelper.getInstance(this).getLayoutId("voice_information_comment_layout"));
        detailRootView = findViewById(ResourceHelper.getInstance(this).getViewId("detail_root_view"));
        noMoreDataPanel = (LinearLayout) findViewById(ResourceHelper.getInstance(this).getViewId("no_more_data_panel"));

        // Intent extras name the article, the comment count and an optional comment to preselect.
        articleId = getIntent().getStringExtra("articleId");
        commentCount = getIntent().getStringExtra("commentCount");
        selectedComment = (Comment2FormVo) getIntent().getSerializableExtra("selectedComment");

        // The views and list are set up only when an articleId is present; without one the
        // activity finishes before any view is wired.
        if (articleId != null) {
            initInputViews();
            initCommentList();
            initTitleBar();
            initPopup();

            // First page: loadedCount is still 0, so the result replaces the list and may
            // preselect selectedComment.
            loadComments(articleId, 0);
        } else {
            super.finish();
        }
    }

    /**
     * Builds the bottom action popup once; the list click listener rebinds its reply/delete label
     * on every tap.
     */
    private void initPopup() {
        View contentView = getLayoutInflater().inflate(ResourceHelper.getInstance(this).getLayoutId("voice_information_detail_comment_popup"), null);
        replyDeleteTv = (TextView) contentView.findViewById(ResourceHelper.getInstance(this).getViewId("reply_delete_tv"));
        TextView canselTv = (TextView) contentView.findViewById(ResourceHelper.getInstance(this).getViewId("cansel_tv"));
        canselTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel clears the target before dismissing, so the dismiss listener only
                // restores the default hint.
                isDeleting = false;
                selectedItem = null;
                popupWindow.dismiss();
            }
        });

        // Full-width, content-high, focusable popup that wraps the inflated action layout.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new PaintDrawable(0));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the dimming from showCommentPopup. A dismiss from the reply or delete
                // action (isDeleting true) only clears the flag and keeps selectedItem. Any other
                // dismiss, such as an outside tap, drops the target and restores the default hint.
                if (popupWindow != null) {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                    if (isDeleting) {
                        isDeleting = false;
                    } else {
                        selectedItem = null;
                        inputEditText.setHint("发表您的意见吧");
                    }
                }
            }
        });
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        View titleBar = findViewById(ResourceHelper.getInstance(this).getViewId("title_bar"));
        // A title bar tap abandons a pending reply, so the next send becomes a top-level comment.
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDeleting = false;
                selectedItem = null;
                inputEditText.setHint("发表您的意见吧");
            }
        });
        ImageButton backBtn = (ImageButton) findViewById(ResourceHelper.getInstance(this).getViewId("back_ib"));
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Sets up the list with a load-more footer and the row tap that chooses between reply and
     * delete.
     */
    private void initCommentList() {
        commentListView = (ListView) findViewById(ResourceHelper.getInstance(this).getViewId("comment_list_lv"));
        loadMoreFooter = getLayoutInflater().inflate(ResourceHelper.getInstance(this).getLayoutId("voice_information_detail_list_footer"), null);
        TextView loadMoreTv = (TextView) loadMoreFooter.findViewById(ResourceHelper.getInstance(this).getViewId("load_more_tv"));
        loadMoreTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses code 0 with the current loadedCount as the offset, so once rows are loaded
                // a further page is merged rather than replacing the list.
                loadComments(articleId, 0);
            }
        });
        commentListView.addFooterView(loadMoreFooter);
        commentListView.setDivider(null);

        commentAdapter = new CommentListAdapter(this);
        commentListView.setAdapter(commentAdapter);
        commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item comes from the list's own adapter, so the footer row and any entry that
                // is not a CommentListItem fail the check and are ignored.
                Object item = adapterView.getAdapter().getItem(i);
                if (item != null && item instanceof CommentListItem) {
                    selectedItem = (CommentListItem) item;
                    UserModel activeProfile = AccountsDbAdapter.getInstance(VoiceInfoArticleCommentActivity.this).getActiveProfile();
                    if (activeProfile != null) {
                        // Author of the tapped row: the commenting user for a child reply, or the
                        // comment's own user for a top-level row.
                        String userId = selectedItem.isChildItem() ? selectedItem.getCommentChild().getCommentUser().getUserId() : selectedItem.getComment().getUserId();
                        // Own rows offer delete and other rows offer reply. The listener is
                        // replaced on every tap, so it always acts on the row just chosen.
                        if (activeProfile.getmUserid().equals(userId)) {
                            replyDeleteTv.setText("删除");
                            replyDeleteTv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The flag is set first so the dismiss below keeps
                                    // selectedItem; deleteComment has already captured that row by
                                    // the time the popup closes.
                                    isDeleting = true;
                                    if (selectedItem.isChildItem()) {
                                        deleteComment(selectedItem.getCommentChild().getId());
                                    } else {
                                        deleteComment(selectedItem.getComment().getId());
                                    }
                                    popupWindow.dismiss();
                                }
                            });
                        } else {
                            replyDeleteTv.setText("回复");
                            replyDeleteTv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The flag keeps selectedItem through the dismiss;
                                    // showReplyHint then puts that row's author in the hint and
                                    // opens the keyboard.
                                    isDeleting = true;
                                    popupWindow.dismiss();
                                    showReplyHint();
                                }
                            });
                        }
                        showCommentPopup();
                    } else {
                        // Without an active profile the tap opens LoginActivity and no popup is
                        // shown, although selectedItem keeps the tapped row.
                        Intent intent = new Intent(VoiceInfoArticleCommentActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Appends the target author's nickname to the reply prefix: the commenting user of a child
     * row, or the comment's nickname for a top-level row. It then focuses the field and forces the
     * keyboard open. selectedItem must be non-null here.
     */
    private void showReplyHint() {
        String hint = "回复 ";
        if (selectedItem.isChildItem()) {
            hint += selectedItem.getCommentChild().getCommentUser().getNickname();
        } else {
            hint += selectedItem.getComment().getNickname();
        }
        inputEditText.setHint(hint);
        inputEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(inputEditText, InputMethodManager.SHOW_FORCED);
    }

    private void deleteComment(final String commentId) {
        // Captures the row now, so taps that change selectedItem while the request runs do not
        // change which row the response removes.
        final CommentListItem target = selectedItem;
        // Sends commentId through fetchNewsItem. Success needs HTTP 200, a head rtnCode of 000000
        // and a body equal to success, ignoring case. Every other path posts code 1 as a failure
        // with the same row.
        serverAgent.fetchNewsItem(new BaseAgent.ObjectCallback() {
            @Override
            public void onObjectReceived(int statusCode, JSONObject response) {
                if (statusCode == 200 && response != null) {
                    JSONObject jsonObject = response.optJSONObject("head");
                    if (jsonObject.optString("rtnCode").equalsIgnoreCase("000000")) {
                        String jsonStr = response.optString("body");
                        try {
                            if ("success".equalsIgnoreCase(jsonStr)) {
                                postResult(1, true, target);
                            } else {
                                postResult(1, false, target);
                            }
                        } catch (Exception e) {
                            postResult(1, false, target);
                            e.printStackTrace();
                        }
                    } else {
                        postResult(1, false, target);
                    }
                } else {
                    postResult(1, false, target);
                }
            }
        }, commentId);
    }

    /**
     * 提交评论
     */
    private void submitComment(CommentListItem item, String content, String nickname, String userId) {
        // The request holds the text, the article, the stored access ticket and the poster's
        // nickname; the other keys depend on whether this is a reply.
        String token = PrefsUtil.getString(this, "current_access_ticket");

        HashMap<String, Object> map = new HashMap<>();
        map.put("content", content);
        map.put("articleId", articleId);
        map.put("token", token);
        map.put("nickname", nickname);

        // With no target this is a top-level comment: parentId 0, empty recipient fields and
        // isRootReply 1. A temporary root VO holds what the list needs to show the new comment,
        // and it is wrapped in a fresh row.
        if (item == null) {
            map.put("parentId", "0");
            map.put("toUserId", "");
            map.put("toNickname", "");
            map.put("isRootReply", "1");

            Comment2FormVo mRoot = new Comment2FormVo();
            mRoot.setTemp(true);
            mRoot.setArticleId(articleId);
            mRoot.setContent(content);
            mRoot.setCreateTime(DateUtils.formatDateTime(new Date()));
            mRoot.setNickname(nickname);
            mRoot.setUserId(userId);
            item = new CommentListItem();
            item.setCommitRoot(mRoot);
        } else {
            // Reply to a child row: the parent is the child's id and the recipient is that child's
            // author. The new child is attached with setCommitChild to the same row object, which
            // travels to the callback and on to addComment.
            if (item.isChildItem()) {
                String merUserId = item.getCommentChild().getCommentUser().getUserId();
                String merNickname = item.getCommentChild().getCommentUser().getNickname();
                map.put("parentId", item.getCommentChild().getId());
                map.put("toUserId", merUserId);
                map.put("toNickname", merNickname);
                map.put("isRootReply", "0");

                CommentChild child = new CommentChild();
                child.setArticleId(articleId);
                child.setCommentUser(new CommentUser(userId, nickname));
                child.setContent(content);
                child.setCreateTime(DateUtils.formatDateTime(new Date()));
                child.setToCommentUser(new CommentUser(merUserId, merNickname));

                item.setCommitChild(child);
            } else {
                // Reply to a top-level row: the parent is the comment's own id and its author is
                // the recipient.
                String merUserId = item.getComment().getUserId();
                String merNickname = item.getComment().getNickname();
                map.put("parentId", item.getComment().getId());
                map.put("toUserId", merUserId);
                map.put("toNickname", merNickname);
                map.put("isRootReply", "0");

                CommentChild child = new CommentChild();
                child.setArticleId(articleId);
                child.setCommentUser(new CommentUser(userId, nickname));
                child.setContent(content);
                child.setCreateTime(DateUtils.formatDateTime(new Date()));
                child.setToCommentUser(new CommentUser(merUserId, merNickname));

                item.setCommitChild(child);
            }
        }

        // Outside the DEFAULT city, both cityCode and v_code carry the stored city code; in
        // DEFAULT no cityCode is sent and v_code is 000000.
        String vCode = PrefsUtil.getString(this,"selected_city_code");
        if(AppConfig.city != AppConfig.CITYLIST.DEFAULT){
            map.put("cityCode",vCode);
        }else{
            vCode = "000000";
        }
        map.put("v_code",vCode);

        // Each submit gets its own callback bound to its row, so the response updates the object
        // built here.
        CommentCommitCallback callback = new CommentCommitCallback(item);
        serverAgent.fetchNewsList(callback, map);
    }

    /**
     * 提交评论后台回调处理
     */
    private class CommentCommitCallback implements BaseAgent.ObjectCallback {

        /**
         * Row built by submitComment; on success its new root or child gets the server id.
         */
        private CommentListItem commentItem = null;

        public CommentCommitCallback(CommentListItem item) {
            commentItem = item;
        }

        @Override
        public void onObjectReceived(int statusCode, JSONObject response) {
            // Success needs HTTP 200, an rtnCode of 000000 and a body that parses to a result of
            // exactly success. Every failure posts code 2 with no row.
            if (statusCode == 200 && response != null) {
                JSONObject jsonObject = response.optJSONObject("head");
                if (jsonObject.optString("rtnCode").equalsIgnoreCase("000000")) {
                    String jsonStr = response.optString("body");
                    try {
                        CommitCommentResult result = gson.fromJson(jsonStr, CommitCommentResult.class);
                        if (result != null && "success".equals(result.getResult())) {
                            // The row carries either a commit root (new top-level comment) or a
                            // commit child (reply); the root is tried first.
                            Comment2FormVo root = commentItem.getCommitRoot();
                            if (root != null) {
                                root.setId(result.getCommentId());
                            } else {
                                CommentChild child = commentItem.getCommitChild();
                                if (child != null) {
                                    child.setId(result.getCommentId());
                                }
                            }
                            postResult(2, true, commentItem);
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

    /**
     * 初始化输入控件
     */
    private void initInputViews() {
        // Input bar: the emoji layout, send button and text field that submit, the reply hint and
        // the reset all share.
        faceInputLayout = (FaceRelativeLayout) findViewById(ResourceHelper.getInstance(this).getViewId("chat_input_layout"));
        sendButton = (TextView) findViewById(ResourceHelper.getInstance(this).getViewId("chat_btn_send"));
        inputEditText = (EditText) findViewById(ResourceHelper.getInstance(this).getViewId("chat_edit_input"));
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so whitespace-only input counts as empty and is refused
                // with a toast before any login check.
                String content = inputEditText.getText().toString().trim();
                if ("".equals(content)) {
                    Toast.makeText(VoiceInfoArticleCommentActivity.this, "评论内容不能为空", Toast.LENGTH_LONG).show();
                } else {
                    UserModel activeProfile = AccountsDbAdapter.getInstance(VoiceInfoArticleCommentActivity.this).getActiveProfile();
                    if (activeProfile != null) {
                        // Sends to selectedItem when a reply target is set, otherwise as a
                        // top-level comment; without a profile the login screen opens instead.
                        submitComment(selectedItem, content, activeProfile.getmNickname(), activeProfile.getmUserid());
                    } else {
                        Intent intent = new Intent(VoiceInfoArticleCommentActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * 显示评论弹出的 PopupWindow
     */
    private void showCommentPopup() {
        // Dims the activity window to half opacity while the popup is open; the dismiss listener
        // restores it to 1.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(detailRootView, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
    }

    /**
     * 加载评论
     */
    private void loadComments(final String aid, final int what) {
        // Requests from loadedCount as the offset. The body is parsed as a list of Comment2FormVo
        // and posted under the caller's code. A non-200 status, another rtnCode, a null parse or
        // an exception is posted as a failure.
        serverAgent.fetchArticleComments(new BaseAgent.ObjectCallback() {
            @Override
            public void onObjectReceived(int statusCode, JSONObject response) {
                if (statusCode == 200 && response != null) {
                    JSONObject jsonObject = response.optJSONObject("head");
                    if (jsonObject.optString("rtnCode").equalsIgnoreCase("000000")) {

                        String jsonStr = response.optString("body");
                        try {
                            //将json转对象
                            List<Comment2FormVo> vos = gson.fromJson(jsonStr, new TypeToken<List<Comment2FormVo>>() {
                            }.getType());
                            if (vos != null) {
                                if (loadedCount == 0) {
                                    postResult(what, true, vos);
                                } else {
                                    postResult(what, true, vos);
                                }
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
        }, aid, "" + loadedCount, "10", "0", "2147483647", "1");
    }

    /**
     * Hands a server outcome to handler, so the list and views change on the thread the handler
     * was created on. A null flag attaches no bundle, and handleMessage's getBoolean default of
     * false then reads it as failure.
     */
    private void postResult(int what, Boolean isSuccess, Object obj) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        if (isSuccess != null) {
            Bundle data = new Bundle();
            data.putBoolean("isSuccess", isSuccess);
            msg.setData(data);
        }
        handler.sendMessage(msg);
    }

    // what: 0 加载评论列表, 1 删除评论, 2 提交评论
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // A failure and a null list both show the load error toast.
                    if (msg.getData().getBoolean("isSuccess", false)) {
                        if (msg.obj != null) {
                            List<Comment2FormVo> vos = (List<Comment2FormVo>) msg.obj;
                            if (vos.size() > 0) {
                                // A first page replaces the list and tries to preselect the row
                                // that matches selectedComment; later pages merge into the list.
                                if (loadedCount == 0) {
                                    noMoreDataPanel.setVisibility(View.INVISIBLE);
                                    commentAdapter.setComments(vos);
                                    selectedItem = commentAdapter.findItemByComment(selectedComment);
                                    if (selectedItem != null) {
                                        showReplyHint();
                                    }
                                } else {
                                    commentAdapter.mergeComments(vos);
                                }
                                // The offset grows only for non-empty pages, e.g. 10 then 7 gives
                                // 17; an empty page leaves it unchanged and shows a toast.
                                loadedCount += vos.size();
                                commentAdapter.notifyDataSetChanged();
                            } else {
                                if (loadedCount == 0) {
                                    noMoreDataPanel.setVisibility(View.VISIBLE);
                                    Toast.makeText(VoiceInfoArticleCommentActivity.this, "还没有评论，赶紧评论吧", Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(VoiceInfoArticleCommentActivity.this, "没有更多的评论了", Toast.LENGTH_LONG).show();
                                }
                            }
                        } else {
                            Toast.makeText(VoiceInfoArticleCommentActivity.this, "获取评论列表失败", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(VoiceInfoArticleCommentActivity.this, "获取评论列表失败", Toast.LENGTH_LONG).show();
                    }
                    // Cleared after the first answer, so later pages never preselect a row.
                    selectedComment = null;
                    break;
                case 1:
                    // On the delete path the popup was already dismissed in the click handler; a
                    // popup showing now belongs to another tap and is left open. The deleted row
                    // arrives in msg.obj, and selectedItem is cleared only if it still holds it.
                    CommentListItem deletedItem = (CommentListItem) msg.obj;
                    if (msg.getData().getBoolean("isSuccess", false)) {
                        if (commentAdapter.removeComment(deletedItem)) {
                            commentAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(VoiceInfoArticleCommentActivity.this, "评论删除失败，请稍后重试", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(VoiceInfoArticleCommentActivity.this, "评论删除失败，请稍后重试", Toast.LENGTH_LONG).show();
                    }
                    if (selectedItem == deletedItem) {
                        isDeleting = false;
                        selectedItem = null;
                    }
                    break;
                case 2:
                    if (msg.getData().getBoolean("isSuccess", false)) {
                        // The row object from the callback; the result of addComment decides
                        // whether the list is refreshed.
                        CommentListItem commitedItem = (CommentListItem) msg.obj;
                        if (commentAdapter.addComment(commitedItem)) {
                            commentAdapter.notifyDataSetChanged();
                        }
                        // Scrolls to the last position, which includes the load-more footer, then
                        // clears the input.
                        commentListView.setSelection(commentListView.getCount() - 1);
                        resetInput();
                    } else {
                        Toast.makeText(VoiceInfoArticleCommentActivity.this, "评论提交失败，请稍后重试", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // The back key first closes the emoji area; the activity goes back only when
        // dismissOperateArea returns false.
        boolean isHandled = faceInputLayout.dismissOperateArea();
        if (!isHandled) {
            super.onBackPressed();
        }
    }
}
