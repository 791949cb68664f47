/*
 * Renders a titled group of services in an ExtendGridview, capping how many are shown and offering
 * a "more" control that opens the full list. init inflates the layout when none was supplied and
 * finds the views by name. bindData sets the title and decides whether the "more" area is visible
 * and what it opens. It also styles the grid, builds a new GroupServiceAdapter, loads the group
 * icon through that adapter and asks the page's scroll view for focus. onItemClick reads the full
 * list from the grid's tag and passes the tapped entry to clickFactory.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.guiyang.R;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.QueryServiceGroupResponse.GroupResponse;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.ui.adapter.GroupServiceAdapter;
import com.zalneno.smw.ui.fragment.ServiceDetailFragment;
import com.zalneno.smw.ui.widget.ExtendGridview;
import com.zalneno.smw.utils.ResourceHelper;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.List;

public class ServiceListVerticalItem extends ServiceModule implements
        AdapterView.OnItemClickListener,
        ServiceView{
    // 服务图标、名称
    ImageView groupIcon = null;
    TextView titleView = null;
    // 服务网格视图
    ExtendGridview gridView = null;
    // contentLayout 所有内容布局
    LinearLayout contentLayout = null;
    //查看更多布局
    LinearLayout moreLayout = null;
    TextView moreTitleView = null;

    // ServiceItem点击事件响应类
    ServiceClickHandler clickFactory;
    
    boolean expanded;       // 是否展开

    public ServiceListVerticalItem(Context context,String moduleId) {
        super(context,moduleId);
        init();
    }

    public ServiceListVerticalItem(View view,String moduleId) {
        super(view,moduleId);
        init();
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    /**
     * 初始化视图
     */
    protected void init() {

        // A supplied view is reused as is; only a missing one is inflated here.
        if(hostView == null)
            hostView = View.inflate(context, R.layout.service_list_vertical_item, null);
        titleView = (TextView) hostView.findViewById(ResourceHelper
                .from(context).id("title_tv"));
        gridView = (ExtendGridview) hostView.findViewById(ResourceHelper
                .from(context).id("service_list_gridview"));
        groupIcon = (ImageView) hostView.findViewById(ResourceHelper
                .from(context).id("online_group_icon"));
        moreLayout = (LinearLayout) hostView.findViewById(ResourceHelper.from(context).id("iv_more_service"));
        moreTitleView = (TextView) hostView.findViewById(ResourceHelper.from(context).id("iv_more_service_title"));
        // The more-title is shown only for the ZHANGJIAGANG city setting.
        if (AppConfig.city == AppConfig.CITYLIST.ZHANGJIAGANG) {
            moreTitleView.setVisibility(View.VISIBLE);
        }
        contentLayout = (LinearLayout) hostView.findViewById(ResourceHelper.from(context).id("item_content_layout"));
    }

    @Override
    public void bindData(Object data, final int width) {
        // If the fragment is detached and has no context, nothing is bound and the views keep
        // their old state.
        if (parentFragment.getContext() == null) {
            return;
        }
        // data must be a non-null GroupResponse, since its fields are read without a check below.
        final GroupResponse lastTemplate = (GroupResponse) data;
        //itemWidth作为参数传到ServiceDetailFragment
        final int itemWidth = width / 4;

        // Re-runs the view lookup if the title view was never found, before any view is used.
        if (titleView == null) {
            init();
        }
        titleView.setText(lastTemplate.contentName);

        List<GroupResponse> contents = lastTemplate.contents;
        // 这里讲contents设置保护，当contentShowNum不存在，或者这块服务未超出显示个数，显示更多布局将隐藏，页面也无法点击更多操作
        if (contents != null) {
            // Example with contentShowNum 8. With 12 children the grid gets the first 8 and the
            // "more" area shows. With 8 or fewer children, a contentShowNum of 0 or less, or null
            // contents, the area is INVISIBLE and still takes up its space.
            if (lastTemplate.contentShowNum > 0) {
                if (contents.size() > lastTemplate.contentShowNum) {
                    // subList is a view of the first contentShowNum entries of the original list,
                    // not a separate copy.
                    contents = contents.subList(0, lastTemplate.contentShowNum);
                    moreLayout.setVisibility(View.VISIBLE);

                    // In the GUIZHOU city setting "more" opens PluginActivity on a fixed page with
                    // display flags. Everywhere else it pushes ServiceDetailFragment.
                    if (AppConfig.city == AppConfig.CITYLIST.GUIZHOU) {
                        moreLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent serviceListIntent = new Intent(context, PluginActivity.class);
                                serviceListIntent.putExtra("url", "http://uat.portal.example/ht/service/pages/service-list.html");
                                serviceListIntent.putExtra("is_micro_topic", true);
                                serviceListIntent.putExtra("is_hide_right", true);
                                serviceListIntent.putExtra("display_top_bar", true);
                                serviceListIntent.putExtra("is_hide_collect", true);
                                serviceListIntent.putExtra("superState", false);
                                context.startActivity(serviceListIntent);
                            }
                        });
                    } else {
                        moreLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The detail page gets the full, uncapped list and the
                                // quarter-width itemWidth, not the capped list shown here.
                                parentFragment.pushFragment(new ServiceDetailFragment(lastTemplate.contents, lastTemplate.contentName, itemWidth, lastTemplate.contentId, moduleId));
                            }
                        });
                    }
                } else {
                    moreLayout.setVisibility(View.INVISIBLE);
                }
            } else {
                moreLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            moreLayout.setVisibility(View.INVISIBLE);
        }

        // 标题为空时隐藏标题布局
        if (TextUtils.isEmpty(lastTemplate.contentName) && contentLayout != null) {
            contentLayout.setVisibility(View.GONE);
        } else if (contentLayout != null) {
            contentLayout.setVisibility(View.VISIBLE);
        }
        //设置网格线模式和网格颜色
        if (lastTemplate.getServiceViewStyle() == 21) {
            gridView.setGridMode(2);
            gridView.setGridColor(Color.LTGRAY);
            gridView.setGridLineWidth(1.0f);
            gridView.setSkipFirstRowBorder(true);
        } else {
            gridView.setGridMode(0);
        }

        // A fresh adapter is created on each bind, with the capped list and a cell width of width
        // / 4, the same value as itemWidth.
        GroupServiceAdapter adapter = new GroupServiceAdapter(parentFragment,
                contents, width / 4,
                moduleId);

        gridView.setAdapter(adapter);
        // The tag holds the full list for onItemClick. Because the capped list starts at index 0,
        // a grid position points to the same entry in both lists.
        gridView.setTag(lastTemplate.contents);
        // Style 21 also gives the adapter 40dp padding and turns on its reserved flag.
        if (lastTemplate.getServiceViewStyle() == 21) {
            adapter.setPaddingDp(40.0f);
            adapter.setReserved(true);
        }
        if (lastTemplate.contentImage != null && !lastTemplate.contentImage.isEmpty()) {
            groupIcon.setVisibility(View.VISIBLE);
            String url = ServerConfig.baseUrl + "image/get" + lastTemplate.contentImage;
            // The group icon loads through the adapter's own image loader, using the URL built
            // from the icon path.
            adapter.loadServiceImage(groupIcon, url);
        } else {
            groupIcon.setVisibility(View.GONE);
        }
        requestScrollFocus();
    }

    /**
     * Asks the page's PullToRefreshScrollView to take focus in touch mode after a bind.
     */
    private void requestScrollFocus() {
        try {
            // If the parent fragment is not an AbsServiceFragment or its scroll view is null, the
            // exception is swallowed and no focus is requested.
            PullToRefreshScrollView mRefreshScrollView = ((AbsServiceFragment)parentFragment).mRefreshScrollView;
            mRefreshScrollView.setFocusableInTouchMode(true);
            mRefreshScrollView.requestFocus();
        }catch(Exception e) {
            //do nothing
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Log.e("Picker", "ServiceGridView::onItemClick, position = " + position);
        // The position indexes the full list that bindData stored in the grid's tag.
        List<GroupResponse> contents = (List<GroupResponse>) parent.getTag();
        clickFactory.open(contents.get(position));
    }

    @Override
    public View getView() {
        return hostView;
    }
}
