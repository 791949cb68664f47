/*
 * Feeds a grid of services where each cell shows a service's name and an image fetched from the
 * server. getView recycles cells through ViewHolder, whose fields ButterKnife fills using
 * SixtyGridViewAdapter$ViewHolder_ViewBinding, then sets the text and starts a Glide load for that
 * position. SixtyGridViewAdapter_ViewBinding attaches onClick to both cell views when an adapter
 * instance is bound.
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
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalneno.guiyang.R;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.QueryServiceGroupResponse;

import java.util.List;

public class SixtyGridViewAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<QueryServiceGroupResponse.GroupResponse> items;
    private Context context;

    public SixtyGridViewAdapter(Context context, List<QueryServiceGroupResponse.GroupResponse> items) {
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
        ViewHolder holder;
        // A cell is inflated and its holder created only when no view is offered for reuse;
        // otherwise the holder kept as the tag is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sixty_recler_item_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Prefixing with "" makes a null contentName display as the text "null" instead of
        // throwing.
        holder.sixtyReclerItemItemTv.setText("" + items.get(position).contentName);
           // The URL joins base URL, "image/get" and contentImage with no separator; the default
           // drawable covers loading and errors, and dontAnimate keeps recycled cells from fading
           // between images.
           Glide.with(context).load(ServerConfig.baseUrl + "image/get" + items.get(position).contentImage).placeholder(R.drawable.load_image_default).error(
               R.drawable.load_image_default).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).into(
               holder.sixtyReclerItemItemPic);

        return convertView;
    }

    @OnClick({R.id.sixty_recler_item_item_pic, R.id.sixty_recler_item_item_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sixty_recler_item_item_pic:
                break;
            case R.id.sixty_recler_item_item_tv:
                break;
        }
    }

    /**
     * Static so it keeps no reference to the adapter; its constructor fills both annotated fields
     * by binding against the cell view.
     */
    static class ViewHolder {
        @BindView(R.id.sixty_recler_item_item_pic)
        ImageView sixtyReclerItemItemPic;
        @BindView(R.id.sixty_recler_item_item_tv)
        TextView sixtyReclerItemItemTv;


        ViewHolder(View view) {
            ButterKnife.bind(this, view);

        }

    }
}
