/*
 * Shows a two-pane service catalog for the tree chosen by mFrom ("2" or "3"): a narrow list of
 * catalogs on the left and a grid of the selected catalog's services on the right. onCreateView
 * first draws any cached JSON for that tree, then asks ServiceProxy for a fresh copy.
 * parseServiceList fills the shared mServiceGroupList and posts a message code, and mHandler
 * applies the result to the views. findView builds the adapters the handler writes into and reads
 * fields set in onCreateView, so it needs an inflated view. Tapping a service checks its access
 * level against the active profile, then opens login, a real-name screen, or a plugin page.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.hce.ui.load.LoadActivity;
import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.MoreServiceItem;
import com.zalneno.smw.model.MoreServiceResponse;
import com.zalneno.smw.model.MoreServiceResponseList;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.proxy.ServiceProxy;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.ui.adapter.MoreServiceCatalogAdapter;
import com.zalneno.smw.ui.adapter.ServiceGridAdapter2;
import com.zalneno.smw.ui.fragment.realname.GuiYangRealNameFragment;
import com.zalneno.smw.ui.fragment.realname.RealNameFragment;
import com.zalneno.smw.ui.widget.CircleView;
import com.zalneno.smw.ui.widget.TopBarHolder;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.IntentUtil;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * 政府服务或生活服务 的业务分类
 */
public class MoreServieFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Message codes sent to mHandler, each selecting one branch of handleMessage, so the fetch
     * callback and cache parsing never touch views directly.
     */
    private static final int GET_MORE_SERVICE_LIST_SUCCESS = 1001;  //获取服务列表成功
    private static final int GET_MORE_SERVICE_LIST_FAIL = 1002; //获取服务列表失败
    private static final int NO_ANY_SERVICE = 1003; //该城市没有服务
    /**
     * Written only by parseServiceList, for fetched replies holding at least one catalog, and read
     * in onCreateView so the page can be drawn before the fetch returns.
     */
    public static final String GOVERN_MORE_SERVICE_LIST_KEY = "govern_more_service_list_key"; //存放政府服务,用于重新进入应用时使用
    public static final String LIFE_MORE_SERVICE_LIST_KEY = "life_more_service_list_key";  //存放生活服务,用于重新进入应用时使用

    private View mView;
    private Gson gson = new Gson();

    /**
     * Holds only the depth-3 catalogs of the latest parsed reply, in reply order; cleared and
     * refilled in place on each parse and read by the handler.
     */
    private List<MoreServiceResponse> mServiceGroupList;

    protected CircleView mCircleView;

    public TextView tvTitle;
    private ServiceGridAdapter2 mServiceGridViewAdapter;
    private MoreServiceCatalogAdapter mServiceListAdapter;
    private LayoutInflater mInflater;
    private ListView mServiceTypeListView;
    TopBarHolder titleView;
    private GridView moreServiceGridview;

    /**
     * Index of the highlighted catalog; set by a catalog tap and kept across reloads, with the
     * handler resetting it to 0 when it falls outside a new list.
     */
    private int selectposition = 0;
    private RelativeLayout service_content;
    public TextView service_background; //左边背景色

    /**
     * The last real-name confirm dialog, kept so its refusal listener can dismiss it.
     */
    private Dialog sDialog = null;
    private String mFrom;
    private RelativeLayout top_title;
    /**
     * Taken from the reply's depth-2 entry; cleared before each fetch and applied to the top bar
     * only when non-null.
     */
    private String titleName;//标题

    private int screenWidth;
    private int screenheight;
    /**
     * Measured only while null; because the from constructor retains the instance, later view
     * creations reuse the first measurement.
     */
    private DisplayMetrics dm;

    private LinearLayout pageLoading;

    private LinearLayout no_more_data_panel;  //缺省界面
    private ImageView no_more_data_img;  //缺省图片
    private TextView no_more_data_tv;  //缺省值

    public MoreServieFragment() {
    }

    /**
     * setRetainInstance(true) keeps this object, and so mFrom, across activity re-creation. mFrom
     * picks the tree to fetch, the cache key and the title. Only "2" and "3" have branches; any
     * other value still fetches and fills the list, but gets no cached display, no caching and no
     * title.
     */
    public MoreServieFragment(String from) {
        setRetainInstance(true);
        mFrom = from;
    }

    /**
     * Created with no looper argument, so it is bound to the looper of the thread that builds the
     * fragment and handleMessage runs there; every view change after a load happens in this
     * method.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Hides the spinner and reveals both panes, then pushes the list to both adapters;
                // the grid shows the services of the catalog at selectposition.
                case GET_MORE_SERVICE_LIST_SUCCESS:
                    if (pageLoading != null) {
                        if (mCircleView != null) {
                            mCircleView.stopAnimation();
                        }
                        pageLoading.setVisibility(View.INVISIBLE);
                        service_content.setVisibility(View.VISIBLE);
                        service_background.setVisibility(View.VISIBLE);
                    }
                    // The index survives reloads so the chosen catalog stays selected after a
                    // refresh; a reply with fewer catalogs selects the first, and none empties the grid.
                    if (selectposition >= mServiceGroupList.size()) {
                        selectposition = 0;
                    }
                    mServiceListAdapter.setCatalogs(mServiceGroupList);
                    mServiceListAdapter.setSelectedPosition(selectposition);
                    mServiceListAdapter.notifyDataSetChanged();
                    // Example: with three catalogs and selectposition 1, the grid gets the second
                    // catalog's services; an empty list passes null to the grid adapter.
                    mServiceGridViewAdapter.setItems(mServiceGroupList.isEmpty() ? null : mServiceGroupList.get(selectposition).services);
                    mServiceGridViewAdapter.notifyDataSetChanged();
                    // Non-null here only if a depth-2 entry was parsed since the last
                    // getServiceListData call.
                    if (titleName != null)
                        titleView.setTitle(titleName);
                    break;
                // Same view reset as success, but the adapters are left alone, so whatever list
                // was already shown, such as cached data, stays visible.
                case GET_MORE_SERVICE_LIST_FAIL:
                    if (pageLoading != null) {
                        if (mCircleView != null) {
                            mCircleView.stopAnimation();
                        }
                        pageLoading.setVisibility(View.INVISIBLE);
                        service_content.setVisibility(View.VISIBLE);
                        service_background.setVisibility(View.VISIBLE);
                    }
                    break;
                // Posted when the reply parses but its body is an empty list; shows the
                // empty-state panel with its own image and text in place of the spinner.
                case NO_ANY_SERVICE:
                    pageLoading.setVisibility(View.INVISIBLE);
                    if (mCircleView != null) {
                        mCircleView.stopAnimation();
                    }

                    no_more_data_panel.setVisibility(View.VISIBLE);
                    no_more_data_img.setImageResource(ResourceHelper.getInstance(mContext).getDrawable("no_collection_data"));
                    no_more_data_tv.setText("空空一片，请稍后再来！");
                    break;
            }
        }
    };

    @Override
    public String getUmsAgentPageName() {
        return null;
    }

    /**
     * Inflates the layout, records the screen size and adds a spinner to the loading container. It
     * then picks the first state from connectivity and the cache for mFrom, and starts a fetch
     * when online.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        mView = inflater.inflate(ResourceHelper.getInstance(mContext).getLayout("more_service_layout"), container, false);
        if (dm == null) {
            dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        }
        screenWidth = dm.widthPixels;
        screenheight = dm.heightPixels;
        service_content = (RelativeLayout) mView.findViewById(ResourceHelper.getInstance(mContext).getId("service_content"));

        no_more_data_panel = (LinearLayout) mView.findViewById(ResourceHelper.getInstance(mContext).getId("no_more_data_panel"));
        no_more_data_img = (ImageView) mView.findViewById(ResourceHelper.getInstance(mContext).getId("no_more_data_img"));
        no_more_data_tv = (TextView) mView.findViewById(ResourceHelper.getInstance(mContext).getId("no_more_data_tv"));

        pageLoading = (LinearLayout) mView.findViewById(ResourceHelper.getInstance(mContext).getId("whole_page_loading"));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The spinner fills the loading container; each handler branch stops its animation when a
        // load ends.
        mCircleView = new CircleView(mContext, ResourceHelper.getInstance(mContext).getDrawable(AppConfig.refreshIconKey));
        mCircleView.setLayoutParams(params);
        pageLoading.addView(mCircleView);

        service_background = (TextView) mView.findViewById(ResourceHelper.getInstance(mContext).getId("service_background"));
        // Offline, the no-network panel is shown and no fetch is started, so the page stays as
        // drawn here.
        boolean isNetConnected = ((AppContext) getActivity().getApplicationContext()).getNetworkAvailable();
        String govern_more_service_list = PrefsUtil.getString(mContext, GOVERN_MORE_SERVICE_LIST_KEY);
        String life_more_service_list = PrefsUtil.getString(mContext, LIFE_MORE_SERVICE_LIST_KEY);
        if (isNetConnected) {
            if (mFrom.equals("2")) {
                // Cached JSON is parsed with saveOrNot false, so it is shown without being written
                // back; the fetch below may replace it.
                if (!govern_more_service_list.isEmpty()) {
                    parseServiceList(govern_more_service_list, false);
                } else {
                    // With no cache, both panes and the empty panel are hidden and the spinner
                    // runs until a handler message stops it.
                    service_content.setVisibility(View.INVISIBLE);
                    service_background.setVisibility(View.INVISIBLE);
                    no_more_data_panel.setVisibility(View.INVISIBLE);
                    pageLoading.setVisibility(View.VISIBLE);
                    if (mCircleView != null) {
                        mCircleView.startAnimation();
                    }
                }
            } else if (mFrom.equals("3")) {
                if (!life_more_service_list.isEmpty()) {
                    parseServiceList(life_more_service_list, false);
                } else {
                    service_content.setVisibility(View.INVISIBLE);
                    service_background.setVisibility(View.INVISIBLE);
                    no_more_data_panel.setVisibility(View.INVISIBLE);
                    pageLoading.setVisibility(View.VISIBLE);
                    if (mCircleView != null) {
                        mCircleView.startAnimation();
                    }
                }
            }
        } else {

            // Only the empty-state panel is set up here; the panes keep their layout visibility
            // and no request is made.
            no_more_data_panel.setVisibility(View.VISIBLE);
            no_more_data_img.setImageResource(ResourceHelper.getInstance(mContext).getDrawable("no_network_icon"));
            no_more_data_tv.setText("网络都没有，还让我怎么相信爱情~");
        }

        // The fetch runs even when cache was already shown, so a fresh reply replaces the cached
        // list and refreshes the stored copy.
        if (isNetConnected)
            getServiceListData();

        return mView;
    }

    /**
     * Sets the title from mFrom, wires the back button to onClick, builds both adapters and sizes
     * the left column. It reads mView, service_background and screenWidth, so it depends on
     * onCreateView having set them.
     */
    @Override
    protected void findView() {
        titleView = new TopBarHolder(mView);
        if (mFrom.equals("2")) {
            titleView.setTitle("政府服务");
        } else if (mFrom.equals("3")) {
            titleView.setTitle("评测报告");
        }

        titleView.setLeftBackground(ResourceHelper.getInstance(mContext).getDrawable("btn_back"));
        titleView.setLeftText("");
        titleView.setLeftClickListener(this);
        titleView.getRightButton().setVisibility(View.INVISIBLE);
        titleView.setRightBackground(ResourceHelper.getInstance(mContext).getDrawable("icon_point_instruction"));
        titleView.setDriverBarVisibility(View.VISIBLE);

        moreServiceGridview = (GridView) mView
                .findViewById(ResourceHelper.getInstance(mContext).getId("moreservice_gridview"));

        // The catalog adapter starts empty; the handler supplies the list through setCatalogs.
        mServiceListAdapter = new MoreServiceCatalogAdapter(mContext, "2");
        mServiceTypeListView = (ListView) mView.findViewById(ResourceHelper.getInstance(mContext).getId("service_list"));
        mServiceTypeListView.setAdapter(mServiceListAdapter);

        //设置层次左侧颜色等设置
        service_background.getLayoutParams().width = screenWidth / 4; //设置背景div宽度
        // Example: on a 1080-pixel-wide screen the background strip and the catalog list are both
        // 1080 / 4 = 270 pixels wide.
        mServiceTypeListView.getLayoutParams().width = screenWidth / 4; //设置Listview层级二宽度


        //Grid适配器
        mServiceGridViewAdapter = new ServiceGridAdapter2(mContext, null, (screenWidth / 3 * 2) / 3);
        // The grid cell size uses integer division: on a 1080-pixel screen, 1080 / 3 * 2 = 720,
        // then 720 / 3 = 240.
        moreServiceGridview.setAdapter(mServiceGridViewAdapter);
        moreServiceGridview.setOnItemClickListener(this);

        // Stores the position so a later reload keeps it, redraws the list highlight, and switches
        // the grid to the tapped catalog's services.
        mServiceTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                selectposition = position;
                mServiceListAdapter.setSelectedPosition(position);
                mServiceListAdapter.notifyDataSetInvalidated();
                MoreServiceResponse catalog = mServiceListAdapter.getCatalog(position);
                mServiceGridViewAdapter.setItems(catalog.services);
                mServiceGridViewAdapter.notifyDataSetChanged();

            }
        });
    }

    /**
     * 获取服务列表信息
     */
    private void getServiceListData() {
        // Cleared so a stale title is not reapplied; only a depth-2 entry in the new reply sets it
        // again.
        titleName = null;
        // The city code stored in prefs, together with mFrom, selects which catalog tree the
        // server returns.
        String cityCode = PrefsUtil.getString(getActivity(), "selected_city_code");
        ServiceProxy.getInstance(getActivity()).loadPositionByCity(mFrom, cityCode, new ServiceProxy.ServiceCallback() {

            @Override
            public void onSuccess(String jsonString) {

                // A null reply counts as failure; any other reply is parsed with caching on.
                if (jsonString != null) {
                    parseServiceList(jsonString, true);
                } else {
                    mHandler.obtainMessage(GET_MORE_SERVICE_LIST_FAIL).sendToTarget();
                }
            }

            @Override
            public void onError(int error_code) {
                // The error code is not inspected; every error leads to the same failure message.
                mHandler.obtainMessage(GET_MORE_SERVICE_LIST_FAIL).sendToTarget();
            }
        });
    }

    /**
     * 解析服务信息
     *
     * @param jsonString 服务列表的json数据
     * @param saveOrNot  是否缓存数据
     */
    private void parseServiceList(String jsonString, boolean saveOrNot) {
        // A null parse result returns without posting any message, so whatever loading state is on
        // screen stays.
        MoreServiceResponseList response = gson.fromJson(jsonString, MoreServiceResponseList.class);
        if (response == null) {
            return;
        }
        // A null body counts as failure and an empty body as no services. Only a non-empty list is
        // cached, so empty or failed replies never overwrite a stored copy.
        List<MoreServiceResponse> catalogs = response.body;
        if (catalogs != null) {
            if (catalogs.size() > 0) {
                if (saveOrNot)  //需要保存数据
                {
                    if (mFrom.equals("2")) {
                        PrefsUtil.put(mContext, GOVERN_MORE_SERVICE_LIST_KEY, jsonString);
                    } else if (mFrom.equals("3")) {
                        PrefsUtil.put(mContext, LIFE_MORE_SERVICE_LIST_KEY, jsonString);
                    }
                }

                // Created once and then reused, so the handler always reads this same list object.
                if (mServiceGroupList == null) {
                    mServiceGroupList = new ArrayList<>();
                }
                mServiceGroupList.clear();

                // Depth-3 entries become catalogs in order; a depth-2 entry supplies the title,
                // the last one winning if there are several; other depths are dropped. Example:
                // [depth2 "A", depth3 X, depth1 Z, depth3 Y] gives list [X, Y] and title "A".
                for (MoreServiceResponse catalog : catalogs) {
                    if (catalog.depth == 3) {
                        mServiceGroupList.add(catalog);
                    } else if (catalog.depth == 2) {
                        titleName = catalog.catalogName;
                    }
                }

                // Posted even when no entry had depth 3, in which case the handler gives the grid
                // null.
                mHandler.obtainMessage(GET_MORE_SERVICE_LIST_SUCCESS).sendToTarget();
            } else {
                mHandler.obtainMessage(NO_ANY_SERVICE).sendToTarget();
            }
        } else {
            mHandler.obtainMessage(GET_MORE_SERVICE_LIST_FAIL).sendToTarget();
        }
    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onClick(View v) {

        // The top bar's left button pops the back stack, returning to the previous fragment.
        if (v == titleView.getLeftButton()) {

            getActivity().getSupportFragmentManager().popBackStack();
        }

    }

    @Override
    public boolean onkeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Looks up the active profile, treating null as signed out, and the tapped service, then
     * routes by accessAuthority; values outside 1 to 4 do nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        UserModel user = AccountsDbAdapter.getInstance(getActivity()).getActiveProfile();
        MoreServiceItem service = (MoreServiceItem) mServiceGridViewAdapter.getItem(position);
        switch (service.accessAuthority) {
            case 1: // 1表示服务无需登录
                toPluginActivity(service, user);
                break;
            case 2: // 2表示服务登录后可用
                if (user == null) {
                    toLoginActivity();
                } else {
                    toPluginActivity(service, user);
                }
                break;
            case 3: // 3、4表示服务登录并通过实名制认证后才能访问
            case 4:
                if (user == null) {
                    toLoginActivity();
                } else {
                    // Only levels in this list, compared ignoring case, open the service; any
                    // other level gets a dialog offering real-name verification.
                    if (user.getmLevel().equalsIgnoreCase("0201") || user.getmLevel().equalsIgnoreCase("02")
                            || user.getmLevel().equalsIgnoreCase("0203")
                            || user.getmLevel().equalsIgnoreCase("0204")
                            || user.getmLevel().equalsIgnoreCase("0205")
                            || user.getmLevel().equalsIgnoreCase("03")) {
                        toPluginActivity(service, user);
                    } else {
                        // One listener opens the real-name screen; the other records a refusal
                        // event with the user id and city code, then dismisses the dialog held in
                        // sDialog.
                        sDialog = DialogUtil.showConfirmDialog(getActivity(), "",
                                "只有通过实名制认证的用户才能访问此服务，现在就去实名认证吗？", "放弃", "立即去", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        toRealNameFragment();
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String userid = user != null ? user.getmUserid() : ""; //UMS获取用户userid
                                        String cityCode = PrefsUtil.getString(getActivity(), "selected_city_code");
                                        StatisticProxy.getInstance().onEvent(getActivity(), "m051001",
                                                cityCode, DeviceUtils
                                                        .getAppVersionName(getActivity()), "clk_other",
                                                "拒绝实名制认证", "", userid);    //UMS统计拒绝实名认证

                                        if (sDialog != null) {
                                            sDialog.dismiss();
                                        }
                                    }
                                });
                    }
                }
                break;
        }

    }

    /**
     * Replaces the fragment_container content with the real-name screen and adds it to the back
     * stack, so back returns to this catalog. Guiyang has its own fragment and every other city
     * shares one. commitAllowingStateLoss lets the commit go ahead even after the activity has
     * saved its state.
     */
    private void toRealNameFragment() {
        if (AppConfig.city.ordinal() == AppConfig.CITYLIST.GUIYANG.ordinal()) {  //贵阳城市独立布局
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.addToBackStack("GuiYangRealNameFragment");
            transaction.replace(ResourceHelper.getInstance(getActivity()).getId("fragment_container"), new GuiYangRealNameFragment());
            transaction.commitAllowingStateLoss();
        } else {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.addToBackStack("RealNameFragment");
            transaction.replace(ResourceHelper.getInstance(getActivity()).getId("fragment_container"), new RealNameFragment());
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * 转到登陆界面
     */
    private void toLoginActivity() {
        Intent login = new Intent(getActivity(), LoginActivity.class);
        getActivity().startActivity(login);
    }

    /**
     * 跳转应用内嵌服务页面
     *
     * @param item 服务项
     */
    private void toPluginActivity(MoreServiceItem item, UserModel userModel) {
        // Three service names are handled before the generic path. One launches an external app
        // through IntentUtil and "充值" opens LoadActivity; both return without logging a click.
        // "药品快送" gets query parameters appended and then continues.
        String finalServiceUrl = item.serviceUrl;

        if ("北京交警".equals(item.serviceName)) {//北京交警
            IntentUtil.launchApp(getActivity(), "com.zcbl.bjjj_driving", "http://a.app.qq.com/o/simple.jsp?pkgname=com.zcbl.bjjj_driving");
            return;
        } else if ("药品快送".equals(item.serviceName)) {//参数from
            // Example: with a mobile number on the profile the URL becomes serviceUrl +
            // "?from=12&phone=" + number; with no profile or number only "?from=12" is added.
            finalServiceUrl += "?from=12";

            if (userModel != null) {
                if (!TextUtils.isEmpty(userModel.getmMobileNum())) {
                    finalServiceUrl += "&phone=" + userModel.getmMobileNum();
                }
            }
        } else if ("充值".equals(item.serviceName)) {
            Intent intent = new Intent(getActivity(), LoadActivity.class);
            getActivity().startActivity(intent);
            return;
        }
        // The user id is empty when the profile is null, so the click is still recorded for
        // signed-out users.
        String userid = userModel != null ? userModel.getmUserid() : ""; //UMS获取用户userid
        String cityCode = PrefsUtil.getString(getActivity(), "selected_city_code");
        StatisticProxy.getInstance().onEvent(getActivity(), "m0522", cityCode,
                DeviceUtils.getAppVersionName(getActivity()), "clk_ser", item.serviceName,
                "", userid);//UMS定制统计服务点击

        // The plugin page gets the final URL both to load and to share, plus the item's id, phone
        // and provider.
        Intent intent = new Intent(getActivity(), PluginActivity.class);
        intent.putExtra("url", finalServiceUrl);
        intent.putExtra("title", item.serviceName);
        intent.putExtra("is_micro_topic", false);
        intent.putExtra("display_top_bar", true);
        intent.putExtra("is_hide_comment", false);
        intent.putExtra("serviceid", item.serviceId);
        intent.putExtra("service_tel", item.serviceTel);
        intent.putExtra("service_provider", item.serviceProvider);
        // The right-side control is hidden only when the configured city is Xuzhou.
        intent.putExtra("is_hide_right", AppConfig.city == AppConfig.CITYLIST.XUZHOU);
        intent.putExtra("shared_tag", true);
        intent.putExtra("shared_url", finalServiceUrl);
        intent.putExtra("shared_content", item.serviceName);
        intent.putExtra("shared_title", item.serviceName);
        //超级爆款是否需要
        intent.putExtra("superState", "1".equals(item.superState));
        // The superState extra is true only when the item's field equals "1", so null or any other
        // value gives false; the serviceSuper extras are passed either way.
        intent.putExtra("serviceSuperUrl", item.serviceSuperUrl);
        intent.putExtra("serviceSuperImage", item.serviceImage);
        intent.putExtra("serviceSuperNav", item.serviceSuperNav);
        intent.putExtra("serviceSuperShareDes", item.serviceSuperShareDes);
        // The share image address is plain concatenation of baseUrl, "image/get" and the item's
        // serviceImage, with no separator added.
        String shared_image = ServerConfig.baseUrl + "image/get" + item.serviceImage;
        intent.putExtra("shared_image", shared_image);
        getActivity().startActivity(intent);
    }


}
