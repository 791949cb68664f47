/*
 * Adapts service groups into a right-hand column whose row kind is chosen by each group's
 * contentOrder string. "1" gives a banner image, "2" a ServiceTileView and "3" a ServiceBlockView,
 * the latter two bound with the screen width. Any other value, or a group with empty contents,
 * yields the plain banner layout with no picture. Each call builds a fresh row and never reuses
 * convertView. Banner images are fetched with Glide, and banner clicks go through
 * ServiceClickHandler with source "m" and tag "banner".
 */
package com.zalneno.smw.ui.adapter.servicemarket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.QueryServiceGroupResponse.GroupResponse;
import com.zalneno.smw.service.module.ServiceClickHandler;
import com.zalneno.smw.service.module.market.ServiceBlockView;
import com.zalneno.smw.service.module.market.ServiceTileView;
import com.zalneno.smw.ui.fragment.BaseFragment;
import com.zalneno.smw.utils.ResourceHelper;

import java.util.List;

public class RightBannerAdapter extends BaseAdapter {
	
	Context context;
	List<GroupResponse> groups;
	protected BaseFragment fragment;
	/**
	 * Refers only to the banner image of the most recently built "1" row; each new banner row
	 * overwrites it.
	 */
	protected ImageView bannerImage;
	/**
	 * Screen width handed to the tile and block views when they bind their data.
	 */
	private int width;
	
	public RightBannerAdapter(Context context, List<GroupResponse> groups, int screenWidth, BaseFragment fragment){
		this.context = context;
		this.groups = groups;
		this.fragment = fragment;
		this.width = screenWidth;
	}

	@Override
	public int getCount() {
		return groups != null ? groups.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return groups != null ? groups.get(position) : null;
	}
	
	/**
	 * Only swaps the list reference; redrawing needs a separate notify call.
	 */
	public void setGroups(List<GroupResponse> groups){
		this.groups = groups;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupResponse group = groups.get(position);
		//contentOrder决定布局：1为横幅图片，2、3为不同样式的服务块
		if("1".equals(group.contentOrder)){
			convertView = LayoutInflater.from(context).inflate(
					ResourceHelper.getInstance(context).getLayoutId("service_market_right_banner"), null);
			if(group.contents.size() != 0){
				// Only the first entry of contents supplies both the picture and the click target;
				// further entries are not shown in a banner row.
				bannerImage = (ImageView) convertView.findViewById(ResourceHelper.getInstance(context).getId("banner_img"));
				loadImage(group.contents.get(0).contentImage, bannerImage);
				bannerImage.setOnClickListener(ServiceClickHandler.createClickListener(fragment, group.contents.get(0), "m", "banner"));
			}else{
				// With no contents the banner layout is kept but given WRAP_CONTENT list params,
				// so the row has no picture and no click.
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
			}
			return convertView;
		}
		else if("2".equals(group.contentOrder)){
			if(group.contents.size() != 0){
				// The tile view lays itself out from the whole group and the width; this adapter
				// only returns the view it produces.
				ServiceTileView serviceTileView = new ServiceTileView(context,null);
				serviceTileView.bindData(group,width);
				convertView = serviceTileView.getView();
			}else{
				convertView = LayoutInflater.from(context).inflate(
						ResourceHelper.getInstance(context).getLayoutId("service_market_right_banner"), null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
			}
			return convertView;
		}
		else if("3".equals(group.contentOrder)){
			if(group.contents.size() != 0){
				ServiceBlockView serviceBlockView = new ServiceBlockView(context,null);
				serviceBlockView.bindData(group,width);
				convertView = serviceBlockView.getView();
			}else{
				convertView = LayoutInflater.from(context).inflate(
						ResourceHelper.getInstance(context).getLayoutId("service_market_right_banner"), null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
			}
			return convertView;
		}
		else{
			// Unrecognised orders fall back to the bare banner layout, with no image, no click and
			// no layout params reset.
			convertView = LayoutInflater.from(context).inflate(
					ResourceHelper.getInstance(context).getLayoutId("service_market_right_banner"), null);
			return convertView;
		}
	}
	
	private void loadImage(String imgUrl, ImageView img){
		// The stored path is appended straight after "image/get", so "/a.png" becomes the base URL
		// followed by "image/get/a.png".
		imgUrl = ServerConfig.baseUrl + "image/get" + imgUrl;
		Glide.with(context).load(imgUrl).into(img);
	}
}
