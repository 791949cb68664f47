/*
 * Feeds a grid of services whose final cell is a fixed "more services" entry rather than a data
 * item. Cells are recycled with SixtyGridViewAdapter.ViewHolder, whose constructor binds the
 * views. Every position except the last shows the item's name and a server image, and the last
 * shows a fixed label and a bundled drawable. The last element of items is counted by getCount,
 * but its fields are never displayed.
 */
package com.zalneno.smw.service.module.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalneno.guiyang.R;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.QueryServiceGroupResponse;

import java.util.List;

public class SixtyGridViewAdapter1 extends BaseAdapter{
    private LayoutInflater inflater;
    private List<QueryServiceGroupResponse.GroupResponse> items;
    private Context context;

    public SixtyGridViewAdapter1(Context context, List<QueryServiceGroupResponse.GroupResponse> items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Uses SixtyGridViewAdapter's holder, whose constructor binds both views through
        // ButterKnife.
        SixtyGridViewAdapter.ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sixty_recler_item_item, null);
            holder = new SixtyGridViewAdapter.ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SixtyGridViewAdapter.ViewHolder) convertView.getTag();
        }
        // With 5 items, positions 0 to 3 show data and position 4 shows the fixed entry; with a
        // single item, position 0 is the fixed entry and no service is shown; an empty list gives
        // getCount 0, so no cell is built.
        if(position != items.size() - 1){
            holder.sixtyReclerItemItemTv.setText("" + items.get(position).contentName);
           // The image URL is base URL + "image/get" + contentImage with no separator; the default
           // drawable is shown while loading and on error.
           Glide.with(context).load(ServerConfig.baseUrl + "image/get" + items.get(position).contentImage).placeholder(R.drawable.load_image_default).error(
               R.drawable.load_image_default).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).into(
               holder.sixtyReclerItemItemPic);
        }else {
            // The last item is the "more services" entry
            holder.sixtyReclerItemItemTv.setText("更多服务");
            // Loading the bundled icon through Glide as well means a pending network load into
            // this recycled image view is replaced and cannot later overwrite the icon.
            Glide.with(context).load(R.drawable.add_more_service_ic).dontAnimate().into(
                holder.sixtyReclerItemItemPic);
        }

        return convertView;
    }

    static class ViewHolder {
        @BindView(R.id.sixty_recler_item_item_pic)
        ImageView sixtyReclerItemItemPic;
        @BindView(R.id.sixty_recler_item_item_tv)
        TextView sixtyReclerItemItemTv;


    }
}
