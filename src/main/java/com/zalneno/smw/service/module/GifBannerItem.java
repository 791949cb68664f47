/*
 * Shows one image banner taken from the first child of a service group. init inflates the layout
 * only when the base class was given no existing view. bindData then loads that child's image from
 * the server's image endpoint through Glide and attaches a click listener built by
 * ServiceClickHandler for the fragment the base class holds. A null group or one with no children
 * leaves the image and its listener as they were.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalneno.guiyang.R;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.QueryServiceGroupResponse.GroupResponse;

import pl.droidsonroids.gif.GifImageView;

public class GifBannerItem extends ServiceModule implements ServiceView {
    /**
     * Recomputed on every bindData call as a quarter of the bound width.
     */
    private int itemWidth = 0;
    private GifImageView gifImage;


    public GifBannerItem(Context context, String moduleId) {
        super(context, moduleId);
        init();
    }

    public GifBannerItem(View view, String moduleId) {
        super(view, moduleId);
        init();
    }

    /**
     * 初始化视图
     */
    @Override
    protected void init() {
        if (hostView == null) { // 如果view为空，则初始化布局
            hostView = View.inflate(context, R.layout.guizhoupindaofuwu_item_one, null);
        }
        // The inflated or supplied layout must contain this id as a GifImageView, or the cast
        // fails.
        gifImage = (GifImageView) hostView.findViewById(R.id.guizhou_agraph_template_one_image);
    }

    /**
     * 绑定数据以及事件监听
     */

    @Override
    public void bindData(Object data, int width) {
        GroupResponse singleGroup = (GroupResponse) data;
        // A quarter of the width, as the other service items use for one item. For example, 1080
        // gives 270.
        itemWidth = width / 4;
        if (singleGroup != null) {
            // Only the first child is shown, and any further children are ignored.
            if (singleGroup.contents != null && singleGroup.contents.size() > 0) {
                GroupResponse temp = singleGroup.contents.get(0);
                loadImage(temp.contentImage, gifImage);
                gifImage.setOnClickListener(ServiceClickHandler.createClickListener(parentFragment,
                        temp, "m", "banner"));
            }
        }
    }

    private void loadImage(String contentImage, ImageView image) {
        // The URL is plain concatenation of the base URL, the "image/get" endpoint and the path
        // exactly as the server sent it.
        String url = ServerConfig.baseUrl + "image/get" + contentImage;

        // DiskCacheStrategy.SOURCE keeps the downloaded source data on disk, so a rebind with the
        // same URL can skip the network.
        Glide
                .with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(image);

    }
}
