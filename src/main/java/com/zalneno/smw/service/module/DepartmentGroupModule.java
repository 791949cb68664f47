/*
 * Shows a service group as an optional header and a horizontally scrolling grid of image tiles
 * with two rows, one tile per child service. init inflates or reuses the host view and resolves
 * every layout and view id by name through ResourceHelper instead of through R constants. bindData
 * fills the header and trims the child list to contentShowNum when that count is in range. It then
 * installs a new GridLayoutManager and a new DepartmentAdapter on the RecyclerView. The adapter
 * sizes each tile from the screen width, loads its image with the shared display options and sends
 * taps through ServiceClickHandler.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.utils.ResourceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DepartmentGroupModule extends ServiceModule implements
        ServiceView {

    public DepartmentGroupModule(Context context, String moduleId) {
        super(context, moduleId);
        init();
    }

    public DepartmentGroupModule(View view, String moduleId) {
        super(view, moduleId);
        init();
    }

    @Override
    protected void init() {
        if (hostView == null)
            hostView = View.inflate(context, ResourceHelper.getInstance(context).getLayoutId("gui_zhou_city_department_item"), null);
        // Every id here is looked up by resource name at run time, so renaming an id in the layout
        // also means changing the matching string.
        recyclerView = (RecyclerView) hostView.findViewById(ResourceHelper.getInstance(context).getId("guizhou_department_recyclerView"));//R.id.guizhou_department_recyclerView

        icon = (ImageView) hostView.findViewById(ResourceHelper.getInstance(context).getId("guizhou_department_icon"));
        titleLayout = (LinearLayout) hostView.findViewById(ResourceHelper.getInstance(context).getId("guizhou_department_layout"));
        title = (TextView) hostView.findViewById(ResourceHelper.getInstance(context).getId("guizhou_department_tv_title"));//R.id.guizhou_department_tv_title
        moreIcon = (ImageView) hostView.findViewById(ResourceHelper.getInstance(context).getId("guizhou_department_more"));
        buildDisplayOptions();
    }

    private RecyclerView recyclerView;
    private LinearLayout titleLayout;
    private ImageView icon;
    private TextView title;
    private ImageView moreIcon;
    /**
     * Written by bindData; tile sizes are worked out in setItemSize from the screen width, not
     * from this field.
     */
    private int itemWidth;

    private DisplayImageOptions displayOptions;

    /**
     * Empty URIs and failed loads show the same loading drawable; bitmaps are cached in memory and
     * on disk and decoded as RGB_565.
     */
    private void buildDisplayOptions() {
        displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(ResourceHelper.getInstance(context).getDrawableId("guizhou_com_loading_new_190"))//R.drawable.guizhou_com_loading_new_190
                .showImageOnFail(ResourceHelper.getInstance(context).getDrawableId("guizhou_com_loading_new_190"))//R.drawable.guizhou_com_loading_new_190
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * This loadImage takes a complete URI, so each caller builds the server image path itself
     * before calling it.
     */
    private void loadImage(ImageView imageView, String imageUrl) {
        ImageLoader.getInstance().displayImage(imageUrl, imageView, displayOptions);
    }

    /**
     * data must be a GroupResponse with non-null contents. width / 4 is kept as the item width,
     * e.g. 1080 gives 270.
     */
    @Override
    public void bindData(Object data, final int width) {
        itemWidth = width / 4;
        final QueryServiceGroupResponse.GroupResponse contentBean = ((QueryServiceGroupResponse.GroupResponse) data);
        bindHeader(contentBean);
        // The count is used only when it lies between 1 and contents.size(); for example, showNum
        // 4 with 10 entries shows 4 tiles, while showNum 0 or 12 shows all 10.
        if (contentBean.contentShowNum > 0
                && contentBean.contentShowNum <= contentBean.contents.size()) {
            // subList returns a view backed by contents, so later changes to contents show through
            // in the adapter's list.
            List<QueryServiceGroupResponse.GroupResponse> list = contentBean.contents.subList(0,
                    contentBean.contentShowNum);
            setupList(list);
        } else {
            setupList(contentBean.contents);
        }
    }

    private void setupList(List<QueryServiceGroupResponse.GroupResponse> list) { //设置列表
        // With horizontal orientation, the span count is the number of rows, so two spans give two
        // rows that fill column by column and scroll sideways.
        setupLayoutManager(2); //设置分布显示
        // A new adapter and a new layout manager are made on every bind, replacing whatever the
        // RecyclerView held before.
        DepartmentAdapter adapter = new DepartmentAdapter(list, context); //设置内容item
        recyclerView.setAdapter(adapter);
    }

    private void setupLayoutManager(int spanCount) {
        int orientation = GridLayoutManager.HORIZONTAL; //横向并列排列
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, spanCount);
        gridLayoutManager.setOrientation(orientation);
        gridLayoutManager.setSmoothScrollbarEnabled(true);
        gridLayoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        // With nested scrolling off, this list does not pass its scroll events on to a
        // nested-scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
    }

    private void bindHeader(QueryServiceGroupResponse.GroupResponse contentBean) { //头部列表内容显示
        // isEmpty is called directly on contentName, so the name must be non-null here.
        if ((contentBean.contentName).isEmpty()) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
            title.setText(contentBean.contentName);
            // When contentImage is null or empty, no load starts and the icon stays as it was; its
            // visibility is not changed here.
            if (contentBean.contentImage != null && !contentBean.contentImage.isEmpty()) {
                String uri = ServerConfig.baseUrl + "image/get" + contentBean.contentImage;
                loadImage(icon, uri);
            }
        }
    }

    private class DepartmentAdapter extends
            RecyclerView.Adapter<DepartmentAdapter.DepartmentViewHolder> {
        private final List<QueryServiceGroupResponse.GroupResponse> items;
        private final Context context;
        private LayoutInflater inflater;

        public DepartmentAdapter(List<QueryServiceGroupResponse.GroupResponse> items,
                                 Context context) {
            this.items = items;
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public DepartmentViewHolder onCreateViewHolder(ViewGroup parent,
                                                       int viewType) {
            // Inflating with a null parent means the root layout parameters of the row's layout
            // are not applied, and setItemSize then sets the image size itself.
            View parentView = inflater.inflate(ResourceHelper.getInstance(context).getLayoutId("department_recyclerview_item_2"), null);
            return new DepartmentViewHolder(parentView);
        }

        @Override
        public void onBindViewHolder(DepartmentViewHolder holder, int position) {
            QueryServiceGroupResponse.GroupResponse response = items.get(position);
            // contentImage is appended directly after "image/get", in the same way as in
            // bindHeader.
            String smallPicUrl = ServerConfig.baseUrl + "image/get"
                    + response.contentImage;
            setItemSize(holder.image);
            loadImage(holder.image, smallPicUrl);
            holder.image.setOnClickListener(ServiceClickHandler.createClickListener(parentFragment, response, "m"));
        }

        // 设置图片大小为屏幕宽度的2/7, 高度按1.5的比例缩放
        private void setItemSize(ImageView iv) {
            int half_width = getScreenItemWidth();
            // The division is done before the multiplication; on a 1080-pixel-wide screen, 1080 /
            // 7 gives 154, times 2 gives 308 wide, and 308 / 1.5 gives 205 high.
            int void_width = (half_width / 7) * 2;
            // LinearLayout.LayoutParams are used, so the image's parent in the row layout has to
            // be a LinearLayout for this size to take effect.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    void_width, (int) (void_width / 1.5));
            iv.setLayoutParams(params);
        }

        /**
         * Returns the full display width in pixels from the context's resources, not the width
         * passed to bindData.
         */
        private int getScreenItemWidth() {
            DisplayMetrics displayMetrics = context.getResources()
                    .getDisplayMetrics();
            @SuppressWarnings("unused")
            int displayHeightPixels = displayMetrics.heightPixels;
            int displayWidthPixels = displayMetrics.widthPixels;
            return displayWidthPixels;
        }

        class DepartmentViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout imageLayout;
            private ImageView image;

            public DepartmentViewHolder(View itemView) {
                super(itemView);
                imageLayout = (LinearLayout) itemView
                        .findViewById(ResourceHelper.getInstance(context).getId("guizhou_department_twosmall_imagell"));
                image = (ImageView) itemView
                        .findViewById(ResourceHelper.getInstance(context).getId("guizhou_department_twosmall_image_one"));
            }
        }
    }

}
