/*
 * Shows a service channel as a header row above a sideways-scrolling grid of image tiles.
 * Construction either inflates the channel layout or reuses a given host view, then init finds the
 * child views and builds the shared image options. A caller then calls bindData with a
 * GroupResponse: bindHeader fills the title row, and bindList installs a fresh two-row grid and
 * adapter over the chosen contents. The inner adapter loads each tile image with the shared
 * options, and tapping the first tile pushes a GuiZhouFragment onto the parent fragment.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.ChannelInformation;
import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.ui.fragment.GuiZhouFragment;
import com.zalneno.smw.utils.ResourceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 贵州便民服务频道
 */

public class GuiZhouCityChannelView extends ServiceModule implements ServiceView {

    private RecyclerView recyclerView;
    private ImageView icon;
    private LinearLayout layout;
    private TextView titleText;
    private ImageView moreIcon;
    /**
     * Set in bindData from the width, divided by 4.
     */
    private int itemWidth;
    /**
     * Built once in init and used by every loadImage call, including the adapter's, so it exists
     * before any image is bound.
     */
    private DisplayImageOptions imageOptions;

    public GuiZhouCityChannelView(Context context, String moduleId) {
        super(context, moduleId);
        init();
    }

    public GuiZhouCityChannelView(View view, String moduleId) {
        super(view, moduleId);
        init();
    }


    /**
     * When the View constructor supplies a host view, that view is reused as is; otherwise the
     * channel layout is inflated. Each child view is then looked up by resource name through
     * ResourceHelper.
     */
    @Override
    protected void init() {
        if (hostView == null) {
            hostView = View.inflate(context, ResourceHelper.getInstance(context).getLayoutId("gui_zhou_city_channel_item"), null);
        }
        recyclerView = (RecyclerView) hostView.findViewById(ResourceHelper.getInstance(context).getId("guizhou_city_channel_recyclerView"));
        icon = (ImageView) hostView.findViewById(ResourceHelper.getInstance(context).getId("guizhou_city_channel_icon"));
        layout = (LinearLayout) hostView.findViewById(ResourceHelper.getInstance(context).getId("guizhou_city_channel_layout"));
        titleText = (TextView) hostView.findViewById(ResourceHelper.getInstance(context).getId("guizhou_city_channel_tv_title"));
        moreIcon = (ImageView) hostView.findViewById(ResourceHelper.getInstance(context).getId("guizhou_city_channel_more"));
        initImageOptions();
    }

    private void initImageOptions() {
        // An empty URI and a failed load both show the same loading drawable. Images are cached in
        // memory and on disk, and RGB_565 decodes them without alpha at two bytes per pixel.
        imageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(ResourceHelper.getInstance(context).getDrawableId("guizhou_com_loading_new_190")) // resource or drawable
                .showImageOnFail(ResourceHelper.getInstance(context).getDrawableId("guizhou_com_loading_new_190")) // resource or drawable
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    private void loadImage(ImageView imageView, String url) {
        ImageLoader.getInstance().displayImage(url, imageView, imageOptions);

    }

    @Override
    public void bindData(Object data, int width) {
        // A quarter of the width; for example, 1080 gives 270.
        itemWidth = width / 4;
        // The data must be a GroupResponse; any other type throws ClassCastException here.
        QueryServiceGroupResponse.GroupResponse response = (QueryServiceGroupResponse.GroupResponse) data;
        // bindHeader runs first and may hide the more icon, but the branch below then sets the
        // icon's final visibility.
        bindHeader(response);
        // Only a limit from 1 up to the list size trims the list and shows the more icon. For
        // example, with 8 contents a contentShowNum of 6 shows the first 6 with the icon, while 0
        // or 10 shows all 8 with the icon hidden.
        if (response.contentShowNum > 0 && response.contentShowNum <= response.contents.size()) {
            // subList returns a view backed by contents, so the adapter reads the first items of
            // that same list.
            bindList(response.contents.subList(0, response.contentShowNum));
            moreIcon.setVisibility(View.VISIBLE);
        } else {
            bindList(response.contents);
            moreIcon.setVisibility(View.GONE);
        }
    }

    private void bindHeader(QueryServiceGroupResponse.GroupResponse response) {
        // An empty name hides the whole header row. Otherwise the title is set, and the icon is
        // loaded only when an image path is present; without a path the icon is left as it was.
        if (response.contentName.isEmpty()) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);
            titleText.setText(response.contentName);
            if (response.contentImage != null && !response.contentImage.isEmpty()) {
                // The path is appended directly after "image/get" with no separator, so a
                // contentImage of "/x.png" gives baseUrl + "image/get/x.png".
                String url = ServerConfig.baseUrl + "image/get" + response.contentImage;
                loadImage(icon, url);
            }
            if (moreIcon.getVisibility() != View.GONE) {
                moreIcon.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Every bind installs a new layout manager and a new adapter, so the previous items are
     * replaced outright rather than updated.
     */
    private void bindList(List<QueryServiceGroupResponse.GroupResponse> responses) {
        setupGrid(2);
        HuiZhouCityChannelAdapter adapter = new HuiZhouCityChannelAdapter(responses, context);
        recyclerView.setAdapter(adapter);
    }

    private void setupGrid(int spanCount) {
        // With HORIZONTAL orientation the two spans are rows, so the grid scrolls sideways in
        // columns of two tiles.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, spanCount);
        gridLayoutManager.setOrientation(GridLayoutManager.HORIZONTAL);

        // Position 0 fills both rows of the first column, and each later item takes one row. Items
        // 1 and 2 therefore share the second column, items 3 and 4 the third, and so on.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                //第一个占2列,其余的统一占1列
                if (position == 0)
                    return 2;
                else
                    return 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        // Tells RecyclerView that adapter changes do not alter the size of the RecyclerView
        // itself, so it can skip measuring it again.
        recyclerView.setHasFixedSize(true);
    }

    /**
     * Binds tile images from the given list. As a non-static inner class it uses the outer view's
     * imageOptions, loadImage and parentFragment.
     */
    class HuiZhouCityChannelAdapter extends RecyclerView.Adapter {
        private List<QueryServiceGroupResponse.GroupResponse> items;
        private LayoutInflater inflater;
        private Context context;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        public HuiZhouCityChannelAdapter(List<QueryServiceGroupResponse.GroupResponse> items, Context context) {
            this.context = context;
            this.items = items;
            inflater = LayoutInflater.from(context);
        }

        public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(ResourceHelper.getInstance(context).getLayoutId("recyclerview_item_3"), null);
            return new ViewHolder(view);
        }

        /**
         * Position 0 shows image_two and hides image_one, and every other position does the
         * reverse. Because holders are recycled, each branch sets both visibilities so that a
         * reused holder never keeps the other state.
         */
        public void bindItem(ViewHolder holder, int i) {
            final QueryServiceGroupResponse.GroupResponse response = items.get(i);
            String url = ServerConfig.baseUrl + "image/get" + response.contentImage;
            if (i == 0) {
                holder.guizhou_twosmall_image_two.setVisibility(View.VISIBLE);
                holder.guizhou_twosmall_image_one.setVisibility(View.GONE);
                loadImage(holder.guizhou_twosmall_image_two, url);
                holder.guizhou_twosmall_image_two.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap builds a new fragment with the fixed settings from
                        // buildChannelInformation and a fixed city code string, then pushes it
                        // onto the parent fragment.
                        GuiZhouFragment guiZhouFragment = new GuiZhouFragment();
                        guiZhouFragment.setChannelInformation(buildChannelInformation());
                        guiZhouFragment.setCityCode("520100");
                        parentFragment.pushFragment(guiZhouFragment);
                    }
                });
            } else {
                holder.guizhou_twosmall_image_two.setVisibility(View.GONE);
                holder.guizhou_twosmall_image_one.setVisibility(View.VISIBLE);
                loadImage(holder.guizhou_twosmall_image_one, url);
                holder.guizhou_twosmall_image_one.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Finds the tile image views by resource name once for each inflated row, so bindItem only
         * toggles and loads them.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView guizhou_twosmall_image_one;
            private ImageView guizhou_twosmall_image_two;
            private LinearLayout guizhou_twosmall_imagell;

            public ViewHolder(View itemView) {
                super(itemView);
                guizhou_twosmall_imagell = (LinearLayout) itemView.findViewById(ResourceHelper.getInstance(context).getId("guizhou_twosmall_imagell"));
                guizhou_twosmall_image_one = (ImageView) itemView.findViewById(ResourceHelper.getInstance(context).getId("guizhou_twosmall_image_one"));
                guizhou_twosmall_image_two = (ImageView) itemView.findViewById(ResourceHelper.getInstance(context).getId("guizhou_twosmall_image_two"));

            }
        }
    }

    /**
     * Builds new settings for the pushed channel page: a fixed title, with search, more and
     * evaluation turned off and navigation turned on. The remaining fields are set to empty
     * strings or zero.
     */
    private ChannelInformation buildChannelInformation() {
        ChannelInformation channelInformation = new ChannelInformation();
        channelInformation.tabTitle = "贵州.筑民生频道";
        channelInformation.tabName = "";
        channelInformation.showSearch = false;
        channelInformation.showMore = false;
        channelInformation.showEvaluation = false;
        channelInformation.showNavigation = true;
        channelInformation.evaluationImg = "";
        channelInformation.evaluationUrl = "";
        channelInformation.search = 0;
        channelInformation.searchDes = "";
        channelInformation.type = 0;
        channelInformation.h5Url = "";
        return channelInformation;
    }

}
