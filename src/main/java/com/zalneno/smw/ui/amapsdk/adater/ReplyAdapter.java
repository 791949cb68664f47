/*
 * Lists the replies under a comment, each row with avatar, a name line, time and text. addList
 * appends a page and clearList empties the rows before a reload, and each call notifies the list
 * view. Rows are reused through a ViewHolder kept in the view tag. The name line depends on
 * whether the reply has a target nickname.
 */
package com.zalneno.smw.ui.amapsdk.adater;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalneno.guiyang.R;
import com.zalneno.smw.proxy.model.response.GetReplyListInfoResponse;
import com.zalneno.smw.ui.widget.CircleImageView;
import com.zalneno.smw.utils.ResourceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论详情下的回复列表：头像、昵称（回复别人时为“甲 回复 乙”）、时间和内容。
 * addList 追加一页，clearList 清空后重新载入。
 */
public class ReplyAdapter extends BaseAdapter {
    private Context context;
    private Activity activity;
    private List<GetReplyListInfoResponse> list = new ArrayList<>();
    private DisplayImageOptions options;

    public ReplyAdapter(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        // All rows share these options: the loading drawable for an empty or failed avatar URL,
        // memory and disk caching, and RGB_565 decoding to halve bitmap memory.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(ResourceHelper.getInstance(context).getDrawableId("guizhou_com_loading_new_190"))
                .showImageOnFail(ResourceHelper.getInstance(context).getDrawableId("guizhou_com_loading_new_190"))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public void addList(List<GetReplyListInfoResponse> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Call this before loading the first page again, otherwise addList would append the new page
     * after the old rows.
     */
    public void clearList() {
        list.clear();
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Rows are inflated from the activity passed to the constructor, not from the context
            // field.
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_reply, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GetReplyListInfoResponse reply = list.get(position);
        ImageLoader.getInstance().displayImage(reply.getUrl(), holder.ivHead, options);
        // 回复的是另一条回复时带上被回复人的昵称
        String toNickname = reply.getToNickname();
        // A missing target arrives either empty or as the literal text "null". Both show only the
        // sender, for example "Li", while a target "Wang" gives "Li 回复 Wang".
        if (TextUtils.isEmpty(toNickname) || "null".equals(toNickname)) {
            holder.tvName.setText(reply.getFromNickname());
        } else {
            holder.tvName.setText(reply.getFromNickname() + " 回复 " + toNickname);
        }
        holder.tvDate.setText(reply.getCreateTime());
        holder.tvContent.setText(reply.getContent());
        return convertView;
    }

    static class ViewHolder {
        CircleImageView ivHead;
        TextView tvName;
        TextView tvDate;
        TextView tvContent;

        ViewHolder(View convertView) {
            ivHead = (CircleImageView) convertView.findViewById(R.id.ivHead);
            tvName = (TextView) convertView.findViewById(R.id.tvName);
            tvDate = (TextView) convertView.findViewById(R.id.tvDate);
            tvContent = (TextView) convertView.findViewById(R.id.tvContent);
        }
    }
}
