/*
 * Shows a growing list of users who gave a like, one row per response entry with avatar, nickname
 * and time. Pages of results are appended through addList, which refreshes the list view. getView
 * reuses rows through a ViewHolder stored in the row's tag, and avatars load asynchronously
 * through the shared image loader with this adapter's display options.
 */
package com.zalneno.smw.ui.amapsdk.adater;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalneno.guiyang.R;
import com.zalneno.smw.proxy.model.response.GetPraiseListInfoResponse;
import com.zalneno.smw.ui.widget.CircleImageView;
import com.zalneno.smw.utils.ResourceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 点赞人列表：头像、昵称和点赞时间。addList 追加一页。
 */
public class FavouriteAdapter extends BaseAdapter {
    private Context context;
    private List<GetPraiseListInfoResponse> list = new ArrayList<>();
    private DisplayImageOptions options;

    public FavouriteAdapter(Context context) {
        this.context = context;
        // One options object is shared by every row. It shows the same loading drawable when the
        // URL is empty or the load fails, caches in memory and on disk, and decodes as RGB_565,
        // which uses two bytes per pixel instead of four.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(ResourceHelper.getInstance(context).getDrawableId("guizhou_com_loading_new_190"))
                .showImageOnFail(ResourceHelper.getInstance(context).getDrawableId("guizhou_com_loading_new_190"))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Appends without removing duplicates, and the list passed in must not be null because addAll
     * dereferences it. The adapter has no way to clear its rows.
     */
    public void addList(List<GetPraiseListInfoResponse> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row index, so ids are not stable across appends.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row is inflated and given a holder. A recycled row already carries its
        // holder in the tag, which avoids calling findViewById again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_favourite, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GetPraiseListInfoResponse praise = list.get(position);
        // The avatar request is made on every bind, so a recycled row gets the current user's
        // image or the placeholder, not the previous occupant's.
        ImageLoader.getInstance().displayImage(praise.getUrl(), holder.ivHead, options);
        holder.tvName.setText(praise.getUserNickname());
        holder.tvDate.setText(praise.getCreateTime());
        return convertView;
    }

    static class ViewHolder {
        CircleImageView ivHead;
        TextView tvName;
        TextView tvDate;

        ViewHolder(View convertView) {
            ivHead = (CircleImageView) convertView.findViewById(R.id.ivHead);
            tvName = (TextView) convertView.findViewById(R.id.tvName);
            tvDate = (TextView) convertView.findViewById(R.id.tvDate);
        }
    }
}
