/*
 * Shows collection entries in a grid of square cells, each with a remote icon and a shortened
 * name, and tracks a selection of entries by contentId for an edit mode. The adapter is also the
 * grid's item click listener: onItemClick toggles an id in selectedIds and repaints only the
 * clicked cell through updateStatus, while getView repaints every bound cell from the same list.
 * setEditMode and selectAll change that shared state without redrawing, so shown cells only change
 * on the next getView pass. Cell and icon sizes come from the screen width, measured once in the
 * constructor.
 */
package com.zalneno.smw.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.CollectionListResponse;
import com.zalneno.smw.utils.KeyboardUtils;
import com.zalneno.smw.utils.ResourceHelper;
import com.zalneno.hce.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class CollectionAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	private Context context;

	private List<CollectionListResponse.collectionItem> items;
	
	/**
	 * contentId values of the chosen entries; the isSelected checks before each add keep this list
	 * free of duplicates.
	 */
	private List<String> selectedIds;

	private DisplayImageOptions displayOptions;

	private boolean editMode;
	private int screenWidth;
	private float density;

	public CollectionAdapter(Context context) {
		this.selectedIds = new ArrayList<String>();
		this.items = new ArrayList<CollectionListResponse.collectionItem>();
		this.editMode = false;
		
		this.context = context;
		
		// The loading, empty-URI and failure states all show the same default service icon, with
		// images cached in memory and on disk and decoded as RGB_565.
		displayOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultServiceIconKey))
		.showImageForEmptyUri(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultServiceIconKey))
		.showImageOnFail(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultServiceIconKey))
		.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		DisplayMetrics dm = new DisplayMetrics();
		// Without a context the screen width stays 0, and every cell and icon size computed in
		// getView then starts from zero.
		if(context!=null){
		    ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		    screenWidth = dm.widthPixels;
		    density = dm.density;
		}
	}

	public void setEditMode(boolean editMode){
		this.editMode = editMode;
		// Entering edit mode starts from an empty selection; leaving it keeps the ids, but
		// updateStatus then hides the status panel.
		if(this.editMode){
			this.selectedIds.clear();
		}
	}
	
	public void setItems(List<CollectionListResponse.collectionItem> items) {
		this.items = items;
	}
	
	public boolean isSelected(String id){
		return this.selectedIds.contains(id);
	}
	
	public List<String> getSelectedIds(){
		// Hands out the live list, so changes made by the caller alter what isSelected reports.
		return this.selectedIds;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		 // Clicks toggle the id even outside edit mode. The clicked cell is updated in place from
		 // its tag rather than by rebinding the grid, with !selected as the state after the
		 // toggle. For example, an unselected id is added, and in edit mode its check icon becomes
		 // visible.
		 if(this.items!=null){
			 CollectionListResponse.collectionItem item = this.items.get(position);
			 boolean selected  = isSelected(item.contentId);
			 if(selected){
				 this.selectedIds.remove(item.contentId);
			 }else{
				 this.selectedIds.add(item.contentId);
			 }
			 
			 if(view!=null){
				 CollectionViewHolder holder = (CollectionViewHolder) view.getTag();
				 if(holder!=null){
					 updateStatus(holder, !selected);
				 }
			 }
		 }
	}
	
	public void selectAll(boolean selected){
		// Selecting adds only ids not already present, so repeated calls leave one copy of each;
		// deselecting empties the list.
		if(selected){
			for(int i=0;i<this.getCount();i++){
				CollectionListResponse.collectionItem item = this.items.get(i);
				if(!isSelected(item.contentId)){
					this.selectedIds.add(item.contentId);
				}
			}
		}else{
			this.selectedIds.clear();
		}
	}

	@Override
	public int getCount() {
		if (this.items == null) {
			return 0;
		}
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		if (this.items == null) {
			return null;
		}
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	class CollectionViewHolder{
		private ImageView iconView;
		private TextView nameView;
		private View statusPanel;
		private ImageView statusIcon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CollectionViewHolder holder = null;

		if (convertView != null) {
			holder = (CollectionViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(this.context,
					ResourceHelper.getInstance(context).getLayoutId("collection_list_item"), null);
			// Each cell is a square one third of the screen wide, less a small offset from
			// KeyboardUtils.dip2px; with screenWidth 1080 that is 360 pixels minus the offset. The
			// icon below is set to screenWidth/7, which is 154 pixels at that width after integer
			// division.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(screenWidth/3 - KeyboardUtils.dip2px(context, 2f),screenWidth/3 - KeyboardUtils.dip2px(context, 2f));
			convertView.setLayoutParams(lp);
			holder = new CollectionViewHolder();
			holder.iconView = (ImageView) convertView.findViewById(ResourceHelper.getInstance(context).getViewId("service_icon"));
			ViewGroup.LayoutParams parms = holder.iconView.getLayoutParams();
    		parms.height = screenWidth/7;
    		parms.width = screenWidth/7;
    		holder.iconView.setLayoutParams(parms);
    		holder.iconView.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.nameView = (TextView) convertView.findViewById(ResourceHelper.getInstance(context).getViewId("service_name"));
			holder.statusPanel = convertView.findViewById(ResourceHelper.getInstance(context).getViewId("status_panel"));
			holder.statusIcon = (ImageView) convertView.findViewById(ResourceHelper.getInstance(context).getViewId("status_icon"));
			convertView.setTag(holder);
		}

		CollectionListResponse.collectionItem item = this.items.get(position);
		if (item != null) {
			String iamge = item.contentImage;
			if (!StringUtils.isEmpty(iamge)) {
				// The stored image path is appended directly after the server base URL and
				// "image/get", so any separator must come from the path itself.
				String url = ServerConfig.baseUrl + "image/get" + iamge;
				SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}
					
					@Override
					public void onLoadingComplete(String imageUri,
							View view, Bitmap loadedImage) {
					}
				};
				
				ImageLoadingProgressListener progressListener = new ImageLoadingProgressListener() {

					@Override
					public void onProgressUpdate(String imageUri, View view,
							int progress, int max) {
					}
				};
				ImageLoader.getInstance().displayImage(url, holder.iconView, displayOptions,
						listener, progressListener);
			} else {
				// A null URI makes the loader show the showImageForEmptyUri default icon, which
				// also replaces any image a recycled cell was showing.
				ImageLoader.getInstance().displayImage(null, holder.iconView, displayOptions);
			}
			String contentNmae = item.contentName;
			if(!StringUtils.isEmpty(contentNmae)){
				// Names longer than seven characters are cut to their first six plus "..."; an
				// eight-character name becomes six characters and an ellipsis, while a
				// seven-character name is shown whole.
				if(contentNmae.length()>7){
					contentNmae = contentNmae.substring(0, 6)+"...";
				}
				holder.nameView.setText(contentNmae);
			} else {
				holder.nameView.setText("");
			}

			if (!StringUtils.isEmpty(item.contentId)) {
				updateStatus(holder, isSelected(item.contentId));
			}
		}
		return convertView;
	}
	
	/**
	 * Outside edit mode the whole status panel is hidden. In edit mode the panel is shown and the
	 * check icon is visible only for selected entries; INVISIBLE keeps the icon's space in the
	 * panel.
	 */
	private void updateStatus(CollectionViewHolder holder, boolean selected){
		if(this.editMode){
			holder.statusPanel.setVisibility(View.VISIBLE);
			if(selected){
				holder.statusIcon.setVisibility(View.VISIBLE);
			}else{
				holder.statusIcon.setVisibility(View.INVISIBLE);
			}
		}else{
			holder.statusPanel.setVisibility(View.INVISIBLE);
		}
	}

}
