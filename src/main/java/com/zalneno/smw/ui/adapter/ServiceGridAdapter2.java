/*
 * Binds more-service items to a grid of icon cells with a caption, sizing each icon from an
 * itemSize the caller gives in pixels. Icons load through Universal Image Loader from the server's
 * "image/get" path, with the default service icon for loading, empty and failed states. Captions
 * follow a rule keyed on AppConfig.currentCity: WEIHAI and DEFAULT wrap to two lines, and other
 * cities truncate. Each inflated cell keeps a ServiceGridViewHolder in its tag, so recycled cells
 * reuse their already-sized views.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.MoreServiceItem;
import com.zalneno.smw.utils.KeyboardUtils;
import com.zalneno.smw.utils.ResourceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ServiceGridAdapter2 extends BaseAdapter {

    Context context;
    List<MoreServiceItem> items;
    private DisplayImageOptions displayOptions;
    /**
     * Side length in pixels of one grid cell; the icon's square size is derived from it.
     */
    private int itemSize; 
    
    public ServiceGridAdapter2(Context context, 
    		List<MoreServiceItem> items, int itemSize) {
        this.context = context;
        this.items = items;
        
        displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultServiceIconKey))
				.showImageForEmptyUri(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultServiceIconKey))
				.showImageOnFail(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultServiceIconKey))
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
        
        this.itemSize = itemSize;
    }

    public int getCount() {
        return items != null ? items.size() : 0;
    }

    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the list without calling notifyDataSetChanged, so the grid keeps its old cells
     * until it is notified.
     */
    public void setItems(List<MoreServiceItem> items) {
        this.items = items;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ServiceGridViewHolder holder = new ServiceGridViewHolder();
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(ResourceHelper.getInstance(context).getLayoutId("service_gridview_list_item"), null);
            holder.iconView = (ImageView) convertView.findViewById(ResourceHelper.getInstance(context).getViewId("gridview_item_service_img"));
            ViewGroup.MarginLayoutParams layout = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layout.setMargins(0, 0, 0, 20);
            ViewGroup.LayoutParams param = holder.iconView.getLayoutParams();
            // The icon is a square of itemSize less an offset from KeyboardUtils.dip2px(40f);
            // itemSize 270 gives 270 minus that offset on each side. FIT_XY stretches the image to
            // fill that square.
            param.height = itemSize - KeyboardUtils.dip2px(context, 40f);
            param.width = itemSize - KeyboardUtils.dip2px(context, 40f);
            holder.iconView.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.iconView.setLayoutParams(param);
            holder.nameView = (TextView) convertView.findViewById(ResourceHelper.getInstance(context).getViewId("gridview_item_service_name"));
            ViewGroup.LayoutParams resultParams = holder.nameView.getLayoutParams();
            convertView.setTag(holder);
        } else {
            holder = (ServiceGridViewHolder) convertView.getTag();
        }
        
        MoreServiceItem item = items.get(position);
        String name = item.serviceName;
        // For WEIHAI or DEFAULT the full name may wrap to two lines. Elsewhere, names over six
        // characters keep their first five plus "...", so "ABCDEFG" becomes "ABCDE...".
        if(AppConfig.currentCity==AppConfig.CITYLIST.WEIHAI || AppConfig.currentCity==AppConfig.CITYLIST.DEFAULT){ 
            holder.nameView.setSingleLine(false);
            holder.nameView.setMaxLines(2);
            
        }else{
            if (name != null && name.length() > 6) {
                name = name.substring(0, 5) + "...";
            }
        }
        holder.nameView.setText(name);
        holder.nameView.setTextColor(context.getResources().getColor(ResourceHelper.getInstance(context).getColorId("city_name_text_color")));
        if (item.serviceImage != null) {
        	loadImage(holder.iconView, item.serviceImage);
        } else {
        	// A null URI shows the empty-URI default icon, which also replaces whatever a recycled
        	// cell was showing.
        	ImageLoader.getInstance().displayImage(null, holder.iconView, displayOptions);
        }
        return convertView;
    }

    class ServiceGridViewHolder {
        ImageView iconView;
        TextView nameView;
    }
    
    
    private void loadImage(ImageView iconView, String imagePath) {
		
		// The image path is appended directly after "image/get", so any separator must come from
		// the stored path itself.
		String url = ServerConfig.baseUrl + "image/get" + imagePath;
		
		Log.d("ABCDE", "showUserHead--imgUrl=" + url);
		
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(url, iconView, displayOptions);
		
	}
}
