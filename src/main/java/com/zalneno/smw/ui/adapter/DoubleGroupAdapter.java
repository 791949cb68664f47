/*
 * Shows service groups as cells of a two-column grid, each with a name and an icon loaded through
 * Glide. Every cell opens its group through the listener ServiceClickHandler builds from the group
 * and sourceId. Each cell is half of the width passed in, after a 2dp gap. setGroups only replaces
 * the list reference, so notifyDataSetChanged has to follow for the grid to redraw.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.service.module.ServiceClickHandler;
import com.zalneno.smw.ui.fragment.BaseFragment;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.ResourceHelper;

import java.util.List;

public class DoubleGroupAdapter extends BaseAdapter {

	BaseFragment fragment;
    Context context;
    List<QueryServiceGroupResponse.GroupResponse> groups;
    String sourceId;
    int itemWidth;

    public DoubleGroupAdapter(BaseFragment fragment, int max_width,String sourceId) {
    	this.fragment = fragment;
        this.context = fragment.getActivity();
        // Without an attached activity the constructor stops here, leaving sourceId null and
        // itemWidth 0.
        if (context == null) return;
        this.sourceId = sourceId;
        // For example, a max_width of 1000 with 2dp equal to 6px gives (1000 - 6) / 2 = 497 per
        // cell.
        this.itemWidth = (max_width - DeviceUtils.dpToPx(context, 2.0F))/2;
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
            convertView = View.inflate(context,ResourceHelper.getInstance(context).getLayoutId("double_group_item"),null);

            holder = new ViewHolder();
            holder.nameText = (TextView) convertView.findViewById(ResourceHelper.getInstance(context).getId("tvName"));
            holder.iconView = (ImageView) convertView.findViewById(ResourceHelper.getInstance(context).getId("ivIcon"));

            // A view inflated with a null parent usually has no layout params, so fixed-width
            // params are created for it; params that already exist are kept as they are.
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
        // The listener is replaced on every bind, so a recycled cell opens its current group and
        // not the one it showed before.
        convertView.setOnClickListener(ServiceClickHandler.createClickListener(fragment, group, sourceId));

        String name = group.contentName;
        holder.nameText.setText(name);

        // contentImage is appended with no separator added.
        String url = ServerConfig.baseUrl + "image/get" + group.contentImage;
        // The same default service icon shows while loading and on error. SOURCE keeps the
        // downloaded original in the disk cache.
        Glide.with(context)
        		.load(url)
        		.diskCacheStrategy(DiskCacheStrategy.SOURCE)
        		.placeholder(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultServiceIconKey))
        		.error(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultServiceIconKey))
        		.into(holder.iconView);

        return convertView;
    }


    private static final class ViewHolder {
        TextView nameText;
        ImageView iconView;
    }
}
