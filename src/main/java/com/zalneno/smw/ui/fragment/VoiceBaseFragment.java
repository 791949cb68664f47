/*
 * Shows one channel's article list in a pull-to-refresh list, filling it first from JSON cached in
 * SharedPreferences and then from a network fetch. onCreateView builds the views once, loads the
 * cached pinned and plain lists, and schedules makeRefreshRequest three seconds later; pull
 * gestures and the no-data panel also lead into makePlainArticleRquest. The network callback
 * parses the body, puts pinned articles straight on the adapter and posts the plain list to the
 * handler. The handler updates the adapter, caches the first page and chooses between the list and
 * the no-data panel. plainArticleIndex is the paging offset that both the requests and the handler
 * share: a refresh resets it to 0 and each delivered page advances it.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.business.voice.vo.ArticleBasicVo;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.ChannelItem;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.serveragent.BaseAgent;
import com.zalneno.smw.serveragent.NewsAgent;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.ui.adapter.ArticleListAdapter;
import com.zalneno.smw.ui.widget.CircleView;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.dplus.UMADplus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that the no-data panel, its image and its text can all retry
 * through onClick; the adapter is also handed this fragment.
 */
public class VoiceBaseFragment extends Fragment implements View.OnClickListener {

    private final String TAG = VoiceBaseFragment.class.getSimpleName();
    /**
     * Cache keys are built as the channel name, an underscore and this suffix, e.g. channel "news"
     * gives "news_VOICE_INFORMATION_PLAIN_KEY" inside the SHARE_KEY preferences file.
     */
    public static  final String PLAIN_LIST_KEY = "VOICE_INFORMATION_PLAIN_KEY";
    public static final String RECOMMEND_LIST_KEY = "VOICE_INFORMATION_ECOMMEND_KEY";
    public static final String SHARE_KEY = "VOICE_INFORMATION_SP_KEY";
    /**
     * Holds the city code last seen by checkVoiceInfoCache, so a change of city can be detected on
     * the next refresh.
     */
    public static final String SHARE_CITY_ID_KEY = "city_id";
    /**
     * Static, so every caller of getInstance in the process shares the one object created there.
     */
    private static VoiceInformationFragment instance;
    private static final int UPDATE_RECOMMAND_MSG = 2;
    /**
     * UPDATE_PLAIN_MSG replaces the plain list (the response came while the offset was 0);
     * UPDATE_PLAIN_APPEND_MSG appends a later page.
     */
    private static final int UPDATE_PLAIN_MSG     = 3;
    private static final int UPDATE_PLAIN_APPEND_MSG = 4;
    /**
     * Passed as the count of every request, both refresh and page load.
     */
    private static final int PLAIN_PAGE_SIZE      = 20;
    private static boolean LOOPING_TEST = false;
    protected CircleView mCircleView;
    private int screenWidth;
    private int parent_height;
    private int parent_width;
    private LinearLayout pageLoading;
    private ChannelItem mChannel;
    private LinearLayout no_more_data_panel;
    /**
     * Number of plain articles received since the last refresh; it is sent as the start offset,
     * and a value of 0 makes the callback treat the response as a first page.
     */
    private int plainArticleIndex = 0;
    protected void findView() {

    }

    protected void setListener() {

    }

    /**
     * Set on each item tap; onActivityResult with request code 1 writes the returned comment count
     * into this object.
     */
    private ArticleBasicVo selectedItem = null;
    private ArticleListAdapter voiceBaseListAdapter = null;
    private PullToRefreshListView pullToRefreshListView = null;
    private NewsAgent voiceInformationAgent = new NewsAgent();
    private Gson gson = new Gson();
    private long updateTime = 0;
    private DisplayMetrics dm;
    /**
     * Cleared when a refresh request starts and set once the handler has processed a first-page
     * message.
     */
    private boolean isPlainResponseOk = false;

    private LinearLayout flContent;

    private Timer timer;

    /**
     * Guards against opening two detail pages: onResume sets it, the first tap in
     * gotoArticleDetail clears it, and any further taps are ignored until the fragment resumes
     * again.
     */
    private boolean allowToDetail;

    /**
     * Sizes of the last pinned and plain lists; checkNoData shows the empty panel only when both
     * are 0.
     */
    private int recommentSize = 0;
    private int plainSize = 0;
    private TextView no_more_data_tv;
    private ImageView no_more_data_img;
    private List<ArticleBasicVo> dataSource;
    private boolean timerCanceled = true;

    /**
     * Fragment needs a public no-argument constructor so the system can recreate it.
     */
    public VoiceBaseFragment() {
    }

    /**
     * Lazily creates the object on the first call; every later call returns that same object.
     */
    public static VoiceInformationFragment getInstance() {
        if (instance == null) {
            instance = new VoiceInformationFragment();
        }
        return instance;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * the adapter updates below run on that thread instead of the network callback's.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Every message, success or failure and either kind, stops the pull-to-refresh spinner
            // first.
            if (pullToRefreshListView != null) {
                pullToRefreshListView.onRefreshComplete();
            }
            switch (msg.what) {
                case UPDATE_PLAIN_MSG:
                    // isSuccess is false for a non-200 status, null JSON, an unexpected return
                    // code or a parse exception; the list is then left as it was, but the loader
                    // is still hidden and checkNoData still runs.
                    boolean isSuccess = msg.getData().getBoolean("isSuccess", false);
                    if (isSuccess && msg.obj != null) {
                        List<ArticleBasicVo> articles = (List<ArticleBasicVo>) msg.obj;
                        // Only a first page is cached. An empty first page is sent without a body,
                        // so responseBody is null here, and putString with null removes the cached
                        // key.
                        if (plainArticleIndex == 0) {
                            String responseBody = msg.getData().getString("body");
                            storeVoiceInfoList(PLAIN_LIST_KEY, responseBody);
                        }
                        if (articles.size() > 0) {
                            // 刷新的时候，直接将结果更新到本地数据结构
                            plainArticleIndex += articles.size();
                            voiceBaseListAdapter.setArticles(articles);
                            voiceBaseListAdapter.notifyDataSetChanged();
                        }else{
                            voiceBaseListAdapter.setArticles(null);  //如果数据为0清空列表数据
                            voiceBaseListAdapter.notifyDataSetChanged();
                        }
                        // Updated only on success; after a failure checkNoData sees the previous
                        // size.
                        plainSize = articles.size();
                    }
                    isPlainResponseOk = true;

                    if(isPlainResponseOk){
                            //动画
                            if (pageLoading != null) {
                                if (mCircleView != null) {
                                    mCircleView.hideLoading();
                                }
                                pageLoading.setVisibility(View.INVISIBLE);
                                pullToRefreshListView.setVisibility(View.VISIBLE);
                            }
                            //显示无数据界面的最后处理

                        checkNoData();
                    }
                    break;
                // A failed page load changes nothing besides ending the spinner.
                case UPDATE_PLAIN_APPEND_MSG: {
                    isSuccess = msg.getData().getBoolean("isSuccess", false);
                    if (isSuccess && msg.obj != null) {
                        List<ArticleBasicVo> info = (List<ArticleBasicVo>) msg.obj;
                        // An empty page shows a toast and returns, so the offset stays where it is
                        // and the next pull-up asks for the same start again.
                        if (info.size() == 0) {
                            DialogUtil.showToast(getActivity(), "不好意思，没有更多数据了");
                            return;
                        }
                        // Example: 40 articles already shown plus a page of 20 moves the offset to
                        // 60.
                        plainArticleIndex += info.size();
                        voiceBaseListAdapter.appendArticles(info);
                        voiceBaseListAdapter.notifyDataSetChanged();
                    }
                }
                break;
            }
        }
    };

    /**
     * 获取本页面的主要Handler对象
     */
    public Handler getHandler() {
        return handler;
    }

    /**
     * Both branches update a comment count only when the returned string differs from the one
     * already held, and then redraw the list.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 1 &&
                intent != null) {
            // Request code 1 relies on selectedItem, the article tapped last, rather than on a
            // position.
            if (selectedItem != null) {
                String commentCount = intent.getStringExtra("commentCount");
                if (commentCount != null && !commentCount.equals(selectedItem.getCommentCount())) {
                    selectedItem.setCommentCount(commentCount);
                    voiceBaseListAdapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == 6 &&
                intent != null) {
                String commentCount = intent.getStringExtra("commentCount");
                if (commentCount != null) {
                    // Request code 6 takes the item by the "position" extra; the default of -1
                    // means no position was sent, and the result is then skipped.
                    int position = intent.getIntExtra("position", -1);
                    if (position >= 0) {
                        ArticleBasicVo article = (ArticleBasicVo) voiceBaseListAdapter.getItem(position);
                        if (article != null && !commentCount.equals(article.getCommentCount())) {
                            article.setCommentCount(commentCount);
                            voiceBaseListAdapter.notifyDataSetChanged();
                        }
                    }
                }
        }
    }

    /**
     * 保存文章列表
     */
    private void storeVoiceInfoList(String type, String objList) {
        // Nothing is written while detached. commit writes synchronously, so the cached JSON is on
        // disk before the handler goes on.
        Activity activity = getActivity();
        if (activity != null) {
            SharedPreferences sp = activity.getSharedPreferences(SHARE_KEY,
                    Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(mChannel.channelName + "_" + type, objList);
            editor.commit();
        }
    }


    /**
     * 检查缓存，当地市发生变化则清除掉推荐列表缓存
     */
    private void checkVoiceInfoCache(){
        // Compares the stored city with the currently selected one. On a change it records the new
        // city and blanks only this channel's pinned cache; the plain cache is kept.
        // equalsIgnoreCase returns false for a null stored city, so the first run counts as a
        // change.
        Activity activity = getActivity();
        if (activity != null) {
            SharedPreferences sp = activity.getSharedPreferences(SHARE_KEY,
                    Activity.MODE_PRIVATE);
            String localCityId = sp.getString(SHARE_CITY_ID_KEY, null);
            String cityId = PrefsUtil.getString(activity, "selected_city_code");
            if(!cityId.equalsIgnoreCase(localCityId)){
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(SHARE_CITY_ID_KEY, cityId);
                editor.putString(mChannel.channelName + "_" + RECOMMEND_LIST_KEY, "");
                editor.commit();
            }
        }
    }


    /**
     * 从sharedPreference中加载文章列表
     *
     * @return 如果不存在这返回null
     */
    private List<ArticleBasicVo> restoreVoiceInfoList(String type) {
        // An absent or blanked entry ("") gives null, as does JSON that Gson cannot parse (the
        // exception is printed and swallowed).
        Activity activity = getActivity();
        if (activity == null)
            return null;
        SharedPreferences sp = getActivity().getSharedPreferences(SHARE_KEY,
                Activity.MODE_PRIVATE);
        String value = sp.getString(mChannel.channelName + "_" + type, "");
        List<ArticleBasicVo> data = null;
        if (!"".equals(value)) {
            try {
                Type token = new TypeToken<List<ArticleBasicVo>>() {
                }.getType();
                data = gson.fromJson(value, token);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Returns the raw cached string, or "" when detached or absent; onCreateView only tests it for
     * emptiness.
     */
    private String getCacheList(String type) {
        Activity activity = getActivity();
        if (activity == null) {
            return "";
        }
        SharedPreferences sp = activity.getSharedPreferences(SHARE_KEY,
                Activity.MODE_PRIVATE);
        return sp.getString(mChannel.channelName + "_" + type, "");
    }

    /**
     * 前往详情页面。外链文章打开外链地址，否则打开发布地址
     */
    public void gotoArticleDetail(ArticleBasicVo item) {
       // The flag is cleared before any checks, so even a tap that opens nothing blocks further
       // taps until onResume.
       if(!allowToDetail){
           return;
       }
       allowToDetail = false;
        // Outer articles open their outer URL and pass the extra fields shown below; if the outer
        // URL is null nothing opens. Other articles open their publish path.
        if (item.isOuter()) {
            if (item.getOuterUrl() != null) {

                //统计点击新闻进入详情页面的情况
                UserModel userModel = AccountsDbAdapter.getInstance(getActivity()).getActiveProfile();
                String userId;
                if(userModel!=null){
                    userId = userModel.getmUserid();
                }else{
                    userId = "";
                }
                String cityId = PrefsUtil.getString(getActivity(), "selected_city_code");
                // The arguments are the event code, selected city, app version, action name and
                // article title, then an empty field and the user id.
                StatisticProxy.getInstance().onEvent(getActivity(), "m0101", cityId, DeviceUtils.getAppVersionName(getActivity()), "clk_news", item.getName(), "", userId);

                Intent intent = new Intent();
                intent.setClass(getActivity(), PluginActivity.class);
                Log.d("Voice", "url = " + item.getOuterUrl());
                Log.d("Voice", "shared_url = " + item.getPubPath());
                intent.putExtra("url", item.getOuterUrl());
                intent.putExtra("title", "资讯详情");
                intent.putExtra("publish_data",item.getPublishdate());
                intent.putExtra("title_name", item.getName());
                intent.putExtra("page_index", "市民头条");
                intent.putExtra("is_micro_topic", true);
                intent.putExtra("is_hide_collect", true);// 隐藏收藏
                intent.putExtra("display_top_bar", false);
                intent.putExtra("serviceid", "");
                intent.putExtra("shared_url", item.getPubPath());
                intent.putExtra("shared_content", item.getSummary());
                intent.putExtra("shared_title", item.getName());
                // True only when the article's superState field is exactly "1".
                intent.putExtra("superState", "1".equals(item.superState));
                intent.putExtra("serviceSuperUrl", item.serviceSuperUrl);
                // imgUrl may hold several comma-separated paths; the first is used, e.g.
                // "a.jpg,b.jpg" gives "a.jpg", and a value with no comma is used whole.
                String imgPath = item.getImgUrl();
                if (imgPath != null) {
                    intent.putExtra("serviceSuperImage",imgPath.split(",")[0]);
                }
                intent.putExtra("serviceSuperNav", item.serviceSuperNav);
                intent.putExtra("serviceSuperShareDes", item.serviceSuperShareDes);
                if (imgPath != null) {
                    intent.putExtra("shared_image", imgPath.split(",")[0]);
                }
                startActivity(intent);
                Log.i("Voice", "To PluginActivity");
            }

        } else {
            //统计点击新闻进入详情页面的情况
            UserModel userModel = AccountsDbAdapter.getInstance(getActivity()).getActiveProfile();
            String userId;
            if(userModel!=null){
                userId = userModel.getmUserid();
            }else{
                userId = "";
            }
            String cityId = PrefsUtil.getString(getActivity(), "selected_city_code");
            StatisticProxy.getInstance().onEvent(getActivity(), "m0101", cityId, DeviceUtils.getAppVersionName(getActivity()), "clk_news", item.getName(), "", userId);

            Log.d("Voice", "url = " + item.getPubPath());
            Log.d("Voice", "shared_url = " + item.getPubPath());
            Intent intent = new Intent();
            intent.setClass(getActivity(), PluginActivity.class);
            intent.putExtra("url", item.getPubPath());
            intent.putExtra("title", "资讯详情");
            intent.putExtra("is_micro_topic", true);
            intent.putExtra("is_hide_collect", true);// 隐藏收藏
            intent.putExtra("display_top_bar", false);
            intent.putExtra("serviceid", "");
            intent.putExtra("publish_data",item.getPublishdate());
            intent.putExtra("title_name", item.getName());
            intent.putExtra("page_index", "市民头条");
            intent.putExtra("shared_url", item.getPubPath());
            intent.putExtra("shared_content", item.getSummary());
            intent.putExtra("shared_title", item.getName());
            // Non-outer articles always pass false here and send none of the serviceSuper extras.
            intent.putExtra("superState", false);
            String imgPath = item.getImgUrl();
            if (imgPath != null) {
                intent.putExtra("shared_image", imgPath.split(",")[0]);
            }
            startActivity(intent);
        }
    }

    /**
     * Fills the adapter from both caches and notifies only if at least one was present;
     * recommentSize and plainSize are not changed here.
     */
    private void initDataFromStorage() {
        boolean requested = false;
        // 推荐和 普通均从本地缓存中取出来 。
        List<ArticleBasicVo> recommandArticles = restoreVoiceInfoList(RECOMMEND_LIST_KEY);
        if (recommandArticles != null) {
            voiceBaseListAdapter.setPinnedArticles(recommandArticles);
            requested = true;
        }
        List<ArticleBasicVo> plainArticles = restoreVoiceInfoList(PLAIN_LIST_KEY);
        if (plainArticles != null) {
            voiceBaseListAdapter.setArticles(plainArticles);
            requested = true;
        }

        if (requested) {
            voiceBaseListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * When detached it only stops the spinner. The city check runs before the request so that a
     * city change blanks the pinned cache before a new pinned list is stored; when offline the
     * list is reloaded from the caches instead.
     */
    public void makeRefreshRequest() {
        if(getActivity()==null){
            pullToRefreshListView.onRefreshComplete();
            return;
        }
        checkVoiceInfoCache();
        boolean isnetworkAvailable = ((AppContext) getActivity().getApplicationContext())
                .getNetworkAvailable();

        if (isnetworkAvailable) {
            updateTime = System.currentTimeMillis();
            makePlainArticleRquest(PLAIN_PAGE_SIZE, true);
        } else {
            pullToRefreshListView.onRefreshComplete();
            initDataFromStorage();
        }
    }

    /**
     * Unlike makeRefreshRequest, this empties both adapter lists and shows the full-page loader
     * before fetching the first page; offline it shows the no-network panel and sends nothing.
     */
    public void refreshRequest() {
        boolean isnetworkAvailable = ((AppContext) getActivity().getApplicationContext())
                .getNetworkAvailable();
        if (!isnetworkAvailable) {
            no_more_data_panel.setVisibility(View.VISIBLE);
            no_more_data_img.setImageResource(ResourceHelper.getInstance(getActivity()).getDrawableId("no_network_icon"));
            no_more_data_tv.setText("网络都没有，还让我怎么相信爱情~");
        } else {
            pullToRefreshListView.setVisibility(View.INVISIBLE);
            pageLoading.setVisibility(View.VISIBLE);
            if (mCircleView != null) {
                mCircleView.showLoading();
            }
            if(voiceBaseListAdapter != null){
                voiceBaseListAdapter.setArticles(null);
                voiceBaseListAdapter.setPinnedArticles(null);
                voiceBaseListAdapter.notifyDataSetChanged();
            }

            updateTime = System.currentTimeMillis();
            makePlainArticleRquest(PLAIN_PAGE_SIZE, true);
        }
    }


    /**
     *
     * 发送消息
     * @param what
     * @param isSuccess
     * @param obj
     */
    private void sendResultMessage(int what,boolean isSuccess,Object obj){
        // The Bundle carries isSuccess; the list, possibly null, travels in msg.obj.
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        Bundle data = new Bundle();
        data.putBoolean("isSuccess",isSuccess);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * Adds the raw JSON as "body" only when it is non-null and non-empty; the handler caches that
     * body for a first page.
     */
    private void sendResultMessage(int what,boolean isSuccess,Object obj,String body){
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        Bundle data = new Bundle();
        data.putBoolean("isSuccess",isSuccess);
        if(body!=null&&!"".equals(body)){
            data.putString("body",body);
        }
        msg.setData(data);
        handler.sendMessage(msg);
    }
    /**
     * 发送一般文章的请求
     */
    private void makePlainArticleRquest(int count, final boolean isRefresh) {
        // Resetting before the request is built makes the start offset sent below "0" for every
        // refresh.
        if (isRefresh) {
            plainArticleIndex = 0;
            isPlainResponseOk = false;
        }
        // A refresh passes "0,1" and a page load "0"; the callback reads both the "nomal" and the
        // "recommend" arrays in either case.
        String firstPage = "0";
        if(isRefresh){
            firstPage = "0,1";
        }
        voiceInformationAgent.fetchRecommendArticles(new BaseAgent.ObjectCallback() {
            @Override
            public void onObjectReceived(int status, JSONObject json) {
                // The message kind is chosen when the response arrives, from the offset at that
                // moment: 0 means replace the list, anything else means append.
                int updateMessageId = UPDATE_PLAIN_APPEND_MSG;
                if (plainArticleIndex == 0) {
                    updateMessageId = UPDATE_PLAIN_MSG;
                }
                if (status != 200 || json == null) {
                    sendResultMessage(updateMessageId,false,null);
                } else {
                    // The body is parsed only when head.rtnCode equals "000000"
                    // (case-insensitive); any other code is reported as a failure.
                    String code = json.optJSONObject("head").optString("rtnCode");
                    if (code.equalsIgnoreCase("000000")) {
                        List<ArticleBasicVo> hotArticles = null;
                        List<ArticleBasicVo> plainArticles = null;
                        JSONObject jsonBody = json.optJSONObject("body");
                        // Both fields are JSON arrays held as strings, parsed with the same
                        // List<ArticleBasicVo> type token.
                        String normalBody = jsonBody.optString("nomal");
                        String recommendBody = jsonBody.optString("recommend");
                        try {
                            Type token = new TypeToken<List<ArticleBasicVo>>() {
                            }.getType();
                            hotArticles = gson.fromJson(recommendBody,token);
                            plainArticles = gson.fromJson(normalBody, token);
                            // The pinned list is set here rather than through the handler; it
                            // becomes visible at the notifyDataSetChanged the handler runs for the
                            // plain list. An empty or missing pinned list keeps the previous
                            // pinned articles, their cache and recommentSize.
                            if (hotArticles != null && hotArticles.size() > 0) {
                                recommentSize = hotArticles.size();
                                voiceBaseListAdapter.setPinnedArticles(hotArticles);
                                storeVoiceInfoList(RECOMMEND_LIST_KEY, recommendBody);
                            }
                            // A non-empty list carries its JSON so the handler can cache it, an
                            // empty list carries none, and a null list is reported as a success
                            // with no object, which the handler skips.
                            if (plainArticles != null) {
                                if (plainArticles.size() > 0) {
                                    sendResultMessage(updateMessageId, true, plainArticles, normalBody);
                                }else{
                                    sendResultMessage(updateMessageId, true, plainArticles);
                                }
                            } else {
                                sendResultMessage(updateMessageId, true, null);
                            }
                        } catch (Exception e) {
                            sendResultMessage(updateMessageId,false,null);
                            e.printStackTrace();
                        }
                    } else {
                        sendResultMessage(updateMessageId,false,null);
                    }
                }
            }
        },  mChannel.channelName, firstPage, plainArticleIndex+ "",count + "", "3");
    }

    /**
     * Removes the list divider and fading edge, wires the pull and item-click listeners, then
     * creates the adapter.
     */
    private View initPullToRefreshListView() {
        ListView listView = pullToRefreshListView.getRefreshableView();
        listView.setDivider(null);
        listView.setFadingEdgeLength(0);

        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down always starts a full first-page refresh through makeRefreshRequest.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        makeRefreshRequest();
                    }
                });
            }


            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 更新一般文章的列表信息

                if (DeviceUtils.isNetworkAvailable(getActivity())) {
                    makePlainArticleRquest(PLAIN_PAGE_SIZE, false);
                } else {
                    DialogUtil.showToast(getActivity(), "网络不可用");
                    pullToRefreshListView.onRefreshComplete();
                }
            }
        });

        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 判断点击那个Item。如果可以跳转则跳转
                Object obj = parent.getAdapter().getItem(position);
                if (obj != null && obj instanceof ArticleBasicVo) {
                    selectedItem = (ArticleBasicVo) obj;
                    gotoArticleDetail(selectedItem);
                }
            }
        });
        setupPullToRefreshViewAdapter();
        return pullToRefreshListView;
    }

    /**
     * Each call creates a fresh adapter sized to screenWidth, which drops whatever articles the
     * previous adapter held.
     */
    void setupPullToRefreshViewAdapter() {
        voiceBaseListAdapter = new ArticleListAdapter(getActivity(), this, this.screenWidth);
        pullToRefreshListView.setAdapter(voiceBaseListAdapter);
    }

    /**
     * Used when the kept view is reused; onCreateView then refills the new adapter from the
     * caches.
     */
    public void refreshData() {
        setupPullToRefreshViewAdapter();
        Log.i("Voice", "refreshData called!");
    }

    /**
     * The view tree is built only once and kept in flContent; later calls reuse it with a fresh
     * adapter. Every call then sets the loading or no-network state, loads the caches and
     * schedules a refresh.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        timerCanceled =true;
        if (LOOPING_TEST){
            dataSource = new ArrayList<ArticleBasicVo>();
            ImageLoader.getInstance().clearDiskCache();
            ImageLoader.getInstance().clearMemoryCache();
        }
        // Requires an arguments Bundle holding a ChannelItem under its class's simple name; its
        // channelName keys both the caches and the requests.
        mChannel = (ChannelItem)this.getArguments().getSerializable(ChannelItem.class.getSimpleName());
        Log.i("Voice", "VoiceInformation onCreate");
        if (flContent == null) {
            flContent = (LinearLayout) inflater.inflate(ResourceHelper.getInstance(getActivity()).getLayoutId("news_list_layout"), container, false);
            dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            pullToRefreshListView = (PullToRefreshListView)flContent.findViewById(ResourceHelper.getInstance(getActivity()).getIdRes("pull_refresh_question_list"));
            pageLoading = (LinearLayout) flContent.findViewById(ResourceHelper.getInstance(getActivity()).getIdRes("whole_page_loading"));
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // The loading animation fills the whole-page loading container.
            mCircleView = new CircleView(getActivity(), ResourceHelper.getInstance(getActivity()).getDrawableId(AppConfig.refreshIconKey));
            mCircleView.setLayoutParams(layoutParams);
            pageLoading.addView(mCircleView);
            no_more_data_panel = (LinearLayout)flContent.findViewById(ResourceHelper.getInstance(getActivity()).getIdRes("no_more_data_panel"));
            no_more_data_img = (ImageView)flContent.findViewById(ResourceHelper.getInstance(getActivity()).getIdRes("no_more_data_img"));
            no_more_data_tv = (TextView)flContent.findViewById(ResourceHelper.getInstance(getActivity()).getIdRes("no_more_data_tv"));
            // Must be set before initPullToRefreshListView, because the adapter it creates
            // receives screenWidth.
            screenWidth = dm.widthPixels;
            initPullToRefreshListView();
        } else {
            // A View can have only one parent, so the kept view is detached from its old container
            // before it is returned again.
            ViewGroup parent = (ViewGroup) flContent.getParent();
            if (parent != null) {
                parent.removeView(flContent);
            }
            refreshData();
        }

        String hotArticTypeList = getCacheList(RECOMMEND_LIST_KEY);
        String plainArticCacheList = getCacheList(PLAIN_LIST_KEY);
        boolean isnetworkAvailable = ((AppContext) getActivity().getApplicationContext())
                .getNetworkAvailable();
        // With nothing cached, the page shows the loader when online or the no-network panel when
        // offline; with either cache present, the cached list shows at once.
        if(hotArticTypeList.isEmpty()&&plainArticCacheList.isEmpty()){
            if(isnetworkAvailable){
                no_more_data_panel.setVisibility(View.INVISIBLE);
                pageLoading.setVisibility(View.VISIBLE);
                if (mCircleView != null) {
                    mCircleView.showLoading();
                }
            }else{
                no_more_data_panel.setVisibility(View.VISIBLE);
                no_more_data_img.setImageResource(ResourceHelper.getInstance(getActivity()).getDrawableId("no_network_icon"));
                no_more_data_tv.setText("网络都没有，还让我怎么相信爱情~");
            }
        }
        initDataFromStorage();
        // The retry listeners are attached only when the network was available while the view was
        // being created.
        if(isnetworkAvailable){
            no_more_data_panel.setOnClickListener(this);
            no_more_data_img.setOnClickListener(this);
            no_more_data_tv.setOnClickListener(this);
        }
        // The refresh runs 3000 ms later on the handler's thread, even when cached data is already
        // shown; if the fragment has been detached by then, makeRefreshRequest only stops the
        // spinner.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                makeRefreshRequest();
            }
        },3000);
        return flContent;
    }
    @Override
    public void onClick(View v) {
        boolean isnetworkAvailable = ((AppContext) getActivity().getApplicationContext())
                .getNetworkAvailable();
        if (!isnetworkAvailable) {
            no_more_data_panel.setVisibility(View.VISIBLE);
            no_more_data_img.setImageResource(ResourceHelper.getInstance(getActivity()).getDrawableId("no_network_icon"));
            no_more_data_tv.setText("网络都没有，还让我怎么相信爱情~");
            no_more_data_panel.setOnClickListener(null);
            no_more_data_img.setOnClickListener(null);
            no_more_data_tv.setOnClickListener(null);
        } else {
           // Looks the loading container up again if the field is still null.
           if(pageLoading==null){
               pageLoading = (LinearLayout) flContent.findViewById(ResourceHelper.getInstance(getActivity()).getIdRes("whole_page_loading"));
           }
            pageLoading.setVisibility(View.VISIBLE);
            if (mCircleView != null) {
                mCircleView.showLoading();
            }
            makeRefreshRequest();
        }
    }

    /**
     * Returns false for every key, so this fragment never consumes a key event.
     */
    public boolean onkeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("Voice","VoiceInformation onResume");
        if(getActivity()==null){
            return;
        }else{
            allowToDetail = true;
        }

        //统计进入市民头条界面的情况
        UserModel userModel = AccountsDbAdapter.getInstance(getActivity()).getActiveProfile();
        String userId;
        if(userModel!=null){
            userId = userModel.getmUserid();
        }else{
            userId = "";
        }
        String cityId = PrefsUtil.getString(getActivity(), "selected_city_code");
        long nowtime = System.currentTimeMillis();

        UMADplus.track(getContext(), "市民头条", com.zalneno.smw.plugin.params.CommonParams.getCommonParams(getContext()));
    }

    @Override
    public void onPause() {
        super.onPause();
        UMADplus.track(getContext(), "stop");
    }

    /**
     * Both counts must be 0 for the empty panel, which is then made non-clickable. Example: a
     * refresh that returns no plain articles after an earlier pinned list of 5 keeps recommentSize
     * at 5, so the list stays visible.
     */
    private void checkNoData(){
        if (recommentSize==0 &&  plainSize ==0){
            no_more_data_panel.setVisibility(View.VISIBLE);
            pullToRefreshListView.setVisibility(View.INVISIBLE);
            no_more_data_img.setImageResource(ResourceHelper.getInstance(getActivity()).getDrawableId("no_voice_data"));
            no_more_data_img.setClickable(false);
            no_more_data_panel.setClickable(false);
            no_more_data_tv.setText("别着急，小编正在努力码字");
        }else{
            no_more_data_panel.setVisibility(View.INVISIBLE);
            pullToRefreshListView.setVisibility(View.VISIBLE);
        }
    }
}
