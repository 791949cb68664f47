/*
 * Splits a flat list of service groups into fixed-size pages and shows each page as a grid inside
 * a ViewPager. instantiateItem builds a page the first time it is requested, takes pageSize
 * entries from servicesList, and caches the view in views[position]. destroyItem only detaches the
 * view from the container, so the cached view is added again later instead of being rebuilt.
 * child_counts and loaded record each built page's item count and whether the page has been built;
 * callers read them through getChildCount and isLoaded.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.serveragent.NewsAgent;
import com.zalneno.smw.ui.fragment.BaseFragment;
import com.zalneno.smw.ui.widget.ExtendGridview;
import com.zalneno.smw.utils.ResourceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class SlideAdapter extends PagerAdapter {
	//更新列表
	private static final int UPDATE_NEWS_MSG = 1;
	private static final int UPDATE_QUESTION_MSG = 2;
	private static final int PARENT_VISIBILITY = 3;
	
	public interface Callback{
	}
	
	Context context;
	List<QueryServiceGroupResponse.GroupResponse> servicesList;
	View.OnClickListener clickListener;
	int pageSize;
	/**
	 * Supplied by the caller, not computed from the list. It sizes the per-page arrays and is the
	 * page count reported to the pager.
	 */
	int total_page;
	int[] child_counts;
	NewsAgent voiceInformationAgent;
	
	private int itemWidth;
	DisplayImageOptions options;
	Callback callback;
	BaseFragment fragment;
	View[] views;
	boolean[] loaded;//标识N个Item是否被加载
	String from;

	public SlideAdapter(BaseFragment fragment, List<QueryServiceGroupResponse.GroupResponse> servicesList,
			int itemWidth, String from, int pageSize, int total_page, View.OnClickListener clickListener) {
		this.servicesList = servicesList;
		this.clickListener = clickListener;
		this.fragment = fragment;
		this.from = from;
		context = fragment.getActivity();
		this.pageSize = pageSize;
		this.itemWidth = itemWidth;
		voiceInformationAgent = new NewsAgent();
		this.total_page = total_page;
		// All three arrays have total_page slots and are indexed by page position.
		views = new View[this.total_page];
		child_counts = new int[this.total_page];
		loaded = new boolean[this.total_page];
		
		options = new DisplayImageOptions.Builder()  
				.showImageOnLoading(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultServiceIconKey)) 
				.showImageForEmptyUri(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultServiceIconKey))  
				.showImageOnFail(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultServiceIconKey))  
				.cacheInMemory(true)  
				.cacheOnDisk(true)  
				.considerExifParams(true)  
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	public int getCount() {
		return total_page;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if(views!=null&&views.length>0){
			View deleteView = views[position];
			if(deleteView!=null){
				container.removeView(deleteView);
			}
		}
	}
	
	//获取第N个Slide child的数量
	public int getChildCount(int slide_position) {
		// Valid only for positions 0 to total_page-1. Returns 0 until that page has been built.
		return child_counts[slide_position];
	}
	
	public boolean isLoaded(int loaded_position){
		return loaded[loaded_position];
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
			// A cached page is reused as it is, so later changes to servicesList do not reach
			// pages that are already built.
			if (views[position] == null) {
				views[position] = View.inflate(context, ResourceHelper.getInstance(context).getLayoutId("service_list_slide_item"), null);
				ExtendGridview gridview = (ExtendGridview)views[position].findViewById(ResourceHelper.getInstance(context).getId("service_slide_gridview"));
				gridview.setGridMode(0);
				List<QueryServiceGroupResponse.GroupResponse> slide_list = new ArrayList<QueryServiceGroupResponse.GroupResponse>();
				
				// Page position takes entries from pageSize*position up to, but not including,
				// (position+1)*pageSize, capped at the list size. For example, with pageSize 8 and
				// 13 services, position 1 gets indices 8 to 12, which is five items.
				for(int i=pageSize*position;i<Math.min((position+1)*pageSize, servicesList.size());i++){
					slide_list.add(servicesList.get(i));
				}
				// On the last page, unless AppConfig.city is CITYLIST.XUZHOU, an extra empty
				// GroupResponse with a fixed contentId is appended to the page's entries.
				if (position == (total_page - 1) && AppConfig.CITYLIST.XUZHOU != AppConfig.city) {
					QueryServiceGroupResponse.GroupResponse addChild = new QueryServiceGroupResponse.GroupResponse();
					addChild.contentId = "88888888";
					slide_list.add(addChild);
				}
				
				//每个item宽度为父视图的1/4, 若为最后一页, 额外添加一个item
				GroupServiceAdapter adapter = new GroupServiceAdapter(fragment, slide_list, (itemWidth ) / 4, this.from, this.clickListener);
				adapter.setEditable(true);
				gridview.setAdapter(adapter);
				gridview.setTag(servicesList);
				// The count includes that extra entry whenever it was added.
				child_counts[position] = slide_list.size();
				loaded[position] = true;
			}
			container.addView(views[position]);
			return views[position];
	}
}
