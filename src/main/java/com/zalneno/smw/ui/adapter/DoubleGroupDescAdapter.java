/*
 * Shows service groups as two-column grid cells, each with a name, an optional description, an
 * icon loaded through Universal Image Loader and a star marker. Each cell opens its group through
 * ServiceClickHandler. Each cell is half of the width given, after a 2dp gap. Image options built
 * once in the constructor supply the default service icon for empty URIs and failed loads.
 * setGroups only swaps the list reference, and getView rebinds each visible part of a recycled
 * cell, so no star, description or listener carries over from one group to another.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.service.module.ServiceClickHandler;
import com.zalneno.smw.ui.fragment.BaseFragment;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.ResourceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class DoubleGroupDescAdapter extends BaseAdapter {

	BaseFragment fragment;
    Context context;
    List<QueryServiceGroupResponse.GroupResponse> groups;
    String sourceId;
    int itemWidth;
    private DisplayImageOptions imageOptions = null;

    public DoubleGroupDescAdapter(BaseFragment fragment, int max_width,String sourceId) {
    	this.fragment = fragment;
        this.context = fragment.getActivity();
        // With no activity the constructor returns early, so imageOptions and sourceId stay null.
        if (context == null) return;
        this.sourceId = sourceId;

        // For example, a max_width of 1080 with 2dp equal to 6px gives (1080 - 6) / 2 = 537.
        this.itemWidth = (max_width - DeviceUtils.dpToPx(context, 2.0F))/2;
        
        // No loading image is set. resetViewBeforeLoading clears a recycled icon instead, so the
        // previous group's image never stays in place while the new one loads.
        imageOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultServiceIconKey))
		.showImageOnFail(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultServiceIconKey))
		.resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true)
		.considerExifParams(true).displayer(new FadeInBitmapDisplayer(300))
		.bitmapConfig(Bitmap.Config.RGB_565).build();
    }
    
    public void setGroups(List<QueryServiceGroupResponse.GroupResponse> groups){
        this.groups = groups;
    }
    
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return groups != null ? groups.size() : 0;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context,ResourceHelper.getInstance(context).getLayoutId("double_group_desc_item"),null);

            holder = new ViewHolder();
            holder.nameText = (TextView) convertView.findViewById(ResourceHelper.getInstance(context).getId("tvName"));
            holder.iconView = (ImageView) convertView.findViewById(ResourceHelper.getInstance(context).getId("ivIcon"));
            holder.descText = (TextView) convertView.findViewById(ResourceHelper.getInstance(context).getId("tvDesc"));
            holder.starView = (ImageView) convertView.findViewById(ResourceHelper.getInstance(context).getId("ivstar"));

            // A cell inflated without a parent usually has no params, so new ones are created with
            // the computed width; existing params are kept.
            AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
            if (layoutParams == null) {

                layoutParams = new AbsListView.LayoutParams(itemWidth,AbsListView.LayoutParams.WRAP_CONTENT);
            }

            convertView.setLayoutParams(layoutParams);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        QueryServiceGroupResponse.GroupResponse group = groups.get(position);
        if(group != null) {
        	// depthCo 1 shows the star. Any other value hides it with INVISIBLE, which keeps the
        	// space it takes in the layout.
        	if(group.depthCo == 1){
        		holder.starView.setVisibility(View.VISIBLE);
        	}else{
        		holder.starView.setVisibility(View.INVISIBLE);
        	}
        }
        // The listener is set on every bind, so a reused cell always opens the group it currently
        // shows.
        convertView.setOnClickListener(ServiceClickHandler.createClickListener(fragment, group, sourceId));

        String name = group.contentName;
        holder.nameText.setText(name);
        
        String desc = group.contentDesc;
        // A null or empty description removes the view with GONE rather than leaving a blank line.
        if(desc !=null && !desc.isEmpty()){
        	holder.descText.setText(desc);
        	holder.descText.setVisibility(View.VISIBLE);
        }else{
        	holder.descText.setVisibility(View.GONE);
        }

        // The image path is appended directly after "image/get", with no separator added.
        String url = ServerConfig.baseUrl + "image/get" + group.contentImage;
        ImageLoader.getInstance().displayImage(url,holder.iconView,imageOptions,null);

        return convertView;
    }


    /**
     * Holds the four child views found once per inflated cell.
     */
    private static final class ViewHolder {
        TextView nameText;
        TextView descText;
        ImageView iconView;
        ImageView starView;
    }
}
