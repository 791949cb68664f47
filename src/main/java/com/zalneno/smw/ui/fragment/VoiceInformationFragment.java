/*
 * Shows a news list with a swipeable carousel header, a block of recommended articles and a paged
 * plain list, all inside one pull-to-refresh list. Each refresh sends three NewsAgent requests;
 * each callback parses the JSON body with Gson and posts a result message to the fragment's
 * handler. The handler then updates the carousel or ArticleListAdapter2 on its thread, caches the
 * raw body in SharedPreferences and records per-section flags and sizes. The loading spinner is
 * hidden and the empty state checked only after all three replies have arrived, in any order.
 * Cached lists are shown first on creation, a network refresh follows three seconds later, and the
 * carousel auto-advances except while it is being dragged or the fragment is paused.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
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
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.serveragent.BaseAgent;
import com.zalneno.smw.serveragent.NewsAgent;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.ui.activity.VoiceInfoArticleDetailActivity;
import com.zalneno.smw.ui.activity.VoiceInfoImageArticleDetailActivity;
import com.zalneno.smw.ui.adapter.NewCarouselPagerAdapter;
import com.zalneno.smw.ui.adapter.ArticleListAdapter2;
import com.zalneno.smw.ui.widget.CircleView;
import com.zalneno.smw.ui.widget.CircleViewPager;
import com.zalneno.smw.utils.DateUtils;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 我的声音-资讯
 */
public class VoiceInformationFragment extends BaseFragment implements View.OnClickListener, View.OnLayoutChangeListener {
    /**
     * Keys under which the raw JSON body of each section is cached. All of them live in the
     * preferences file named by SHARE_KEY, alongside the city code.
     */
    public static final String CAROUSEL_LIST_KEY = "VOICE_INFORMATION_CAROUSEL_KEY";// 轮播
    public static final String RECOMMEND_LIST_KEY = "VOICE_INFORMATION_ECOMMEND_KEY";// 推荐资讯
    public static final String PLAIN_LIST_KEY = "VOICE_INFORMATION_PLAIN_KEY";// 普通资讯
    public static final String SHARE_KEY = "VOICE_INFORMATION_SP_KEY";
    /**
     * Key for the city code that the cached lists belong to. checkVoiceInfoCache compares it with
     * the currently selected city to decide whether the cache is stale.
     */
    public static final String SHARE_CITY_ID_KEY = "city_id";
    /**
     * Used both for the first plain page and for every pull-up append, so the two requests fetch
     * pages of the same length.
     */
    private final static int PLAIN_PAGE_SIZE = 20;// 普通资讯分页大小
    /**
     * Message codes that handler dispatches on. Codes 1 to 4 are posted by the network callbacks
     * through sendResultMessage, and code 5 drives carousel auto-advance.
     */
    private static final int UPDATE_CAROUSEL_MSG = 1;
    private static final int UPDATE_RECOMMAND_MSG = 2;
    private static final int UPDATE_PLAIN_MSG = 3;
    private static final int UPDATE_PLAIN_APPEND_MSG = 4;
    private static final int GET_REFRESH_IMAGE = 5;
    /**
     * Delay in seconds between advances on the handler-rescheduling path (5 * 1000 = 5000 ms). The
     * Timer path in startAD has its own 5000 ms period.
     */
    private final int carouselInterval = 5;// 轮播间隔时间（秒）
    /**
     * Offset of the next plain page. It is reset to 0 whenever a fresh plain request is sent and
     * grows by the number of items received. After a first page of 20, for example, the next
     * pull-up asks from offset 20.
     */
    private int plainArticleIndex = 0;// 普通资讯分页索引
    /**
     * plain, recommand and carousel each record whether the last reply for that section succeeded
     * and carried a list. checkNoData shows the waiting-for-content image only when all three are
     * true.
     */
    private boolean plain = false;
    private boolean recommand = false;
    private boolean carousel = false;
    /**
     * The list article last opened from an item click. A result with request code 1 writes the
     * returned comment count back into this object.
     */
    private ArticleBasicVo selectedItem = null;
    private Timer timer;
    // 本地缓存 Carousel轮播
    private final List<ArticleBasicVo> carouselArticleBasicVoList = new ArrayList<ArticleBasicVo>();
    /**
     * Created and filled only when LOOPING_TEST is on.
     */
    private List<ArticleBasicVo> dataSource;
    private ArticleListAdapter2 voiceInformationListAdapter = null;// 轮播，推荐资讯，普通资讯
    private PullToRefreshListView pullToRefreshListView = null;
    private NewsAgent voiceInformationAgent = new NewsAgent();
    private Gson gson = new Gson();
    protected CircleView mCircleView;//进度条
    private LinearLayout pageLoading;//加载中布局
    private DisplayMetrics dm;
    private NewCarouselPagerAdapter carouselPagerAdapter = null;
    /**
     * Views of the carousel header; initCarouselView rebinds them every time a new header is
     * inflated.
     */
    private CarouselViewHolder carouselViewHolder = new CarouselViewHolder();

    /**
     * Time in milliseconds at which the last network refresh was started. A value of 0 means no
     * refresh has run yet, and the pull event listener then leaves the last-updated label alone.
     */
    private long updateTime = 0;
    /**
     * Root view, kept across onCreateView calls so the same hierarchy is reused instead of being
     * inflated again.
     */
    private LinearLayout flContent;

    /**
     * Shared instance handed out by getInstance.
     */
    private static VoiceInformationFragment instance;
    /**
     * Copied once from GovernmentListFragment when the class is initialised. It chooses between
     * Timer-driven auto-advance and a handler message that reschedules itself.
     */
    static boolean USE_TIMER_REFRESH = GovernmentListFragment.USE_TIMER_REFRESH;
    private static boolean LOOPING_TEST = false;
    /**
     * Each completion flag is cleared when its request is sent and set when its message is
     * handled, whether or not the reply succeeded. All three being true means a refresh round has
     * finished.
     */
    private boolean isCarouselResponseOk = false;
    private boolean isRecommendResponseOk = false;
    private boolean isPlainResponseOk = false;
    private LinearLayout no_more_data_panel;//无数据显示
    private ImageView no_more_data_img;
    private TextView no_more_data_tv;
    /**
     * Sizes of the last successfully received lists; all three being zero brings up the empty
     * panel. A failed reply leaves the previous value in place.
     */
    private int carouseSize = 0;
    private int recommentSize = 0;
    private int plainSize = 0;
    private int screenWidth;
    /**
     * Prevents a second detail screen from opening: gotoArticleDetail clears it and onResume sets
     * it again.
     */
    private boolean allowToDetail;
    /**
     * Size of the carousel ViewPager, updated by onLayoutChange and read through getParentWidth
     * and getParentHeight.
     */
    private int parent_width;
    private int parent_height;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static VoiceInformationFragment getInstance() {
        if (instance == null) {
            instance = new VoiceInformationFragment();
        }
        return instance;
    }

    /**
     * True whenever no auto-advance Timer is running. While it is true, GET_REFRESH_IMAGE messages
     * are dropped, so a message already queued after cancelAD does not move the pager.
     */
    private boolean timerCanceled = true;

    @Override
    public String getUmsAgentPageName() {
        return null;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment. All
     * view and adapter updates below therefore run on that thread, whatever thread the network
     * callbacks use.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            List<ArticleBasicVo> articleBasicVolist;
            // Ends any pull indicator on every message, including auto-advance ticks, so the first
            // reply to arrive already stops the refresh animation.
            if (pullToRefreshListView != null) {
                pullToRefreshListView.onRefreshComplete();
            }
            Bundle data = null;
            switch (msg.what) {
                // Advances one page and wraps at the end. With count 4 and position 3, item is (3
                // + 1) % 4 = 0. With a single page the pager does not move.
                case GET_REFRESH_IMAGE: {
                    if (timerCanceled) {
                        return;
                    }
                    if (carouselViewHolder.viewPager != null && carouselPagerAdapter != null) {
                        int position = carouselViewHolder.viewPager.getCurrentItem();
                        int count = carouselPagerAdapter.getCount();
                        int item;
                        if (count > 1) {
                            item = (position + 1) % count;
                            carouselViewHolder.viewPager.setCurrentItem(item);
                        }
                        // On the handler path the message reschedules itself every
                        // carouselInterval seconds; the Timer path posts its own messages instead.
                        if (!USE_TIMER_REFRESH) {
                            handler.sendEmptyMessageDelayed(GET_REFRESH_IMAGE, carouselInterval * 1000);
                        }
                    } else
                        return;

                }
                break;
                // On success with a non-null list, this refreshes the carousel, caches the body
                // and records the size. An empty list still counts as success, but its message
                // carries no body, so null is what gets stored.
                case UPDATE_CAROUSEL_MSG:
                    data = msg.getData();
                    if (data.getBoolean("isSuccess", false)) {
                        if (msg.obj != null) {
                            Log.e("Voice", "Maybe crashed!");
                            articleBasicVolist = (List<ArticleBasicVo>) msg.obj;
                            updateCarouselView(articleBasicVolist);
                            String body = msg.getData().getString("body");
                            // 本地存储
                            storeVoiceInfoList(CAROUSEL_LIST_KEY, body);
                            carouseSize = articleBasicVolist.size();
                            carousel = true;
                        }

                    } else {
                        carousel = false;
                    }
                    // Marks the carousel part of the round as done. The spinner is hidden only
                    // once the recommend and plain replies have also arrived.
                    isCarouselResponseOk = true;
                    if (isCarouselResponseOk
                            && isRecommendResponseOk
                            && isPlainResponseOk) {
                        if (pageLoading != null) {
                            if (mCircleView != null) {
                                mCircleView.stopLoading();
                            }
                            pageLoading.setVisibility(View.INVISIBLE);// 隐藏进度条
                            pullToRefreshListView.setVisibility(View.VISIBLE);
                        }
                        checkNoData();
                    }
                    break;
                // A non-empty list replaces the recommended header articles; an empty list clears
                // them. Either way the adapter is notified so the rows are redrawn.
                case UPDATE_RECOMMAND_MSG:
                    data = msg.getData();
                    if (data.getBoolean("isSuccess", false)) {
                        if (msg.obj != null) {
                            articleBasicVolist = (List<ArticleBasicVo>) msg.obj;
                            if (articleBasicVolist.size() > 0) {
                                voiceInformationListAdapter.setHeadArticles(articleBasicVolist);
                                voiceInformationListAdapter.notifyDataSetChanged();
                            } else {
                                voiceInformationListAdapter.setHeadArticles((List<ArticleBasicVo>) null);
                                voiceInformationListAdapter.notifyDataSetChanged();
                            }
                            // 本地存储
                            String body = msg.getData().getString("body");
                            storeVoiceInfoList(RECOMMEND_LIST_KEY, body);
                            recommentSize = articleBasicVolist.size();
                            recommand = true;
                        }
                    } else {
                        recommand = false;
                    }
                    isRecommendResponseOk = true;
                    if (isCarouselResponseOk
                            && isRecommendResponseOk
                            && isPlainResponseOk) {
                        if (pageLoading != null) {
                            if (mCircleView != null) {
                                mCircleView.stopLoading();
                            }
                            pageLoading.setVisibility(View.INVISIBLE);// 隐藏进度条
                            pullToRefreshListView.setVisibility(View.VISIBLE);
                        }
                        checkNoData();
                    }
                    break;
                // Replaces the plain list. plainArticleIndex was reset to 0 when the request was
                // sent, so after this it equals the number of items received, and the next append
                // starts from there.
                case UPDATE_PLAIN_MSG:
                    data = msg.getData();
                    if (data.getBoolean("isSuccess", false)) {
                        if (msg.obj != null) {
                            articleBasicVolist = (List<ArticleBasicVo>) msg.obj;
                            if (articleBasicVolist.size() > 0) {
                                plainArticleIndex = plainArticleIndex + articleBasicVolist.size();
                                voiceInformationListAdapter.setArticles(articleBasicVolist);
                                voiceInformationListAdapter.notifyDataSetChanged();
                            } else {
                                voiceInformationListAdapter.setArticles(null);
                                voiceInformationListAdapter.notifyDataSetChanged();
                            }
                            // 本地存储
                            String body = msg.getData().getString("body");
                            storeVoiceInfoList(PLAIN_LIST_KEY, body);
                            plainSize = articleBasicVolist.size();
                            plain = true;
                        }
                    } else {
                        plain = false;
                    }
                    isPlainResponseOk = true;
                    if (isCarouselResponseOk && isRecommendResponseOk
                            && isPlainResponseOk) {
                        // Runs only when this reply completes the round, so the carousel gets an
                        // adapter after setupPullToRefreshViewAdapter has reset it, even if the
                        // carousel reply came first.
                        bindCarouselView();
                        if (pageLoading != null) {
                            if (mCircleView != null) {
                                mCircleView.stopLoading();
                            }
                            pageLoading.setVisibility(View.INVISIBLE);// 隐藏进度条
                            pullToRefreshListView.setVisibility(View.VISIBLE);
                        }
                        checkNoData();
                    }
                    break;
                // Appends the next page. An empty list shows a no-more-data toast; a failure is
                // silent apart from the onRefreshComplete call at the top. Appended pages are not
                // cached.
                case UPDATE_PLAIN_APPEND_MSG:
                    boolean isSuccess = msg.getData().getBoolean("isSuccess", false);
                    if (isSuccess && msg.obj != null) {
                        articleBasicVolist = (List<ArticleBasicVo>) msg.obj;
                        if (articleBasicVolist.size() == 0) {
                            DialogUtil.showToast(getActivity(), "不好意思，没有更多数据了");
                        } else {
                            plainArticleIndex = plainArticleIndex + articleBasicVolist.size();
                            voiceInformationListAdapter.appendArticles(articleBasicVolist);
                            voiceInformationListAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void findView() {
    }

    @Override
    public boolean onkeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    protected void setListener() {
    }

    /**
     * Request code 1 comes back from the detail screens started by gotoArticleDetail. The returned
     * comment count string is compared with the stored one, and the list is redrawn only if it
     * changed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1
                && data != null) {
            if (selectedItem != null) {
                String commentCount = data.getStringExtra("commentCount");
                if (commentCount != null && !commentCount.equals(selectedItem.getCommentCount())) {
                    selectedItem.setCommentCount(commentCount);
                    voiceInformationListAdapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == 6
                && data != null) {
                String commentCount = data.getStringExtra("commentCount");
                if (commentCount != null) {
                    int position = data.getIntExtra("position", -1);
                    if (position >= 0) {
                        ArticleBasicVo articleBasicVo = (ArticleBasicVo) voiceInformationListAdapter.getItem(position);
                        if (articleBasicVo != null && !commentCount.equals(articleBasicVo.getCommentCount())) {
                            articleBasicVo.setCommentCount(commentCount);
                            voiceInformationListAdapter.notifyDataSetChanged();
                        }
                    }
                }

        }
    }

    /**
     * Registered on the carousel ViewPager in initCarouselView, so these values track the pager's
     * current width and height.
     */
    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        parent_width = right - left;
        parent_height = bottom - top;
    }

    public int getParentWidth() {
        return parent_width;
    }

    public int getParentHeight() {
        return parent_height;
    }

    /**
     * Writes synchronously with commit() and does nothing when the fragment is not attached to an
     * activity.
     */
    private void storeVoiceInfoList(String key, String jsonStr) {
        Activity conActivity = getActivity();
        if (conActivity != null) {
            SharedPreferences sp = conActivity.getSharedPreferences(SHARE_KEY, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, jsonStr);
            editor.commit();
        }
    }

    //替换城市时，清除缓存
    private void checkVoiceInfoCache() {
        Activity conActivity = getActivity();
        if (conActivity != null) {
            SharedPreferences sp = conActivity.getSharedPreferences(SHARE_KEY, Context.MODE_PRIVATE);
            String cityId = sp.getString(SHARE_CITY_ID_KEY, null);
            String selCityId = PrefsUtil.getString(conActivity, "selected_city_code");

            if (!selCityId.equalsIgnoreCase(cityId)) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(SHARE_CITY_ID_KEY, selCityId);
                editor.putString(CAROUSEL_LIST_KEY, "");
                editor.putString(RECOMMEND_LIST_KEY, "");
                editor.putString(PLAIN_LIST_KEY, "");
                editor.commit();
            }
        }
    }

    /**
     * An empty string means nothing is cached and yields null. JSON that fails to parse is logged
     * and also yields null, so callers only need to check for null.
     */
    private List<ArticleBasicVo> restoreVoiceInfoList(String key) {
        if (getActivity() == null) {
            return null;
        }
        SharedPreferences sp = getActivity().getSharedPreferences(SHARE_KEY, Context.MODE_PRIVATE);
        String jsonStr = sp.getString(key, "");
        if (!"".equals(jsonStr)) {
            List<ArticleBasicVo> articleBasicVos = null;
            try {
                articleBasicVos = gson.fromJson(jsonStr, new TypeToken<List<ArticleBasicVo>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return articleBasicVos;
        }
        return null;

    }

    /**
     * Returns the raw cached string, or "" when detached or absent. onCreateView uses emptiness to
     * choose between the spinner and the no-network panel.
     */
    private String getCacheList(String key) {
        if (getActivity() == null) {
            return "";
        }
        SharedPreferences sp = getActivity().getSharedPreferences(SHARE_KEY, Context.MODE_PRIVATE);
        String jsonStr = sp.getString(key, "");
        return jsonStr;
    }

    /**
     * 第一次网络请求，更新carousel，或重置翻页数据
     *
     * @param carouselArticleBasicVoList
     */
    private void updateCarouselView(List<ArticleBasicVo> carouselArticleBasicVoList) {
        // The log switch is turned on only when the number of carousel items changes, for example
        // from 4 to 6.
        NewCarouselPagerAdapter.PRINT_LOG = carouselArticleBasicVoList.size() != this.carouselArticleBasicVoList.size();
        this.carouselArticleBasicVoList.clear();
        if (carouselArticleBasicVoList != null
                && carouselArticleBasicVoList.size() > 0) {// 更新轮播列表数据
            int size = Math.min(6, carouselArticleBasicVoList.size());
            for (int index = 0; index < size; index++) {
                this.carouselArticleBasicVoList.add(carouselArticleBasicVoList.get(index));
            }
            if (carouselPagerAdapter == null
                    && getActivity() != null
                    && this.carouselArticleBasicVoList.size() > 0) {
                carouselPagerAdapter = new NewCarouselPagerAdapter(this);
                carouselPagerAdapter.setElements(this.carouselArticleBasicVoList);
                carouselViewHolder.viewPager.setAdapter(carouselPagerAdapter);
                carouselPagerAdapter.notifyDataSetChanged();
                carouselViewHolder.viewPager.setCurrentItem(1);
                ArticleBasicVo articleBasicVo = this.carouselArticleBasicVoList.get(0);
                //更新默认值
                carouselViewHolder.curPageTextView.setText("01");
                carouselViewHolder.totalPageTextView.setText("0" + this.carouselArticleBasicVoList.size());
                carouselViewHolder.titleTextView.setText(articleBasicVo.getName());
            }
        }
        if (carouselPagerAdapter != null) {
            carouselPagerAdapter.setElements(this.carouselArticleBasicVoList);
            carouselViewHolder.totalPageTextView.setText("0" + this.carouselArticleBasicVoList.size());
            carouselPagerAdapter.notifyDataSetChanged();
            // Re-selects the current page after the data change, but only when it is still within
            // the adapter's count.
            int currentPage = carouselViewHolder.viewPager.getCurrentItem();
            if (currentPage < carouselPagerAdapter.getCount()) {
                carouselViewHolder.viewPager.setCurrentItem(currentPage);
            }

        }
    }

    /**
     * Binds the already stored carousel list without trimming it. The adapter is created here if
     * none exists, for instance after setupPullToRefreshViewAdapter reset it; otherwise the
     * existing adapter is refreshed. An empty list does nothing.
     */
    private void bindCarouselView() {
        if (this.carouselArticleBasicVoList.size() <= 0) {
            return;
        }
        if (carouselPagerAdapter == null && getActivity() != null) {
            carouselPagerAdapter = new NewCarouselPagerAdapter(this);
            carouselPagerAdapter.setElements(this.carouselArticleBasicVoList);
            carouselViewHolder.viewPager.setAdapter(carouselPagerAdapter);
            carouselViewHolder.viewPager.setCurrentItem(1);
            ArticleBasicVo articleBasicVo = this.carouselArticleBasicVoList.get(0);
            carouselViewHolder.curPageTextView.setText("01");
            carouselViewHolder.totalPageTextView.setText("0" + this.carouselArticleBasicVoList.size());
            carouselViewHolder.titleTextView.setText(articleBasicVo.getName());
        }
        if (carouselPagerAdapter != null) {
            carouselPagerAdapter.setElements(this.carouselArticleBasicVoList);
            carouselViewHolder.totalPageTextView.setText("0" + this.carouselArticleBasicVoList.size());
            carouselPagerAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Inflates the carousel header and sizes its ad area to the full screen width, with a height
     * of width times AppConfig.getScreenRatio(). With 1080 px and a ratio of 0.5, for example, the
     * area is 540 px high. It wires page, drag and layout listeners and fills carouselViewHolder
     * with the new views.
     */
    private View initCarouselView() {
        View carouselHeaderView = null;
        carouselHeaderView = LayoutInflater.from(getActivity()).inflate(ResourceHelper.getInstance(mContext).getLayoutId("voice_information_list_item1"), null);
        carouselViewHolder.adHeadView = carouselHeaderView.findViewById(ResourceHelper.getInstance(mContext).getId("ad_head_view"));
        ViewGroup.LayoutParams layoutParams = carouselViewHolder.adHeadView.getLayoutParams();
        int width = dm.widthPixels;
        layoutParams.height = (int) (width * AppConfig.getScreenRatio());
        layoutParams.width = width;
        carouselViewHolder.adHeadView.setLayoutParams(layoutParams);
        // 顶部轮播自定义图片片
        carouselViewHolder.viewPager = (ViewPager) carouselHeaderView.findViewById(ResourceHelper.getInstance(mContext).getId("circle_carousle_info_vp"));//轮播图片
        carouselViewHolder.titleTextView = (TextView) carouselHeaderView.findViewById(ResourceHelper.getInstance(mContext).getId("carousle_title_tv"));//标题
        carouselViewHolder.curPageTextView = (TextView) carouselHeaderView.findViewById(ResourceHelper.getInstance(mContext).getId("cur_page_tv"));//当前页
        carouselViewHolder.totalPageTextView = (TextView) carouselHeaderView.findViewById(ResourceHelper.getInstance(mContext).getId("total_page_tv"));//总页数
        carouselViewHolder.viewPager.setOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        ArticleBasicVo articleBasicVo = carouselPagerAdapter.getElement(position);
                        // The page label comes from CircleViewPager.getFixPosition() + 1, so the
                        // pager in this layout must be a CircleViewPager. A fixed position of 2
                        // shows "03".
                        carouselViewHolder.curPageTextView.setText("0" + (((CircleViewPager) carouselViewHolder.viewPager).getFixPosition() + 1));
                        carouselViewHolder.totalPageTextView.setText("0" + carouselArticleBasicVoList.size());
                        carouselViewHolder.titleTextView.setText(articleBasicVo.getName());
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        // Dragging stops auto-advance and returning to idle restarts it, so the
                        // pager never jumps while the user is swiping.
                        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                            cancelAD();// 滑动时停止滚动
                        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                            startAD();
                        }
                    }
                }
        );
        carouselViewHolder.viewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only prints the clicked view's class; opening an article does not happen here.
                System.out.println("setOnClickListener,v=" + v.getClass());
            }
        });
        carouselViewHolder.viewPager.addOnLayoutChangeListener(this);
        return carouselHeaderView;
    }

    /**
     * Chooses one of three screens: outer articles with a URL open PluginActivity with share data,
     * articles whose business type contains "3" open the image detail screen, and all others open
     * the text detail screen. The last two are started for result code 1. Each route logs a click
     * event with the city code, app version and user id, which is "" without an active profile.
     */
    public void gotoArticleDetail(ArticleBasicVo articleBasicVo) {
        if (!allowToDetail) {
            return;
        }
        // Cleared before any route runs. For an outer article without a URL nothing opens, and
        // item clicks stay blocked until the next onResume.
        allowToDetail = false;

        Intent intent;
        if (articleBasicVo.isOuter()) {
            if (articleBasicVo.getOuterUrl() != null) {
                String userId;
                UserModel user = AccountsDbAdapter.getInstance(getActivity()).getActiveProfile();
                if (user != null) {
                    userId = user.getmUserid();
                } else {
                    userId = "";
                }
                String country = PrefsUtil.getString(getActivity(), "selected_city_code");
                String version = DeviceUtils.getAppVersionName(getActivity());
                StatisticProxy.getInstance().onEvent(getActivity(), "m0101", country, version, "clk_ser", articleBasicVo.getName(), "", userId);
                intent = new Intent(getActivity(), PluginActivity.class);
                intent.putExtra("url", articleBasicVo.getOuterUrl());
                intent.putExtra("title", articleBasicVo.getName());
                intent.putExtra("is_micro_topic", true);
                intent.putExtra("display_top_bar", false);
                intent.putExtra("serviceid", "");
                //分享Data
                intent.putExtra("shared_url", articleBasicVo.getPubPath());
                intent.putExtra("shared_content", articleBasicVo.getSummary());
                intent.putExtra("shared_title", articleBasicVo.getName());
                // The extra is true only when superState is exactly the string "1".
                intent.putExtra("superState", "1".equals(articleBasicVo.superState));
                intent.putExtra("serviceSuperUrl", articleBasicVo.serviceSuperUrl);
                String serviceSuperImage = articleBasicVo.getImgUrl();
                if (serviceSuperImage != null) {
                    // Passes only the first entry of a comma-separated image list; "a.jpg,b.jpg"
                    // sends "a.jpg".
                    intent.putExtra("serviceSuperImage", serviceSuperImage.split(",")[0]);
                }
                intent.putExtra("serviceSuperNav", articleBasicVo.serviceSuperNav);
                intent.putExtra("serviceSuperShareDes", articleBasicVo.serviceSuperShareDes);
                if (serviceSuperImage != null)
                    intent.putExtra("shared_image", serviceSuperImage.split(",")[0]);
                startActivity(intent);
                Log.i("Voice", "To PluginActivity");
            }
        } else if (articleBasicVo.getBusinesstype().indexOf("3") >= 0) {
            String userId;
            UserModel user = AccountsDbAdapter.getInstance(getActivity()).getActiveProfile();
            if (user != null) {
                userId = user.getmUserid();
            } else {
                userId = "";
            }
            String country = PrefsUtil.getString(getActivity(), "selected_city_code");
            String version = DeviceUtils.getAppVersionName(getActivity());
            StatisticProxy.getInstance().onEvent(getActivity(), "m0101", country, version, "clk_news", articleBasicVo.getName(), "", userId);
            intent = new Intent(getActivity(), VoiceInfoImageArticleDetailActivity.class);
            intent.putExtra("articleId", articleBasicVo.getId());
            intent.putExtra("commentCount", articleBasicVo.getCommentCount());
            //分享Data
            intent.putExtra("shared_url", articleBasicVo.getPubPath());
            intent.putExtra("shared_content", articleBasicVo.getSummary());
            intent.putExtra("shared_title", articleBasicVo.getName());
            intent.putExtra("superState", false);
            startActivityForResult(intent, 1);
            Log.i("Voice", "To VoiceInfoImageArticleDetailActivity");
        } else {
            String userId;
            UserModel user = AccountsDbAdapter.getInstance(getActivity()).getActiveProfile();
            if (user != null) {
                userId = user.getmUserid();
            } else {
                userId = "";
            }
            String country = PrefsUtil.getString(getActivity(), "selected_city_code");
            String version = DeviceUtils.getAppVersionName(getActivity());
            StatisticProxy.getInstance().onEvent(getActivity(), "m0101", country, version, "clk_news", articleBasicVo.getName(), "", userId);
            intent = new Intent(getActivity(), VoiceInfoArticleDetailActivity.class);
            //分享Data
            intent.putExtra("shared_url", articleBasicVo.getPubPath());
            intent.putExtra("shared_content", articleBasicVo.getSummary());
            intent.putExtra("shared_title", articleBasicVo.getName());
            intent.putExtra("articleId", articleBasicVo.getId());
            intent.putExtra("commentCount", articleBasicVo.getCommentCount());
            startActivityForResult(intent, 1);
            Log.i("Voice", "To VoiceInfoArticleDetailActivity");
        }

    }

    /**
     * Shows whatever is cached for the three sections. The carousel refreshes itself inside
     * updateCarouselView, while the list adapter is notified once if either list was restored.
     */
    private void initDataFromStorage() {
        List<ArticleBasicVo> carouselArticles = restoreVoiceInfoList(CAROUSEL_LIST_KEY);// 从本地获取轮播缓存
        if (carouselArticles != null) {
            // In loop-test mode the cached items are moved into dataSource, and only the last of
            // them goes back to the carousel.
            if (LOOPING_TEST) {
                dataSource.addAll(carouselArticles);
                carouselArticles.clear();
                carouselArticles.add(dataSource.remove(dataSource.size() - 1));
            }
            updateCarouselView(carouselArticles);
        }
        boolean updateUI = false;
        List<ArticleBasicVo> recommandArticles = restoreVoiceInfoList(RECOMMEND_LIST_KEY);// 从本地获取更新推荐资讯
        if (recommandArticles != null) {
            voiceInformationListAdapter.setHeadArticles(recommandArticles);
            updateUI = true;
        }
        List<ArticleBasicVo> plainArticles = restoreVoiceInfoList(PLAIN_LIST_KEY);// 从本地获取更新普通资讯
        if (plainArticles != null) {
            voiceInformationListAdapter.setArticles(plainArticles);
            updateUI = true;
        }
        if (updateUI) {
            voiceInformationListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 网络请求
     */
    public void makeRefreshRequest() {
        if (getActivity() == null) {
            pullToRefreshListView.onRefreshComplete();
            return;
        }
        checkVoiceInfoCache();
        if (isNetwrokAvaiable()) {
            updateTime = System.currentTimeMillis();
            makeCarouselArticleRquest();
            makeRecommendArticleRquest();
            makePlainArticleRquest(PLAIN_PAGE_SIZE);
        } else {
            pullToRefreshListView.onRefreshComplete();
            // 没有网络则使用缓存
            initDataFromStorage();
        }
    }

    /**
     * Unlike makeRefreshRequest, this empties both adapter lists and shows the spinner before
     * sending, because each section is refilled on its own as its reply arrives.
     */
    public void refreshRequest() {
        AppContext appContext = (AppContext) getActivity().getApplicationContext();
        if (!appContext.getNetworkAvailable()) {
            no_more_data_panel.setVisibility(View.VISIBLE);
            no_more_data_img.setImageResource(ResourceHelper.getInstance(mContext).getDrawableId("no_network_icon"));
            no_more_data_tv.setText("网络都没有，还让我怎么相信爱情~");
        } else {
            pullToRefreshListView.setVisibility(View.INVISIBLE);
            pageLoading.setVisibility(View.VISIBLE);
            if (mCircleView != null)
                mCircleView.startLoading();
            //数据单独更新，所以在网络请求前清除原有数据
            if (voiceInformationListAdapter != null) {
                voiceInformationListAdapter.setArticles(null);
                voiceInformationListAdapter.setHeadArticles((List<ArticleBasicVo>) null);
                voiceInformationListAdapter.notifyDataSetChanged();
            }
            updateTime = System.currentTimeMillis();
            makeCarouselArticleRquest();
            makeRecommendArticleRquest();
            makePlainArticleRquest(PLAIN_PAGE_SIZE);
        }
    }

    /**
     * Packs the success flag into the message's Bundle and the parsed list into obj, which is all
     * the handler reads for a reply without a cached body.
     */
    private void sendResultMessage(int msgId, boolean isSuccess, Object obj) {
        Message msg = handler.obtainMessage();
        msg.what = msgId;
        msg.obj = obj;
        Bundle data = new Bundle();
        data.putBoolean("isSuccess", isSuccess);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * The body is added only when non-empty; the handler stores this body under the section's
     * cache key.
     */
    private void sendResultMessage(int msgId, boolean isSuccess, Object obj, String body) {
        Message msg = handler.obtainMessage();
        msg.what = msgId;
        msg.obj = obj;
        Bundle data = new Bundle();
        data.putBoolean("isSuccess", isSuccess);
        if (body != null && !"".equals(body)) {
            data.putString("body", body);
        }
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * Clears the carousel completion flag before sending. Inside the callback, each branch posts
     * one UPDATE_CAROUSEL_MSG: parsed lists are sent as success, even when null or empty, and a
     * bad session id, a missing response, an unexpected code or a parse exception are sent as
     * failure.
     */
    private void makeCarouselArticleRquest() {
        isCarouselResponseOk = false;
        String cityCode = PrefsUtil.getString(getActivity(), "selected_city_code");
        voiceInformationAgent.fetchChannelArticles(new BaseAgent.ObjectCallback() {

            @Override
            public void onObjectReceived(int sessionId, JSONObject response) {
                // Data is accepted only when sessionId is 200, the response is present and the
                // head's rtnCode equals the fixed code checked below, ignoring case.
                if (sessionId == 200 && response != null) {
                    JSONObject head = response.optJSONObject("head");
                    String code = head.optString("rtnCode");
                    if (code.equalsIgnoreCase("000000")) {
                        String body = response.optString("body");
                        try {
                            List<ArticleBasicVo> articleBasicVolist;
                            if (LOOPING_TEST) {
                                // Loop-test mode ignores the body: it resends the current carousel
                                // plus one item taken from dataSource, so the carousel grows by
                                // one on each refresh.
                                List<ArticleBasicVo> testList = new ArrayList<>(carouselArticleBasicVoList);
                                if (dataSource.size() > 0) {
                                    testList.add(dataSource.remove(0));
                                }
                                articleBasicVolist = testList;
                            } else {
                                articleBasicVolist = gson.fromJson(body, new TypeToken<List<ArticleBasicVo>>() {
                                }.getType());
                            }
                            if (articleBasicVolist != null) {
                                if (articleBasicVolist.size() > 0) {
                                    sendResultMessage(UPDATE_CAROUSEL_MSG, true, articleBasicVolist, body);
                                } else {
                                    sendResultMessage(UPDATE_CAROUSEL_MSG, true, articleBasicVolist);
                                }
                            } else {
                                sendResultMessage(UPDATE_CAROUSEL_MSG, true, null);
                            }
                        } catch (Exception e) {
                            sendResultMessage(UPDATE_CAROUSEL_MSG, false, null);
                            e.printStackTrace();
                        }
                    } else {
                        sendResultMessage(UPDATE_CAROUSEL_MSG, false, null);
                    }
                } else {
                    sendResultMessage(UPDATE_CAROUSEL_MSG, false, null);
                }
            }
        }, "2", "0", "6", cityCode);
    }

    /**
     * Same request and reply shape as the carousel request, but it clears and reports the
     * recommend completion flag through UPDATE_RECOMMAND_MSG.
     */
    private void makeRecommendArticleRquest() {
        isRecommendResponseOk = false;
        String cityCode = PrefsUtil.getString(getActivity(), "selected_city_code");
        voiceInformationAgent.fetchChannelArticles(new BaseAgent.ObjectCallback() {
            @Override
            public void onObjectReceived(int sessionId, JSONObject response) {
                if (sessionId == 200 && response != null) {
                    JSONObject head = response.optJSONObject("head");
                    String code = head.optString("rtnCode");
                    if (code.equalsIgnoreCase("000000")) {
                        String body = response.optString("body");
                        try {
                            List<ArticleBasicVo> articleBasicVolist = gson.fromJson(body, new TypeToken<List<ArticleBasicVo>>() {
                            }.getType());
                            if (articleBasicVolist != null) {
                                if (articleBasicVolist.size() > 0) {
                                    sendResultMessage(UPDATE_RECOMMAND_MSG, true, articleBasicVolist, body);
                                } else {
                                    sendResultMessage(UPDATE_RECOMMAND_MSG, true, articleBasicVolist);
                                }
                            } else {
                                sendResultMessage(UPDATE_RECOMMAND_MSG, true, null);
                            }
                        } catch (Exception e) {
                            sendResultMessage(UPDATE_RECOMMAND_MSG, false, null);
                            e.printStackTrace();
                        }
                    } else {
                        sendResultMessage(UPDATE_RECOMMAND_MSG, false, null);
                    }
                } else {
                    sendResultMessage(UPDATE_RECOMMAND_MSG, false, null);
                }
            }
        }, "1", "0", "3", cityCode);
    }

    /**
     * Resets plainArticleIndex to 0 before the argument list is built, so the offset sent here is
     * always "0". The page size comes from the caller as _pageSize.
     */
    private void makePlainArticleRquest(int _pageSize) {
        isPlainResponseOk = false;
        plainArticleIndex = 0;
        String cityCode = PrefsUtil.getString(getActivity(), "selected_city_code");
        voiceInformationAgent.fetchChannelArticles(new BaseAgent.ObjectCallback() {
            @Override
            public void onObjectReceived(int sessionId, JSONObject response) {
                if (sessionId == 200 && response != null) {
                    JSONObject head = response.optJSONObject("head");
                    String code = head.optString("rtnCode");
                    if (code.equalsIgnoreCase("000000")) {
                        String body = response.optString("body");
                        try {
                            List<ArticleBasicVo> articleBasicVolist = gson.fromJson(body, new TypeToken<List<ArticleBasicVo>>() {
                            }.getType());
                            // A non-empty list travels with its body so the handler can cache it;
                            // an empty or null list is still reported as success, so the section
                            // counts as loaded with size 0.
                            if (articleBasicVolist != null) {
                                if (articleBasicVolist.size() > 0) {
                                    sendResultMessage(UPDATE_PLAIN_MSG, true, articleBasicVolist, body);
                                } else {
                                    sendResultMessage(UPDATE_PLAIN_MSG, true, articleBasicVolist);
                                }
                            } else {
                                sendResultMessage(UPDATE_PLAIN_MSG, true, null);
                            }
                        } catch (Exception e) {
                            sendResultMessage(UPDATE_PLAIN_MSG, false, null);
                            e.printStackTrace();
                        }
                    } else {
                        sendResultMessage(UPDATE_PLAIN_MSG, false, null);
                    }
                } else {
                    sendResultMessage(UPDATE_PLAIN_MSG, false, null);
                }
            }
        }, "0,3", plainArticleIndex + "", _pageSize + "", cityCode);
    }

    /**
     * Leaves the completion flags and plainArticleIndex as they are and requests from the current
     * offset. After a first page of 20 it sends offset "20" with page size "20". A null parse
     * result is reported as failure, while an empty list is success and leads to the no-more-data
     * toast.
     */
    private void makeMorePlainArticleRquest(int _pageSize) {
        String cityCode = PrefsUtil.getString(getActivity(), "selected_city_code");
        voiceInformationAgent.fetchChannelArticles(new BaseAgent.ObjectCallback() {
            @Override
            public void onObjectReceived(int sessionId, JSONObject response) {
                if (sessionId == 200 && response != null) {
                    JSONObject head = response.optJSONObject("head");
                    String code = head.optString("rtnCode");
                    if (code.equalsIgnoreCase("000000")) {
                        String body = response.optString("body");
                        System.out.println("mybody:" + body);
                        try {
                            List<ArticleBasicVo> articleBasicVolist = gson.fromJson(body, new TypeToken<List<ArticleBasicVo>>() {
                            }.getType());
                            if (articleBasicVolist != null) {
                                sendResultMessage(UPDATE_PLAIN_APPEND_MSG, true, articleBasicVolist);
                            } else {
                                sendResultMessage(UPDATE_PLAIN_APPEND_MSG, false, null);
                            }
                        } catch (Exception e) {
                            sendResultMessage(UPDATE_PLAIN_APPEND_MSG, false, null);
                            e.printStackTrace();
                        }
                    } else {
                        sendResultMessage(UPDATE_PLAIN_APPEND_MSG, false, null);
                    }
                } else {
                    sendResultMessage(UPDATE_PLAIN_APPEND_MSG, false, null);
                }
            }
        }, "0,3", plainArticleIndex + "", _pageSize + "", cityCode);
    }

    /**
     * Pull-down runs a full refresh on the UI thread, and pull-up appends a page or, when offline,
     * shows a toast and ends the indicator. Clicking an item opens its detail when it is an
     * ArticleBasicVo. Finally a new adapter and carousel header are attached.
     */
    private View initPullToRefreshListView() {
        ListView listView = pullToRefreshListView.getRefreshableView();
        listView.setDivider(null);
        listView.setFadingEdgeLength(0);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        makeRefreshRequest();
                    }
                });
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (DeviceUtils.isNetworkAvailable(getActivity())) {
                    makeMorePlainArticleRquest(PLAIN_PAGE_SIZE);
                } else {
                    DialogUtil.showToast(getActivity(), "网络不可用");
                    pullToRefreshListView.onRefreshComplete();
                }
            }
        });
        this.pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Adapter gvAs = parent.getAdapter();
                // Looking the item up through parent's adapter keeps position aligned with any
                // header rows the list view adds in front of the data rows.
                Object obj = gvAs.getItem(position);
                if (obj != null && obj instanceof ArticleBasicVo) {
                    selectedItem = (ArticleBasicVo) obj;
                    gotoArticleDetail(selectedItem);
                }
            }
        });

        this.pullToRefreshListView.setOnPullEventListener(
                new PullToRefreshBase.OnPullEventListener<ListView>() {
                    @Override
                    public void onPullEvent(PullToRefreshBase<ListView> refreshView,
                                  PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                        // Updates the last-updated label only while pulling down from the top, and
                        // only after at least one refresh has been started.
                        if (state == PullToRefreshBase.State.PULL_TO_REFRESH
                                && direction == PullToRefreshBase.Mode.PULL_FROM_START) {
                            if (updateTime == 0)
                                return;
                            Date now = new java.util.Date();
                            Date date = new Date(updateTime);
                            //差分钟
                            long min = (long) ((now.getTime() - updateTime) / 60000.0 + 0.5);
                            String string = "";
                            if (min < 1) {
                                string = "上次更新:" + "刚刚";
                            } else if (min < 60) {
                                string = "上次更新:" + min + "分钟前";
                            } else if (min < 24 * 60) {

                                if (date.getDate() == now.getDate()) {
                                    string = "上次更新:" + DateUtils.formatDate(date, "HH:mm");
                                } else {
                                    string = "上次更新:" + "昨天";
                                }
                            } else if (date.getYear() == now.getYear()) {
                                string = "上次更新:" + DateUtils.formatDate(date, "MM-dd");
                            } else {
                                string = "上次更新:" + DateUtils.formatDate(date, "yyyy-MM-dd");
                            }
                            refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(string);

                        }
                    }
                }
        );
        setupPullToRefreshViewAdapter();
        return this.pullToRefreshListView;
    }

    /**
     * Creates a new list adapter with a freshly inflated carousel header and nulls
     * carouselPagerAdapter. The next updateCarouselView or bindCarouselView then builds a pager
     * adapter for the new ViewPager instead of keeping the one tied to the old header.
     */
    void setupPullToRefreshViewAdapter() {
        voiceInformationListAdapter = new ArticleListAdapter2(getActivity(), this, screenWidth);
        voiceInformationListAdapter.setHeadView(initCarouselView());
        carouselPagerAdapter = null;
        this.pullToRefreshListView.setAdapter(voiceInformationListAdapter);
    }

    /**
     * Rebuilds the list adapter and carousel header; onCreateView calls it when it reuses the kept
     * root view.
     */
    public void refreshData() {
        setupPullToRefreshViewAdapter();
        Log.i("Voice", "refreshData called!");
    }

    /**
     * The first call inflates and wires every view; later calls detach the kept root from its old
     * parent, since a view can have only one parent, and rebuild the adapter. With no cache at all
     * it shows the spinner when online or the no-network panel when offline. It then shows the
     * cache and schedules a network refresh three seconds later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Marks that no Timer is running, so the startAD call in onResume creates one.
        timerCanceled = true;
        if (LOOPING_TEST) {
            dataSource = new ArrayList<ArticleBasicVo>();
            ImageLoader.getInstance().clearDiskCache();
            ImageLoader.getInstance().clearMemoryCache();
        }
        Log.i("Voice", "VoiceInformation onCreate");
        if (flContent == null) {
            flContent = (LinearLayout) inflater.inflate(ResourceHelper.getInstance(mContext).getLayoutId("news_list_layout"), container, false);
            this.dm = new DisplayMetrics();
            // Screen metrics supply the width used for the carousel height and for the list
            // adapter.
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            this.pullToRefreshListView = (PullToRefreshListView) flContent.findViewById(ResourceHelper.getInstance(mContext).getId("pull_refresh_question_list"));
            pageLoading = (LinearLayout) flContent.findViewById(ResourceHelper.getInstance(mContext).getId("whole_page_loading"));
            // The CircleView fills the loading layout and is started and stopped around each
            // refresh round.
            FrameLayout.LayoutParams textLayoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                    FrameLayout.LayoutParams.FILL_PARENT);
            mCircleView = new CircleView(mContext, ResourceHelper.getInstance(mContext).getDrawableId(AppConfig.refreshIconKey));
            mCircleView.setLayoutParams(textLayoutParam);
            pageLoading.addView(mCircleView);
            //加载 和无网络 以及无数据状态显示控件
            no_more_data_panel = (LinearLayout) flContent.findViewById(ResourceHelper.getInstance(mContext).getId("no_more_data_panel"));
            no_more_data_img = (ImageView) flContent.findViewById(ResourceHelper.getInstance(mContext).getId("no_more_data_img"));
            no_more_data_tv = (TextView) flContent.findViewById(ResourceHelper.getInstance(mContext).getId("no_more_data_tv"));
            screenWidth = dm.widthPixels;
            this.initPullToRefreshListView();
        } else {
            ViewGroup parentViewGroup = (ViewGroup) flContent.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeView(flContent);
            }
            refreshData();
        }

        String carouselJsonStr = getCacheList(CAROUSEL_LIST_KEY);
        String recommendJsonStr = getCacheList(RECOMMEND_LIST_KEY);
        String plainJsonStr = getCacheList(PLAIN_LIST_KEY);
        AppContext appContext = (AppContext) getActivity().getApplicationContext();
        boolean networkAvailable = appContext.getNetworkAvailable();
        // The spinner or no-network panel is shown only when all three sections lack cached data;
        // with any cache present, the cached content is shown without them.
        if (carouselJsonStr.isEmpty() && recommendJsonStr.isEmpty() && plainJsonStr.isEmpty()) {
            if (networkAvailable) {
                no_more_data_panel.setVisibility(View.INVISIBLE);
                pageLoading.setVisibility(View.VISIBLE);
                if (mCircleView != null)
                    mCircleView.startLoading();
            } else {
                no_more_data_panel.setVisibility(View.VISIBLE);
                no_more_data_img.setImageResource(ResourceHelper.getInstance(mContext).getDrawableId("no_network_icon"));
                no_more_data_tv.setText("网络都没有，还让我怎么相信爱情~");
            }
        }
        initDataFromStorage();

        //加载 和无网络 以及无数据状态显示控件
        if (networkAvailable) {
            no_more_data_panel.setOnClickListener(this);
            no_more_data_img.setOnClickListener(this);
            no_more_data_tv.setOnClickListener(this);
        }
        //3秒后刷新
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                makeRefreshRequest();
            }
        }, 3000);
        return flContent;
    }

    /**
     * Retry from the empty panel. When offline it shows the no-network message and removes the
     * panel's click listeners, so the panel stays inert until onCreateView registers them again.
     * When online it shows the spinner and starts a full refresh.
     */
    @Override
    public void onClick(View v) {
        AppContext appContext = (AppContext) getActivity().getApplicationContext();
        if (!appContext.getNetworkAvailable()) {
            no_more_data_panel.setVisibility(View.VISIBLE);
            no_more_data_img.setImageResource(ResourceHelper.getInstance(mContext).getDrawableId("no_network_icon"));
            no_more_data_tv.setText("网络都没有，还让我怎么相信爱情~");
            no_more_data_panel.setOnClickListener(null);
            no_more_data_img.setOnClickListener(null);
            no_more_data_tv.setOnClickListener(null);
            return;
        }
        if (pageLoading == null) {
            pageLoading = (LinearLayout) flContent.findViewById(ResourceHelper.getInstance(mContext).getId("whole_page_loading"));
        }
        pageLoading.setVisibility(View.VISIBLE);
        if (mCircleView != null)
            mCircleView.startLoading();
        makeRefreshRequest();

    }

    /**
     * Allows detail navigation again after returning from a detail screen, logs a page view with
     * the city, version and user id, and restarts carousel auto-advance.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i("Voice", "VoiceInformation onResume");
        if (getActivity() == null) {
            return;
        }
        allowToDetail = true;
        {
            String userId;
            UserModel user = AccountsDbAdapter.getInstance(getActivity()).getActiveProfile();
            if (user != null) {
                userId = user.getmUserid();
            } else {
                userId = "";
            }
            String country = PrefsUtil.getString(getActivity(), "selected_city_code");
            String version = DeviceUtils.getAppVersionName(getActivity());
            long time = System.currentTimeMillis();
            StatisticProxy.getInstance().onPageViews(getActivity(), "m0101", country, version, "", userId, "我的声音_资讯", VoiceInformationFragment.class.getSimpleName(), time);
        }
        startAD();
    }

    /**
     * Only on the Timer path. It creates a new Timer that first fires after 5000 ms and then every
     * 5000 ms; each tick posts GET_REFRESH_IMAGE so the page change runs on the handler's thread.
     * The timerCanceled check keeps a second Timer from being started while one is running.
     */
    public void startAD() {
        if (USE_TIMER_REFRESH) {
            if (timerCanceled) {
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(GET_REFRESH_IMAGE);
                    }
                }, 5000, 5000);
                timerCanceled = false;
            }
        }
    }

    /**
     * A cancelled java.util.Timer cannot be scheduled again, which is why startAD creates a new
     * one each time.
     */
    public void cancelAD() {
        if (USE_TIMER_REFRESH) {
            if (!timerCanceled) {
                timer.cancel();
                timerCanceled = true;
            }
        }
    }

    /**
     * Stops auto-advance while the fragment is not in the foreground; onResume starts it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        cancelAD();
    }

    /**
     * Views of the current carousel header. They are replaced whenever initCarouselView inflates a
     * new header, so they always belong to the header attached to the current adapter.
     */
    private class CarouselViewHolder {
        private ViewPager viewPager = null;
        private TextView titleTextView = null;
        private TextView curPageTextView = null;
        private TextView totalPageTextView = null;
        private View adHeadView = null;
    }

    /**
     * Called once all three replies of a round have arrived. If every recorded size is zero, the
     * list is hidden and the panel shown. The waiting-for-content image and text are set only when
     * all three replies succeeded; otherwise the panel keeps whatever image and text it already
     * had.
     */
    private void checkNoData() {
        if (carouseSize == 0 && recommentSize == 0 && plainSize == 0) {
            no_more_data_panel.setVisibility(View.VISIBLE);
            pullToRefreshListView.setVisibility(View.INVISIBLE);
            if (carousel && recommand && plain) {
                no_more_data_img.setImageResource(ResourceHelper.getInstance(mContext).getDrawableId("no_voice_data"));
                no_more_data_img.setClickable(false);
                no_more_data_panel.setClickable(false);
                no_more_data_tv.setText("别着急，小编正在努力码字");
            }
        } else {
            no_more_data_panel.setVisibility(View.INVISIBLE);
            pullToRefreshListView.setVisibility(View.VISIBLE);
        }
    }
}
