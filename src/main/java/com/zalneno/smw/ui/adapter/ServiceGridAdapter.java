/*
 * Shows services as icon-and-name cells, either in a four-column grid sized from the screen width
 * or in a search result layout, chosen once by showGrid. imageType picks which ServiceInfo fields
 * supply the picture and the label. loadImage turns a type 1 picture value into a full server URL
 * for the shared image loader, while a type 2 value is passed through unchanged. setServices
 * supplies the list, and every adapter method reads it.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.ServiceInfo;
import com.zalneno.smw.utils.KeyboardUtils;
import com.zalneno.smw.utils.ResourceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ServiceGridAdapter extends BaseAdapter {
    private List<ServiceInfo> services;
    private Context context;
    private int itemSize;
    /**
     * Picks both the row layout and whether icons are resized to the grid cell.
     */
    private final boolean showGrid;
    private DisplayImageOptions imageOptions = null;
    /**
     * 1 reads serviceImage and serviceName, 2 reads imageUrl and title, and any other value leaves
     * both empty.
     */
    private int imageType;

    public ServiceGridAdapter(Context context, boolean showGrid, int imageType) {
        this.showGrid = showGrid;
        this.context = context;
        this.imageType = imageType;
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(
                        ResourceHelper.forContext(context).drawableId(
                                AppConfig.defaultServiceIconKey))
                .showImageForEmptyUri(
                        ResourceHelper.forContext(context).drawableId(
                                AppConfig.defaultServiceIconKey))
                .showImageOnFail(
                        ResourceHelper.forContext(context).drawableId(
                                AppConfig.defaultServiceIconKey)).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // itemSize is a quarter of the display width, so a 1080 px screen gives 270 px cells;
        // without a grid it stays 0 and is not read.
        if (showGrid) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            itemSize = width / 4;
        }
    }

    @Override
    public int getCount() {
        return services == null ? 0 : services.size();
    }

    @Override
    public Object getItem(int position) {
        return services.get(position);

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ServiceViewHolder holder = null;

        if (convertView == null) {
            ResourceHelper resHelper = ResourceHelper.forContext(context);
            view =
                    View.inflate(context, resHelper.layoutId(showGrid ? "service_gridview_list_item"
                            : "search_service_layout"), null);
            holder = new ServiceViewHolder();
            holder.icon = (ImageView) view.findViewById(resHelper
                    .viewId("gridview_item_service_img"));
            holder.name = (TextView) view.findViewById(resHelper
                    .viewId("gridview_item_service_name"));
            view.setTag(holder);
            // The icon is a square of cell size less 40dp, so at density 3 each side is 270 - 120
            // = 150 px, and FIT_XY stretches the image to that square. This runs only at
            // inflation, since recycled cells already have that size.
            if (showGrid) {
                ViewGroup.LayoutParams lp = holder.icon.getLayoutParams();
                lp.width = this.itemSize - KeyboardUtils.dpToPx(context, 40.0F);
                lp.height = this.itemSize - KeyboardUtils.dpToPx(context, 40.0F);
                holder.icon.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.icon.setLayoutParams(lp);
            }
        } else {
            view = convertView;
            holder = (ServiceViewHolder) view.getTag();
        }

        ServiceInfo service = services.get(position);
        // These empty defaults remain when imageType is neither 1 nor 2. The label is then blank,
        // and the image request goes to the server path with nothing appended.
        String url = "";
        String name = "";
        switch (imageType){
            case 1:
                url = service.serviceImage;
                name = service.serviceName;
                break;
            case 2:
                url = service.imageUrl;
                name = service.title;
                break;
        }

        loadImage(holder.icon, url);
        holder.name.setText(name);

        return view;
    }

    private void loadImage(ImageView imageView, String url) {
        // A path such as /x.png becomes baseUrl + "image/get/x.png", and the path is appended
        // without adding a separator.
        String serverUrl = ServerConfig.baseUrl + "image/get" + url;
        // type 2 already carries a complete image URL
        String target = imageType != 2 ? serverUrl : url;
        ImageLoader.getInstance().displayImage(target, imageView, imageOptions);

    }

    public List<ServiceInfo> getServices() {
        return services;
    }

    /**
     * Stores the reference only, and the grid redraws after notifyDataSetChanged.
     */
    public void setServices(List<ServiceInfo> services) {
        this.services = services;
    }

    final class ServiceViewHolder {
        ImageView icon;
        TextView name;
    }
}
