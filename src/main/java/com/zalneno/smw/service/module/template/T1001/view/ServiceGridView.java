/*
 * Binds the item list of a ServiceItemData to a RecyclerView through T1001Adapter. The layout is a
 * horizontal GridLayoutManager whose span count equals the item count, so n items fill n rows of
 * one column. The first non-empty bind creates the layout manager and the adapter. Later binds
 * update the span count, swap the list and refresh. A null bind drops the adapter, so the next
 * bind builds it again. Both constructors run init, which sets up swipe touch handling and bottom
 * spacing.
 */
package com.zalneno.smw.service.module.template.T1001.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalneno.guiyang.R;
import com.zalneno.smw.service.module.ServiceModule;
import com.zalneno.smw.service.module.template.T1001.model.ServiceItem;
import com.zalneno.smw.service.module.template.T1001.model.ServiceItemData;
import com.zalneno.smw.service.module.template.T1001.adapter.T1001Adapter;
import com.zalneno.smw.ui.widget.SwipeItemLayout;

import java.util.List;

/**
 * T1001 模板视图：横向网格展示服务项
 */
public class ServiceGridView extends ServiceModule {

    private RecyclerView recyclerView;

    private T1001Adapter adapter;

    public ServiceGridView(Context context, String pid) {
        super(context, pid);
        init();
    }


    public ServiceGridView(View view, String pid) {
        super(view, pid);
        init();
    }

    @Override
    protected void init() {
        // 视图初始化
        if (hostView == null) {
            // Inflated only when hostView is still null, so a view handed to the View constructor
            // is reused.
            hostView = View.inflate(context, R.layout.t1001_layout, null);
        }
        recyclerView = (RecyclerView) hostView.findViewById(R.id.recyclerview);
        recyclerView.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(parentFragment.getContext()));
        // Leaves a 17 px gap below every item.
        recyclerView.addItemDecoration(new SpacingDecoration(17));
    }

    @Override
    public void bindData(Object data, int position) {
        // With the adapter cleared to null, the next non-null bind goes through bindAdapter and
        // rebuilds the layout manager.
        if (data == null) {
            recyclerView.setAdapter(null);
            adapter = null;
            return;
        }

        List<ServiceItem> list = ((ServiceItemData) data).items;
        if (adapter == null) {
            bindAdapter(list);
        } else {
            // GridLayoutManager rejects a span count below 1, so an empty list keeps the old count
            // and only the list is swapped. The cast is valid because an adapter only exists after
            // setupLayoutManager has run.
            if (list.size() > 0) {
                ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(list.size());
            }
            adapter.setMessageList(list);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 适配器绑定数据
     */
    private void bindAdapter(List<ServiceItem> list) {
        // For an empty list neither the layout manager nor the adapter is created, so adapter
        // stays null and the next bind tries again.
        if (list.size() > 0) {
            setupLayoutManager(list.size());
            adapter = new T1001Adapter(parentFragment, list);
            recyclerView.setAdapter(adapter);
        }
    }

    private class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                RecyclerView recyclerView, RecyclerView.State state) {
            // Only the bottom offset is set; the other sides stay at zero.
            outRect.bottom = spacing;

        }
    }

    private void setupLayoutManager(int spanCount) {
        GridLayoutManager manager = new GridLayoutManager(this.context, spanCount);
        manager.setOrientation(GridLayoutManager.HORIZONTAL);
        manager.setSmoothScrollbarEnabled(true);
        manager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
    }
    @Override
    public void onPause() {

    }
}
