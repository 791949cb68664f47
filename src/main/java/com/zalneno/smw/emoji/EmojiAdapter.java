/*
 * Grid adapter for one page of emoji items. Each cell holds a single icon looked up by resource
 * name through ResourceHelper. A cell is drawn in one of three ways: the delete key, a blank
 * padding item that has no key, or a normal emoji. Normal emoji icons are tagged with their item.
 */
package com.zalneno.smw.emoji;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalneno.smw.utils.ResourceHelper;

import java.util.List;

public class EmojiAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<EmojiItem> items;
	private int count = 0;
	private Context context;

	class ViewHolder {
		public ImageView icon;
	}

	public EmojiAdapter(Context t, List<EmojiItem> emojiItems) {
		inflater = LayoutInflater.from(t);

		items = emojiItems;

		// The count is fixed at construction, so later changes to the list are not reflected by
		// getCount.
		count = emojiItems.size();
		context = t;
	}

	@Override
	public int getCount() {
		return count;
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
		EmojiItem item = items.get(position);
		ViewHolder viewHolder;

		// Only a newly inflated cell looks up its icon view. Recycled cells reuse the holder
		// stored in the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(ResourceHelper.getInstance(context).getLayoutId("item_face"),
					null);
			viewHolder.icon = (ImageView) convertView
					.findViewById(ResourceHelper.getInstance(context).getViewId("item_iv_face"));

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The delete key is recognised by matching its drawable id against face_del_ico_default.
		if (item.getResId() == ResourceHelper.getInstance(context).getDrawableId("face_del_ico_default")) {
			convertView.setBackgroundDrawable(null);
			viewHolder.icon.setImageResource(item.getResId());
		} else if (TextUtils.isEmpty(item.getKey())) {
			convertView.setBackgroundDrawable(null);
			viewHolder.icon.setImageDrawable(null);
		} else {
			// Storing the item on the icon lets code reading the view recover which emoji it
			// shows.
			viewHolder.icon.setTag(item);
			viewHolder.icon.setImageResource(item.getResId());
		}

		return convertView;
	}
}
