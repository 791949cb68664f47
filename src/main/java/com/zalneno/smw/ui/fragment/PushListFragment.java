/*
 * Lists message threads from the local database in pages of 20, loading the next page on pull-up
 * and opening a type-specific fragment when a thread is tapped. findView wires the views and calls
 * getPushList(true), which resets the page and list and asks AccountsDbAdapter.queryThreadList to
 * report back to onQueryComplete. That callback merges threads by peer, creates or rebinds the
 * adapter, and posts to mHandler to end the refresh animation, while a null result posts
 * NO_MORE_DATA instead. The lifecycle hooks report page views and analytics events.
 */
package com.zalneno.smw.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.dbadapter.QueryCallbacks;
import com.zalneno.smw.model.MessageThreadModel;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.plugin.params.CommonParams;
import com.zalneno.smw.service.module.MessageItemView;
import com.zalneno.smw.ui.adapter.MessageThreadAdapter;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.NotificationHelper;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.dplus.UMADplus;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送消息列表
 */
public class PushListFragment extends BaseFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener, QueryCallbacks.QueryCallback {

    private static final int GET_LIST_SUCCESS = 1;
    private static final int NO_MORE_DATA = 0x02;

    public NumButton btn_topleft, btn_topright;
    public TextView tvTitle;
    private PullToRefreshListView pullGridview;
    private View root;
    private LinearLayout no_more_data_panel;
    /**
     * Zero-based page for the next query; onQueryComplete raises it only after a non-empty batch.
     */
    private int pageNo = 0;
    private int totalPageNo = 0;
    private int totalRecords = 0;// 数据总记录
    private final int pageSize = 20;// 每页查询数量

    /**
     * The adapter is given this same list, so clearing or adding to it changes the displayed rows
     * directly.
     */
    private List<MessageThreadModel> list = new ArrayList<MessageThreadModel>();
    private MessageThreadAdapter adapter = null;
    private AccountsDbAdapter mDbAdapter;
    /**
     * Records whether the last query was a refresh, so onQueryComplete knows whether to reattach
     * the adapter.
     */
    private boolean isRefresh = true;

    /**
     * Kept so onkeyDown can forward key events to the voice fragment after it is opened.
     */
    private VoiceMessageListFragment voiceMessageFragment;

    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case GET_LIST_SUCCESS:
                    pullGridview.onRefreshComplete();
                    break;
                case NO_MORE_DATA:
                    // With nothing loaded, the empty-state panel is shown; otherwise a toast
                    // reports that nothing more is available.
                    if (list.size() == 0) {
                        no_more_data_panel.setVisibility(View.VISIBLE);
                    } else {
                        DialogUtil.showToast(getActivity(), "不好意思，没有更多数据了");
                    }
                    pullGridview.onRefreshComplete();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Pull-down does nothing; pull-up appends the next page without clearing the list.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            getPushList(false);
        }
    };

    private BaseFragment homeFragment;

    public PushListFragment() {
    }

    /**
     * homeFragment is later handed to MessageThreadAdapter when the first batch arrives.
     */
    public PushListFragment(BaseFragment homeFragment) {
        super();
        this.homeFragment = homeFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        root = inflater.inflate(
                ResourceHelper.getInstance(getActivity()).getLayoutId("my_push_list_layout"), container,
                false);
        return root;
    }

    @Override
    protected void setListener() {
        // Uses views assigned in findView, so findView must have run before this.
        btn_topleft.setOnClickListener(this);
        pullGridview.setOnItemClickListener(this);
    }

    @Override
    protected void findView() {
        pullGridview = (PullToRefreshListView) root
                .findViewById(ResourceHelper.getInstance(getActivity()).getViewId("pull_refresh_collection_list"));
        pullGridview.setOnRefreshListener(mRefreshListener);

        // title view
        tvTitle = (TextView) root.findViewById(ResourceHelper.getInstance(mContext).getViewId("tv_toptitle"));
        if (TextUtils.isEmpty(titleName)) {
            titleName = "我的消息";
        }
        tvTitle.setText(titleName);
        btn_topleft = (NumButton) root.findViewById(ResourceHelper.getInstance(mContext).getViewId("btn_topleft"));
        btn_topleft.setText("");
        btn_topleft.setBackgroundResource(ResourceHelper.getInstance(mContext).getDrawableId("btn_back"));
        btn_topleft.setVisibility(View.VISIBLE);
        btn_topright = (NumButton) root.findViewById(ResourceHelper.getInstance(mContext).getViewId("btn_topright"));
        btn_topright.setVisibility(View.INVISIBLE);

        no_more_data_panel = (LinearLayout) root.findViewById(ResourceHelper.getInstance(mContext).getViewId("no_more_data_panel"));
        mDbAdapter = AccountsDbAdapter.getInstance(getActivity());

        // Starts with a refresh load and cancels all notifications shown by NotificationHelper.
        getPushList(true);
        NotificationHelper.getInstance().cancelAll(getActivity());
    }

    // 请求新消息
    private void getPushList(boolean isRefresh) {
        this.isRefresh = isRefresh;
        if (isRefresh) {
            // A refresh restarts at page 0 and empties the shared list before querying.
            pageNo = 0;
            if (list != null) {
                list.clear();
            }
        }
        // ----数据库查询方式----
        mDbAdapter.queryThreadList(pageNo, pageSize, this);
    }

    @Override
    public boolean onkeyDown(int keyCode, final KeyEvent event) {
        // Forwards the key to the voice fragment if one was opened, but always returns false.
        if (voiceMessageFragment != null) {
            voiceMessageFragment.onkeyDown(keyCode, event);
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceHelper.getInstance(mContext).getViewId("btn_topleft")) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Adds the thread unless one with the same peer, compared case-insensitively, is already
     * present. Peer "ABC" is skipped when "abc" exists, so each peer appears at most once.
     */
    public void insertNewMsg(MessageThreadModel thread) {
        boolean isInsert = true;
        for (int i = 0, len = list.size(); i < len; i++) {
            MessageThreadModel sList = list.get(i);
            String peerId = sList.getPeer();
            if (thread.getPeer().equalsIgnoreCase(peerId)) {
                isInsert = false;
                break;
            }
        }
        if (isInsert) {
            list.add(thread);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        UserModel currentUser = AccountsDbAdapter.getInstance(getActivity())
                .getActiveProfile();
        // Stays empty when no active profile exists, and that empty value is what the page-view
        // report receives.
        String mp = "";
        if (currentUser != null) {
            mp = currentUser.getmUserid();
        }
        String cityId = PrefsUtil.getString(getActivity(), "selected_city_code");
        StatisticProxy.getInstance().onPageViews(getActivity(), "m0522", cityId, DeviceUtils.getAppVersionName(getActivity()), "", mp, "APP_消息", "PushListFragment", System.currentTimeMillis());
        UMADplus.track(mContext, "消息", CommonParams.getCommonParams(mContext));
    }

    @Override
    public String getUmsAgentPageName() {
        return null;
    }

    @Override
    public void onPause() {
        super.onPause();
        UMADplus.track(mContext, "stop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Refreshes all MessageItemView instances when this fragment is destroyed.
        MessageItemView.refreshAll();
    }

    @Override
    public void onQueryComplete(List list) {
        // The parameter shadows the list field, which is why the adapter setup below uses
        // this.list.
        ArrayList<MessageThreadModel> threads = (ArrayList<MessageThreadModel>) list;
        // Only null counts as no more data. An empty batch leaves pageNo alone and posts
        // GET_LIST_SUCCESS, so no toast is shown.
        if (threads == null) {
            mHandler.obtainMessage(NO_MORE_DATA).sendToTarget();
            return;
        }
        // From pageNo 0, a batch of 20 sets it to 1, so the next pull-up queries page 1.
        if (threads.size() > 0) {
            pageNo++;
        }
        for (MessageThreadModel thread : threads) {
            insertNewMsg(thread);
        }

        // The first batch creates the adapter on the shared list; later refreshes reattach the
        // same adapter to the list view.
        if (adapter == null) {
            adapter = new MessageThreadAdapter(homeFragment);
            adapter.setThreads(this.list);
            pullGridview.setAdapter(adapter);
        } else if (isRefresh) {
            pullGridview.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
        mHandler.obtainMessage(GET_LIST_SUCCESS).sendToTarget();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Offset by one because the pull-to-refresh list puts its header at position 0, so
        // position 1 maps to list index 0.
        MessageThreadModel threadModel = list.get(position - 1);
        if (threadModel == null) {
            return;
        }
        // Codes 3 and 4 both open the voice list, 5 and 8 open the new-message list, and any other
        // code does nothing.
        String lmMsgType = threadModel.getLmMsgtype();
        if (lmMsgType.equals("1")) {// 广播
            toBroadcastFragment(threadModel);
        } else if (lmMsgType.equals("2")) {// 服务号
            toServiceFragment(threadModel);
        } else if (lmMsgType.equals("3")) {// 语音
            toVoiceFragment(threadModel);
        } else if (lmMsgType.equals("4")) {
            toVoiceFragment(threadModel);
        } else if (lmMsgType.equals("5") || lmMsgType.equals("8")) {
            toNewFragment(threadModel);
        }
    }

    /**
     * 新消息
     */
    private void toNewFragment(MessageThreadModel threadModel) {
        // Each to* method builds a fragment with its arguments and replaces fragment_container,
        // adding the change to the back stack so back returns here. commitAllowingStateLoss lets
        // the commit go through even after the activity saved its state.
        NewMessageListFragment messageFragment = new NewMessageListFragment();
        Bundle args = new Bundle();
        args.putInt("UNREAD_COUNT", threadModel.getUcount());
        args.putString("PUSH_TYPE", threadModel.getLmMsgtype());
        args.putString("PEER", threadModel.getPeer());
        messageFragment.setArguments(args);
        FragmentManager fragmentManager = getActivity()
                .getSupportFragmentManager();
        FragmentTransaction transAction = fragmentManager.beginTransaction();
        transAction.addToBackStack("NewMessageListFragment");
        transAction.replace(ResourceHelper.getInstance(mContext).getViewId("fragment_container"), messageFragment);
        transAction.commitAllowingStateLoss();
    }

    /**
     * 广播列表
     */
    private void toBroadcastFragment(MessageThreadModel threadModel) {
        BroadcastListFragment messageFragment = new BroadcastListFragment();
        Bundle args = new Bundle();
        args.putInt("UNREAD_COUNT", threadModel.getUcount());
        messageFragment.setArguments(args);
        FragmentManager fragmentManager = getActivity()
                .getSupportFragmentManager();
        FragmentTransaction transAction = fragmentManager.beginTransaction();
        transAction.addToBackStack("BroadcastListFragment");
        transAction.replace(ResourceHelper.getInstance(mContext).getViewId("fragment_container"), messageFragment);
        transAction.commitAllowingStateLoss();
    }

    /**
     * 语音消息
     */
    private void toVoiceFragment(MessageThreadModel threadModel) {
        // Stored in a field rather than a local so onkeyDown can forward key events to it.
        voiceMessageFragment = new VoiceMessageListFragment();
        Bundle args = new Bundle();
        args.putInt("UNREAD_COUNT", threadModel.getUcount());
        voiceMessageFragment.setArguments(args);
        FragmentManager fragmentManager = getActivity()
                .getSupportFragmentManager();
        FragmentTransaction transAction = fragmentManager.beginTransaction();
        transAction.addToBackStack("VoiceMessageListFragment");
        transAction.replace(ResourceHelper.getInstance(mContext).getViewId("fragment_container"), voiceMessageFragment);
        transAction.commitAllowingStateLoss();
    }

    /**
     * 服务号消息
     */
    private void toServiceFragment(MessageThreadModel threadModel) {
        ServiceMessageListFragment messageFragment = new ServiceMessageListFragment();
        Bundle args = new Bundle();
        // The service code passed on is taken from the thread's getUrl value.
        args.putString("SERVICE_NAME", threadModel.getThreadName());
        args.putString("SERVICE_PEER", threadModel.getPeer());
        args.putString("SERVICE_CODE", threadModel.getUrl());
        args.putInt("UNREAD_COUNT", threadModel.getUcount());
        messageFragment.setArguments(args);
        FragmentManager fragmentManager = getActivity()
                .getSupportFragmentManager();
        FragmentTransaction transAction = fragmentManager.beginTransaction();
        transAction.addToBackStack("ServiceMessageListFragment");
        transAction.replace(ResourceHelper.getInstance(mContext).getViewId("fragment_container"), messageFragment);
        transAction.commitAllowingStateLoss();
    }
}
