/*
 * Backs a DragServiceGrid with a mutable list of GroupResponse items that can be reordered by
 * dragging, deleted and highlighted. A drag is applied with moveItem, and a deletion with
 * setRemovePosition followed by removePendingItem. Each of these changes the shared list in place
 * and calls notifyDataSetChanged, after which getView rebuilds every cell from the list. A
 * highlight survives that redraw through flags: moveItem records the drop index and sets
 * pendingSelect, and the next getView for that index consumes it unless setSuppressSelect(true) is
 * in effect.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.QueryServiceGroupResponse.GroupResponse;
import com.zalneno.smw.ui.widget.DragServiceGrid;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.KeyboardUtils;
import com.zalneno.smw.utils.ResourceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DragServiceAdapter extends BaseAdapter {
    /**
     * Together with itemImage, holds only the views of the cell most recently built by getView;
     * each call overwrites both.
     */
    private TextView titleView;//分组名字
    private Context context;
    private ImageView itemImage;
    private DragServiceGrid dragGrid;
    /**
     * Stored as passed in, not copied, so addGroup, moveItem and removePendingItem change the
     * caller's list as well.
     */
    public List<GroupResponse> groups;
    private	boolean suppressSelect=false;//为true时拖拽后不选中
    private	boolean pendingSelect=false;//拖拽后进行选中状态
    boolean selectLast=true;//为false时选中最后一项
    /**
     * Set by moveItem to the drop index, which is where the dragged item sits once the move is
     * done.
     */
    private int targetPosition;//拖拽的目标位置
    private float paddingDp=50;//图片尺寸相对单元格的缩减量，单位dp。
    public int removePosition=-1;//移除的位置
    private DisplayImageOptions displayOptions;
    private int itemSize;


    @Override
    public Object getItem(int position) {
        return getGroup(position);
    }

    public DragServiceAdapter(Context context,DragServiceGrid  dragGrid,List<GroupResponse> groups){
        this.context = context;
        this.dragGrid=dragGrid;
        this.groups=groups;

        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultServiceIconKey))
                .showImageForEmptyUri(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultServiceIconKey))
                .showImageOnFail(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultServiceIconKey))
                .cacheInMemory(true) // default = false
                .cacheOnDisk(true) // default = false
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565) // default is ARGB_8888
                .build();

        // A quarter of the screen width in pixels, e.g. 270 on a 1080 px wide screen; icons are
        // drawn this size minus paddingDp.
        itemSize = DeviceUtils.getScreenWidth(context) / 4;
    }
    @Override
    public int getCount() {
        return groups==null?0:groups.size();
    }
    /**
     * Returns null when the list is null or empty; otherwise an out-of-range position throws from
     * List.get.
     */
    public GroupResponse getGroup(int position){
        GroupResponse g = null;
        if(groups != null && groups.size() != 0){
            g=groups.get(position);
        }
        return g;
    }

    /**
     * 加载图片
     * @param iconImageView
     * @param url
     */
    public void loadImage(ImageView iconImageView, String url) {
        // The group's path is appended directly after "image/get"; no separator is added here.
        url = ServerConfig.baseUrl + "image/get" + url;
        ImageLoader.getInstance().displayImage(url, iconImageView, displayOptions);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A fresh layout is inflated on every call and the recycled view is ignored, so enabled
        // and selected state never carries over from another position.
        View layout = LayoutInflater.from(context).inflate(ResourceHelper.getInstance(context)
                .getLayoutId("drag_service_category_item"), null);

        titleView = (TextView) layout.findViewById(ResourceHelper.getInstance(context).getViewId("text_item"));
        itemImage = (ImageView) layout.findViewById(ResourceHelper.getInstance(context).getViewId("item_img"));
        LayoutParams params = itemImage.getLayoutParams();
        // The icon is square, with each side equal to the cell width minus 50 dp.
        params.height = itemSize - KeyboardUtils.dpToPx(context, paddingDp);
        params.width = itemSize - KeyboardUtils.dpToPx(context, paddingDp);
        itemImage.setScaleType(ScaleType.FIT_XY);
        itemImage.setLayoutParams(params);

        GroupResponse group = getGroup(position);
		/*
		 * 更新图片
		 */
        if (group.contentImage != null) {
            loadImage(itemImage, group.contentImage);
        }


        titleView.setText(group.contentName);
        if(position==0||position==1){//设置前2个选项不可编辑
            titleView.setEnabled(false);
        }
		/*
		 *设置选中
		 *
		 */
        if(pendingSelect&&position==targetPosition&&!suppressSelect){
            titleView.setSelected(true);
            titleView.setEnabled(true);
            pendingSelect=false;
        }
        // Highlights the last cell on every redraw while selectLast is false; unlike
        // pendingSelect, this flag is never cleared here.
        if(!selectLast&&position==groups.size()-1){
            titleView.setSelected(true);
            titleView.setEnabled(true);
        }
		/*
		 * 设置边框背景
		 */
        if(dragGrid.isEditable()){
            layout.findViewById(ResourceHelper.getInstance(context).getViewId("icon_new")).setVisibility(View.VISIBLE);
            layout.setBackgroundResource(ResourceHelper.getInstance(context).getDrawableId("border_corner_line"));
        }else{
            layout.setBackgroundColor(Color.TRANSPARENT);
        }
        return layout;

    }
    /**添加分组项**/
    public void addGroup(GroupResponse g){
        groups.add(g);
        this.notifyDataSetChanged();
    }
    @Override
    public long getItemId(int position) {

        return position;
    }

    /** 拖拽后移动列表项*/
    public void moveItem(int position, int hovePosition) {
        targetPosition=hovePosition;
        GroupResponse g=getGroup(position);
        // Inserting before removing keeps g in the list throughout, and the index offsets make up
        // for the shift. Moving forward, [A,B,C,D] from 0 to 2 adds A at 3, giving [A,B,C,A,D],
        // then removes index 0, giving [B,C,A,D]. Moving back from 3 to 1 adds D at 1, giving
        // [A,D,B,C,D], then removes index 4, giving [A,D,B,C].
        if(position < hovePosition){
            groups.add(hovePosition+1, g);
            groups.remove(position);
        }else{
            groups.add(hovePosition, g);
            groups.remove(position+1);
        }
        // Asks the next getView pass to highlight targetPosition.
        pendingSelect=true;
        this.notifyDataSetChanged();
    }
    public List<GroupResponse> getGroups(){
        return groups;
    }
    public void setRemovePosition(int removePosition) {

        this.removePosition=removePosition;
    }
    /**
     * Requires setRemovePosition with a valid index first. Because the index is reset to -1
     * afterwards, calling this again without a new position throws.
     */
    public void removePendingItem() {
        groups.remove(removePosition);
        removePosition=-1;
        this.notifyDataSetChanged();
    }
    public void setSelectLast(boolean selectLast) {
        this.selectLast=selectLast;
    }
    public void setSuppressSelect(boolean b) {
        this.suppressSelect= b;

    }
}
