/*
 * Binds a list of UGC responses to list rows and opens a detail screen when a row is tapped. Data
 * arrives through setResponses, and getCount reports zero until then. getView inflates a row only
 * when no recycled view is passed, keeps the row's child views in a holder stored as the view's
 * tag, and points that holder at the row's current response. The adapter itself is every row's
 * click listener, so onClick reads that same tag to find the tapped response and starts
 * PluginActivity with its URL and share details.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.UGCListResponse;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.ui.fragment.BaseFragment;
import com.zalneno.smw.utils.DateUtils;
import com.zalneno.smw.utils.ResourceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class UgcListAdapter extends BaseAdapter implements View.OnClickListener{
	
	/**
	 * Image-loader settings for avatars and service icons; both stay null if the fragment had no
	 * activity when the adapter was built.
	 */
	private DisplayImageOptions avatarOptions = null;
	private DisplayImageOptions serviceIconOptions = null;
	BaseFragment fragment;
	int listType;
	String sourceTag;
	
	List<UGCListResponse> responses;
	
	Context context;
	
	public UgcListAdapter(BaseFragment fragment,int listType,String sourceTag) {
		super();
		this.fragment = fragment;
		context = fragment.getActivity();
		
		// Without an activity there is no context for resource lookups, so construction stops here
		// and leaves sourceTag, listType and both option sets unset.
		if(context==null)
			return;
		
		this.sourceTag = sourceTag;
		this.listType = listType;
		// The default head image is used while loading, for an empty URI and on failure. Resetting
		// before loading clears a recycled row's old picture, RGB_565 uses two bytes per pixel
		// instead of four, and images fade in over 300 ms.
		avatarOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(ResourceHelper.from(context).drawableId("icon_default_head"))
		.showImageForEmptyUri(ResourceHelper.from(context).drawableId("icon_default_head"))
		.showImageOnFail(ResourceHelper.from(context).drawableId("icon_default_head")).resetViewBeforeLoading(true)
		.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
		.displayer(new FadeInBitmapDisplayer(300)).bitmapConfig(Bitmap.Config.RGB_565).build();
		
		serviceIconOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(ResourceHelper.from(context).drawableId("service_ugc_default_icon"))
		.showImageForEmptyUri(ResourceHelper.from(context).drawableId("service_ugc_default_icon"))
		.showImageForEmptyUri(ResourceHelper.from(context).drawableId("service_ugc_default_icon"))
		.showImageOnFail(ResourceHelper.from(context).drawableId("service_ugc_default_icon")).resetViewBeforeLoading(true)
		.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
		.displayer(new FadeInBitmapDisplayer(300)).bitmapConfig(Bitmap.Config.RGB_565).build();
}

	
	/**
	 * Only swaps the list reference, so the caller must call notifyDataSetChanged for the rows to
	 * redraw.
	 */
	public void setResponses(List<UGCListResponse> responses) {
		this.responses = responses;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list can be shown before any data is set.
		return responses!=null?responses.size():0;
	}

	@Override
	public Object getItem(int position) {
		return responses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UgcViewHolder viewHolder = null;
		// Child views are looked up once per inflated row; a recycled row gets its holder back
		// from its tag.
		if(convertView==null){
			convertView = View.inflate(context, ResourceHelper.from(
					context).layoutId("ugc_list_layout_item"), null);
			viewHolder = new UgcViewHolder();
			viewHolder.userNameView = (TextView) convertView.findViewById(ResourceHelper.from(context).viewId("user_name"));
			viewHolder.avatarView = (ImageView) convertView.findViewById(ResourceHelper.from(context).viewId("user_photo"));
			viewHolder.descView = (TextView) convertView.findViewById(ResourceHelper.from(context).viewId("service_desc"));
			viewHolder.serviceIconView = (ImageView) convertView.findViewById(ResourceHelper.from(context).viewId("service_ic"));
			viewHolder.serviceNameView = (TextView) convertView.findViewById(ResourceHelper.from(context).viewId("service_name"));
			viewHolder.starView = (ImageView) convertView.findViewById(ResourceHelper.from(context).viewId("star_panel"));
			viewHolder.timeView = (TextView) convertView.findViewById(ResourceHelper.from(context).viewId("publish_time"));
			viewHolder.praiseView = (TextView) convertView.findViewById(ResourceHelper.from(context).viewId("praise_count"));
			viewHolder.commentView = (TextView) convertView.findViewById(ResourceHelper.from(context).viewId("comment_count"));
			
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (UgcViewHolder) convertView.getTag();
		}
		
		UGCListResponse response = responses.get(position);
		// The holder is re-pointed on every bind because a recycled row may now show a different
		// item, and onClick reads the response from here.
		viewHolder.response = response;
		convertView.setOnClickListener(this);
		
		String name = response.userName;
		viewHolder.userNameView.setText(name);
		String desc = response.recommend;
		// The description line is hidden when the recommendation is null or empty, so that rows
		// without one collapse.
		if(desc!=null&&!desc.isEmpty()){
			viewHolder.descView.setVisibility(View.VISIBLE);
			viewHolder.descView.setText(desc);
		}else
			viewHolder.descView.setVisibility(View.GONE);
		
		ImageLoader.getInstance().displayImage(
				response.userHead, viewHolder.avatarView, avatarOptions, null);
		
		// The stored icon value is appended as is to the server's image endpoint, whereas userHead
		// is passed to the loader as a complete address.
		String serviceIconUrl = ServerConfig.baseUrl + "image/get" + response.serviceIcon;
		
		ImageLoader.getInstance().displayImage(
				serviceIconUrl, viewHolder.serviceIconView, serviceIconOptions, null);
		viewHolder.serviceNameView.setText(response.serviceName);
		
		viewHolder.timeView.setText(DateUtils.formatMessageTime(Long.valueOf(response.publishTime)));
		// Concatenating with an empty string hands setText text; a bare int would be read as a
		// resource id.
		viewHolder.praiseView.setText(""+response.likeNum);
		viewHolder.commentView.setText(""+response.commentNum);
		
		// Scores 1 to 5 pick a drawable by name, e.g. 4 gives "ugc_star_4"; 0, negatives and 6 or
		// more hide the stars.
		if(response.score>0&&response.score<6){
			viewHolder.starView.setVisibility(View.VISIBLE);
			viewHolder.starView.setBackgroundResource(ResourceHelper.from(
					context).drawableId("ugc_star_"+response.score));
		}else
			viewHolder.starView.setVisibility(View.GONE);
		
		
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// The clicked view is the row itself, whose tag is the holder set in getView; a row
		// without a holder or response is ignored.
		UgcViewHolder vh = (UgcViewHolder) v.getTag();
		if(vh==null)
			return;
		UGCListResponse response = vh.response;
		if(response==null)
			return;
		
		// showUrl serves as both the page and the share URL, the recommendation is the share
		// title, and the share image uses the same icon URL built in getView.
		Intent intent = new Intent(context,	PluginActivity.class);

		String url = response.showUrl;

		intent.putExtra("url", url);
		intent.putExtra("title", "短评详情");
		intent.putExtra("is_micro_topic", false);
		intent.putExtra("display_top_bar", false);
		intent.putExtra("is_hide_right", true);
		intent.putExtra("is_hide_collect", true);
		intent.putExtra("serviceid","");

		intent.putExtra("shared_url", response.showUrl);
		intent.putExtra("shared_content", "");
		intent.putExtra("shared_title", response.recommend);
		
		intent.putExtra("superState", false);
		intent.putExtra("shared_image", ServerConfig.baseUrl + "image/get"+response.serviceIcon);

		context.startActivity(intent);

		
	}
	
	/**
	 * Static, so holders keep no reference to the adapter.
	 */
	private static final class UgcViewHolder{
		UGCListResponse response;
		
		ImageView avatarView;
		TextView userNameView;
		TextView descView;
		
		ImageView serviceIconView;
		TextView serviceNameView;
		ImageView starView;
		
		TextView timeView;
		
		TextView praiseView;
		TextView commentView;
		
		
	}

}
