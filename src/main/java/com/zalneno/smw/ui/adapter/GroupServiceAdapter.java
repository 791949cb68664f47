/*
 * Feeds a grid of service groups, one cell per GroupResponse, each with an icon and a short name.
 * getView builds or reuses a cell through GroupViewHolder. A cell whose contentId matches a fixed
 * marker gets a local icon and addMoreListener. Every other cell gets a click listener from
 * ServiceClickHandler, built from the fragment, groupId and editable flag, and an image that
 * loadServiceImage fetches through Glide. The setters only replace fields, so the caller must
 * refresh the list for changes to show.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.QueryServiceGroupResponse.GroupResponse;
import com.zalneno.smw.service.module.ServiceClickHandler;
import com.zalneno.smw.ui.fragment.BaseFragment;
import com.zalneno.smw.utils.ResourceHelper;
import com.zalneno.smw.utils.KeyboardUtils;

import java.util.List;

public class GroupServiceAdapter extends BaseAdapter {

	Context context;
	List<GroupResponse> groups;
	/**
	 * Passed through to ServiceClickHandler, and stays null when the deprecated constructor is
	 * used.
	 */
	String groupId;
	
	
	/**
	 * No fragment is set here, so the check in getView gives ordinary cells no click listener.
	 */
	@Deprecated
	public GroupServiceAdapter( Context context, List<GroupResponse> groups,int columnWidth) {
		super();
		
		this.context = context;
		this.groups = groups;
		this.columnWidth = columnWidth;
	}
	
	BaseFragment fragment;
	
	public GroupServiceAdapter(BaseFragment fragment,
			List<GroupResponse> groups, int columnWidth,String groupId) {
		super();
		

		this.fragment = fragment;
		
		this.groupId = groupId;
		
		// The context comes from the fragment's activity, so the fragment must be attached when
		// the adapter is built.
		this.context = fragment.getActivity();
		this.groups = groups;
		this.columnWidth = columnWidth;
	}
	

	/**
	 * The same as the constructor above, plus the listener put on the add-more cell; without it
	 * that cell has no click listener from this adapter.
	 */
	public GroupServiceAdapter(BaseFragment fragment,
			List<GroupResponse> groups, int columnWidth,String groupId,OnClickListener addMoreListener) {
		super();
		
		this.addMoreListener = addMoreListener;
		
		this.fragment = fragment;
		
		this.groupId = groupId;
		
		this.context = fragment.getActivity();
		this.groups = groups;
		this.columnWidth = columnWidth;
	}
	
	public void setGroups(List<GroupResponse> groups) {
		this.groups = groups;
	}

	private int columnWidth;

	/**
	 * Subtracted, once converted by KeyboardUtils.dpToPx, from the column width when an icon is
	 * sized.
	 */
	private float paddingDp = 50;

	public void setPaddingDp(float paddingDp) {
		this.paddingDp = paddingDp;
	}

	/**
	 * Read in getView when a listener is created, so a change only reaches cells bound afterwards.
	 */
	private boolean editable = false;
	
	OnClickListener addMoreListener;

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	@Override
	public int getCount() {

		// A null list shows an empty grid instead of failing.
		if (groups != null) {

			return groups.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if (groups != null) {

			return groups.get(position);
		} else {
			return null;
		}
	}

	class GroupViewHolder {
		ImageView icon;
		TextView nameText;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView;
		GroupViewHolder holder;

		// Icon size is fixed only when a cell is inflated, so recycled cells keep the size they
		// were built with even after setPaddingDp.
		if (convertView == null) {

			holder = new GroupViewHolder();

			rowView = LayoutInflater
					.from(context)
					.inflate(
							ResourceHelper
									.getInstance(context)
									.getLayoutId("service_gridview_list_item"),
							null);
			holder.icon = (ImageView) rowView.findViewById(ResourceHelper.getInstance(context)
					.getViewId("gridview_item_service_img"));
			// size the icon from the column width
			ViewGroup.LayoutParams layoutParams = holder.icon.getLayoutParams();
			// The icon is square: for a 300 px column where the padding converts to 100 px, each
			// side is 300 - 100 - 20 = 180 px.
			layoutParams.height = columnWidth
					- KeyboardUtils.dpToPx(context, paddingDp)-20;
			layoutParams.width = columnWidth - KeyboardUtils.dpToPx(context, paddingDp)-20;

			// FIT_XY stretches any image to fill that square, whatever its aspect ratio.
			holder.icon.setScaleType(ScaleType.FIT_XY);
			holder.icon.setLayoutParams(layoutParams);
			holder.nameText = (TextView) rowView.findViewById(ResourceHelper.getInstance(context).getViewId("gridview_item_service_name"));
			rowView.setTag(holder);

		} else {

			rowView = convertView;
			holder = (GroupViewHolder) rowView.getTag();

		}

		GroupResponse group = groups.get(position);
		
		// A group with this contentId becomes the add-more cell: the fixed icon, 添加 as its name,
		// and addMoreListener as its click handler.
		if(group!=null && group.contentId.equals("88888888")){
			
			holder.icon.setImageResource( ResourceHelper.getInstance(context)
					.getDrawableId("add_more_service_ic"));
			holder.nameText.setText("添加");
			
			
			if(addMoreListener!=null){
				rowView.setOnClickListener(addMoreListener);
				
			}
			
		}else{
			if(fragment!=null ){
				rowView.setOnClickListener( ServiceClickHandler.createClickListener(fragment, group, groupId, editable));
			}
			
			String nameString = group.contentName;
			// Names longer than six characters keep five plus "...": "ABCDEFG" becomes "ABCDE...",
			// while a six-character name is shown whole.
			if (group.contentName != null && group.contentName.length() > 6) {
	
				nameString = group.contentName;
				nameString = nameString.substring(0, 5) + "...";
			}
			
			holder.nameText.setText(nameString);
			if (group.contentImage != null) {
				String contenImageUrl = group.contentImage;
				// When isGroup is "04", ignoring case, contentImage is used as the URL unchanged;
				// otherwise it is appended to the server's image/get path.
				if(!"04".equalsIgnoreCase(group.isGroup)){
					contenImageUrl = ServerConfig.baseUrl + "image/get"
							+ group.contentImage;
				}
				 loadServiceImage(holder.icon, contenImageUrl);	
			} else {
				// Clearing cancels any Glide load still bound to this recycled view, so a late
				// image cannot replace the default icon.
				Glide.clear(holder.icon);
				holder.icon.setImageResource(ResourceHelper.getInstance(context).getDrawableId(
						AppConfig.defaultServiceIconKey));
			}
			
		}

		return rowView;
	}
	
	
	
	/**
	 * Loads url into icon, caching the source data on disk and showing the default service icon
	 * while loading and when the load fails.
	 */
	public void loadServiceImage(ImageView icon,String url){
		
		Glide.with(context).load(url).
		 diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder( ResourceHelper.getInstance(context).getDrawableId(
		AppConfig.defaultServiceIconKey)).error(ResourceHelper.getInstance(context).getDrawableId(
				AppConfig.defaultServiceIconKey))
		.into(icon);
		
	}
	
	public void setReserved(boolean reserved) {
	}
}
