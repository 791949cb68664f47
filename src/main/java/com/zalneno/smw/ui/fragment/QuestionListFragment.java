/*
 * Shows a paged list of question threads with pull-to-refresh, served by one shared fragment
 * instance so rows and paging survive view rebuilds. onCreateView first fills the list from a JSON
 * cache kept in preferences, then asks QuestionProxy for a page. Proxy callbacks and user actions
 * post message codes to mListHandler, which updates the adapter, the loading spinner, the empty
 * panel and the pull mode. Every row, cached or fetched, goes through insertNewMsg, which merges
 * rows by event id and keeps pinned rows first and newer rows ahead of older ones. pageNo and
 * totalPageNo carry the paging state between calls, and tapping a row opens a detail screen whose
 * result updates that row in place.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.QuestionThreadList;
import com.zalneno.smw.model.QuestionThreadModel;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.proxy.QuestionProxy;
import com.zalneno.smw.ui.activity.VoiceDetailActivity;
import com.zalneno.smw.ui.adapter.QuestionListAdapter;
import com.zalneno.smw.ui.widget.CircleView;
import com.zalneno.smw.utils.DateUtils;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionListFragment extends Fragment implements
        android.view.View.OnClickListener,
        AdapterView.OnItemClickListener {

    private static final String TAG = "QuestionListFragment";

    /**
     * Held statically, so the fragment, its list and its paging state outlive any one view built
     * by onCreateView.
     */
    private static QuestionListFragment instance;

    /**
     * Lazily creates one shared fragment. Every caller gets the same object, so list and paging
     * state survive from one use to the next.
     */
    public static QuestionListFragment getInstance()
    {
        if (instance == null)
        {
            instance = new QuestionListFragment();
        }

        return instance;
    }

    protected CircleView mCircleView;

    private PullToRefreshListView mPullRefreshListView;
    private LinearLayout flContent;
    private LinearLayout pageLoading;
    private LinearLayout no_more_data_panel;
    private ImageView no_more_data_img;
    private TextView no_more_data_tv;
    private LayoutInflater mInflater;

    /**
     * Rows shown by the adapter, which is built over this same object, so changes here appear
     * after notifyDataSetChanged. The field is only cleared and refilled, never reassigned.
     */
    private QuestionThreadList<QuestionThreadModel> list = new QuestionThreadList<QuestionThreadModel>();
    private QuestionListAdapter adapter;
    /**
     * Next page to request, starting at 1. It advances only after a non-empty page, and resets to
     * 1 on a refresh or when onCreateView finds rows left over.
     */
    private int pageNo = 1;
    /**
     * Page count from the last reply. 0 means no reply has arrived yet, which lets the first
     * request through the check in queryTreasureList.
     */
    private int totalPageNo = 0;
    private int totalRecords = 0;

    // 消息列表缓存数据
    private String listjson;
    private int currentPosintion;
    private int screenWidth;

    /**
     * Message codes posted to mListHandler by the proxy callbacks, the refresh listener and
     * refreshList.
     */
    private static final int GET_QUESTION_LIST_SUCCESS = 1001;
    private static final int GET_QUESTION_LIST_FAIL = 1002;
    private static final int NO_MORE_DATA = 1003;
    private static final int REFRESH_LIST_DATA = 1004;
    private static final int NO_NETWORK = 1005;
    private final int pageSize = 20;

    /**
     * Pull-down reloads from page 1 when online. Pull-up fetches the next page after the rows
     * already shown.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            boolean netWorkAvailable = ((AppContext) getActivity()
                    .getApplicationContext()).getNetworkAvailable();
            if (netWorkAvailable) {
                currentPosintion = 0;

                // Existing rows are unpinned before the reload. The list itself is emptied only
                // when page 1 comes back with rows, so on an empty reply the old rows stay on
                // screen, unpinned.
                for (QuestionThreadModel item : list) {
                    if (item.getIsTop() == 1) {

                        item.setIsTop(0);
                    }
                }

                refreshThreadList(true);
            } else

            {
                // Offline, the handler closes the pull indicator and shows a toast, and no request
                // is made.
                mListHandler.obtainMessage(NO_NETWORK).sendToTarget();
            }

        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-up makes no network check of its own. getRemoteList closes the indicator when
            // offline.
            currentPosintion = list.size();
            refreshThreadList(false);
        }
    };

    /**
     * Runs on the looper of the thread that constructs the fragment, so UI work for proxy
     * callbacks posted here happens on that thread.
     */
    public Handler mListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A null list view means onDestroyView has run, so late messages are dropped.
            if (mPullRefreshListView == null) {
                return;
            }
            switch (msg.what) {
                case GET_QUESTION_LIST_SUCCESS:
                    // Pulling is disabled while a full reload shows the spinner. The reply turns
                    // it back on, whichever outcome it brings.
                    if (mPullRefreshListView.getMode() == Mode.DISABLED) {
                        mPullRefreshListView.setMode(Mode.BOTH);
                    }
                    if (list != null && list.size() > 0) {
                        // The adapter is created on the first non-empty result and reused
                        // afterward. onDestroyView drops it, so a rebuilt view gets a fresh one.
                        if (adapter == null && getActivity() != null) {
                            adapter = new QuestionListAdapter(QuestionListFragment.this, getActivity(),
                                    list, screenWidth);
                            mPullRefreshListView.setAdapter(adapter);
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }

                    mPullRefreshListView.onRefreshComplete();

                    if (pageLoading != null) {
                        if (mCircleView != null) {
                            mCircleView.stopLoading();
                        }
                        pageLoading.setVisibility(View.INVISIBLE);
                        mPullRefreshListView.setVisibility(View.VISIBLE);
                    }

                    // An empty list shows the empty panel in place of the list.
                    if (list == null || list.size() <= 0) {
                        no_more_data_panel.setVisibility(View.VISIBLE);
                        mPullRefreshListView.setVisibility(View.INVISIBLE);

                    } else {
                        no_more_data_panel.setVisibility(View.INVISIBLE);
                        mPullRefreshListView.setVisibility(View.VISIBLE);
                    }
                    break;
                case GET_QUESTION_LIST_FAIL:
                    if (mPullRefreshListView.getMode() == Mode.DISABLED) {
                        mPullRefreshListView.setMode(Mode.BOTH);
                    }
                    mPullRefreshListView.onRefreshComplete();
                    if (pageLoading != null) {
                        if (mCircleView != null) {
                            mCircleView.stopLoading();
                        }
                        pageLoading.setVisibility(View.INVISIBLE);
                        mPullRefreshListView.setVisibility(View.VISIBLE);
                    }

                    break;
                case NO_MORE_DATA:
                    if (mPullRefreshListView.getMode() == Mode.DISABLED) {
                        mPullRefreshListView.setMode(Mode.BOTH);
                    }
                    // The toast appears only when rows are already on screen. With no rows, the
                    // empty panel is shown instead.
                    if (list != null && list.size() > 0) {
                        DialogUtil.showToast(getActivity(), "不好意思，没有更多数据了");
                    }
                    mPullRefreshListView.onRefreshComplete();
                    if (pageLoading != null) {
                        if (mCircleView != null) {
                            mCircleView.stopLoading();
                        }
                        pageLoading.setVisibility(View.INVISIBLE);
                        mPullRefreshListView.setVisibility(View.VISIBLE);
                    }

                    if (list == null || list.size() <= 0) {
                        no_more_data_panel.setVisibility(View.VISIBLE);
                        mPullRefreshListView.setVisibility(View.INVISIBLE);
                    } else {
                        no_more_data_panel.setVisibility(View.INVISIBLE);
                        mPullRefreshListView.setVisibility(View.VISIBLE);
                    }
                    break;
                // Full reload: shows the spinner, blocks pulling, empties the list and the adapter
                // at once, then fetches page 1.
                case REFRESH_LIST_DATA:
                    no_more_data_panel.setVisibility(View.INVISIBLE);

                    pageLoading.setVisibility(View.VISIBLE);
                    if (mCircleView != null) {
                        mCircleView.startLoading();
                    }
                    mPullRefreshListView.setMode(Mode.DISABLED);
                    list.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    refreshThreadList(true);
                    break;
                case NO_NETWORK:
                    mPullRefreshListView.onRefreshComplete();
                    DialogUtil.showToast(getActivity(), "网络未连接，请稍后再试");
                    break;
                default:
                    break;
            }
        }
    };

    public QuestionListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated view is built when none is held, and it is released in onDestroyView. A view
        // may have only one parent, so a reused view is first removed from its old container.
        if (flContent == null) {
            mInflater = inflater;
            flContent = (LinearLayout) inflater.inflate(
                    ResourceHelper.getInstance(getActivity()).getLayoutId("question_list_layout"),
                    container, false);

            mPullRefreshListView = (PullToRefreshListView) flContent
                    .findViewById(ResourceHelper.getInstance(getActivity()).getId(
                            "pull_refresh_question_list"));

            mPullRefreshListView
                    .setOnItemClickListener(QuestionListFragment.this);

            no_more_data_panel = (LinearLayout) flContent
                    .findViewById(ResourceHelper.getInstance(getActivity()).getId(
                            "no_more_data_panel"));
            no_more_data_img = (ImageView) flContent
                    .findViewById(ResourceHelper.getInstance(getActivity()).getId(
                            "no_more_data_img"));
            no_more_data_tv = (TextView) flContent.findViewById(ResourceHelper
                    .getInstance(getActivity()).getId("no_more_data_tv"));

            pageLoading = (LinearLayout) flContent
                    .findViewById(ResourceHelper.getInstance(getActivity()).getId(
                            "whole_page_loading"));
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            mCircleView = new CircleView(
                    getActivity(),
                    ResourceHelper.getInstance(getActivity()).getDrawableId(AppConfig.refreshIconKey));
            mCircleView.setLayoutParams(lp);
            pageLoading.addView(mCircleView);

            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
        } else {
            ViewGroup parent = (ViewGroup) flContent.getParent();
            if (parent != null) {
                parent.removeView(flContent);
            }
        }

        // Rows left from an earlier view are dropped and paging restarts, so the cache and the
        // fetch below fill the list again.
        if (list != null && list.size() > 0) {
            list.clear();
            pageNo = 1;
        }

        // Cached reply JSON, read under the same key on every view creation. An empty value means
        // nothing is cached.
        listjson = PrefsUtil.getString(getActivity(), "question_list_cache_data");

        boolean netWorkAvailable = ((AppContext) getActivity()
                .getApplicationContext()).getNetworkAvailable();

        // With no cache, the spinner shows until the first reply when online. Offline, the
        // no-network panel is shown instead.
        if (listjson.isEmpty()) {
            if (netWorkAvailable) {
                no_more_data_panel.setVisibility(View.INVISIBLE);
                pageLoading.setVisibility(View.VISIBLE);
                if (mCircleView != null) {
                    mCircleView.startLoading();
                }
            } else {
                no_more_data_panel.setVisibility(View.VISIBLE);
                no_more_data_img.setImageResource(ResourceHelper
                        .getInstance(getActivity()).getDrawableId("no_network_icon"));
                no_more_data_tv.setText("网络都没有，还让我怎么相信爱情~");
            }
        } else {
            mPullRefreshListView.setVisibility(View.VISIBLE);
            try {
                // Cached rows go through insertNewMsg, so they are ordered and merged exactly like
                // fetched ones.
                List<QuestionThreadModel> questioneList = parseQuestionList(new JSONObject(
                        listjson));
                if (questioneList != null) {

                    for (QuestionThreadModel item : questioneList) {
                        insertNewMsg(item);
                    }

                    if (mPullRefreshListView.getMode() == Mode.DISABLED) {
                        mPullRefreshListView.setMode(Mode.BOTH);
                    }
                }
            } catch (JSONException e) {
                // An unreadable cache falls back to the spinner and waits for the fetch.
                pageLoading.setVisibility(View.VISIBLE);
                if (mCircleView != null) {
                    mCircleView.startLoading();
                }
            }
        }

        // The empty panel and its parts act as a retry button only when the network was up at
        // creation.
        if (netWorkAvailable) {
            no_more_data_panel.setOnClickListener(this);
            no_more_data_img.setOnClickListener(this);
            no_more_data_tv.setOnClickListener(this);
        }
        // Fetches page pageNo with refresh false, so the list is not cleared first. Fetched rows
        // merge with the cached ones by event id, and matches are updated in place.
        refreshThreadList(false);

        mPullRefreshListView.setOnRefreshListener(mRefreshListener);

        return flContent;
    }

    /**
     * Builds models from a reply object holding a resultList array. It returns null when the
     * object or the array is missing, and an empty list for an empty array. Entries that are not
     * objects are skipped, and absent fields read as empty strings or 0 through the opt getters.
     */
    protected ArrayList<QuestionThreadModel> parseQuestionList(JSONObject jObject) {
        ArrayList<QuestionThreadModel> QuestionThreadList = new ArrayList<QuestionThreadModel>();
        if (jObject == null) {
            return null;
        }

        JSONArray sessionArray = jObject.optJSONArray("resultList");
        if (sessionArray == null) {
            return null;
        }

        for (int i = 0; i < sessionArray.length(); i++) {
            JSONObject sessionObject = sessionArray.optJSONObject(i);
            if (sessionObject == null) {
                continue;
            }

            QuestionThreadModel thread = new QuestionThreadModel();
            thread.setEventId(sessionObject.optString("event_id"));
            thread.setCommentNum(sessionObject.optString("comment_num"));
            thread.setUserId(sessionObject.optString("user_id"));
            thread.setUserName(sessionObject.optString("user_name"));
            thread.setUserPhoto(sessionObject.optString("user_photo"));
            thread.setContent(sessionObject.optString("content"));
            thread.setCreateTime(sessionObject.optString("create_time"));
            thread.setImageUrl(sessionObject.optString("image_url"));
            thread.setStatus(sessionObject.optInt("status"));
            thread.setAddress(sessionObject.optString("address"));
            thread.setIsNetReply(sessionObject.optInt("is_netReply"));
            thread.setIsTop(sessionObject.optInt("is_top"));

            // Only the first entry of the comment array fills the answer fields; any further
            // entries are ignored.
            JSONArray commentArray = sessionObject.optJSONArray("comment");

            if (commentArray != null) {
                JSONObject commentObject = commentArray.optJSONObject(0);

                if (commentObject != null
                        && commentObject.optString("replier_name") != null) {
                    thread.setCommentUserType(commentObject.optInt("user_type"));
                    thread.setReplierName(commentObject
                            .optString("user_name"));
                    thread.setAnswerContent(commentObject
                            .optString("answer_content"));
                    thread.setIsAccept(commentObject.optInt("is_accept"));
                    thread.setmAnswerUserId(commentObject.optString("user_id"));
                }
            }

            QuestionThreadList.add(thread);
        }
        return QuestionThreadList;
    }

    /**
     * Offline, shows the no-network panel and leaves the list as it is. Online, posts
     * REFRESH_LIST_DATA, so the reload runs later on the handler's thread.
     */
    public void refreshList() {
        boolean netWorkAvailable = ((AppContext) getActivity()
                .getApplicationContext()).getNetworkAvailable();
        if (!netWorkAvailable) {
            no_more_data_panel.setVisibility(View.VISIBLE);
            no_more_data_img.setImageResource(ResourceHelper.getInstance(getActivity())
                    .getDrawableId("no_network_icon"));
            no_more_data_tv.setText("网络都没有，还让我怎么相信爱情~");
        } else {
            mListHandler.obtainMessage(REFRESH_LIST_DATA).sendToTarget();
        }

    }

    /**
     * Hides the keyboard for the focused view of mActivity. If nothing has focus, getCurrentFocus
     * returns null, and the resulting exception is caught and printed, so the call does not throw.
     */
    protected void dismissSoftKeyboard(Activity mActivity) {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(
                    mActivity.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the adapter when rows exist and none is set yet, then fetches. refresh true
     * means restart from page 1.
     */
    private void refreshThreadList(boolean refresh) {
        if (list != null && list.size() > 0) {
            if (adapter == null && getActivity() != null) {
                adapter = new QuestionListAdapter(this, getActivity(), list,
                        screenWidth);
                mPullRefreshListView.setAdapter(adapter);
            }

        }

        getRemoteList(refresh);
    }

    /**
     * Does nothing once the fragment is detached from its activity.
     */
    private void getRemoteList(boolean refresh) {

        if (getActivity() == null)
            return;

        boolean netWorkAvailable = ((AppContext) getActivity()
                .getApplicationContext()).getNetworkAvailable();

        if (netWorkAvailable) {
            queryTreasureList(refresh);
        } else {
            // Offline, no handler message follows, so the pull indicator is closed right here.
            getLocalQuestions(pageNo);
            mPullRefreshListView.onRefreshComplete();
        }
    }

    private void queryTreasureList(final boolean refresh) {

        final HashMap<Integer, String> map2 = new HashMap<Integer, String>();
        StringBuffer sb = new StringBuffer();

        // A refresh restarts paging but keeps totalPageNo. Page 1 still passes the check below
        // whenever totalPageNo is 0 or positive.
        if (refresh && list != null)
            pageNo = 1;

        // Requests go out while the page count is unknown (0) or pageNo is within it. For example,
        // with totalPageNo 3 and pages 1 to 3 loaded, pageNo is 4, and NO_MORE_DATA is posted
        // without a request.
        if ((totalPageNo > 0 && pageNo <= totalPageNo) || totalPageNo == 0) {
            QuestionProxy proxy = QuestionProxy
                    .getInstance(QuestionListFragment.this.getActivity());

            proxy.getQuestionList(String.valueOf(pageNo),
                    String.valueOf(pageSize),
                    new QuestionProxy.QuestionListCallback() {
                        @Override
                        public void onSuccess(int totalPage, int totalCount,
                                              List<QuestionThreadModel> modelList) {
                            // The totals are updated even when modelList is null. In that case no
                            // handler message is posted.
                            totalPageNo = totalPage;
                            totalRecords = totalCount;

                            if (modelList != null) {
                                if (modelList.size() > 0) {
                                    // On a refresh, the old rows are cleared only when the new
                                    // page has rows, so an empty reply keeps what is shown.
                                    if (refresh && list != null) {
                                        list.clear();
                                    }
                                }

                                for (QuestionThreadModel item : modelList) {
                                    insertNewMsg(item);
                                }

                                if (modelList.size() > 0) {
                                    // pageNo advances only on a non-empty page. After an empty
                                    // page, NO_MORE_DATA is posted and the same page is requested
                                    // next time.
                                    pageNo++;
                                    mListHandler
                                            .obtainMessage(GET_QUESTION_LIST_SUCCESS)
                                            .sendToTarget();
                                } else {

                                    mListHandler.obtainMessage(NO_MORE_DATA)
                                            .sendToTarget();
                                }
                            }

                        }

                        @Override
                        public void onCodeError(int errorCode) {
                            mListHandler
                                    .obtainMessage(GET_QUESTION_LIST_FAIL)
                                    .sendToTarget();
                        }

                    });
        } else {
            mListHandler.obtainMessage(NO_MORE_DATA).sendToTarget();
        }
    }

    /**
     * Adds one row at its sorted place in list, or merges it into an existing row with the same
     * event id. A row whose create time is null is ignored.
     */
    public void insertNewMsg(QuestionThreadModel newModel) {
        String createTime = newModel.getCreateTime();
        long newTime;
        if (createTime != null) {
            newTime = DateUtils.parseToMillis(createTime);
        } else {
            return;
        }

        // A row with the same event id, compared ignoring case, whose pin flag and create time
        // also match, is updated in place: answer, comment count, comment flag, accept flag,
        // status, replier and answerer id. Its other fields keep their old values. If the pin flag
        // or the time differs, the old row is removed and the new one is placed by the loop below.
        for (QuestionThreadModel model : list) {
            if (newModel.getEventId().equalsIgnoreCase(
                    model.getEventId())) {
                if (newModel.getIsTop() == model.getIsTop()
                        && newModel.getCreateTime().equals(
                        model.getCreateTime())) {
                    model.setAnswerContent(newModel.getAnswerContent());
                    model.setCommentNum(newModel.getCommentNum());
                    model.setHaveComment(newModel.getHaveComment());
                    model.setIsAccept(newModel.getIsAccept());
                    model.setStatus(newModel.getStatus());
                    model.setReplierName(newModel.getReplierName());
                    model.setmAnswerUserId(newModel.getmAnswerUserId());

                    return;
                } else {
                    list.removeQuestionThread(model);
                    // The loop stops at the first match, so at most one old row with this event id
                    // is removed.
                    break;
                }
            }
        }

        // Top items come first; within the same group, newer items come first
        int index = 0;
        int currentTop = newModel.getIsTop();
        // index counts the rows that must stay above the new one. Example: list [pinned A 10:00, B
        // 12:00, C 09:00] and unpinned D 11:00. A is pinned, so index becomes 1; B is newer, so
        // index becomes 2; C is older, so the loop stops. D goes in at index 2, giving A, B, D, C.
        for (QuestionThreadModel model : list) {
            long modelTime = DateUtils.parseToMillis(model.getCreateTime());
            int modelTop = model.getIsTop();
            // A pinned new row goes in before the first unpinned row it meets.
            if (currentTop > modelTop) {
                break;
            } else if (currentTop == modelTop && currentTop == 1) {
                // Equal times end the loop, so among rows of one group with the same time, the
                // newest arrival goes first.
                if (newTime < modelTime) {
                    index++;
                    continue;
                } else {
                    break;
                }
            } else if (currentTop < modelTop) {
                index++;
                continue;
            } else {
                if (newTime < modelTime) {
                    index++;
                    continue;
                } else {
                    break;
                }
            }
        }

        list.addAllQuestionThread(index, newModel);

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // The click position is one higher than the row's index in list, so position 1 opens
        // list[0].
        QuestionThreadModel model = list.get(pos - 1);

        Intent intent = new Intent(getActivity(), VoiceDetailActivity.class);
        intent.putExtra("event_id", model.getEventId());
        intent.putExtra("source", 0);
        // Request code 1 is sent, but onActivityResult checks neither it nor the result code.
        startActivityForResult(intent, 1);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a result carrying data is used, and a usercount of -1, the default, means there is
        // nothing to apply.
        if(data != null) {
            int userReplyCount = data.getIntExtra("usercount", -1);
            int acceptCount = data.getIntExtra("acceptcount", 0);
            boolean isOrganReplyExist = data.getBooleanExtra("haveorg", false);
            String eventId = data.getStringExtra("eventid");
            String repliername = data.getStringExtra("repliername");
            String answercontent = data.getStringExtra("answercontent");

            if (userReplyCount != -1 && !eventId.isEmpty()) {
                for (QuestionThreadModel item : list) {
                    if (eventId.equalsIgnoreCase(item
                            .getEventId())) {
                        item.setCommentNum(String
                                .valueOf(userReplyCount));

                        // Order matters here, because haveorg is applied after the accept count.
                        // With acceptcount 2 and haveorg true, the row ends with status 8 and
                        // isAccept 0.
                        if (acceptCount > 0) {
                            item.setStatus(8);
                            item.setIsAccept(1);

                        }

                        if (isOrganReplyExist) {
                            item.setIsAccept(0);
                        }

                        // Replier and answer are overwritten even when those extras are absent, in
                        // which case they become null.
                        item.setReplierName(repliername);
                        item.setAnswerContent(answercontent);

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }

                        // Only the first row with this event id is updated.
                        break;
                    }
                }

            }
        }
    }

    @Override
    public void onClick(View v) {
        boolean netWorkAvailable = ((AppContext) getActivity()
                .getApplicationContext()).getNetworkAvailable();
        if (!netWorkAvailable) {
            no_more_data_panel.setVisibility(View.VISIBLE);
            no_more_data_img.setImageResource(ResourceHelper.getInstance(getActivity())
                    .getDrawableId("no_network_icon"));
            no_more_data_tv.setText("网络都没有，还让我怎么相信爱情~");
            // Offline, the panel's click listeners are removed, so further taps do nothing until
            // onCreateView sets them again with the network up.
            no_more_data_panel.setOnClickListener(null);
            no_more_data_img.setOnClickListener(null);
            no_more_data_tv.setOnClickListener(null);
        } else {
            // The spinner container is looked up again from flContent if its field is null.
            if (pageLoading == null) {
                pageLoading = (LinearLayout) flContent
                        .findViewById(ResourceHelper.getInstance(getActivity()).getId(
                                "whole_page_loading"));
            }
            pageLoading.setVisibility(View.VISIBLE);
            if (mCircleView != null) {
                mCircleView.startLoading();
            }
            mPullRefreshListView.setMode(Mode.DISABLED);

            no_more_data_panel.setVisibility(View.GONE);
            // refreshList checks the network again and posts REFRESH_LIST_DATA, which clears the
            // list and fetches page 1.
            refreshList();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Reports a page view each time the fragment resumes. The user id stays empty when no
        // profile is active.
        String userId = "";
        UserModel userModel = AccountsDbAdapter.getInstance(getActivity())
                .getActiveProfile();
        if (userModel != null) {
            userId = userModel.getmUserid();
        }
        String mUserAreaCode = PrefsUtil.getString(getActivity(),
                "selected_city_code");
        Long res = System.currentTimeMillis();
        StatisticProxy.getInstance().onPageViews(getActivity(), "m0102",
                mUserAreaCode,
                DeviceUtils.getAppVersionName(getActivity()), "", userId,
                "我的声音_问答", TAG, res);
    }

    @Override
    public void onDestroyView() {
        // Only view references and the adapter are dropped; the list, paging state and cache
        // string stay in this shared instance. The handler's null check then ignores late replies,
        // and the next onCreateView inflates a new layout.
        super.onDestroyView();
        flContent = null;
        mPullRefreshListView = null;
        pageLoading = null;
        mCircleView = null;
        no_more_data_panel = null;
        no_more_data_img = null;
        no_more_data_tv = null;
        mInflater = null;
        adapter = null;
    }

    private void getLocalQuestions(int page) {
        if (page - 1 < 0)
            return;
    }

}
