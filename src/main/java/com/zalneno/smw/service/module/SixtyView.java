/*
 * Shows two grid pages, recommend and service, which are switched by two buttons. bindData takes
 * the first two child groups of a GroupResponse, and setupPages creates the pager once, then
 * refills each page's list in place. Each page's adapter is created only on first use. A tap on a
 * grid cell reads the active profile and goes through handleAccess, which opens the item in
 * PluginActivity, sends the user to login, or asks for real-name verification, depending on
 * accessAuthority and the user's level. The last service cell instead opens CustomServiceFragment
 * for the second group.
 */
package com.zalneno.smw.service.module;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dc.statistic.StatisticProxy;
import com.zalneno.guiyang.R;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.model.QueryServiceGroupResponse.GroupResponse;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.service.module.adapter.SixtyGridViewAdapter;
import com.zalneno.smw.service.module.adapter.SixtyGridViewAdapter1;
import com.zalneno.smw.service.module.adapter.SixtyViewPagerAdapter;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.ui.fragment.CustomServiceFragment;
import com.zalneno.smw.ui.fragment.realname.GuiYangRealNameFragment;
import com.zalneno.smw.ui.fragment.realname.RealNameFragment;
import com.zalneno.smw.ui.widget.NoScrollViewPager;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.PrefsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页两页服务宫格模块（推荐 / 服务）
 */

public class SixtyView extends ServiceModule implements ServiceView {


    @BindView(R.id.tuijian)
    Button tuijian;
    @BindView(R.id.shoucang)
    Button shoucang;
    @BindView(R.id.shangyizhang)
    Button shangyizhang;
    @BindView(R.id.xiayizhang)
    Button xiayizhang;
    /**
     * init calls setNoScroll(true) on this pager, and onViewClicked changes its page through
     * setCurrentItem.
     */
    @BindView(R.id.sixty_viewpager)
    NoScrollViewPager viewpage;
    private GridView recommendGrid;
    private GridView serviceGrid;
    private View recommendPage, servicePage;
    private SixtyViewPagerAdapter pagerAdapter;
    private SixtyGridViewAdapter1 serviceGridAdapter;
    private SixtyGridViewAdapter gridAdapter;
    private Dialog dialog;
    /**
     * Holds the second child group of the most recently bound response. The custom-service cell
     * reads this field at tap time, so a later bind changes what that cell opens.
     */
    private GroupResponse currentGroup;
    private int itemWidth;

    public SixtyView(Context context, String moduleId) {
        super(context, moduleId);
        init();
    }

    public SixtyView(View view, String moduleId) {
        super(view, moduleId);
        init();
    }

    @Override
    protected void init() {
        if (hostView == null) {
            hostView = View.inflate(context, R.layout.sixty_item, null);
            ButterKnife.bind(this, hostView);
            viewpage.setNoScroll(true);
        }

    }

    @Override
    public void bindData(Object data, int width) {
        // A quarter of the width, passed on to CustomServiceFragment as its item width. For
        // example, 1080 gives 270.
        itemWidth = width / 4;
        QueryServiceGroupResponse.GroupResponse response = (QueryServiceGroupResponse.GroupResponse) data;
        // Null data, null contents or fewer than two child groups return without touching the
        // pages, so the last bound grids stay as they were.
        if (response == null || response.contents == null || response.contents.size() < 2) {
            return;
        }

        List<GroupResponse> groups = response.contents;
        // Index 0 feeds the recommend page and index 1 the service page. Either group's own
        // contents may be null or empty, and setupPages then skips that page.
        List<GroupResponse> recommendContents = groups.get(0).contents;
        List<GroupResponse> serviceContents = groups.get(1).contents;
        currentGroup = groups.get(1);
        setupPages(recommendContents, serviceContents);
    }

    private void setupPages(List<QueryServiceGroupResponse.GroupResponse> recommendContents, List<QueryServiceGroupResponse.GroupResponse> serviceContents) {
        // The pager and both page views are created on the first successful bind only. Later binds
        // reuse them, so the grids inside keep their adapters.
        if (pagerAdapter == null) {
            recommendPage = View.inflate(context, R.layout.sixty_recler_item, null);
            servicePage = View.inflate(context, R.layout.sixty_recler_item, null);
            List<View> pages = new ArrayList<>();
            pages.add(recommendPage);
            pages.add(servicePage);
            pagerAdapter = new SixtyViewPagerAdapter(pages);
            viewpage.setAdapter(pagerAdapter);
        }

        if (recommendContents != null && recommendContents.size() > 0) {
            setupRecommendGrid(recommendPage, recommendContents);
        }
        if (serviceContents != null && serviceContents.size() > 0) {
            setupServiceGrid(servicePage, serviceContents);
        }
    }

    /**
     * Backs the service adapter and is read by its click listener. It is cleared and refilled on
     * each bind rather than replaced, so the adapter keeps seeing the same list.
     */
    List<GroupResponse> visibleItems = new ArrayList<GroupResponse>();


    private void setupServiceGrid(View view, List<GroupResponse> items) {
        visibleItems.clear();
        // Keeps only items whose isGroup is "01" and stops once nine are kept. For example, 15
        // items with 12 of them marked "01" keep the first nine marked ones.
        for (int i = 0; i < items.size(); i++) {
            GroupResponse groupResponse = items.get(i);
            if ("01".equals(groupResponse.isGroup)) {
                visibleItems.add(groupResponse);
            }
            if (visibleItems.size() == 9) { break; }
        }
        // the last cell opens the custom service page
        if (visibleItems.size() < 10) {
            GroupResponse groupResponse = new GroupResponse();
            groupResponse.locationPic = true;
            visibleItems.add(groupResponse);
        }
        if (serviceGridAdapter == null) {
            serviceGrid = (GridView) view.findViewById(R.id.sixty_recler_item_gridview);
            serviceGridAdapter = new SixtyGridViewAdapter1(context, visibleItems);
            serviceGrid.setAdapter(serviceGridAdapter);
            serviceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    AccountsDbAdapter dbAdapter = AccountsDbAdapter.getInstance(context);
                    // The profile is read again on each tap, so a login or logout that happened
                    // after the bind is taken into account.
                    UserModel user = dbAdapter.getActiveProfile();
                    // Index size - 1 is always the placeholder. It needs a profile and otherwise
                    // opens login, while every other cell goes through handleAccess.
                    if (i == visibleItems.size() - 1) {
                            if (user != null)
                                parentFragment.pushFragment(new CustomServiceFragment(currentGroup, currentGroup.contentName, itemWidth, currentGroup
                                        .contentId, moduleId, true));
                            else openLogin();
                        } else {
                            QueryServiceGroupResponse.GroupResponse groupResponse = visibleItems.get(i);
                            handleAccess(user, groupResponse);
                        }
                    }

            });
        } else {
            // The adapter already holds visibleItems, so a refresh is enough and the click
            // listener is not registered again.
            serviceGridAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Shared by the recommend adapter and its click listener. It is cleared and refilled in place,
     * never reassigned.
     */
    private final List<GroupResponse> recommendItems = new ArrayList<GroupResponse>();

    private void setupRecommendGrid(View view, final List<GroupResponse> items) {
        recommendItems.clear();
        // Unlike the service page, every item is kept here, with no filter and no placeholder
        // cell.
        recommendItems.addAll(items);
        if (gridAdapter == null) {
            recommendGrid = (GridView) view.findViewById(R.id.sixty_recler_item_gridview);
            gridAdapter = new SixtyGridViewAdapter(context, recommendItems);
            recommendGrid.setAdapter(gridAdapter);
            recommendGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    AccountsDbAdapter dbAdapter = AccountsDbAdapter.getInstance(context);
                    UserModel user = dbAdapter.getActiveProfile();
                    // The grid position maps straight onto recommendItems, because no cell is
                    // added to that list.
                    GroupResponse response = recommendItems.get(i);
                    handleAccess(user, response);
                }
            });
        } else {
            gridAdapter.notifyDataSetChanged();
        }

    }

    private void openPlugin(GroupResponse response) {
        // Passes the item's URL, name and id to PluginActivity with every boolean extra set to
        // false, and starts the activity from the module's context.
        Intent intent = new Intent(context, PluginActivity.class);
        intent.putExtra("url", response.contentUrl);
        intent.putExtra("title", response.contentName);
        intent.putExtra("is_micro_topic", false);
        intent.putExtra("display_top_bar", false);
        intent.putExtra("is_hide_right", false);
        intent.putExtra("is_hide_collect", false);
        intent.putExtra("is_hide_comment", false);
        intent.putExtra("serviceid", response.contentId);
        intent.putExtra("shared_tag", false);
        context.startActivity(intent);
    }

    private void openLogin() {
        // Starts login from the parent fragment's activity, so the fragment must be attached when
        // a cell is tapped.
        Activity activity = parentFragment.getActivity();
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onPause2() {
        super.onPause2();
    }

    /**
     * Shows page 0 or page 1. On the first page shangyizhang is shown and xiayizhang is set to
     * INVISIBLE, and on the second page the reverse; INVISIBLE keeps the hidden button's space in
     * the layout.
     */
    @OnClick({R.id.tuijian, R.id.shoucang})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tuijian:
                viewpage.setCurrentItem(0);
                xiayizhang.setVisibility(View.INVISIBLE);
                shangyizhang.setVisibility(View.VISIBLE);
                break;
            case R.id.shoucang:
                viewpage.setCurrentItem(1);
                shangyizhang.setVisibility(View.INVISIBLE);
                xiayizhang.setVisibility(View.VISIBLE);
                break;
        }
    }

    @OnClick({R.id.tuijian, R.id.shoucang, R.id.shangyizhang, R.id.xiayizhang, R.id.sixty_viewpager})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tuijian:

                break;
            case R.id.shoucang:

                break;
            case R.id.shangyizhang:

                break;
            case R.id.xiayizhang:

                break;
            case R.id.sixty_viewpager:

                break;
        }
    }

    private void openRealName() {
        // Compares the enum ordinals of the configured city, so GUIYANG gets its own real-name
        // fragment and every other city gets the generic one.
        if (AppConfig.city.ordinal() == AppConfig.CITYLIST.GUIYANG.ordinal()) {
            parentFragment.pushFragment(new GuiYangRealNameFragment());
        } else {
            parentFragment.pushFragment(new RealNameFragment());
        }
    }


    // accessAuthority: 1 不验证；2 需登录；3、4 需实名认证
    private void handleAccess(final UserModel user, final GroupResponse response) {
        switch (response.accessAuthority) {
            case 1:
                openPlugin(response);
                break;
            case 2:
                if (user != null)
                    openPlugin(response);
                else openLogin();
                break;
            case 3:
            case 4:
                if (user != null) {
                    // The levels 02, 0203, 0204, 0205 and 03, compared without regard to case,
                    // count as verified and open the item. Any other level shows the confirm
                    // dialog instead.
                    if (!user.getmLevel().equalsIgnoreCase("02") && !user.getmLevel().equalsIgnoreCase("0203") && !user.getmLevel().equalsIgnoreCase
                            ("0204") && !user.getmLevel().equalsIgnoreCase("0205") && !user.getmLevel().equalsIgnoreCase("03")) {
                        // The dialog is kept in a field so that both button listeners can dismiss
                        // it after they act.
                        dialog = DialogUtil.showConfirmDialog(context, "", "只有通过实名制认证的用户才能访问此服务，现在就去实名认证吗？", "放弃",
                                "立即去", new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // Confirming pushes the real-name page first and then
                                        // dismisses the dialog.
                                        openRealName();
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                    }
                                }, new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        String userId = user == null ? "" : user.getmUserid();
                                        String city_code = PrefsUtil.getString(context, "selected_city_code");
                                        // Declining records a statistics event with the selected
                                        // city code, the app key and the user id, then dismisses
                                        // the dialog.
                                        StatisticProxy.getInstance().onEvent(context, "m051001", city_code, DeviceUtils.getAppKey(context),
                                                "clk_other", "拒绝实名制认证", "", userId);
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                    }
                                });
                    } else {
                        openPlugin(response);
                    }
                } else {
                    openLogin();
                }
                break;
            // Any accessAuthority value other than 1 to 4 ends here, and the tap does nothing.
            default:
                break;
        }
    }
}
