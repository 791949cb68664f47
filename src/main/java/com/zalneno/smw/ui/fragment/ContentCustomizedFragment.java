/*
 * Lets the user split a city's channels into a reorderable subscribed grid and an other grid, in
 * news or question mode as fixed by the isNews constructor flag. onCreateView loads the channel
 * list from the network when the per-city cache read through PrefsUtil is missing or a week old,
 * and from that cache otherwise. Either way it hands the list to mHandler, which splits it using
 * the saved chosen and remaining orders. Tapping an item copies it to the opposite grid and flies
 * a bitmap snapshot across an overlay in the window's decor view. Leaving by the back button or
 * back key saves both orders, sends the chosen ids to the server and tells the static listeners if
 * the subscribed list changed.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.business.voice.VoiceConstant;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.ChannelItem;
import com.zalneno.smw.model.ChannelItemResponse;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.proxy.BaseProxy;
import com.zalneno.smw.proxy.ChannelProxy;
import com.zalneno.smw.ui.activity.ContentCustomizedActivty;
import com.zalneno.smw.ui.adapter.ChannelAdapter;
import com.zalneno.smw.ui.adapter.SubscribeCategoryAdapter;
import com.zalneno.smw.ui.widget.DragGrid;
import com.zalneno.smw.ui.widget.OtherGridView;
import com.zalneno.smw.ui.widget.TopBarHolder;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts as the click, grid-item and edit-state listener for its own views, so onClick and
 * onItemClick must tell the sources apart by identity or view id.
 */
public class ContentCustomizedFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, DragGrid.EditStateChangedListener {
    //频道更改监听
    private static final List<ContentCustomizedListener> listeners = new LinkedList<>();
    /**
     * Seven days in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000, which still fits in an
     * int. needUpdate compares the cache age against it.
     */
    private static final int UPDATE_DELAY = 7 * 24 * 60 * 60 * 1000;
    /**
     * Sets the mode for the whole instance. It picks the "__NEWS__" or "__QUESTION__" prefix of
     * every prefs key and which server call loads and saves channels. It also decides whether the
     * "我的" entry with id 999999 is used, which happens in question mode only.
     */
    private final boolean isNews;
    View root;
    TopBarHolder titleView;
    //用户自定义
    DragGrid userGridView;
    //默认
    OtherGridView otherGridView;
    /**
     * Backing lists for the two grids. fillDataByConfig clears and refills both in place, so the
     * adapters built over them in setListener keep seeing the same list objects.
     */
    ArrayList<ChannelItem> otherChannelList = new ArrayList<ChannelItem>();
    ArrayList<ChannelItem> userChannelList = new ArrayList<ChannelItem>();
    SubscribeCategoryAdapter userAdapter;
    ChannelAdapter otherAdapter;
    /**
     * True while a move animation runs, from onAnimationStart to onAnimationEnd. onItemClick drops
     * taps meanwhile, so a second flight does not start over a running one.
     */
    boolean isMove = false;
    boolean data_loaded = false;

    /**
     * Copy of userChannelList taken right after each load. finish compares it with the current
     * list to decide whether listeners hear about a change.
     */
    List<ChannelItem> prevChannelList = new ArrayList<>();

    /**
     * Receives message 1 carrying a parsed ChannelItemResponse, from either the network callback
     * or the cache path. List filling and adapter refresh therefore happen on the thread that
     * created the handler, not inside the proxy callback.
     */
    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                ChannelItemResponse response = (ChannelItemResponse) msg.obj;
                prevChannelList.clear();
                // prevChannelList is cleared before the refill and copied only afterwards, so the
                // snapshot matches exactly what the grids show after this load.
                fillDataByConfig(response.body);
                // The adapters are null until setListener has run. In that case the refilled lists
                // are picked up when setListener builds the adapters over them.
                if (otherAdapter != null) {
                    otherAdapter.notifyDataSetChanged();
                }
                if (userAdapter != null) {
                    userAdapter.notifyDataSetChanged();
                }
                prevChannelList.addAll(userChannelList);
            }

        }
    };

    /**
     * A default instance runs in question mode.
     */
    public ContentCustomizedFragment() {
        this(false);
    }

    public ContentCustomizedFragment(boolean isNews) {
        this.isNews = isNews;
    }

    /**
     * listeners is static, so a registration applies to every instance and lasts until it is
     * removed. Null and repeated registrations are ignored.
     */
    public static void registerContentCustomeChangedListener(ContentCustomizedListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Removal matches by equals. Removing a listener that was never registered does nothing.
     */
    public static void removeContentCustomeChangedListener(ContentCustomizedListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }

    }

    /**
     * Resets load state, inflates the layout, then starts loading. The lists are filled later,
     * when mHandler handles message 1. This holds even on the cache path, because the message is
     * queued rather than handled at once.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        data_loaded = false;
        root = inflater.inflate(ResourceHelper.getInstance(mContext).getLayoutId("content_customized_fragment"), container, false);


        String cityCode = PrefsUtil.getString(mContext, "selected_city_code");
        if (needUpdate()) {
            if (isNews) {
                // News mode asks for the site channels under cityCode + "_myvoice". The reply is a
                // bare JSON array.
                ChannelProxy.getInstance(mContext).getSiteChannel(VoiceConstant.SIZE_NO, cityCode + "_myvoice", new BaseProxy.StringCallback() {
                    @Override
                    public void onSuccess(String data) {
                        // Wrapping the array as {"body": ...} lets Gson map it onto
                        // ChannelItemResponse.body. saveCacheList stores this same wrapped text,
                        // so the cache path parses it the same way.
                        data = "{\"body\":" + data + "}";
                        ChannelItemResponse response = new Gson().fromJson(data, ChannelItemResponse.class);
                        mHandler.obtainMessage(1, response).sendToTarget();
                        // The cache and its timestamp are written only on success. onFailed does
                        // nothing, so after a failed fetch the lists are not refilled and the old
                        // cache and time stay as they were.
                        saveCacheList(data);
                    }

                    @Override
                    public void onFailed(String code, String errMsg) {

                    }
                });
            } else {
                ChannelProxy.getInstance(mContext).getCityChannels(cityCode, new BaseProxy.StringCallback() {
                    @Override
                    public void onSuccess(String data) {
                        data = "{\"body\":" + data + "}";
                        ChannelItemResponse response = new Gson().fromJson(data, ChannelItemResponse.class);
                        // For logged-in users, question mode puts "我的" (id 999999) at the front of
                        // the fetched list before it is split. The item is not part of the saved
                        // text, so the cache path adds it again.
                        addSelf(mContext, response.body);
                        mHandler.obtainMessage(1, response).sendToTarget();
                        saveCacheList(data);
                    }

                    @Override
                    public void onFailed(String code, String errMsg) {

                    }
                });
            }
        } else {
            // The cache is fresh, so no request is made, and the stored wrapped JSON is parsed
            // like a server reply.
            String data = getCachedList();
            ChannelItemResponse response = new Gson().fromJson(data, ChannelItemResponse.class);
            if (!isNews) {
                addSelf(mContext, response.body);
            }
            mHandler.obtainMessage(1, response).sendToTarget();
        }
        return root;
    }

    /**
     * Reports a page view each time the screen resumes. It sends the page id and name picked by
     * mode, the selected city code, the app version, the active user's id ("" when logged out) and
     * the current time.
     */
    @Override
    public void onResume() {
        super.onResume();

        Context context = mContext;
        String mCurrentCode = PrefsUtil.getString(context, "selected_city_code");
        UserModel mUser = AccountsDbAdapter.getInstance(context).getActiveProfile();
        String mUserId = mUser != null ? mUser.getmUserid() : "";
        String pageName = "";
        String pageId = "";
        if (isNews) {
            pageId = "m0101";
            pageName = "我的声音_资讯_分类设置";
        } else {
            pageId = "m0102";
            pageName = "我的声音_问答_分类设置";
        }
        long accessTime = System.currentTimeMillis();
        StatisticProxy.getInstance().onPageViews(context,
                pageId, mCurrentCode, DeviceUtils.getAppVersionName(context), "", mUserId, pageName, "MyVoiceFragment", accessTime);
    }

    /**
     * Called by userGridView when edit mode turns on or off. The right button reads "完成" while
     * editing and "编辑" otherwise, matching the toggle in onClick.
     */
    @Override
    public void onEditStateChanged(boolean isEdit) {
        if (isEdit) {
            //进入编辑状态
            titleView.setRightText("完成");
        } else {
            //退出编辑状态
            titleView.setRightText("编辑");
        }
    }

    /**
     * Prepends a "我的" item with id 999999 in place. It does nothing when no profile is active,
     * when the list is null or empty, or when the first item already has that id. Calling it twice
     * on the same list therefore adds only one entry.
     */
    public static void addSelf(Context context, List<ChannelItem> list) {
        UserModel mUser = AccountsDbAdapter.getInstance(context).getActiveProfile();
        //如果用户未登录，不添加“我的”
        if (mUser == null) {
            return;
        }
        if (list == null || list.size() <= 0) {
            return;
        }
        if (list.get(0).channelId.equalsIgnoreCase("999999")) {
            return;
        }
        //把“我的”添加到列表的第一个
        ChannelItem channelItem = new ChannelItem();
        channelItem.channelTitle = "我的";
        channelItem.channelId = "999999";
        list.add(0, channelItem);

    }

    /**
     * Finds the two grids and sets up the top bar. The right button starts as "编辑", and both bar
     * buttons report to onClick.
     */
    @Override
    protected void findView() {
        userGridView = (DragGrid) root.findViewById(ResourceHelper.getInstance(mContext).getViewId("userGridView"));
        otherGridView = (OtherGridView) root.findViewById(ResourceHelper.getInstance(mContext).getViewId("otherGridView"));

        titleView = new TopBarHolder(root);
        titleView.setTitle("内容定制");

        titleView.setLeftBackground(ResourceHelper.getInstance(mContext).getDrawableId("btn_back"));
        titleView.setLeftText("");
        titleView.setLeftClickListener(this);

        titleView.getRightButton().setVisibility(View.VISIBLE);
        titleView.setDriverBarVisibility(View.GONE);
        titleView.getRightButton().setText("编辑");
        titleView.setRightClickListener(this);
    }

    /**
     * Builds both adapters over the fragment's own lists and routes item taps from both grids to
     * onItemClick. userGridView also reports edit-state changes here.
     */
    @Override
    protected void setListener() {

        userAdapter = new SubscribeCategoryAdapter(mContext, userGridView, userChannelList);

        userGridView.setAdapter(userAdapter);

        otherAdapter = new ChannelAdapter(mContext, otherChannelList);
        otherGridView.setAdapter(otherAdapter);
        // 设置GRIDVIEW的ITEM的点击监听
        otherGridView.setOnItemClickListener(this);
        userGridView.setOnItemClickListener(this);
        userGridView.setEditStateChangedListener(this);
    }

    /**
     * The back key saves and closes through finish, yet the method still returns false.
     */
    @Override
    public boolean onkeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    /**
     * Moves a tapped channel to the opposite grid. The channel is added to the target adapter at
     * once, and a snapshot flies from the tapped cell to the target's last visible cell. The
     * source item is removed only when the animation ends.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        // 如果点击时，正在移动动画则立即返回
        if (isMove) {
            return;
        }
        int parentId = parent.getId();
        // The grids are told apart by view id. In the user grid, position 0 is fixed, and items
        // move only while edit mode is on.
        if (parentId == ResourceHelper.getInstance(mContext).getViewId("userGridView")) {
            //position为 0 的不可以进行任何操作
            if (position == 0 || !userGridView.isEditing()) {
                return;
            }
            // getView returns a bitmap copy of the tapped cell. The window location of its
            // text_item is the animation's start point.
            final ImageView moveImageView = getView(view);
            if (moveImageView != null) {
                TextView newTextView = (TextView) view.findViewById(ResourceHelper.getInstance(mContext).getViewId("text_item"));
                final int[] startLocation = new int[2];
                newTextView.getLocationInWindow(startLocation);
                final ChannelItem channel = ((SubscribeCategoryAdapter) parent.getAdapter()).getChannel(position);
                // The other grid's new last item stays hidden while the copy flies to it, and
                // onAnimationEnd shows it again.
                otherAdapter.setShowLastItem(false);
                otherAdapter.addChannel(channel);
                // Waiting 50 ms lets the target grid lay out its new last child, whose window
                // position becomes the animation's end point.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int[] endLocation = new int[2];
                            // 获取终点的坐标
                            otherGridView.getChildAt(otherGridView.getLastVisiblePosition()).getLocationInWindow(endLocation);
                            MoveAnim(moveImageView, startLocation, endLocation, channel, userGridView);
                            // Marks the tapped position for removal. removePending in
                            // onAnimationEnd drops it, so the user grid does not shift under the
                            // flight.
                            userAdapter.setPendingRemove(position);
                        } catch (Exception e) {
                        }
                    }
                }, 50L);
            }
        } else if (parentId == ResourceHelper.getInstance(mContext).getViewId("otherGridView")) {
            final ImageView moveImageView2 = getView(view);
            if (moveImageView2 != null) {
                TextView newTextView = (TextView) view.findViewById(ResourceHelper.getInstance(mContext).getViewId("text_item"));
                final int[] startLocation = new int[2];
                newTextView.getLocationInWindow(startLocation);
                final ChannelItem channel = ((ChannelAdapter) parent.getAdapter()).getChannel(position);// 获取点击的频道内容
                // Editing of the user grid is blocked while an item flies in, and re-enabled when
                // the flight ends.
                userAdapter.setEditable(false);
                userAdapter.addChannel(channel);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int[] endLocation = new int[2];
                            // 获取终点的坐标
                            userGridView.getChildAt(userGridView.getLastVisiblePosition()).getLocationInWindow(endLocation);
                            MoveAnim(moveImageView2, startLocation, endLocation, channel, otherGridView);
                            // Marks the source cell in the other grid. removeSelected drops it
                            // once the animation ends.
                            otherAdapter.setSelectedPosition(position);
                        } catch (Exception e) {
                        }
                    }
                }, 50L);
            }
        }

    }

    // 点击ITEM移动动画
    private void MoveAnim(View moveView, int[] startLocation, int[] endLocation, final ChannelItem moveChannel, final GridView clickGridView) {
        // Runs the flight on an overlay in the window's decor view, so the copy can cross both
        // grids. The translation runs from the start window coordinates to the end ones over 300
        // ms. clickGridView tells onAnimationEnd which direction the move went.
        int[] initLocation = new int[2];
        // 获取传递过来的VIEW的坐标
        moveView.getLocationInWindow(initLocation);

        final ViewGroup vg = getMoveViewGroup();

        final View mv = getMoveView(vg, moveView, initLocation);//获取移动的VIEW
        TranslateAnimation moveAnimation = new TranslateAnimation(startLocation[0], endLocation[0], startLocation[1], endLocation[1]);
        moveAnimation.setDuration(300L);//动画时间
        AnimationSet moveAnimationSet = new AnimationSet(true);
        // With fillAfter false the copy does not stay at the end point. onAnimationEnd removes it
        // in any case.
        moveAnimationSet.setFillAfter(false);//动画效果执行完毕后，View对象不保留在终止的位置
        moveAnimationSet.addAnimation(moveAnimation);
        mv.startAnimation(moveAnimationSet);

        moveAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isMove = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Detaches the copy first. The overlay container is then removed from the decor
                // view in a posted step, after this animation callback returns rather than during
                // it.
                vg.removeView(mv);
                final ViewGroup decor = (ViewGroup) vg.getParent();
                if (decor != null) {
                    decor.post(new Runnable() {
                        @Override
                        public void run() {
                            decor.removeView(vg);
                        }
                    });
                }
                // A DragGrid source means a user channel went to the other grid: that grid's last
                // item is shown again and the pending user item is removed. Otherwise a channel
                // joined the user grid: editing is re-enabled and the selected other item is
                // removed.
                if (clickGridView instanceof DragGrid) {

                    otherAdapter.setShowLastItem(true);
                    otherAdapter.notifyDataSetChanged();

                    userAdapter.removePending();

                } else {

                    userAdapter.setEditable(true);//可以对CHANNEL进行编辑
                    userAdapter.notifyDataSetChanged();//刷新数据

                    otherAdapter.removeSelected();
                }
                // Cleared last, so taps resume only after both adapters are updated.
                isMove = false;
            }
        });
    }

    /**
     * Adds the view to the overlay, sized to its content, and offsets it by initLocation through
     * its left and top margins.
     */
    private View getMoveView(ViewGroup viewGroup, View view, int[] initLocation) {

        int x = initLocation[0];
        int y = initLocation[1];
        viewGroup.addView(view);
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        mLayoutParams.leftMargin = x;
        mLayoutParams.topMargin = y;
        view.setLayoutParams(mLayoutParams);
        return view;
    }

    // 创建移动的ITEM对应的ViewGroup布局容器
    private ViewGroup getMoveViewGroup() {
        // Adds a full-size LinearLayout to the activity window's decor view and returns it. Each
        // flight gets its own container, which onAnimationEnd removes.
        ViewGroup moveViewGroup = (ViewGroup) getActivity().getWindow().getDecorView();
        LinearLayout moveLinearLayout = new LinearLayout(mContext);
        moveLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        moveViewGroup.addView(moveLinearLayout);
        return moveLinearLayout;
    }

    // 获取移动的VIEW，放入对应ViewGroup布局容器
    private ImageView getView(View view) {
        // Rebuilds the drawing cache so the snapshot shows the cell's current look.
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        // Copying with createBitmap keeps the image valid after the drawing cache is turned off on
        // the next line.
        Bitmap cache = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        ImageView iv = new ImageView(mContext);
        iv.setImageBitmap(cache);
        return iv;
    }

    /**
     * The left button saves and closes. The right button toggles edit mode, and userGridView then
     * calls onEditStateChanged to update the label.
     */
    @Override
    public void onClick(View view) {
        if (view == titleView.getLeftButton()) {
            finish();
        } else if (view == titleView.getRightButton()) {
            if (!userGridView.isEditing()) {
                userGridView.startEdit();
            } else {
                userGridView.stopEdit();
            }
        }
    }

    /**
     * Returns the raw wrapped JSON cached for the selected city and the current mode.
     */
    private String getCachedList() {
        String cityCode = PrefsUtil.getString(mContext, "selected_city_code");
        String key = (isNews ? "__NEWS__" : "__QUESTION__") + cityCode;

        return PrefsUtil.getString(mContext, key);
    }

    /**
     * Static variant that returns the parsed channel list, or null when nothing is stored for the
     * city and mode.
     */
    private static List<ChannelItem> getCachedList(Context context, boolean isNews) {
        String cityCode = PrefsUtil.getString(context, "selected_city_code");
        String key = (isNews ? "__NEWS__" : "__QUESTION__") + cityCode;

        String data = PrefsUtil.getString(context, key);

        if (data.length() == 0) {
            return null;
        }
        return new Gson().fromJson(data, ChannelItemResponse.class).body;
    }

    /**
     * Stores the wrapped JSON under prefix + cityCode, and the current time in milliseconds under
     * the same key plus "_TIME_", which needUpdate reads. Empty input stores nothing.
     */
    private void saveCacheList(String result) {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        String cityCode = PrefsUtil.getString(mContext, "selected_city_code");
        String key = (isNews ? "__NEWS__" : "__QUESTION__") + cityCode;
        PrefsUtil.put(mContext, key, result);

        key += "_TIME_";
        PrefsUtil.put(mContext, key, Long.toString(System.currentTimeMillis()));
    }

    /**
     * Returns true when no parsable timestamp is stored for the city and mode, or when the stored
     * one is at least seven days away. Example: saved at t and checked at t + 691,200,000 ms
     * (eight days), the difference is ≥ 604,800,000, so a refresh runs. Because of Math.abs, a
     * clock set back by a week also triggers it.
     */
    private boolean needUpdate() {
        String cityCode = PrefsUtil.getString(mContext, "selected_city_code");
        String key = (isNews ? "__NEWS__" : "__QUESTION__") + cityCode;
        key += "_TIME_";

        String record = PrefsUtil.getString(mContext, key);
        if (TextUtils.isEmpty(record)) {
            return true;
        }

        long time;
        try {
            time = Long.parseLong(record);
        } catch (NumberFormatException e) {
            return true;
        }

        long current = System.currentTimeMillis();
        return Math.abs(current - time) >= UPDATE_DELAY;

    }

    /**
     * Writes the chosen channels as a JSON array under prefix + cityCode + "_CHOOSEN_".
     * getChannelList and fillDataByConfig read it back.
     */
    public static void saveChoosen(List<ChannelItem> channelList, boolean isNews, Context context) {
        Type type = new TypeToken<List<ChannelItem>>() {
        }.getType();
        String data = new Gson().toJson(channelList, type);
        String cityCode = PrefsUtil.getString(context, "selected_city_code");
        String key = (isNews ? "__NEWS__" : "__QUESTION__") + cityCode + "_CHOOSEN_";
        PrefsUtil.put(context, key, data);
    }

    /**
     * Saves both orders and sends the chosen ids to the server. Nothing happens if the user grid
     * is empty. The ids are joined with commas and the trailing comma is cut. In question mode id
     * 999999 is skipped, so chosen [999999, A, B] gives "A,B".
     */
    private void saveConfig() {
        String cityCode = PrefsUtil.getString(mContext, "selected_city_code");
        final List<ChannelItem> chosenList = userAdapter.getChannels();
        if (chosenList == null || chosenList.size() == 0) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (ChannelItem item : chosenList) {
            if (!isNews && item.channelId.equalsIgnoreCase("999999")) {
                continue;
            }
            builder.append(item.channelId);
            builder.append(',');
        }
        if (builder.length() > 0) {
            builder.setLength(builder.length() - 1);
        }
        String subscribeStatus = builder.toString();
        // The stored JSON keeps every chosen item, including the 999999 entry, so fillDataByConfig
        // can restore the full order.
        saveChoosen(chosenList, isNews, mContext);
        String key = (isNews ? "__NEWS__" : "__QUESTION__") + cityCode + "_REMAIN_";
        builder.setLength(0);
        // The other grid's ids are saved in display order under "_REMAIN_", separated by commas.
        for (ChannelItem item : otherAdapter.getChannels()) {
            builder.append(item.channelId);
            builder.append(',');
        }
        if (builder.length() > 0) {
            builder.setLength(builder.length() - 1);
        }
        PrefsUtil.put(mContext, key, builder.toString());


        // userId is null when logged out, and a missing device id is sent as "".
        UserModel mUser = AccountsDbAdapter.getInstance(mContext).getActiveProfile();
        String userId = mUser != null ? mUser.getmUserid() : null;
        String deviceToken = DeviceUtils.getDeviceId(mContext);
        if (deviceToken == null) {
            deviceToken = "";
        }
        String city = PrefsUtil.getString(mContext, "selected_city_code");

        // News mode sends the id string through subscribeChannels and question mode through
        // unsubscribeChannels. Both callbacks ignore the result.
        if (isNews) {
            ChannelProxy.getInstance(mContext).subscribeChannels(userId, deviceToken, city, subscribeStatus, new BaseProxy.StringCallback() {
                @Override
                public void onSuccess(String data) {
                }

                @Override
                public void onFailed(String errCode, String errMsg) {
                }
            });
        } else {
            ChannelProxy.getInstance(mContext).unsubscribeChannels(userId, deviceToken, city, subscribeStatus, new BaseProxy.StringCallback() {
                @Override
                public void onSuccess(String data) {
                }

                @Override
                public void onFailed(String errCode, String errMsg) {
                }
            });
        }

    }

    /**
     * Splits the fetched list between the two grids using the saved orders. Chosen items keep
     * their saved order and others follow the saved "_REMAIN_" order. Ids found in neither go to
     * the end of the other grid. Example (news): saved chosen [A, B], remain "C,D" and fetched [D,
     * A, E, B, C] give user [A, B] and other [C, D, E].
     */
    private void fillDataByConfig(List<ChannelItem> list) {
        // 将已定制的分类放在对应的列表中
        // 获取当前已定制列表
        String cityCode = PrefsUtil.getString(mContext, "selected_city_code");
        String key = (isNews ? "__NEWS__" : "__QUESTION__") + cityCode + "_CHOOSEN_";

        // In question mode, the list from getChannelList may already start with id 999999. One
        // more placeholder at slot 0 makes indexOf map a fetched 999999 item to slot 0, so "我的"
        // leads the user grid whenever the fetched list has it.
        final List<ChannelItem> selected = getChannelList(mContext, isNews);
        if (!isNews) {
            ChannelItem channelItem = new ChannelItem();
            channelItem.channelId = "999999";
            selected.add(0, channelItem);
        }

        // 获取其他列表
        key = (isNews ? "__NEWS__" : "__QUESTION__") + cityCode + "_REMAIN_";
        String dataStr = PrefsUtil.getString(mContext, key);
        // An empty saved string splits into one empty id, so fetched channels with ordinary ids
        // fall through to remain.
        String[] remainChannelIds = dataStr.split(",");

        // 临时存储的一些列表
        //保存已定制分类信息的数组
        final ChannelItem[] stored = new ChannelItem[selected.size()];
        //保存其他分类信息的数组
        final ChannelItem[] others = new ChannelItem[remainChannelIds.length];
        //保存其它数组表中未定义的分类信息
        final List<ChannelItem> remain = new ArrayList<>();
        //把获取到的分类按已定制、其他、未定义分开
        for (ChannelItem item : list) {
            // Chosen order takes priority: an id found in both saved lists goes to the user grid.
            int index = indexOf(selected, item.channelId);
            if (index >= 0) {
                stored[index] = item;
            } else {
                index = indexOf(remainChannelIds, item.channelId);
                if (index >= 0) {
                    others[index] = item;
                } else {
                    remain.add(item);
                }
            }

        }

        // Slots with no fetched item stay null and are skipped, so saved channels the server no
        // longer sends simply drop out.
        userChannelList.clear();
        otherChannelList.clear();
        for (ChannelItem item : stored) {
            if (item != null) {
                userChannelList.add(item);
            }
        }
        for (ChannelItem item : others) {
            if (item != null) {
                otherChannelList.add(item);
            }
        }
        otherChannelList.addAll(remain);
    }

    /**
     * Returns the first index whose channelId equals itemCode, skipping items with a null id, or
     * -1 if there is none.
     */
    public static int indexOf(List<ChannelItem> channelItems, String itemCode) {
        for (int i = 0; i < channelItems.size(); i++) {
            String _itemCode = channelItems.get(i).channelId;
            if (_itemCode != null && _itemCode.equals(itemCode)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first index whose element equals needle, using the element's own equals, or -1
     * if there is none.
     */
    public static int indexOf(Object[] objects, Object needle) {
        for (int i = 0; i < objects.length; i++) {
            if (objects[i].equals(needle)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Ends edit mode and saves both orders. Listeners get the previous snapshot and the current
     * list only when List.equals finds a difference. When hosted in ContentCustomizedActivty it
     * sets RESULT_OK and finishes the activity; otherwise it pops back.
     */
    private void finish() {
        userGridView.stopEdit();
        saveConfig();
        if (!prevChannelList.equals(userChannelList)) {
            for (ContentCustomizedListener listener :
                    listeners) {
                listener.onContentCustomeChanged(prevChannelList, userChannelList, isNews);
            }
        }
        if (getActivity() instanceof ContentCustomizedActivty) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else {
            popBack();
        }
    }

    /**
     * Reads the saved chosen list for the selected city and mode, and a null parse result becomes
     * an empty list. In question mode addSelf then puts "我的" first for a logged-in user, though
     * never into an empty list.
     */
    public static List<ChannelItem> getChannelList(Context context, boolean isNews) {
        String cityCode = PrefsUtil.getString(context, "selected_city_code");
        String key = (isNews ? "__NEWS__" : "__QUESTION__") + cityCode + "_CHOOSEN_";
        String dataStr = PrefsUtil.getString(context, key);
        Type type = new TypeToken<List<ChannelItem>>() {
        }.getType();
        List<ChannelItem> selected = new Gson().fromJson(dataStr, type);
        if (selected == null) {
            selected = new ArrayList<>(1);
        }
        //仅在问答频道中添加“我的”
        if (!isNews) {
            addSelf(context, selected);
        }
        return selected;
    }

    /**
     * Reads a notice channel list stored under "__NOTICE__" + cityCode + "_LIST_", with no "我的"
     * handling. A null parse result becomes an empty list.
     */
    public static List<ChannelItem> getNoticeChannelList(Context context) {
        String cityCode = PrefsUtil.getString(context, "selected_city_code");
        String key = "__NOTICE__" + cityCode + "_LIST_";
        String dataStr = PrefsUtil.getString(context, key);
        Type type = new TypeToken<List<ChannelItem>>() {
        }.getType();
        List<ChannelItem> selected = new Gson().fromJson(dataStr, type);
        if (selected == null) {
            selected = new ArrayList<>(1);
        }
        return selected;
    }

    /**
     * @param chosenChannels 用户选择并定制的频道列表
     * @param remainChannels 未选择的频道列表
     */
    @Deprecated
    static void getChannelList(Context context, boolean isNews, List<ChannelItem> chosenChannels, List<ChannelItem> remainChannels) {

        // 获取已定制列表
        String cityCode = PrefsUtil.getString(context, "selected_city_code");
        // Fills the caller's lists from the cached fetched list. Chosen items are ordered by the
        // saved "_CHOOSEN_" text split on commas, others by the saved "_REMAIN_" ids. Nothing is
        // added when no list is cached, and when remainChannels is null only chosenChannels is
        // filled.
        String key = (isNews ? "__NEWS__" : "__QUESTION__") + cityCode + "_CHOOSEN_";
        String cachedStr = PrefsUtil.getString(context, key);

        final List<ChannelItem> cachedList = getCachedList(context, isNews);
        if (cachedList == null) {
            return;
        }

        // 获取其他列表
        key = (isNews ? "__NEWS__" : "__QUESTION__") + cityCode + "_REMAIN_";
        String remainStr = PrefsUtil.getString(context, key);
        final String[] cachedChannels = cachedStr.split(",");
        final String[] otherChannels = remainStr.split(",");
        //保存已定制分类信息的数组
        final ChannelItem[] stored = new ChannelItem[cachedChannels.length];
        //保存其他分类信息的数组
        final ChannelItem[] others = new ChannelItem[otherChannels.length];
        //保存其它数组表中未定义的分类信息
        final List<ChannelItem> remain = new ArrayList<>();
        for (ChannelItem item : cachedList) {
            int index = indexOf(cachedChannels, item.channelId);
            if (index >= 0) {
                stored[index] = item;
            } else {
                index = indexOf(otherChannels, item.channelId);
                if (index >= 0) {
                    others[index] = item;
                } else {
                    remain.add(item);
                }
            }

        }

        for (ChannelItem item : stored) {
            if (item != null) {
                chosenChannels.add(item);
            }
        }
        // "我的" is added only after the chosen items are collected. addSelf therefore inserts it
        // only when chosenChannels is not empty at this point.
        if (!isNews) {
            addSelf(context, chosenChannels);
        }
        if (remainChannels == null) {
            return;
        }

        for (ChannelItem item : others) {
            if (item != null) {
                remainChannels.add(item);
            }
        }
        remainChannels.addAll(remain);
    }

    @Override
    public String getUmsAgentPageName() {
        return null;
    }

    /**
     * Channel-change callback. finish calls it with the list from before editing, the list after
     * it, and the mode.
     */
    public interface ContentCustomizedListener {
        void onContentCustomeChanged(List<ChannelItem> prevList, List<ChannelItem> curList, boolean isNews);
    }

}
