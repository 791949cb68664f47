/*
 * Renders one service group as a titled block with a LinearLayout of item views, each a quarter of
 * the given width. init inflates the layout only when no root view was supplied and looks up the
 * child views that bindData then fills. On each bind, any old item whose tag matches an entry is
 * reused, and the rest are built through GroupServiceAdapter with a click listener from
 * ServiceClickHandler.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.ui.adapter.GroupServiceAdapter;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.ResourceHelper;

import java.util.List;

/**
 * 服务中的分组，大小分类中的Group
 *
 */
public class ServiceGroupModule extends ServiceModule {

    LinearLayout serviceList;

    ImageView iconView;

    ImageView groupIcon;

    TextView titleView;

    View titleBar;

    public ServiceGroupModule(Context context, String moduleId) {
        super(context, moduleId);
        init();
    }

    public ServiceGroupModule(View rootView, String moduleId) {
        super(rootView, moduleId);
        init();
    }

    @Override
    public void bindData(Object data, int screenWidth) {
        if (data != null) {

            QueryServiceGroupResponse.GroupResponse response = ((QueryServiceGroupResponse.GroupResponse) data);
            // Null contents returns before the title is touched, so the previous title and items
            // stay.
            if (response.contents == null)
                return;
            List<QueryServiceGroupResponse.GroupResponse> list = response.contents;
            titleView.setText(response.contentName);
            // An empty name hides the title bar and a non-empty one shows it; a null name leaves
            // its visibility as it was.
            if(response.contentName!=null && response.contentName.isEmpty()) {
            	titleBar.setVisibility(View.GONE);
            } else if (response.contentName != null) {
            	titleBar.setVisibility(View.VISIBLE);
            }
            View[] oldChildList = DeviceUtils.getChildViews(serviceList);
            serviceList.removeAllViews();

            // 一行显示4个
            int itemWidth = screenWidth / 4;

            GroupServiceAdapter adapter = new GroupServiceAdapter(super.parentFragment, list, itemWidth, moduleId);
            if (response.contentImage != null)
                adapter.loadServiceImage(groupIcon, response.contentImage);
            for (int i = 0; i < adapter.getCount(); i++) {
                // Matched old items are added back unchanged and keep the width and listener set
                // when they were created.
                View anItem = DeviceUtils.findViewByTag(oldChildList, list.get(i));
                if (anItem == null) {
                    anItem = adapter.getView(i, null, null);
                    anItem.setTag(list.get(i));
                    anItem.setOnClickListener(ServiceClickHandler.createClickListener(parentFragment, list.get(i), moduleId));

                    serviceList.addView(anItem);

                    // Width is set after addView, since a view built with a null parent may have
                    // no layout params until it is added.
                    ViewGroup.LayoutParams lp = anItem.getLayoutParams();
                    lp.width = itemWidth;
                    anItem.invalidate();
                } else {
                    serviceList.addView(anItem);
                }
            }
        }
    }

    @Override
    protected void init() {
        ResourceHelper helper = ResourceHelper.getInstance(context);
        if (super.hostView == null)
            super.hostView = View.inflate(super.context, helper.getLayout("my_credential_view"), null);
        titleBar = super.hostView.findViewById(helper.getId("ll_title_bar"));
        groupIcon = (ImageView) super.hostView.findViewById(helper.getId("online_group_icon"));
        iconView = (ImageView) super.hostView.findViewById(helper.getId("iv_icon"));
        titleView = (TextView) super.hostView.findViewById(helper.getId("title_tv"));
        serviceList = (LinearLayout) super.hostView.findViewById(helper.getId("service_list_gridview"));
    }

}
