/*
 * Shows the signed-in user's own questions as a pull-to-refresh list, loaded ten per page. A load
 * starts in setListener or on a pull gesture and runs through refreshThreadList, getRemoteList and
 * refreshToken. refreshToken checks the network and renews the access ticket or logs in again if
 * needed, then calls queryTreasureList. That request's callback merges each returned question into
 * the shared list through insertNewMsg and posts a status code to mListHandler, which updates the
 * adapter, the spinner and the empty-state panel. Tapping a row opens the detail screen, and
 * onActivityResult copies the returned counts and answer back into the matching entry.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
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
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.proxy.QuestionProxy;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.activity.VoiceDetailActivity;
import com.zalneno.smw.ui.adapter.QuestionListAdapter;
import com.zalneno.smw.ui.widget.CircleView;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.utils.DateUtils;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Iterator;
import java.util.List;

public class MyQuestionListFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private static final String TAG = "MyQuestionListFragment";
    /**
     * Message codes posted to mListHandler. Each one selects a different way of updating the
     * spinner, the list and the empty-state panel.
     */
    private static final int GET_QUESTION_LIST_SUCCESS = 1001;//加载成功
    private static final int GET_QUESTION_LIST_FAIL = 1002;
    private static final int NO_MORE_DATA = 1003;
    private static final int NO_NETWORK_STATUS = 1004;

    private LinearLayout flContent;
    public NumButton btn_topleft;
    public NumButton btn_topright;
    public TextView tvTitle;
    /**
     * Set once the first load has started. It lets onCreateView, findView and setListener reuse
     * the existing view tree instead of inflating and wiring it again.
     */
    private boolean loaded;
    private PullToRefreshListView mPullRefreshListView;
    private QuestionListAdapter adapter;
    private int screenWidth;
    private int currentPosintion;
    private ImageView no_more_data_img;
    private TextView no_more_data_tv;
    private LinearLayout no_more_data_panel;
    private LinearLayout pageLoading;
    protected CircleView mCircleView;
    /**
     * Shared collection of loaded questions, kept newest first by insertNewMsg. Network callbacks
     * write to it, and the adapter reads the same instance.
     */
    private QuestionThreadList<QuestionThreadModel> list = new QuestionThreadList<>();
    /**
     * Next page to request. It starts at 1, goes up by one after each non-empty page, and goes
     * back to 1 on a refresh.
     */
    private int pageNo = 1;  //当前请求页码
    /**
     * Zero means the server has not yet reported a page count, so queryTreasureList always lets
     * the request through.
     */
    private int totalPageNo = 0; //总页数
    private int totalRecords = 0; //共有多少条记录
    private final int pageSize = 10; //分页数量

    public MyQuestionListFragment() {
    }

    /**
     * On later calls the cached flContent is detached from its old parent so it can be returned
     * and attached again. This keeps scroll state and loaded rows instead of rebuilding them.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (!loaded) {
            flContent = (LinearLayout) inflater.inflate(
                    ResourceHelper.getInstance(mContext).getLayoutId("my_question_list_layout"), container, false);
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The screen width is passed to QuestionListAdapter when it is created here or in the
            // success handler.
            screenWidth = dm.widthPixels;
        } else {
            removeParent(flContent);
        }
        return flContent;
    }


    /**
     * Any failure, such as no view having focus, is caught and only printed, so hiding the
     * keyboard never interrupts the caller.
     */
    protected void dismissSoftKeyboard(Activity acty) {
        try {
            InputMethodManager mInputMethodManager = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            mInputMethodManager.hideSoftInputFromWindow(acty.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If questions are already held, they are shown at once from memory. A remote fetch follows in
     * every case, so the cached rows stay visible until fresh data arrives. The refresh flag is
     * passed through unchanged to decide whether paging restarts at page 1.
     */
    private void refreshThreadList(boolean refresh) {
        if (list != null && list.size() > 0) {
            if (adapter == null) {
                adapter = new QuestionListAdapter(MyQuestionListFragment.this, getActivity(), list, screenWidth);
                mPullRefreshListView.setAdapter(adapter);
            } else {
                mPullRefreshListView.setAdapter(adapter);
                adapter.setQuestions(list);
            }
            adapter.notifyDataSetChanged();
        }
        getRemoteList(refresh);
    }

    /**
     * Without network, NO_NETWORK_STATUS is posted and no request is made.
     */
    private void getRemoteList(final boolean refresh) {
        AppContext appContext = (AppContext) getActivity().getApplicationContext();
        if (appContext.getNetworkAvailable()) {
            refreshToken(refresh);
        } else {
            mListHandler.obtainMessage(NO_NETWORK_STATUS).sendToTarget();
        }
    }


    /**
     * Makes sure a valid ticket exists before querying. A fresh ticket goes straight to
     * queryTreasureList. A stale one is refreshed first, and the query runs only from the success
     * callback, so the request never uses an expired ticket.
     */
    private void refreshToken(final boolean refresh) {
        final String ticket = PrefsUtil.getString(getActivity(), "current_access_ticket");
        // With no stored ticket, no request is made and the empty state is shown.
        if (!ticket.isEmpty()) {
            boolean result = AccessTicketProxy.getInstance(getActivity()).isTicketFresh();
            if (!result) {
                // The callbacks may run off the main thread, so failures are reported by posting
                // to mListHandler rather than by touching views directly.
                AccessTicketProxy.getInstance(getActivity()).refreshTicket(ticket, new AccessTicketProxy.TicketCallback() {
                    @Override
                    public void onSuccess(String ticket) {
                        queryTreasureList(refresh);
                    }

                    @Override
                    public void onFailed(String error) {

                        // Only this error code from the API triggers a re-login. Other string and
                        // int failures report a load failure.
                        if (error.equalsIgnoreCase("900902"))//api 返回
                        {
                            // Login type 1 means stored account credentials exist, so the app logs
                            // in silently with them. Any other type marks the active profile as
                            // logged out, deletes the ticket and sends the user to LoginActivity,
                            // which ends this load with no handler message.
                            int loginType = PrefsUtil.getInt(getActivity(), "user_info03");
                            if (loginType == 1) {
                                String name = PrefsUtil.getString(getActivity(), "user_info01");
                                String pwd = PrefsUtil.getString(getActivity(), "user_info02");
                                UserProxy.getInstance(getActivity()).loginByAccount(name, pwd, "", new UserProxy.StringCallback() {
                                    @Override
                                    public void onSuccess(String data) {
                                        queryTreasureList(refresh);
                                    }

                                    @Override
                                    public void onFailed(String error) {
                                        mListHandler.obtainMessage(GET_QUESTION_LIST_FAIL).sendToTarget();
                                    }
                                });
                            } else {
                                UserModel clientActiveProfile = AccountsDbAdapter.getInstance(getActivity()).getActiveProfile();
                                if (clientActiveProfile != null) {
                                    String mUserid = clientActiveProfile.getmUserid();
                                    AccountsDbAdapter.getInstance(getActivity()).updateUserStatus(mUserid, false);
                                }
                                PrefsUtil.remove(getActivity(), "current_access_ticket");
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                startActivity(intent);
                            }
                        } else {
                            mListHandler.obtainMessage(GET_QUESTION_LIST_FAIL).sendToTarget();
                        }
                    }

                    @Override
                    public void onFailed(int error) {
                        mListHandler.obtainMessage(GET_QUESTION_LIST_FAIL).sendToTarget();
                    }
                });
            } else {
                queryTreasureList(refresh);
            }
        } else {
            mListHandler.obtainMessage(NO_MORE_DATA).sendToTarget();
        }
    }

    /**
     * A refresh restarts paging at page 1. The old rows are cleared only once a non-empty page
     * arrives, so a failed or empty refresh keeps what is on screen.
     */
    private void queryTreasureList(final boolean refresh) {
        if (refresh) {
            if (list != null) {
                pageNo = 1;
            }
        }
        // The request is allowed while the page count is unknown (0) or pageNo is still within it.
        // For example, with totalPageNo 3, pages 1 to 3 are fetched; at pageNo 4 the else branch
        // posts NO_MORE_DATA without a request.
        if ((totalPageNo > 0 && pageNo <= totalPageNo) || totalPageNo == 0) {
            QuestionProxy.getInstance(getActivity()).getMyQuestionList(String.valueOf(pageNo), String.valueOf(pageSize), new QuestionProxy.QuestionListCallback() {
                @Override
                public void onSuccess(int dbTotalPageNo, int newTotalRecords, List<QuestionThreadModel> newlist) {
                    // The server's totals overwrite the stored ones on every response, so a later
                    // change in page count takes effect on the next pull.
                    totalPageNo = dbTotalPageNo;
                    totalRecords = newTotalRecords;
                    // A null list posts no message, which leaves the refresh indicator and spinner
                    // as they are.
                    if (newlist != null) {
                        if (newlist.size() > 0) {
                            if (refresh) {
                                if (list != null)
                                    list.clear();
                            }
                        }
                        // Each new item goes through insertNewMsg rather than a plain append. This
                        // prevents duplicates and keeps the newest-first order when pages overlap
                        // or items change.
                        for (QuestionThreadModel threadModel : newlist) {
                            insertNewMsg(threadModel);
                        }
                        if (newlist.size() > 0)//正常情况下刷新下一页
                        {
                            // pageNo only moves forward after a non-empty page. An empty page
                            // leaves it unchanged and shows NO_MORE_DATA, so the next pull asks
                            // for the same page again.
                            pageNo = pageNo + 1;
                            mListHandler.obtainMessage(GET_QUESTION_LIST_SUCCESS).sendToTarget();
                        } else {
                            mListHandler.obtainMessage(NO_MORE_DATA).sendToTarget();
                        }
                    }

                }

                @Override
                public void onCodeError(int error) {
                    mListHandler.obtainMessage(GET_QUESTION_LIST_FAIL).sendToTarget();
                }
            });
        } else {
            mListHandler.obtainMessage(NO_MORE_DATA, 1).sendToTarget();
        }
    }

    /**
     * Merges one question into the list, ordered by creation time with the newest first. A
     * question without a creation time is dropped.
     */
    public void insertNewMsg(QuestionThreadModel newModel) {
        String createDate = newModel.getCreateTime();
        if (createDate != null) {
            long newTimeMillis = DateUtils.parseToMillis(createDate);
            // Matches on event id, ignoring case. An identical entry, with the same top flag and
            // create time, is skipped. A changed entry is removed so the reinsert below puts it at
            // its new time position; the loop breaks right after the removal, so the iterator is
            // not used again on the modified list.
            for (QuestionThreadModel oldModel : list) {
                if (newModel.getEventId().equalsIgnoreCase(oldModel.getEventId())) {
                    //记录未变化则直接返回，否则移除旧记录后重新插入
                    if (newModel.getIsTop() == oldModel.getIsTop() && newModel.getCreateTime().equals(oldModel.getCreateTime())) {
                        return;
                    } else {
                        list.removeQuestionThread(oldModel);
                        break;
                    }
                }
            }
            boolean isTopModel = newModel.getIsTop() == 1;
            int position = 0;
            //按创建时间倒序找到插入位置
            for (Iterator<QuestionThreadModel> it = list.iterator(); it.hasNext(); ) {
                if (newTimeMillis >= DateUtils.parseToMillis(it.next().getCreateTime())) {
                    break;
                }
                position++;
            }

            list.addAllQuestionThread(position, newModel);
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The clicked row position is shifted down by one to index the list, so row 1 opens list
        // element 0.
        QuestionThreadModel clientActiveThread = list.get(position - 1);
        Intent volDetailAct = new Intent(getActivity(), VoiceDetailActivity.class);
        volDetailAct.putExtra("event_id", clientActiveThread.getEventId());
        volDetailAct.putExtra("source", 1);
        volDetailAct.putExtra("status", clientActiveThread.getStatus());
        // Request code 1. The result is handled in onActivityResult, which updates the row in
        // place instead of reloading.
        startActivityForResult(volDetailAct, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            // The default of -1 marks a result without a comment count; in that case nothing is
            // updated.
            int userCount = data.getIntExtra("usercount", -1);//评论数量
            int acceptCount = data.getIntExtra("acceptcount", 0);
            boolean haveOrg = data.getBooleanExtra("haveorg", false);
            String eventId = data.getStringExtra("eventid");
            String replierName = data.getStringExtra("repliername");
            String answerContent = data.getStringExtra("answercontent");

            // Only the first entry whose event id matches, ignoring case, is updated, and the
            // adapter is notified so the row redraws right away.
            if (userCount != -1 && !eventId.isEmpty()) {
                Iterator<QuestionThreadModel> it = list.iterator();
                while (it.hasNext()) {
                    QuestionThreadModel treasure = it.next();
                    if (eventId.equalsIgnoreCase(treasure.getEventId())) {
                        treasure.setCommentNum(String.valueOf(userCount));

                        // Order matters here. An accepted answer sets status 8 and the accepted
                        // flag, but if haveorg is also true, the flag is then reset to 0 while
                        // status stays 8.
                        if (acceptCount > 0) {
                            treasure.setStatus(8);//置为已采纳
                            treasure.setIsAccept(1);
                        }
                        if (haveOrg) {
                            treasure.setIsAccept(0);
                        }
                        treasure.setReplierName(replierName);
                        treasure.setAnswerContent(answerContent);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Looks up all views once from flContent using resource names resolved at runtime. It also
     * starts the full-page spinner, which stays visible until mListHandler handles the first
     * result. It must run before setListener, which uses mPullRefreshListView and btn_topleft.
     */
    @Override
    protected void findView() {
        if (loaded) {
            return;
        }
        mPullRefreshListView = (PullToRefreshListView)
                flContent.findViewById(ResourceHelper.getInstance(mContext).getViewId("pull_refresh_question_list"));
        tvTitle = (TextView) flContent.findViewById(
                ResourceHelper.getInstance(mContext).getViewId("tv_toptitle"));
        // Falls back to the default title only when no title was supplied.
        if(TextUtils.isEmpty(titleName))
        {
            titleName ="我发布的声音";
        }
        tvTitle.setText(titleName);
        btn_topleft = (NumButton) flContent.findViewById(
                ResourceHelper.getInstance(mContext).getViewId("btn_topleft"));
        btn_topleft.setText("");
        btn_topleft.setBackgroundResource(ResourceHelper.getInstance(mContext).getDrawableId("btn_back"));
        btn_topright = (NumButton) flContent.findViewById(
                ResourceHelper.getInstance(mContext).getViewId("btn_topright"));
        
        btn_topright.setVisibility(View.GONE);

        no_more_data_img = (ImageView) flContent.findViewById(ResourceHelper.getInstance(mContext).getViewId("no_more_data_img"));
        no_more_data_tv = (TextView) flContent.findViewById(ResourceHelper.getInstance(mContext).getViewId("no_more_data_tv"));
        pageLoading = (LinearLayout) flContent.findViewById(ResourceHelper.getInstance(mContext).getViewId("whole_page_loading"));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mCircleView = new CircleView(mContext, ResourceHelper.getInstance(mContext).getDrawableId(AppConfig.refreshIconKey));
        mCircleView.setLayoutParams(lp);
        pageLoading.addView(mCircleView);
        pageLoading.setVisibility(View.VISIBLE);
        if (mCircleView != null) {
            mCircleView.startLoading();
        }
        no_more_data_panel = (LinearLayout) flContent.findViewById(ResourceHelper.getInstance(mContext).getViewId("no_more_data_panel"));

    }

    /**
     * Wires the list and back button, then starts the first non-refresh load. loaded is set last,
     * so a second call returns early without loading twice.
     */
    @Override
    protected void setListener() {
        if (loaded) {
            return;
        }
        mPullRefreshListView.setOnRefreshListener(mRefreshListener);
        mPullRefreshListView.setOnItemClickListener(this);
        btn_topleft.setOnClickListener(this);
        Log.i("Question", "refreshThreadList called from setListener");
        refreshThreadList(false);
        loaded = true;
    }

    private PullToRefreshBase.OnRefreshListener2<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        // A pull-down clears every top flag so that all items sort by time alone, then reloads
        // from page 1. Without network it shows a toast and ends the refresh gesture right away,
        // so the indicator does not spin forever.
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            AppContext appContext = (AppContext) getActivity().getApplicationContext();
            if (appContext.getNetworkAvailable()) {
                currentPosintion = 0;
                for (QuestionThreadModel item : list) {
                    if (item.getIsTop() == 1) {
                        item.setIsTop(0);
                    }
                }
                Log.i("Question", "refreshThreadList called from onPullDownToRefresh");
                refreshThreadList(true);
            } else {
                DialogUtil.showToast(getActivity(), "网络未连接，请稍后再试");
                mPullRefreshListView.onRefreshComplete();
            }
        }

        // A pull-up fetches the next page using the current pageNo, with no network check here. An
        // offline request is caught later in getRemoteList.
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            currentPosintion = list.size();//记着当前的位置
            Log.i("Question", "refreshThreadList called from onPullUpToRefresh");
            refreshThreadList(false);
        }
    };

    /**
     * Network callbacks post status codes here, so all view changes happen on the thread whose
     * looper this no-argument Handler was bound to when the fragment was constructed. Every branch
     * calls onRefreshComplete so the pull indicator always stops.
     */
    public Handler mListHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Offline always shows the no-network panel and hides the list, even if rows were
                // already loaded.
                case NO_NETWORK_STATUS:
                    mPullRefreshListView.onRefreshComplete();
                    if (pageLoading != null) {
                        if (mCircleView != null) {
                            mCircleView.stopLoading();
                        }
                        pageLoading.setVisibility(View.INVISIBLE);
                        no_more_data_panel.setVisibility(View.VISIBLE);
                        mPullRefreshListView.setVisibility(View.INVISIBLE);
                        no_more_data_img.setImageResource(ResourceHelper.getInstance(mContext)
                                .getDrawableId("no_network_icon"));
                        no_more_data_tv.setText("网络都没有，还让我怎么相信爱情~");
                    }
                    break;
                // Shows a toast when rows already exist, or the empty-state panel when the list is
                // empty. For example, when no ticket is stored, the user sees the empty panel
                // instead of an error.
                case NO_MORE_DATA:
                    mPullRefreshListView.onRefreshComplete();
                    if (pageLoading != null) {
                        if (mCircleView != null) {
                            mCircleView.stopLoading();
                        }
                        pageLoading.setVisibility(View.INVISIBLE);
                        mPullRefreshListView.setVisibility(View.VISIBLE);
                    }
                    if (list != null && list.size() > 0) {
                        no_more_data_panel.setVisibility(View.INVISIBLE);
                        mPullRefreshListView.setVisibility(View.VISIBLE);
                        DialogUtil.showToast(getActivity(), "不好意思，没有更多数据了");
                    } else {
                        no_more_data_panel.setVisibility(View.VISIBLE);
                        mPullRefreshListView.setVisibility(View.INVISIBLE);
                        no_more_data_img.setImageResource(ResourceHelper.getInstance(mContext)
                                .getDrawableId("no_collection_data"));
                        no_more_data_tv.setText("有困惑别憋着，让大家来帮你");
                    }
                    break;
                // The adapter is created here if this is the first data. Otherwise the shared list
                // it already holds is just re-read. Pulling in both directions is only turned on
                // once there are rows to page through.
                case GET_QUESTION_LIST_SUCCESS:
                    if (list != null && list.size() > 0) {
                        if (adapter == null) {
                            adapter = new QuestionListAdapter(MyQuestionListFragment.this, getActivity(), list, screenWidth);
                            mPullRefreshListView.setAdapter(adapter);
                        }
                        adapter.notifyDataSetChanged();//刷新当前列表

                    }
                    mPullRefreshListView.onRefreshComplete();
                    if (pageLoading != null) {
                        if (mCircleView != null) {
                            mCircleView.stopLoading();
                        }
                        pageLoading.setVisibility(View.INVISIBLE);
                        mPullRefreshListView.setVisibility(View.VISIBLE);
                    }
                    if (list != null && list.size() > 0) {
                        no_more_data_panel.setVisibility(View.INVISIBLE);
                        mPullRefreshListView.setVisibility(View.VISIBLE);
                        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        no_more_data_panel.setVisibility(View.VISIBLE);
                        mPullRefreshListView.setVisibility(View.INVISIBLE);
                        no_more_data_img.setImageResource(ResourceHelper.getInstance(mContext)
                                .getDrawableId("no_collection_data"));
                        no_more_data_tv.setText("有困惑别憋着，让大家来帮你");
                    }
                    break;
                // A failure keeps whatever rows are already shown and only stops the spinner and
                // shows a toast. The empty-state panel is left as it was.
                case GET_QUESTION_LIST_FAIL:
                    DialogUtil.showToast(getActivity(), "服务器异常，请稍后再试！");
                    mPullRefreshListView.onRefreshComplete();
                    if (pageLoading != null) {
                        if (mCircleView != null) {
                            mCircleView.stopLoading();
                        }
                        pageLoading.setVisibility(View.INVISIBLE);
                        mPullRefreshListView.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }

    };

    /**
     * The back button is matched by the id resolved from its resource name, the same way findView
     * found it.
     */
    public void onClick(View v) {
        if (v.getId() == ResourceHelper.getInstance(mContext).getViewId("btn_topleft")) {
            popBack();
        }
    }

    @Override
    public String getUmsAgentPageName() {
        return null;
    }

    @Override
    public boolean onkeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Every time the page becomes visible, a page-view event is sent with the active user id
     * (empty if there is no active profile), the selected city code, the app version and the
     * current time.
     */
    @Override
    public void onResume() {
        super.onResume();
        UserModel userModel = AccountsDbAdapter.getInstance(getActivity()).getActiveProfile();
        String userId = "";
        if (userModel != null) {
            userId = userModel.getmUserid();
        }
        String cityCode = PrefsUtil.getString(getActivity(), "selected_city_code");
        Long timeStamp = System.currentTimeMillis();
        String version = DeviceUtils.getAppVersionName(getActivity());
        StatisticProxy.getInstance().onPageViews(getActivity(),
                "m0521",
                cityCode, version, "", userId, "我_我发布的声音", TAG, timeStamp);
    }
}
