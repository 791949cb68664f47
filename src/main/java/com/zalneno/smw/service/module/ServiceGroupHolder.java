/*
 * Renders one service group as a horizontal row of up to five MessageItemView cells inside a white
 * LinearLayout. init inflates the template when no root view was supplied and finds the container.
 * bindData pauses and replaces the previous cells, gives each new cell equal weight and hides the
 * last cell's divider, and onPause2 forwards to each current cell.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.utils.ResourceHelper;

public class ServiceGroupHolder extends ServiceModule {

    ResourceHelper resources;
    LinearLayout container;
    MessageItemView[] itemViews;

    public ServiceGroupHolder(Context context, String habbitValue) {
        super(context, habbitValue);
        init();
    }
    public ServiceGroupHolder(View root, String habbitValue) {
        super(root, habbitValue);
        init();
    }

    @Override
    public void bindData(Object data, int width) {
        QueryServiceGroupResponse.GroupResponse group = (QueryServiceGroupResponse.GroupResponse) data;
        // Old cells get onPause2 before the array is replaced, so none is dropped while still
        // active.
        container.removeAllViews();
        if (itemViews != null) {
            for (MessageItemView iv : itemViews) {
                iv.onPause2();
            }
        }
        // 最多显示5项
        final int count = Math.min(group.contents.size(), 5);
        this.itemViews = new MessageItemView[count];
        MessageItemView preView = null;
        for (int j = 0; j < count; j++) {
            QueryServiceGroupResponse.GroupResponse content = group.contents.get(j);
            MessageItemView view = new MessageItemView(context, moduleId);
            view.bindData(content, width);
            container.addView(view.getView());
            ((LinearLayout.LayoutParams) view.getView().getLayoutParams()).weight = (float) 1;

            view.divider.setVisibility(View.VISIBLE);
            preView = view;
            itemViews[j] = view;
        }
        container.setWeightSum(count);
        // The last cell's divider is hidden so dividers appear only between cells.
        if (null != preView) {
            preView.divider.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPause2() {
        if (itemViews != null) {
            for (MessageItemView iv : itemViews) {
                iv.onPause2();
            }
        }
    }

    @Override
    protected void init() {
        resources = ResourceHelper.getInstance(context);
        if(hostView == null){
            hostView = View.inflate(context, resources.getLayoutId("abs_service_view_template"), null);
        }
        container = (LinearLayout)hostView.findViewById(resources.getId("ll_container"));
        // Starts at five slots; bindData replaces this with the actual cell count.
        container.setWeightSum(5);
        container.setBackgroundColor(Color.WHITE);
    }

}
