/*
 * Shows one channel's question threads as a paged pull-to-refresh list, first from cached JSON in
 * preferences and then from the network. onCreateView reads the channel from the arguments, merges
 * any cached page into the shared list through insertNewMsg and, when online, starts a fetch. The
 * proxy callbacks merge each returned page into the same list and post a message code to
 * mListHandler. handleMessage then updates the spinner, the empty panel, the pull mode and the
 * adapter. pageNo and totalPageNo carry the paging state between calls: a pull-down or full reload
 * starts again at page 1, and a pull-up asks for the next page.
 */
package com.zalneno.smw.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.model.ChannelItem;
import com.zalneno.smw.model.QuestionThreadList;
import com.zalneno.smw.model.QuestionThreadModel;
import com.zalneno.smw.proxy.BaseProxy;
import com.zalneno.smw.proxy.ChannelProxy;
import com.zalneno.smw.proxy.QuestionProxy;
import com.zalneno.smw.ui.activity.VoiceDetailActivity;
import com.zalneno.smw.ui.adapter.QuestionListAdapter;
import com.zalneno.smw.ui.widget.CircleView;
import com.zalneno.smw.utils.DateUtils;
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

public class QuestionBaseFragment extends Fragment implements OnClickListener, OnItemClickListener {

    private final String TAG = QuestionBaseFragment.class.getSimpleName();
    /**
     * Message codes for mListHandler: the fetch callbacks post one of these, so every view update
     * for a load result happens in handleMessage.
     */
    private static final int GET_QUESTION_LIST_SUCCESS = 1001; // 获取列表成功
    private static final int GET_QUESTION_LIST_FAIL = 1002; // 获取列表失败
    private static final int NO_MORE_DATA = 1003; // 无更多数据
    private static final int REFRESH_LIST_DATA = 1004; // 刷新数据
    private static final int NO_NETWORK = 1005;

    private LinearLayout no_more_data_panel;
    private ImageView no_more_data_img;
    private TextView no_more_data_tv;
    private LinearLayout pageLoading;
    private View mRootView;
    /**
     * The adapter is built on this same instance, so any clear or insert here must be followed by
     * notifyDataSetChanged for the list view to match.
     */
    private QuestionThreadList<QuestionThreadModel> list = new QuestionThreadList<QuestionThreadModel>();
    /**
     * pageNo is the next page to request; it starts at 1 and advances only after a non-empty page.
     * A totalPageNo of 0 means the page count is not yet known, so no upper bound is applied.
     */
    private int currentPosintion, pageNo = 1, totalPageNo = 0, totalRecords = 0;
    private final int pageSize = 20;
    private QuestionListAdapter adapter;
    private PullToRefreshListView mPullRefreshListView;
    private ChannelItem mChannel;
    private int screenWidth;
    private String listjson;
    protected CircleView mCircleView;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, which
     * is where handleMessage runs.
     */
    public Handler mListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
            case GET_QUESTION_LIST_SUCCESS:

                // Pull modes are restored here because a full reload (REFRESH_LIST_DATA or
                // onClick) sets Mode.DISABLED while loading.
                if (mPullRefreshListView.getMode() == Mode.DISABLED)
                    mPullRefreshListView.setMode(Mode.BOTH);

                if (list != null && list.size() > 0) {
                    // The adapter is created lazily, on the first non-empty result, and only while
                    // attached to an activity; after that, only notifyDataSetChanged is needed.
                    if (adapter == null && getActivity() != null) {
                        adapter = new QuestionListAdapter(QuestionBaseFragment.this, getActivity(), list,screenWidth);
                        mPullRefreshListView.setAdapter(adapter);
                    }
                    
                    if(adapter != null){
                        adapter.notifyDataSetChanged();
                    }
                }
                // Ends the pull indicator whether the load came from a pull gesture or from code.
                mPullRefreshListView.onRefreshComplete();
                if (pageLoading != null) {
                    if (mCircleView != null) {
                        mCircleView.stopAnimation();
                    }
                    pageLoading.setVisibility(View.INVISIBLE);
                    mPullRefreshListView.setVisibility(View.VISIBLE);
                }

                // An empty list shows the empty panel in place of the list, so a first page with
                // no items leaves the panel visible.
                if (list != null && list.size() > 0) {
                    no_more_data_panel.setVisibility(View.INVISIBLE);
                    mPullRefreshListView.setVisibility(View.VISIBLE);
                } else {
                    no_more_data_panel.setVisibility(View.VISIBLE);
                    mPullRefreshListView.setVisibility(View.INVISIBLE);
                }
                break;

            // On failure the current list stays as it was and the empty panel's visibility is left
            // unchanged; only the loading state is cleared.
            case GET_QUESTION_LIST_FAIL:

                if (mPullRefreshListView.getMode() == Mode.DISABLED) {
                    mPullRefreshListView.setMode(Mode.BOTH);
                }
                mPullRefreshListView.onRefreshComplete();
                if (pageLoading != null) {
                    if (mCircleView != null) {
                        mCircleView.stopAnimation();
                    }
                    pageLoading.setVisibility(View.INVISIBLE);
                    mPullRefreshListView.setVisibility(View.VISIBLE);
                }

                break;

            case NO_MORE_DATA:
                if (mPullRefreshListView.getMode() == Mode.DISABLED) {
                    mPullRefreshListView.setMode(Mode.BOTH);
                }
                // The toast only appears when some items are already shown; with an empty list the
                // empty panel below is the only feedback.
                if (list != null && list.size() > 0) {
                    DialogUtil.showToast(getActivity(), "不好意思，没有更多数据了");
                }
                mPullRefreshListView.onRefreshComplete();

                if (pageLoading != null) {
                    if (mCircleView != null) {
                        mCircleView.stopAnimation();
                    }
                    pageLoading.setVisibility(View.INVISIBLE);
                    mPullRefreshListView.setVisibility(View.VISIBLE);
                }

                if (list != null && list.size() > 0) {
                    no_more_data_panel.setVisibility(View.INVISIBLE);
                    mPullRefreshListView.setVisibility(View.VISIBLE);
                } else {
                    no_more_data_panel.setVisibility(View.VISIBLE);
                    mPullRefreshListView.setVisibility(View.INVISIBLE);
                }
                break;

            // A full reload: shows the spinner and disables pulling so no second load can start,
            // then empties the list and notifies the adapter before fetching again with isRefresh
            // true, which resets pageNo to 1.
            case REFRESH_LIST_DATA:

                no_more_data_panel.setVisibility(View.INVISIBLE);
                pageLoading.setVisibility(View.VISIBLE);
                if (mCircleView != null) {
                    mCircleView.startAnimation();
                }
                mPullRefreshListView.setMode(Mode.DISABLED);

                list.clear();//clear list data
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                refreshThreadList(true);

                break;
            // With no network, the list is left as it is; this only stops the pull indicator and
            // shows a toast.
            case NO_NETWORK:
                mPullRefreshListView.onRefreshComplete();
                DialogUtil.showToast(getActivity(), "网络未连接，请稍后再试");
                break;
            }
        }
    };

    /**
     * The inflated view is kept in mRootView and reused. When the fragment's view is recreated,
     * the old parent gives it up first, because a view that still has a parent cannot be added to
     * another one.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (mRootView == null) {
            mRootView = inflater.inflate(ResourceHelper.getInstance(getActivity()).getLayoutId("question_list_layout"), null);
            mPullRefreshListView = (PullToRefreshListView) mRootView.findViewById(ResourceHelper.getInstance(getActivity()).getId(
                    "pull_refresh_question_list"));
            no_more_data_panel = (LinearLayout) mRootView.findViewById(ResourceHelper.getInstance(getActivity()).getId("no_more_data_panel"));
            no_more_data_img = (ImageView) mRootView.findViewById(ResourceHelper.getInstance(getActivity()).getId("no_more_data_img"));
            no_more_data_tv = (TextView) mRootView.findViewById(ResourceHelper.getInstance(getActivity()).getId("no_more_data_tv"));
            pageLoading = (LinearLayout) mRootView.findViewById(ResourceHelper.getInstance(getActivity()).getId("whole_page_loading"));
            // The spinner is created in code and added to the whole-page loading container,
            // filling it.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mCircleView = new CircleView(getActivity(), ResourceHelper.getInstance(getActivity()).getDrawableId(AppConfig.refreshIconKey));
            mCircleView.setLayoutParams(params);
            pageLoading.addView(mCircleView);

            // The screen width in pixels is measured once and handed to the adapter when it is
            // built.
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;

        } else {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null)
                parent.removeView(mRootView);
        }

        // init must run before mChannel is read below, because it loads the channel from the
        // fragment arguments.
        init();
        // Resets the list and paging on each view creation, so that cached and fetched entries are
        // not merged onto entries from an earlier view.
        if (list != null && list.size() > 0) {
            list.clear();//clear list data
            pageNo = 1;
        }

        if (mChannel.channelId.equalsIgnoreCase("999999")) {
            no_more_data_tv.setText("有困惑别憋着，让大家来帮你");
        }
        
        // The cache key is per channel. It is written by the ChannelProxy success path below, so
        // it holds the last page that channel fetched.
        listjson = PrefsUtil.getString(getActivity(), "question_list_cache_data_"+mChannel.channelId);
        boolean networkState = ((AppContext) getActivity().getApplicationContext()).getNetworkAvailable();

        // With no cache, an online device shows the spinner while the fetch below runs, and an
        // offline one shows the no-network picture and text in the empty panel.
        if (listjson.isEmpty()) {
            if (networkState) {
                no_more_data_panel.setVisibility(View.INVISIBLE);
                pageLoading.setVisibility(View.VISIBLE);
                if (mCircleView != null) {
                    mCircleView.startAnimation();
                }
            }else{
                no_more_data_panel.setVisibility(View.VISIBLE);
                no_more_data_img.setImageResource(ResourceHelper.getInstance(getActivity()).getDrawableId("no_network_icon"));
                no_more_data_tv.setText("网络都没有，还让我怎么相信爱情~");
            }
        }else{
            mPullRefreshListView.setVisibility(View.VISIBLE);
            // The cached JSON is parsed the same way as a network response and merged entry by
            // entry. If parsing fails, the spinner is shown instead, and the network fetch below
            // fills the list.
            try {
                JSONObject jsonObject = new JSONObject(listjson);
                ArrayList<QuestionThreadModel> list = parseQuestionList(jsonObject);
                if(list!=null){
                    for (QuestionThreadModel model : list) {
                        insertNewMsg(model);
                    }
                    if (mPullRefreshListView.getMode() == Mode.DISABLED)
                        mPullRefreshListView.setMode(Mode.BOTH);
                }
            } catch (JSONException e) {
                pageLoading.setVisibility(View.VISIBLE);
                if (mCircleView != null) {
                    mCircleView.startAnimation();
                }
            }
        }
        
        // When online, taps on the empty panel trigger onClick as a retry, and the first page is
        // fetched without a reset (isRefresh false).
        if (networkState) {
            no_more_data_panel.setOnClickListener(this);
            no_more_data_img.setOnClickListener(this);
            no_more_data_tv.setOnClickListener(this);
            refreshThreadList(false);
        }
        
        return mRootView;
    }

    /**
     * Attaches the adapter before the fetch, so that entries already merged from the cache are
     * shown while the request runs.
     */
    private void refreshThreadList(boolean isRefresh) {

        if (list != null && list.size() > 0) {
            if (adapter == null && getActivity() != null) {
                adapter = new QuestionListAdapter(QuestionBaseFragment.this, getActivity(), list,screenWidth);
                mPullRefreshListView.setAdapter(adapter);
            }
        }
        getRemoteList(isRefresh);
    }

    private void getRemoteList(boolean isRefresh) {

        // Returns early when detached, because the network check needs the application context.
        if (getActivity() == null) return;
        boolean isNetWorkAvailable = ((AppContext) getActivity().getApplicationContext()).getNetworkAvailable();
        if (isNetWorkAvailable) {
            queryTreasureList(isRefresh);
        } else {
            getLocalQuestions(pageNo);
            mPullRefreshListView.onRefreshComplete();
        }
    }

    private void getLocalQuestions(int pageNo2) {

        if (pageNo2 - 1 < 0) return;
    }

    private void queryTreasureList(final boolean isRefresh){
        
        HashMap<String, Object> map = new HashMap<String, Object>();
        StringBuffer param = new StringBuffer();
        // A refresh always restarts at page 1; the old entries are only dropped later, once the
        // response has items.
        if (isRefresh && list != null) {
            pageNo = 1;
        }

        String cityCode = PrefsUtil.getString(getActivity(), "selected_city_code");
        // A request is made only when the page count is unknown (0) or pageNo is still in range.
        // For example, with totalPageNo 3 and pageNo 4, NO_MORE_DATA is posted and nothing is
        // requested.
        if ((totalPageNo > 0 && pageNo <= totalPageNo) || totalPageNo == 0) {

            
            // This channel id uses QuestionProxy, which returns parsed models; every other channel
            // uses ChannelProxy, which returns raw JSON that is parsed here and cached.
            if (mChannel.channelId.equalsIgnoreCase("999999")) {
                // 我的问答列表
                QuestionProxy.getInstance(getActivity()).getMyQuestionList(String.valueOf(pageNo), String.valueOf(pageSize),
                        new QuestionProxy.QuestionListCallback() {
                            @Override
                            public void onSuccess(int totalPage, int totalRecord, List<QuestionThreadModel> list) {
                                totalPageNo = totalPage;
                                totalRecords = totalRecord;
                                if (list != null) {
                                    // Old entries are cleared only when a refresh returned at
                                    // least one item, so a refresh that returns nothing keeps the
                                    // current entries.
                                    if (list.size() > 0 && isRefresh && QuestionBaseFragment.this.list != null) {
                                        QuestionBaseFragment.this.list.clear();
                                    }

                                    for (QuestionThreadModel model : list) {
                                        insertNewMsg(model);
                                    }

                                    // pageNo advances only on a non-empty page; an empty page
                                    // posts NO_MORE_DATA and the same page is asked for again on
                                    // the next pull-up.
                                    if (list.size() > 0) {
                                        pageNo++;
                                        mListHandler.obtainMessage(GET_QUESTION_LIST_SUCCESS).sendToTarget();
                                    } else {
                                        mListHandler.obtainMessage(NO_MORE_DATA).sendToTarget();
                                    }
                                }

                            }

                            @Override
                            public void onCodeError(int resultCode) {
                                mListHandler.obtainMessage(GET_QUESTION_LIST_FAIL).sendToTarget();
                            }
                        });
            } else {
                ChannelProxy.getInstance(getActivity()).loadChannelPage(String.valueOf(pageNo), String.valueOf(pageSize), cityCode,
                        String.valueOf(mChannel.channelId), new BaseProxy.StringCallback() {

                            @Override
                            public void onFailed(String code, String message) {
                                mListHandler.obtainMessage(GET_QUESTION_LIST_FAIL).sendToTarget();
                                
                            }

                            @Override
                            public void onSuccess(String json) {
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = new JSONObject(json);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    mListHandler.obtainMessage(GET_QUESTION_LIST_FAIL).sendToTarget();
                                    return;
                                }

                                // optInt yields 0 for a missing key, which keeps totalPageNo at 0,
                                // meaning unknown, so the range check above does not limit paging.
                                totalPageNo = jsonObject.optInt("totalPage");
                                totalRecords = jsonObject.optInt("totalRecord");
                                ArrayList<QuestionThreadModel> list = parseQuestionList(jsonObject);
                                // The whole response is cached before merging, replacing the
                                // previous entry, so after page 2 loads the cache holds page 2
                                // only.
                                PrefsUtil.put(getActivity(), "question_list_cache_data_"+mChannel.channelId, jsonObject.toString());
                                if(list != null){
                                    if (list.size() > 0 && isRefresh && QuestionBaseFragment.this.list != null) {
                                        QuestionBaseFragment.this.list.clear();
                                    }

                                    for (QuestionThreadModel model : list) {
                                        insertNewMsg(model);
                                    }

                                    // Both branches use the same rule: advance and post success on
                                    // items, otherwise post NO_MORE_DATA.
                                    if (list.size() > 0) {
                                        pageNo++;
                                        mListHandler.obtainMessage(GET_QUESTION_LIST_SUCCESS).sendToTarget();
                                    } else {
                                        mListHandler.obtainMessage(NO_MORE_DATA).sendToTarget();
                                    }
                                }
                                
                            }
                        });
            }

        } else {
            mListHandler.obtainMessage(NO_MORE_DATA).sendToTarget();
        }
    }


    // Updates an existing entry in place, or inserts the model so that top entries come first, newest first
    public void insertNewMsg(QuestionThreadModel newModel) {

        // A model whose create time is null is neither merged nor inserted.
        String newCreateTime = newModel.getCreateTime();
        if (newCreateTime != null) {
            long newMillis = DateUtils.parseToMillis(newCreateTime);

            // Entries are matched by event id, ignoring case. If the top flag or the create time
            // differs, the old entry is removed and the new model is inserted again at its sorted
            // position. Otherwise the fields below are copied onto the existing entry, which keeps
            // its place; fields not listed, such as content or user details, keep their old
            // values.
            for (QuestionThreadModel model : list) {
                if (newModel.getEventId().equalsIgnoreCase(model.getEventId())) {

                    if (newModel.getIsTop() != model.getIsTop() || !(newModel.getCreateTime().equals(model.getCreateTime()))) {
                        list.removeQuestionThread(model);// 如果状态不同，则移除
                        break;
                    }

                    model.setAnswerContent(newModel.getAnswerContent());
                    model.setCommentNum(newModel.getCommentNum());
                    model.setHaveComment(newModel.getHaveComment());
                    model.setIsAccept(newModel.getIsAccept());
                    model.setStatus(newModel.getStatus());
                    model.setTitle(newModel.getTitle());
                    model.setReplierName(newModel.getReplierName());
                    model.setmAnswerUserId(newModel.getmAnswerUserId());
                    return;
                }
            }

            // Counts the entries that should come before the new one, assuming the list is already
            // sorted by top flag descending and then by create time descending. For example, with
            // [top 10:00, top 08:00, normal 12:00, normal 09:00], a new normal entry at 11:00
            // passes both top entries and 12:00, stops at 09:00 and is inserted at index 3.
            int newStatus = newModel.getIsTop();
            int current = 0;

            for (QuestionThreadModel model : list) {
                long createTime = DateUtils.parseToMillis(model.getCreateTime());
                int status = model.getIsTop();

                if (newStatus > status) {
                    break;
                } else if (newStatus == status && newStatus == 1) {
                    if (newMillis < createTime) {
                        current++;
                    } else {
                        break;
                    }

                } else {
                    if (newStatus < status || (newStatus == status && newMillis < createTime)) {
                        current++;
                    } else {
                        break;
                    }
                }
            }

            // Inserts the new model at the counted index; an index equal to the list size appends
            // it.
            list.addAllQuestionThread(current, newModel);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The clicked position is one more than the list index, so position 1 opens list item 0.
        QuestionThreadModel m = list.get(position - 1);
        Intent i = new Intent(getActivity(), VoiceDetailActivity.class);
        i.putExtra("event_id", m.getEventId());
        // Opens the detail screen with the event id, a source of 0 and the item's status, using
        // request code 1.
        i.putExtra("source", 0);
        i.putExtra("status", m.getStatus());
        startActivityForResult(i, 1);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Listeners are attached here because mPullRefreshListView already exists once
        // onCreateView has returned.
        setListener();
    }

    private void init() {

        // The arguments must hold a ChannelItem under its simple class name; mChannel.channelId is
        // read right after this in onCreateView.
        mChannel = (ChannelItem) getArguments().getSerializable(ChannelItem.class.getSimpleName());
        requestPointNews();
    }

    private void requestDataList() {

    }

    private void requestPointNews() {

    }

    private void addAdvNews() {

    }

    private void showNewsDetail() {

    }

    private void findView() {

        mPullRefreshListView = (PullToRefreshListView) mRootView.findViewById(ResourceHelper.getInstance(getActivity()).getId("listview"));
    }

    private void setListener() {

        // OnRefreshListener2 gives separate callbacks for pulling down at the top and pulling up
        // at the bottom.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                // A pull-down while online first clears the top flag on every current entry. A
                // refreshed entry that is still top then differs in its flag, so insertNewMsg
                // removes it and re-sorts it rather than updating it in place.
                boolean networkState = ((AppContext) getActivity().getApplicationContext()).getNetworkAvailable();
                if (networkState) {
                    currentPosintion = 0;
                    for (QuestionThreadModel model : list) {
                        if (model.getIsTop() == 1) {
                            model.setIsTop(0);
                        }
                    }
                    refreshThreadList(true);
                }else{
                    mListHandler.obtainMessage(NO_NETWORK).sendToTarget();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // A pull-up asks for the page in pageNo without resetting; getRemoteList checks
                // the network and stops the indicator when offline.
                currentPosintion = list.size();
                refreshThreadList(false);
            }
        });
        mPullRefreshListView.setOnItemClickListener(this);

    }

    /**
     * Returns null when the object is null or has no resultList array, and callers then skip
     * merging. An empty array gives an empty list, which leads to NO_MORE_DATA. Array entries that
     * are not objects are skipped.
     */
    protected ArrayList<QuestionThreadModel> parseQuestionList(JSONObject jsonObject) {

        ArrayList<QuestionThreadModel> list = new ArrayList<QuestionThreadModel>();
        if (jsonObject == null) {
            return null;
        }
        JSONArray jsonArray = jsonObject.optJSONArray("resultList");
        if (jsonArray == null) return null;
        JSONObject item;
        int listLen = jsonArray.length();
        for (int index = 0; index < listLen; index++) {
            item = jsonArray.optJSONObject(index);
            if (item == null) {
                continue;
            }

            QuestionThreadModel questionModel = new QuestionThreadModel();
            questionModel.setEventId(item.optString("event_id"));
            questionModel.setCommentNum(item.optString("comment_num"));
            questionModel.setUserId(item.optString("user_id"));
            questionModel.setUserName(item.optString("user_name"));
            questionModel.setUserPhoto(item.optString("user_photo"));
            questionModel.setContent(item.optString("content"));
            questionModel.setCreateTime(item.optString("create_time"));
            questionModel.setImageUrl(item.optString("image_url"));
            questionModel.setStatus(item.optInt("status"));
            questionModel.setTitle(item.optString("title"));
            questionModel.setAddress(item.optString("address"));
            questionModel.setIsNetReply(item.optInt("is_netReply"));
            questionModel.setIsTop(item.optInt("is_top"));

            // Only the first element of the comment array is read; it supplies the reply shown for
            // the question.
            JSONArray commentArray = item.optJSONArray("comment");
            if (commentArray != null) {
                JSONObject commentObj = commentArray.optJSONObject(0);
                if (commentObj != null) {
                    // optString yields an empty string rather than null for a missing key, so
                    // these fields are copied whenever a first comment object exists. The replier
                    // name is taken from its user_name key.
                    if (commentObj.optString("replier_name") != null) {
                        questionModel.setCommentUserType(commentObj.optInt("user_type"));
                        questionModel.setReplierName(commentObj.optString("user_name"));
                        questionModel.setAnswerContent(commentObj.optString("answer_content"));
                        questionModel.setIsAccept(commentObj.optInt("is_accept"));
                        questionModel.setmAnswerUserId(commentObj.optString("user_id"));
                    }
                }
            }
            list.add(questionModel);
        }
        return list;
    }

    /**
     * The public entry point for a full reload. When online, it posts REFRESH_LIST_DATA so that
     * the reload runs in handleMessage. When offline, it shows the no-network picture and text in
     * the empty panel.
     */
    public void refreshList() {

        boolean networkState = ((AppContext) getActivity().getApplicationContext()).getNetworkAvailable();
        if (networkState) {
            mListHandler.obtainMessage(REFRESH_LIST_DATA).sendToTarget();
        }else{
            no_more_data_panel.setVisibility(View.VISIBLE);
            no_more_data_img.setImageResource(ResourceHelper.getInstance(getActivity()).getDrawableId("no_network_icon"));
            no_more_data_tv.setText("网络都没有，还让我怎么相信爱情~");
        }
    }

    private void showToast(int msgId) {

        String msg = getActivity().getResources().getString(msgId);
        Toast t = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
        t.show();
    }

    /**
     * A tap on the empty panel retries. When online, it shows the spinner, disables pulling,
     * removes the panel from layout with GONE and then requests a full reload. When offline, it
     * also removes the panel's click listeners, so later taps do nothing until onCreateView sets
     * them again.
     */
    @Override
    public void onClick(View v) {

        boolean networkState = ((AppContext) getActivity().getApplicationContext()).getNetworkAvailable();
        if (networkState) {
            if (pageLoading == null) {
                pageLoading = (LinearLayout) mRootView.findViewById(ResourceHelper.getInstance(getActivity()).getId("whole_page_loading"));
            }
            pageLoading.setVisibility(View.VISIBLE);
            if (mCircleView != null) {
                mCircleView.startAnimation();
            }
            mPullRefreshListView.setMode(Mode.DISABLED);
            no_more_data_panel.setVisibility(View.GONE);
            refreshList();
        }else{
            no_more_data_panel.setVisibility(View.VISIBLE);
            no_more_data_img.setImageResource(ResourceHelper.getInstance(getActivity()).getDrawableId("no_network_icon"));
            no_more_data_tv.setText("网络都没有，还让我怎么相信爱情~");
            no_more_data_panel.setOnClickListener(null);
            no_more_data_img.setOnClickListener(null);
            no_more_data_tv.setOnClickListener(null);
        }

    }

}
