/*
 * Shows a service group as a title bar, one highlighted first child and a grid of the remaining
 * children. init inflates the layout only when no host view was given and sets the grid line
 * style. bindData hides the title bar for an unnamed group and trims the children to
 * contentShowNum. When it trims, a "more" link opens ServiceDetailFragment with the full list. The
 * first remaining child fills the top star panel with its name, optional description, icon and
 * click handler, and the rest go to a new StarGroupAdapter on the grid.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.QueryServiceGroupResponse.GroupResponse;
import com.zalneno.smw.ui.adapter.StarGroupAdapter;
import com.zalneno.smw.ui.fragment.ServiceDetailFragment;
import com.zalneno.smw.ui.widget.ExtendGridview;
import com.zalneno.smw.utils.ResourceHelper;

import java.util.List;

public class StarGroupView extends ServiceModule{
	TextView title;
	ImageView icon;
	ImageView starImage;
	ExtendGridview gridView;
	LinearLayout titleBar;
	TextView topNameView;
	TextView topDescView;
	ImageView topIconView;
	
	LinearLayout moreLayout = null;
	TextView moreTitleView = null;
	RelativeLayout topStarView ;
	
	public StarGroupView(Context context, String moduleId) {
		super(context, moduleId);
		init();
	}

	public StarGroupView(View view, String moduleId) {
		super(view, moduleId);
		init();
	}
	
	@Override
	protected void init() {
		if (hostView == null) {
			hostView = View.inflate(context, ResourceHelper.getInstance(context)
					.getLayout("star_group_layout"), null);
		}
		gridView = (ExtendGridview) hostView.findViewById(ResourceHelper.getInstance(context).getId("gv_content"));
		// Grid lines are light gray and one unit wide. The mode value is passed to ExtendGridview
		// as it stands.
		gridView.setGridColor(0xFFCCCCCC);
		gridView.setGridLineWidth(1f);
		gridView.setGridMode(3);
		gridView.setCacheColorHint(0);
		
		titleBar = (LinearLayout)hostView.findViewById(ResourceHelper.getInstance(context).getId("top_title_bar"));
		icon = (ImageView) hostView.findViewById(ResourceHelper.getInstance(context).getId("tv_icon"));
		title = (TextView) hostView.findViewById(ResourceHelper.getInstance(context).getId("tv_title"));
		moreLayout = (LinearLayout) hostView.findViewById(ResourceHelper.getInstance(context).getId("iv_more_service"));
		
		moreTitleView = (TextView) hostView.findViewById(ResourceHelper.getInstance(context).getId("iv_more_service_title"));
		
		// The "more" title is made visible only for this configured city; for any other city its
		// layout default stays.
		if(AppConfig.city==AppConfig.CITYLIST.ZHANGJIAGANG){
			moreTitleView.setVisibility(View.VISIBLE);
		}
		
		starImage = (ImageView) hostView.findViewById(ResourceHelper.getInstance(context).getId("top_ivstar"));
		topStarView = (RelativeLayout) hostView.findViewById(ResourceHelper.getInstance(context).getId("top_star_view"));
		topNameView = (TextView) hostView.findViewById(ResourceHelper.getInstance(context).getId("top_tvName"));
		topDescView = (TextView) hostView.findViewById(ResourceHelper.getInstance(context).getId("top_tvDesc"));
		topIconView = (ImageView) hostView.findViewById(ResourceHelper.getInstance(context).getId("top_ivIcon"));
	}
	
	@Override
	public View getView(){
		return hostView;
	}

	@Override
	public void bindData(Object obj, final int width) {
		final GroupResponse data = (GroupResponse) obj;
		if(data.contentName == null || data.contentName.isEmpty()){
			titleBar.setVisibility(View.GONE);
		}else{
			titleBar.setVisibility(View.VISIBLE);
			if(data.contentImage != null && !data.contentImage.isEmpty()){
				icon.setVisibility(View.VISIBLE);
				loadImage(icon, data.contentImage);
			}else{
				icon.setVisibility(View.GONE);
			}
			
			title.setText(data.contentName);
			// The "more" layout is hidden here and set again below. Trimming decides its final
			// state: VISIBLE when the list was cut, INVISIBLE otherwise, which keeps its space.
			moreLayout.setVisibility(View.GONE);
		}
		final int itemWidth = width / 4;
		List<GroupResponse> childs = data.contents;
		// Trimming happens only when contentShowNum is positive and smaller than the child count.
		// For example, 9 children with a limit of 5 keep 5: the first goes to the star panel and 4
		// go to the grid. The "more" link still passes the untrimmed list.
		if(childs != null 
				&& data.contentShowNum > 0 
				&& childs.size() > data.contentShowNum){
			childs = childs.subList(0, data.contentShowNum);
			moreLayout.setVisibility(View.VISIBLE);
			moreLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					parentFragment.pushFragment(new ServiceDetailFragment(
							data.contents, data.contentName, itemWidth, data.contentId, moduleId));
				}
			});
		}else{
			moreLayout.setVisibility(View.INVISIBLE);
		}
		
		if( childs != null && childs.size() > 0){
			topStarView.setVisibility(View.VISIBLE);
			GroupResponse child = childs.get(0);
			if(child != null){
				// The star badge shows only when depthCo equals 1. INVISIBLE hides it but keeps
				// its space in the panel.
				if(child.depthCo == 1){
					starImage.setVisibility(View.VISIBLE);
				}else{
					starImage.setVisibility(View.INVISIBLE);
				}
			}
			topStarView.setOnClickListener(ServiceClickHandler.createClickListener(parentFragment, child, moduleId));
			String name = child.contentName;
			topNameView.setText(name);
			String desc = child.contentDesc;
			if(desc == null || desc.isEmpty()){
				topDescView.setVisibility(View.GONE);
			}else{
				topDescView.setVisibility(View.VISIBLE);
				topDescView.setText(desc);
			}

			// The top icon uses the same URL scheme and Glide setup as loadImage, with the default
			// service icon as placeholder and error image.
			String filePath = ServerConfig.baseUrl + "image/get" + child.contentImage;
			Glide.with(context).load(filePath).diskCacheStrategy(DiskCacheStrategy.SOURCE)
			.placeholder(ResourceHelper.getInstance(context).getDrawable(AppConfig.defaultServiceIconKey))
			.error(ResourceHelper.getInstance(context).getDrawable(AppConfig.defaultServiceIconKey))
			.into(topIconView);

			
			// Once the first child has been taken, the grid gets the rest as a subList view, or
			// null when that child was the only one.
			if(childs.size() > 1 ){
				childs = childs.subList(1, childs.size());
			}else{
				childs = null;
			}
		}else{
			topStarView.setVisibility(View.GONE);
		}

		// A new adapter is built on every bind and is given the full width rather than itemWidth.
		StarGroupAdapter adapter = new StarGroupAdapter(parentFragment, width, moduleId);
		adapter.setGroupList(childs);
		gridView.setAdapter(adapter);
	}

	private void loadImage(ImageView imageView, String path) {
		
		String imagepath = ServerConfig.baseUrl + "image/get" + path;
		Glide.with(context).load(imagepath).diskCacheStrategy(DiskCacheStrategy.SOURCE)
		.placeholder(ResourceHelper.getInstance(context).getDrawable(AppConfig.defaultServiceIconKey))
		.error(ResourceHelper.getInstance(context).getDrawable(AppConfig.defaultServiceIconKey))
		.into(imageView);
	
	}
}
