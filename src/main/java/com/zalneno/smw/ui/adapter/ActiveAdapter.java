/*
 * Shows one pager page per channel item, each a vertical list of rows filled either with articles
 * (news mode) or with question threads. instantiateItem inflates a page once and starts its load.
 * A load first publishes any response cached in preferences, then fetches from the network and
 * caches a usable answer. Each result goes through sendResultMessage to mHandler, which binds rows
 * into the cached page and toggles the parent's no-more-data indicator. The per-position arrays
 * views, child_counts and loaded are sized once from channelItems in the constructor and are
 * shared by the request code, the handler and the public getters.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.hce.ui.load.LoadActivity;
import com.zalneno.smw.business.voice.vo.ArticleBasicVo;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.ChannelItem;
import com.zalneno.smw.model.QuestionThreadModel;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.proxy.BaseProxy;
import com.zalneno.smw.proxy.ChannelProxy;
import com.zalneno.smw.proxy.QuestionProxy;
import com.zalneno.smw.serveragent.BaseAgent;
import com.zalneno.smw.serveragent.NewsAgent;
import com.zalneno.smw.service.module.ActiveView;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.ui.activity.VoiceDetailActivity;
import com.zalneno.smw.ui.fragment.MyHomePageFragment;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.IntentUtil;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动Adapter
 */
public class ActiveAdapter extends PagerAdapter {
    /**
     * Message codes for mHandler: the two update codes carry the page position in arg1 and the
     * parsed list in obj. PARENT_VISIBILITY shows the no-more-data view when obj is non-null and
     * hides it when obj is null.
     */
    private static final int UPDATE_NEWS_MSG = 1;
    private static final int UPDATE_QUESTION_MSG = 2;
    private static final int PARENT_VISIBILITY = 3;
    /**
     * One page per item; the arrays below are sized from this list once, so its size must not
     * change after construction or positions will not line up.
     */
    List<ChannelItem> channelItems;
    ActiveView parent;
    /**
     * Page roots by position, inflated on first instantiateItem and kept after destroyItem, so a
     * revisited page is reattached without a new request.
     */
    View[] views;
    /**
     * Row count bound by the latest update for each page; it stays 0 until the first successful
     * result.
     */
    int[] child_counts;
    /**
     * Set after the first result for a page, success or failure; sendResultMessage uses it to show
     * the no-more-data view only for a first failure.
     */
    boolean[] loaded;
    Context context;
    NewsAgent voiceInformationAgent;
    /**
     * Chooses the news row layout and article fetch when true, and the question layout and
     * question fetch when false.
     */
    public boolean isNews;
    DisplayImageOptions options;

    public ActiveAdapter(List<ChannelItem> channelItems, ActiveView parent, boolean isNews) {
        super();
        this.channelItems = channelItems;
        this.parent = parent;
        context = parent.getContext();
        this.isNews = isNews;
        voiceInformationAgent = new NewsAgent();
        views = new View[channelItems.size()];
        child_counts = new int[channelItems.size()];
        loaded = new boolean[channelItems.size()];

        int defaultIcon;
        // News pages use a drawable named by AppConfig.loadingIconKey with "_110" appended;
        // question pages use the head placeholder. The same icon serves for loading, empty URI and
        // failure.
        if (isNews) {
            defaultIcon = ResourceHelper.getInstance(context).getDrawableId(AppConfig.loadingIconKey + "_110");
        } else {
            defaultIcon = ResourceHelper.getInstance(context).getDrawableId("icon_default_head");
        }
        // Shared by every displayImage call here: memory and disk caching, EXIF orientation, and a
        // 300 ms fade-in.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultIcon) // resource or drawable
                .showImageForEmptyUri(defaultIcon) // resource or drawable
                .showImageOnFail(defaultIcon) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300)).build();
    }

    /**
     * A Handler built without a Looper binds to the constructing thread's looper, so rows are
     * bound there even when results come from network callbacks.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case UPDATE_NEWS_MSG: {
                    // Drops results for a position past the page count.
                    if (msg.arg1 >= getCount()) {
                        return;
                    }

                    ResourceHelper resourceHelper = ResourceHelper.getInstance(context);
                    List<ArticleBasicVo> list = (List<ArticleBasicVo>) msg.obj;
                    final LinearLayout adapterView = (LinearLayout) views[msg.arg1];
                    // If the page has not been inflated yet the list is discarded; a later request
                    // fills it.
                    if (adapterView == null) {
                        return;
                    }
                    // This records the size of the latest list. Existing rows are reused, and
                    // surplus rows are removed after the loop.
                    child_counts[msg.arg1] = list.size();
                    int resource = ResourceHelper.getInstance(context).getLayoutId("active_adapter_item1");
                    // Rows are reused by index. With 5 existing rows and a 3-item list, rows 0 to
                    // 2 are rebound and rows 3 and 4 are removed after the loop. With a 7-item
                    // list, rows 5 and 6 are inflated and appended.
                    for (int i = 0; i < list.size(); i++) {
                        final ArticleBasicVo article = list.get(i);
                        View convertView;
                        if (adapterView.getChildCount() > i) {
                            convertView = adapterView.getChildAt(i);
                        } else {
                            convertView = View.inflate(context, resource, null);
                        }
                        final TextView titleView = (TextView) convertView.findViewById(resourceHelper.getId("tv_title"));
                        final TextView summaryView = (TextView) convertView.findViewById(resourceHelper.getId("tv_summer"));
                        final ImageView imageView = (ImageView) convertView.findViewById(resourceHelper.getId("iv_image"));
                        // Hides the border view of the third row only.
                        if (i == 2) {
                            convertView.findViewById(resourceHelper.getId("id_border")).setVisibility(View.GONE);
                        }
                        // Ten dp converted to pixels; the title gets this right padding whenever
                        // the image is hidden and loses it once an image loads.
                        final int padding = DeviceUtils.dpToPx(context, 10);
                        titleView.setText(article.getName());
                        summaryView.setText(article.getSummary());
                        // Only the first of a comma-separated URL list is shown, so "a.jpg,b.jpg"
                        // loads a.jpg.
                        if (article.getImgUrl() != null) {
                            String[] urls = article.getImgUrl().split(",");

                            // The listener runs after the load ends, so visibility and padding are
                            // settled asynchronously for this row.
                            ImageLoader.getInstance().displayImage(urls[0], imageView, options, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    imageView.setVisibility(View.GONE);
                                    titleView.setPadding(0, 0, padding, 0);
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    imageView.setVisibility(View.VISIBLE);
                                    titleView.setPadding(0, 0, 0, 0);
                                }
                            });
                        } else {
                            imageView.setVisibility(View.GONE);
                            titleView.setPadding(0, 0, padding, 0);
                        }

                        // Only freshly inflated rows lack a parent; reused rows are already in the
                        // layout.
                        if (convertView.getParent() == null) {
                            adapterView.addView(convertView);
                        }
                        // The listener is replaced on every bind so a reused row opens its current
                        // article.
                        convertView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                serviceClicked(article);
                            }
                        });
                    }
                    // Removes rows left over from a longer earlier list.
                    if (adapterView.getChildCount() > list.size()) {
                        adapterView.removeViews(list.size(), adapterView.getChildCount() - list.size());
                    }
                    break;
                }
                // Same reuse-and-trim scheme as the news case, with the question row layout.
                case UPDATE_QUESTION_MSG: {
                    if (msg.arg1 >= getCount()) {
                        return;
                    }
                    ResourceHelper resourceHelper = ResourceHelper.getInstance(context);
                    List<QuestionThreadModel> list = (List<QuestionThreadModel>) msg.obj;
                    LinearLayout adapterView = (LinearLayout) views[msg.arg1];
                    if (adapterView == null) {
                        return;
                    }
                    child_counts[msg.arg1] = list.size();
                    int resource = ResourceHelper.getInstance(context).getLayoutId("active_adapter_item2");
                    for (int i = 0; i < list.size(); i++) {
                        final QuestionThreadModel model = list.get(i);
                        View convertView;
                        if (adapterView.getChildCount() > i) {
                            convertView = adapterView.getChildAt(i);
                        } else {
                            convertView = View.inflate(context, resource, null);
                        }
                        TextView titleView = (TextView) convertView.findViewById(resourceHelper.getId("tv_title"));
                        TextView summaryView = (TextView) convertView.findViewById(resourceHelper.getId("tv_summer"));
                        TextView stateView = (TextView) convertView.findViewById(resourceHelper.getId("tv_state"));
                        ImageView headerView = (ImageView) convertView.findViewById(resourceHelper.getId("tv_header"));
                        // Reset first because a reused row may have been made INVISIBLE by an
                        // earlier bind.
                        stateView.setVisibility(View.VISIBLE);
                        // Status 0 and 8 each get their own icon. Any other status shows the
                        // answered icon when answer content is non-null; otherwise the view is
                        // INVISIBLE, so it still takes space.
                        switch (model.getStatus()) {
                            case 0:
                                stateView.setCompoundDrawablesWithIntrinsicBounds(resourceHelper.getDrawableId("ic_status_unapplied"), 0, 0, 0);
                                break;
                            case 8:
                                stateView.setCompoundDrawablesWithIntrinsicBounds(resourceHelper.getDrawableId("ic_status_resolved"), 0, 0, 0);
                                break;
                            default:
                                if (model.getAnswerContent() != null) {
                                    stateView.setCompoundDrawablesWithIntrinsicBounds(resourceHelper.getDrawableId("ic_status_answered"), 0, 0, 0);
                                } else {
                                    stateView.setVisibility(View.INVISIBLE);
                                }
                                break;
                        }

                        titleView.setText(model.getUserName());
                        // Empty or null content is shown as two spaces.
                        summaryView.setText(filter(model.getContent()));
                        // Avatar URL is ServerConfig.getAvatarUrl() + user id + ".jpg" + the tag
                        // from MyHomePageFragment. It is skipped for an empty user id.
                        if (!model.getUserId().isEmpty()) {
                            ImageLoader.getInstance().displayImage(
                                    ServerConfig.getAvatarUrl()
                                            + model.getUserId()
                                            + ".jpg" + MyHomePageFragment.getTag(context),
                                    headerView,
                                    options,
                                    null);
                        }
                        if (convertView.getParent() == null) {
                            adapterView.addView(convertView);
                        }
                        convertView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Opens the detail screen with the thread's event id, source 0 and
                                // its status.
                                Intent intent = new Intent(context,
                                        VoiceDetailActivity.class);
                                intent.putExtra("event_id", model.getEventId());
                                intent.putExtra("source", 0);
                                intent.putExtra("status", model.getStatus());
                                context.startActivity(intent);
                            }

                        });
                    }
                    if (adapterView.getChildCount() > list.size()) {
                        adapterView.removeViews(list.size(), adapterView.getChildCount() - list.size());
                    }

                    break;
                }
                // Last case, so the missing break falls through to the end of the switch.
                case PARENT_VISIBILITY: {
                    parent.setNoMoreDataVisible(msg.obj != null);
                }
            }
        }
    };

    /**
     * Maps null or empty to two spaces, for example "" becomes "  ", and returns other strings
     * unchanged.
     */
    private static String filter(String string) {
        if (TextUtils.isEmpty(string)) {
            string = "  ";
        }
        return string;
    }

    /**
     * Three article names are special-cased. One launches another app by package name, passing a
     * fallback download URL. A second appends from=12 and, when the profile has a mobile number,
     * phone to the outer URL. The third opens LoadActivity. Every other click opens
     * PluginActivity, using the outer URL for outer articles and pubPath otherwise.
     */
    private void serviceClicked(ArticleBasicVo article) {
        UserModel mUser = AccountsDbAdapter.getInstance(context)
                .getActiveProfile();
        // With no active profile the statistics user id is empty.
        String userId = mUser != null ? mUser.getmUserid() : "";

        String url = article.getOuterUrl();
        if ("北京交警".equals(article.getName())) {
            IntentUtil.launchApp(context, "com.zcbl.bjjj_driving",
                    "http://a.app.qq.com/o/simple.jsp?pkgname=com.zcbl.bjjj_driving");
            return;
        } else if ("药品快送".equals(article.getName())) {
            // An outer URL U becomes U?from=12, or U?from=12&phone=N when a mobile number N is
            // present.
            url = url + "?from=12";
            if (mUser != null && !TextUtils.isEmpty(mUser.getmMobileNum())) {
                url += "&phone=" + mUser.getmMobileNum();
            }
        } else if ("充值".equals(article.getName())) {
            Intent intent = new Intent(context, LoadActivity.class);
            context.startActivity(intent);
            return;
        }

        // For an outer article with a null URL the click does nothing: no statistics event and no
        // screen.
        if (article.isOuter()) {
            if (url != null) {
                String cityCode = PrefsUtil.getString(context,
                        "selected_city_code");
                // Records a click event with the selected city code, app version, the article name
                // and the user id.
                StatisticProxy.getInstance().onEvent(context,
                        "m0101",
                        cityCode,
                        DeviceUtils.getAppVersionName(context),
                        "clk_news",
                        article.getName(),
                        "",
                        userId);// 用户操作统计

                // Sharing uses pubPath, summary, name and the first image URL; superState is true
                // only when the field equals "1".
                Intent intent = new Intent(context, PluginActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", "资讯详情");
                intent.putExtra("is_micro_topic", true);
                intent.putExtra("is_hide_collect", true);
                intent.putExtra("display_top_bar", false);
                intent.putExtra("serviceid", "");
                // 分享参数
                intent.putExtra("shared_url", article.getPubPath());
                intent.putExtra("shared_content", article.getSummary());
                intent.putExtra("shared_title", article.getName());
                intent.putExtra("superState", "1".equals(article.superState));
                intent.putExtra("serviceSuperUrl", article.serviceSuperUrl);
                String imgUrl = article.getImgUrl();
                if (imgUrl != null) {
                    intent.putExtra("serviceSuperImage", imgUrl.split(",")[0]);
                }
                intent.putExtra("serviceSuperNav", article.serviceSuperNav);
                intent.putExtra("serviceSuperShareDes", article.serviceSuperShareDes);
                if (imgUrl != null) {
                    intent.putExtra("shared_image", imgUrl.split(",")[0]);
                }
                context.startActivity(intent);
            }
        } else {
            // Same statistics and extras as the outer branch, but the page URL is pubPath and
            // there is no null check before launching.
            String cityCode = PrefsUtil.getString(context,
                    "selected_city_code");
            StatisticProxy.getInstance().onEvent(context,
                    "m0101",
                    cityCode,
                    DeviceUtils.getAppVersionName(context),
                    "clk_news",
                    article.getName(),
                    "",
                    userId);// 用户操作统计

            Intent intent = new Intent(context, PluginActivity.class);
            intent.putExtra("url", article.getPubPath());
            intent.putExtra("title", "资讯详情");
            intent.putExtra("is_micro_topic", true);
            intent.putExtra("is_hide_collect", true);
            intent.putExtra("display_top_bar", false);
            intent.putExtra("serviceid", "");
            intent.putExtra("shared_url", article.getPubPath());
            intent.putExtra("shared_content", article.getSummary());
            intent.putExtra("shared_title", article.getName());
            intent.putExtra("superState", "1".equals(article.superState));
            intent.putExtra("serviceSuperUrl", article.serviceSuperUrl);
            String imgUrl = article.getImgUrl();
            if (imgUrl != null) {
                intent.putExtra("serviceSuperImage", imgUrl.split(",")[0]);
            }
            intent.putExtra("serviceSuperNav", article.serviceSuperNav);
            intent.putExtra("serviceSuperShareDes", article.serviceSuperShareDes);
            if (imgUrl != null) {
                intent.putExtra("shared_image", imgUrl.split(",")[0]);
            }
            context.startActivity(intent);
        }

    }

    @Override
    public int getCount() {
        return channelItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public ChannelItem getItem(int index) {
        return channelItems.get(index);
    }

    /**
     * Only detaches the view; it stays in views so instantiateItem reattaches it without
     * reloading.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = views[position];
        if (view != null) {
            container.removeView(view);
        }
    }

    /**
     * Rows bound by the latest update for the page, or 0 before any success.
     */
    public int getChildCount(int index) {
        return child_counts[index];
    }

    /**
     * True once any result, success or failure, has arrived for the page.
     */
    public boolean isLoaded(int index) {
        return loaded[index];
    }

    /**
     * The view is stored before the request starts, so the handler can find the page when the
     * result arrives. Later calls only reattach.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (views[position] == null) {
            views[position] = View.inflate(context, ResourceHelper.getInstance(
                    context).getLayoutId("active_adapter_view"), null);
            if (isNews) {
                makeMorePlainArticleRquest(position);
            } else {
                queryTreasureList(position);
            }
        }
        container.addView(views[position]);
        return views[position];
    }

    /**
     * Holds the last callback passed to makeCurrentRequest. Every later result calls it, including
     * loads started by instantiateItem, and a cached result and the network result can each call
     * it for one request.
     */
    RequestCallback callback;

    /**
     * 动态刷新
     */
    public void makeCurrentRequest(int position, RequestCallback callback) {
        if (this.getCount() == 0) {
            if (callback != null) {
                callback.onRequest(true);
            }
            return;
        }
        this.callback = callback;
        if (isNews) {
            makeMorePlainArticleRquest(position);
        } else {
            queryTreasureList(position);
        }
    }

    /**
     * Shows the cached list for this channel and city first, then requests the page numbered by
     * parent.getRowCount(). A non-empty network list replaces the cache.
     */
    private void makeMorePlainArticleRquest(final int position) {
        if (channelItems.isEmpty()) {
            sendResultMessage(UPDATE_NEWS_MSG, false, null, position);
            return;
        }
        String cityCode = PrefsUtil.getString(context,
                "selected_city_code");
        final String channelName = channelItems.get(position).channelName;
        // For channel A and city C the key is "_NEWS_CACHE_A_C"; the key includes the city, so
        // each city keeps its own cache.
        final String cacheKey = getCacheKey(channelName, cityCode);

        String cache = PrefsUtil.getString(context, cacheKey);

        // A non-empty cached body is parsed and shown before the network answer, so the page fills
        // even when the request later fails.
        if (cache.length() > 0) {
            List<ArticleBasicVo> cached = new Gson().fromJson(cache, new TypeToken<List<ArticleBasicVo>>() {
            }.getType());
            sendResultMessage(UPDATE_NEWS_MSG, true, cached, position);
        }

        String page = Integer.toString(parent.getRowCount());
        voiceInformationAgent.fetchChannelPage(new BaseAgent.ObjectCallback() {

            @Override
            public void onObjectReceived(int status, JSONObject response) {

                // Success needs status 200, a response and a head rtnCode equal to "000000"; every
                // other path reports failure.
                if (status == 200 && response != null) {
                    JSONObject headJsonObject = response.optJSONObject("head");
                    String rtnCode = headJsonObject.optString("rtnCode");
                    if (rtnCode.equals("000000")) {

                        String json = response.optString("body");
                        try {
                            List<ArticleBasicVo> list = new Gson().fromJson(json, new TypeToken<List<ArticleBasicVo>>() {
                            }.getType());

                            // Only a non-empty list is cached and shown; an empty list counts as
                            // failure, so the rows already on screen stay.
                            if (list != null && list.size() > 0) {
                                PrefsUtil.put(context, cacheKey, json);
                                sendResultMessage(UPDATE_NEWS_MSG, true, list, position);
                            } else {
                                sendResultMessage(UPDATE_NEWS_MSG, false, null, position);
                            }
                        } catch (Exception ex) {
                            sendResultMessage(UPDATE_NEWS_MSG, false, null, position);
                            ex.printStackTrace();
                        }
                    } else {
                        sendResultMessage(UPDATE_NEWS_MSG, false, null, position);
                    }
                } else {
                    sendResultMessage(UPDATE_NEWS_MSG, false, null, position);
                }
            }
        }, channelName, "0", "0", page, null);
    }

    /**
     * On success it posts the data and hides no-more-data if this page is current. On failure it
     * shows no-more-data only when the page is current and has never had a result. For example, a
     * first failure on the visible page shows it, but a second failure posts nothing. loaded is
     * set in both cases.
     */
    private void sendResultMessage(int msg, boolean succeed, Object data, int position) {
        // The current item is read when the result arrives, not when the request started.
        int currentItem = parent.getViewPager().getCurrentItem();
        if (succeed) {
            mHandler.obtainMessage(msg, position, 0, data).sendToTarget();
            if (currentItem == position) {
                mHandler.obtainMessage(PARENT_VISIBILITY, null).sendToTarget();
            }
        } else if (!loaded[position] && currentItem == position) {
            mHandler.obtainMessage(PARENT_VISIBILITY, 1).sendToTarget();
        }
        loaded[position] = true;

        if (callback != null) {
            callback.onRequest(succeed);
        }
    }

    /**
     * Question pages follow the same cache-then-network pattern as news. The one exception is the
     * channel id "999999", which is loaded with getMyQuestionList and never cached.
     */
    private void queryTreasureList(final int position) {
        if (channelItems.isEmpty()) {
            sendResultMessage(UPDATE_QUESTION_MSG, false, null, position);
            return;
        }

        final ChannelItem channel = channelItems.get(position);

        String cityCode = PrefsUtil.getString(context,
                "selected_city_code");
        String channelId = channel.channelId;
        String page = Integer.toString(parent.getRowCount());

        if (channelId.equals("999999")) {
            QuestionProxy.getInstance(context).getMyQuestionList("1", page, new QuestionProxy.QuestionListCallback() {

                @Override
                public void onSuccess(int code, int count, List<QuestionThreadModel> list) {
                    if (list != null) {
                        // An empty list is reported as failure, so the handler never receives it
                        // and existing rows remain.
                        sendResultMessage(UPDATE_QUESTION_MSG, list.size() > 0, list, position);
                    } else {
                        sendResultMessage(UPDATE_QUESTION_MSG, false, null, position);
                    }
                }

                @Override
                public void onCodeError(int code) {
                    sendResultMessage(UPDATE_QUESTION_MSG, false, null, position);
                }
            });
            return;
        } else {

            // For channel id A and city C the key is "_QUES_CACHE_A_C"; the raw response text is
            // stored, not the parsed list.
            final String cacheKey = getCacheKey(channelId, cityCode);
            // 从缓存中取数据
            String questionCache = PrefsUtil.getString(context, cacheKey);
            // A cached string that fails to parse as JSON leaves cachedJson null and is reported
            // as failure.
            if (questionCache.length() > 0) {
                JSONObject cachedJson = null;
                try {
                    cachedJson = new JSONObject(questionCache);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                List<QuestionThreadModel> cachedList = null;
                if (cachedJson != null) {
                    cachedList = parseQuestionList(cachedJson);
                }
                sendResultMessage(UPDATE_QUESTION_MSG, cachedList != null, cachedList, position);

            }

            ChannelProxy.getInstance(context).loadChannelPage("1", page, cityCode, channelId, new BaseProxy.StringCallback() {
                @Override
                public void onSuccess(String jsonStr) {

                    // Unparseable text leaves json null; parseQuestionList then returns null, so
                    // nothing is cached and failure is reported.
                    JSONObject json = null;
                    try {
                        json = new JSONObject(jsonStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    List<QuestionThreadModel> list = parseQuestionList(json);
                    // Any parsed list, even an empty one, is cached and reported as success.
                    if (list != null) {
                        PrefsUtil.put(context, cacheKey, jsonStr);
                    }

                    sendResultMessage(UPDATE_QUESTION_MSG, list != null, list, position);
                }

                @Override
                public void onFailed(String msg, String errCode) {
                    sendResultMessage(UPDATE_QUESTION_MSG, false, null, position);
                }
            });
        }
    }

    /**
     * Returns null when the object or its resultList array is missing, which callers treat as
     * failure. Array entries that are not objects are skipped, so the result can be shorter than
     * the array.
     */
    protected ArrayList<QuestionThreadModel> parseQuestionList(JSONObject json) {
        if (json == null) {
            return null;
        }
        JSONArray questionJson = json.optJSONArray("resultList");
        if (questionJson == null) {
            return null;
        }
        ArrayList<QuestionThreadModel> list = new ArrayList<QuestionThreadModel>();
        for (int i = 0; i < questionJson.length(); i++) {
            JSONObject item = questionJson.optJSONObject(i);
            if (item != null) {

                QuestionThreadModel model = new QuestionThreadModel();
                model.setEventId(item.optString("event_id"));
                model.setCommentNum(item.optString("comment_num"));
                model.setUserId(item.optString("user_id"));
                model.setUserName(item.optString("user_name"));
                model.setUserPhoto(item.optString("user_photo"));
                model.setContent(item.optString("content"));
                model.setCreateTime(item.optString("create_time"));
                model.setImageUrl(item.optString("image_url"));
                model.setStatus(item.optInt("status"));
                model.setAddress(item.optString("address"));
                model.setIsNetReply(item.optInt("is_netReply"));
                model.setIsTop(item.optInt("is_top"));
                // Only the first comment fills the replier and answer fields; later comments are
                // ignored.
                JSONArray commentJson = item.optJSONArray("comment");
                if (commentJson != null) {
                    JSONObject firstComment = commentJson.optJSONObject(0);
                    if (firstComment != null) {
                        if (firstComment.optString("replier_name") != null) {
                            model.setCommentUserType(firstComment
                                    .optInt("user_type"));
                            model.setReplierName(firstComment
                                    .optString("user_name"));
                            model.setAnswerContent(firstComment
                                    .optString("answer_content"));
                            model.setIsAccept(firstComment
                                    .optInt("is_accept"));
                            model.setmAnswerUserId(firstComment
                                    .optString("user_id"));
                        }
                    }
                }
                list.add(model);
            }
        }
        return list;
    }

    /**
     * The prefix keeps news and question caches apart in preferences even when ids match.
     */
    private String getCacheKey(String channelId, String cityCode) {
        return (isNews ? "_NEWS_CACHE_" : "_QUES_CACHE_") + channelId + "_" + cityCode;
    }

    /**
     * Receives true when the load delivered data, and false on failure or an empty result.
     */
    public interface RequestCallback {
        public void onRequest(boolean request);
    }

}
