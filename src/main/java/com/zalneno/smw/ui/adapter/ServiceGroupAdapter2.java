/*
 * Shows service groups as grid cells with a square icon, a name and a description, plus an edit
 * mode that marks each cell as already chosen or addable. Every getView call inflates a new cell
 * and sizes the icon from a quarter of the screen width. It loads the icon with Glide and, in edit
 * mode, checks the group's contentId against the selectedIds list passed in. setEditMode only
 * stores the flag, so the caller must refresh the adapter for cells to change.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.QueryServiceGroupResponse.GroupResponse;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.KeyboardUtils;
import com.zalneno.smw.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: ServiceGroupAdapter2
 * @Description: 服务组合的Adapter
 */
public class ServiceGroupAdapter2 extends BaseAdapter {
	
	private Context context;
	/**
	 * Public and shared by reference with the caller, so outside changes show up on the next
	 * refresh.
	 */
	public List<GroupResponse> groups;
    private ImageView itemImage;
    private ImageView statusIcon;
	
	boolean editMode =false;		//默认非编辑模式设置为false，编辑模式为true
	public int selectedPosition = -1;
	private int columnWidth;
	/**
	 * Matched against each group's contentId with contains, which uses String equality. A null
	 * list means nothing shows as selected.
	 */
	ArrayList <String> selectedIds;
	private TextView nameView;
	private TextView descView;
	
	/**
	 * The margin, in dp, that is subtracted from the column width to size the icon.
	 */
	private float marginDp=50;
	
	@Override
	public Object getItem(int position) {
		return getGroup(position);
	}
	
	public ServiceGroupAdapter2(Context context ,List<GroupResponse> groups,ArrayList <String> selectedIds) {
		this.context = context;
		this.groups = groups;
		this.selectedIds = selectedIds;
		// Computed once with integer division, for example 1080 / 4 = 270 px. A later change in
		// screen width is not picked up.
		columnWidth = DeviceUtils.getScreenWidth(context)/4;			//每个分组的宽度是屏幕的1/4
	}

	@Override
	public int getCount() {
		
		return groups == null ? 0 :groups.size();
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}
	
	/**
	 * 获取某个位置的服务分组
	 * @param position 位置信息
	 * @return GroupResponse 指定位置的服务分组
	 */
	public GroupResponse getGroup(int position) {
		if(groups==null || groups.size()==0){
			return null;
		}
		return groups.get(position);
	}
	
	
	/**
	 *  加载商户图片，设置网络图片URL
	 */
	public  void loadImage(final ImageView imageView, String imageUrl) {
		
		// The path is appended directly after "image/get" with no separator added, so imageUrl
		// must carry its own leading slash if one is needed.
		String ivUrl=ServerConfig.baseUrl + "image/get" + imageUrl;
		// DiskCacheStrategy.SOURCE caches the original download. The same default service icon is
		// the placeholder and the error image.
		Glide
		.with(context)
		.load(ivUrl)
		.diskCacheStrategy(DiskCacheStrategy.SOURCE)
		.placeholder(
				ResourceHelper.getInstance(context).getDrawableId(
						AppConfig.defaultServiceIconKey))
		.error(
				ResourceHelper.getInstance(context).getDrawableId(
						AppConfig.defaultServiceIconKey))
		.into(imageView);
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		
		// A new cell is inflated each time, and the view fields end up pointing at the most
		// recently built cell.
		convertView = LayoutInflater.from(context).inflate(ResourceHelper.getInstance(context).getLayoutId("drag_service_category_item3"), null);
		nameView = (TextView) convertView.findViewById(ResourceHelper.getInstance(context).getViewId("text_item"));
		descView = (TextView) convertView.findViewById(ResourceHelper.getInstance(context).getViewId("description_tv"));
		itemImage = (ImageView)convertView.findViewById(ResourceHelper.getInstance(context).getViewId("item_img"));
		statusIcon = (ImageView)(convertView.findViewById(ResourceHelper.getInstance(context).getViewId("icon_status")));
		ViewGroup.LayoutParams layoutParams = itemImage.getLayoutParams();
		// Example: a 270 px column minus 50 dp at density 3 (150 px) gives a 120 px square. FIT_XY
		// stretches the picture to fill that square.
		layoutParams.height=columnWidth-KeyboardUtils.dpToPx(context,marginDp);
		layoutParams.width=columnWidth-KeyboardUtils.dpToPx(context,marginDp);
		itemImage.setScaleType(ImageView.ScaleType.FIT_XY);
		itemImage.setLayoutParams(layoutParams);
		
		GroupResponse group = getGroup(position);
				
		// With no image path, the load is skipped and the cell shows whatever its layout defines.
		if(group.contentImage!=null){
			loadImage(itemImage, group.contentImage);
		}
		
		nameView.setText(group.contentName);
		descView.setText(group.serviceSuperDes);
		
		// In edit mode each cell gets a border and a status icon: the selected icon if its id is
		// in selectedIds, otherwise the add icon.
		if(editMode){
			statusIcon.setVisibility(View.VISIBLE);
			if(selectedIds!=null && selectedIds.contains(group.contentId)){
				statusIcon.setImageResource(ResourceHelper.getInstance(context).getDrawableId("ic_selected_service"));
			}else{
				statusIcon.setImageResource(ResourceHelper.getInstance(context).getDrawableId("ic_add_service"));
			}
			convertView.setBackgroundResource(ResourceHelper.getInstance(context).getDrawableId("border_corner_line"));
		}else{
			// Outside edit mode the icon is removed from layout and the border replaced by a
			// transparent background.
			statusIcon.setVisibility(View.GONE);
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		
		return convertView;
		
	}
	
	/**
	 * 根据编辑模式的变化改变状态
	 * @param editMode 参数
	 */
	public void setEditMode(boolean editMode){
		// Only the flag changes. Cells update when the caller triggers a redraw, for example with
		// notifyDataSetChanged.
		this.editMode=editMode;
	}

}
