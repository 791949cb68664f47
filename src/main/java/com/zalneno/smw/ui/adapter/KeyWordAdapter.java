/*
 * Feeds a list or grid one text row per keyword, showing each entry's word field from the list
 * given to setKeywords. Each row is inflated from a layout looked up by name through
 * ResourceHelper, then reused through a view holder stored in the row's tag.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalneno.smw.model.KeyWordListResponse;
import com.zalneno.smw.utils.ResourceHelper;

import java.util.List;

public class KeyWordAdapter extends BaseAdapter {
    private Context context;
    private List<KeyWordListResponse.KeyWordInfo> keywords;

    public KeyWordAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // A list that was never set yields zero rows, so the view can be attached before the
        // keywords arrive.
        return keywords == null ? 0 : keywords.size();
    }

    @Override
    public Object getItem(int position) {
        return keywords.get(position);

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Gray text and the background drawable are applied only when a row is first inflated, and
        // recycled rows keep them from that first pass.
        KeyWordViewHolder holder = new KeyWordViewHolder();
        if (convertView == null) {
            ResourceHelper resHelper = ResourceHelper.forContext(context);
            convertView = LayoutInflater.from(context).inflate(
                    resHelper.layoutId("subscribe_category_item3"), null);
            holder.wordView = (TextView) convertView.findViewById(resHelper.viewId("text_item"));
            holder.wordView.setTextColor(0xff777777);
            holder.wordView
                    .setBackgroundResource(resHelper.drawableId("subscribe_background2"));
            convertView.setTag(holder);
        } else {
            holder = (KeyWordViewHolder) convertView.getTag();
        }

        KeyWordListResponse.KeyWordInfo info = keywords.get(position);

        holder.wordView.setText(info.word);

        return convertView;
    }

    public List<KeyWordListResponse.KeyWordInfo> getKeywords() {
        return keywords;
    }

    /**
     * Only the reference is stored, and the list view shows the new contents after
     * notifyDataSetChanged is called.
     */
    public void setKeywords(List<KeyWordListResponse.KeyWordInfo> hotServices) {
        this.keywords = hotServices;
    }

    final class KeyWordViewHolder {
        TextView wordView;
    }
}
