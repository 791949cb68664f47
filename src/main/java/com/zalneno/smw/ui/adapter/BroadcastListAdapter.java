/*
 * Feeds a list of broadcast messages into a ListView, each row showing a title, text, relative
 * time and, for some messages, a wide image loaded through Universal Image Loader. A message whose
 * push id is "reply_button" is drawn as a footer instead; tapping it posts REFRESH_LIST_DATA to
 * the handler given at construction. Ordinary rows reuse a tagged ViewHolder, and bindObligate
 * parses each message's obligate JSON to decide whether the image shows and to size it to the
 * screen width. setMessages only replaces the list reference, so notifyDataSetChanged has to
 * follow for the list to redraw.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.MessageModel;
import com.zalneno.smw.ui.fragment.BroadcastListFragment;
import com.zalneno.smw.utils.DateUtils;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.ResourceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BroadcastListAdapter extends BaseAdapter {

	private Context context;
	private List<MessageModel> messages;
	private Handler handler;
	/**
	 * Reassigned on every getView before it is used, so it only holds the holder of the row being
	 * bound at that moment.
	 */
	private ViewHolder holder;
	/**
	 * Built once in the constructor. The splash background shows for empty URIs, while loading and
	 * on failure. The old bitmap is cleared before each load, so a recycled row never shows
	 * another message's image.
	 */
	private DisplayImageOptions imageOptions = null;
	public BroadcastListAdapter(Context context,List<MessageModel> messages,Handler handler) {
		this.context = context;
		this.messages = messages;
		this.handler = handler;

		Drawable defaultColor = DeviceUtils.getSplashBackground(context);
		imageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(defaultColor)
				.showImageOnLoading(defaultColor)
				.showImageOnFail(defaultColor)
				.resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300))
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before any data arrives.
		if (messages == null) {
			return 0;
		}else{
			return messages.size();
		}
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setMessages(List<MessageModel> messages) {
		this.messages = messages;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageModel item = messages.get(position);
		// The footer is inflated fresh on each call and never tagged. When the list later hands it
		// back as convertView, the null-tag check below builds a normal row instead of reusing the
		// footer.
		if (item.getPushId().equalsIgnoreCase("reply_button")) {
			View v = View.inflate(context, ResourceHelper.getInstance(context).getLayoutId("service_message_detail_list_footer"), null);
			TextView tv = (TextView) v.findViewById(ResourceHelper.getInstance(context).getId("load_more_tv"));
			tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only a what-code is sent; the handler on the other side decides how to
					// reload.
					handler.obtainMessage(BroadcastListFragment.REFRESH_LIST_DATA).sendToTarget();
				}
			});
			return v;
		}
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
			// A null tag means the recycled view was a footer, not a message row.
			if (holder == null) {
				convertView = View.inflate(context, ResourceHelper.getInstance(context).getLayoutId("broadcast_list_item"), null);
				holder = new ViewHolder();
				holder.contentText = (TextView) convertView.findViewById(ResourceHelper.getInstance(context).getId("boradcast_chat_content"));
				holder.timeText = (TextView) convertView.findViewById(ResourceHelper.getInstance(context).getId("chat_time"));
				holder.titleText = (TextView)convertView.findViewById(ResourceHelper.getInstance(context).getId("boradcast_chat_title"));
				holder.imageView = (ImageView)convertView.findViewById(ResourceHelper.getInstance(context).getId("boradcast_chat_img"));
				android.view.ViewGroup.LayoutParams lp =  (holder.imageView).getLayoutParams();
				convertView.setTag(holder);
			}
		} else {
			convertView = View.inflate(context, ResourceHelper.getInstance(context).getLayoutId("broadcast_list_item"), null);
			holder = new ViewHolder();
			holder.contentText = (TextView) convertView.findViewById(ResourceHelper.getInstance(context).getId("boradcast_chat_content"));
			holder.timeText = (TextView) convertView.findViewById(ResourceHelper.getInstance(context).getId("chat_time"));
			holder.titleText = (TextView)convertView.findViewById(ResourceHelper.getInstance(context).getId("boradcast_chat_title"));
			holder.imageView = (ImageView)convertView.findViewById(ResourceHelper.getInstance(context).getId("boradcast_chat_img"));
			convertView.setTag(holder);
		}

		// The text fields are set on every bind, so recycled rows never keep old text.
		// bindObligate resets the image and the line limit itself.
		if (item != null) {
			holder.contentText.setText(item.getMsg());
			holder.timeText.setText(DateUtils.formatRelativeTime(item.getCreateTime()));
			holder.titleText.setText(item.getTitle());
			bindObligate(holder.imageView,holder.contentText,item.getObligate());
		}

		return convertView;
	}
	
	// Shows the message image only for category "2" messages that are not popups and carry an image
	private void bindObligate(ImageView imageView,TextView contentView,String obligate) {
		// Reset first because rows are recycled: a row that earlier showed an image was capped at
		// three lines.
		contentView.setMaxLines(Integer.MAX_VALUE);
		if (obligate == null || obligate.isEmpty()) {
			imageView.setVisibility(View.GONE);
			return;
		}
		try {
			JSONObject obligateObj = new JSONObject(obligate);
			// optString returns an empty string for a missing key, so absent fields reach the
			// checks below instead of throwing.
			String multimediaImg = obligateObj.optString("multimediaImg");
			String category = obligateObj.optString("category");
			String popup = obligateObj.optString("popup");
			String html5 = obligateObj.optString("html5");
			String isbasic = obligateObj.optString("isbasic");
			
			// Only category "2" can show an image, and popup "1" hides it. For example
			// {category:"2", popup:"0", multimediaImg:"/a.jpg"} passes, while {category:"2",
			// popup:"1"} does not.
			if (!"2".equals(category) || "1".equals(popup)) {
				imageView.setVisibility(View.GONE);
				return;
			}
			if (multimediaImg == null || multimediaImg.isEmpty()) {
				imageView.setVisibility(View.GONE);
				return;
			}
			
			ViewGroup.LayoutParams lps = imageView.getLayoutParams();
			// The width is the screen width minus 30dp, and the height follows AppConfig's ratio.
			// For example, if the screen is 1080px and 30dp is 90px, the width is 990; a ratio of
			// 0.5 then gives a height of 495.
			lps.height = (int) ((DeviceUtils.getScreenWidth(context) - DeviceUtils.dpToPx(context, 30.0F)) * AppConfig.getScreenRatio());
			lps.width = DeviceUtils.getScreenWidth(context) - DeviceUtils.dpToPx(context, 30.0F);
			imageView.setLayoutParams(lps);

			// The parts are joined with no separator added, so any slash after "image/get" has to
			// come from multimediaImg.
			String url = ServerConfig.baseUrl + "image/get" + multimediaImg;
			ImageLoader.getInstance().displayImage(url,imageView,imageOptions,null);
			imageView.setVisibility(View.VISIBLE);
			// While an image is shown, the text is capped at three lines.
			contentView.setMaxLines(3);
		} catch (JSONException e) {
			imageView.setVisibility(View.GONE);
			return;
		}
	}
	
	/**
	 * Caches the four child views of a broadcast_list_item, so findViewById runs once per inflated
	 * row.
	 */
	class ViewHolder {
		private TextView contentText,timeText,titleText;
		private ImageView imageView;
	}

}
