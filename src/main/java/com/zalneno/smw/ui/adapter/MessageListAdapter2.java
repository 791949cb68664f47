/*
 * Renders message records as cards with a title, body text, relative creation time and an optional
 * full-width picture, plus a "load more" footer row. A message whose pushId equals reply_button,
 * ignoring case, becomes the footer. Tapping the footer posts REFRESH_LIST_DATA to the handler
 * given at construction. Other messages reuse a row when its tag holds a holder; otherwise the
 * card layout is inflated and its image sized once. The picture URL is read from a JSON string in
 * the message's obligate field.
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
import com.zalneno.smw.model.MessageModel;
import com.zalneno.smw.ui.fragment.NewMessageListFragment;
import com.zalneno.smw.utils.DateUtils;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.ResourceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 详细列表数据适配器，显示详细的某一个服务的对话信息列表
 */
public class MessageListAdapter2 extends BaseAdapter{

	private Handler handler;
	/**
	 * Holds the holder of the row currently being bound and is overwritten on each getView call.
	 */
	private MessageViewHolder viewHolder;
	/** 页面显示上下限文，在Activity对应的UI中使用 */
	private Context context;
	/** 对应的数据模型，页面将呈现数据集的内容 */
	private List<MessageModel> messages;	

	private DisplayImageOptions displayOptions = null;

	/**
	 * 构造函数，完成适配器的初始化工作
	 * @param context Activity的上下文对象
	 * @param messages 待显示消息列表
	 * @param handler 接收“加载更多”消息的Handler
	 */
	public MessageListAdapter2(Context context, List<MessageModel> messages,Handler handler) {
		this.context = context;
		this.messages = messages;
		this.handler = handler;

		// The same drawable is used for the loading, empty-URI and failure states.
		Drawable loadingDrawable = DeviceUtils.getSplashBackground(context);

		// resetViewBeforeLoading clears the previous bitmap from a recycled image view. RGB_565
		// stores two bytes per pixel without alpha.
		this.displayOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(loadingDrawable)
		.showImageOnLoading(loadingDrawable)
		.showImageOnFail(loadingDrawable)
		.resetViewBeforeLoading(true)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new FadeInBitmapDisplayer(300))
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	@Override
	public int getCount() {
		return messages == null ? 0 : messages.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this does not check for a null list.
		return messages.get(position);
	}

	public void setMessages(List<MessageModel> messages) {
		// Only swaps the reference. The caller must call notifyDataSetChanged.
		this.messages = messages;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MessageModel message = messages.get(position);

		//如果当前消息的pushId为“reply_button”，则显示“加载更多”的布局
		if(message.getPushId().equalsIgnoreCase("reply_button")){
			// The footer is inflated fresh on every call and gets no tag.
			View inflate = View.inflate(context, ResourceHelper.getInstance(context).getLayoutId("service_message_detail_list_footer"), null);
			TextView tv = (TextView) inflate.findViewById(ResourceHelper.getInstance(context).getViewId("load_more_tv"));
			tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The owning screen receives this on the handler's thread and is expected to
					// load more messages.
					handler.obtainMessage(NewMessageListFragment.REFRESH_LIST_DATA).sendToTarget();
				}
			});
			return inflate;
		}
		
		//复用视图处理控制
		if(convertView != null){
			viewHolder = (MessageViewHolder) convertView.getTag();
			// A recycled footer has a null tag, so it is discarded here and the card layout is
			// inflated in its place.
			if(viewHolder == null){
				convertView = View.inflate(context, ResourceHelper.getInstance(context).getLayoutId("broadcast_list_item"), null);
				viewHolder = new MessageViewHolder();

				viewHolder.contentText = (TextView) convertView.findViewById(ResourceHelper.getInstance(context).getViewId("boradcast_chat_content"));
				viewHolder.timeText = (TextView) convertView.findViewById(ResourceHelper.getInstance(context).getViewId("chat_time"));
				viewHolder.titleText =  (TextView) convertView.findViewById(ResourceHelper.getInstance(context).getViewId("boradcast_chat_title"));
				viewHolder.image = (ImageView)convertView.findViewById(ResourceHelper.getInstance(context).getViewId("boradcast_chat_img"));
				ViewGroup.LayoutParams params = viewHolder.image.getLayoutParams();
				// The picture spans the screen width minus 30 dp, and its height scales by
				// AppConfig.getScreenRatio(). Example: a 1080 px screen at density 3 gives 1080 -
				// 90 = 990 px wide. With a ratio of 0.5 it would be 495 px high.
				params.height = (int) ((DeviceUtils.getScreenWidth(context)-DeviceUtils.dpToPx(context, 30))*AppConfig.getScreenRatio());
				params.width = DeviceUtils.getScreenWidth(context)-DeviceUtils.dpToPx(context, 30);
				viewHolder.image.setLayoutParams(params);
				convertView.setTag(viewHolder);
			}
		}else{
			convertView = View.inflate(context, ResourceHelper.getInstance(context).getLayoutId("broadcast_list_item"), null);
			viewHolder = new MessageViewHolder();

			viewHolder.contentText = (TextView) convertView.findViewById(ResourceHelper.getInstance(context).getViewId("boradcast_chat_content"));
			viewHolder.timeText = (TextView) convertView.findViewById(ResourceHelper.getInstance(context).getViewId("chat_time"));
			viewHolder.titleText =  (TextView) convertView.findViewById(ResourceHelper.getInstance(context).getViewId("boradcast_chat_title"));
			viewHolder.image = (ImageView)convertView.findViewById(ResourceHelper.getInstance(context).getViewId("boradcast_chat_img"));
			ViewGroup.LayoutParams params = viewHolder.image.getLayoutParams();
			// Same sizing as the reuse branch. It runs once per inflated card, not on each bind.
			params.height = (int) ((DeviceUtils.getScreenWidth(context)-DeviceUtils.dpToPx(context, 30))*AppConfig.getScreenRatio());
			params.width = DeviceUtils.getScreenWidth(context)-DeviceUtils.dpToPx(context, 30);
			viewHolder.image.setLayoutParams(params);
			convertView.setTag(viewHolder);
		}

		if(message != null) {
			viewHolder.contentText.setText(message.getMsg());
			viewHolder.timeText.setText(DateUtils.formatRelativeTime(message.getCreateTime()));
			viewHolder.titleText.setText(message.getTitle());
			// Visibility is set in every branch of loadImage, so a recycled card never keeps a
			// stale picture state.
			loadImage(viewHolder.image,message.getObligate(),message);
		}

		return convertView;
	}

	/**
	 * Shows the picture only when obligate parses as a JSON object with a non-empty imgUrl.
	 * optString returns an empty string for a missing key. A null or empty obligate, a missing URL
	 * or a parse error all hide the image view.
	 */
	private void loadImage(ImageView image, String obligate,MessageModel model) {
		if(obligate != null && !obligate.isEmpty()){
			try {
				JSONObject j;
				String url="";
				j = new JSONObject(obligate);
				String imgUrl=j.optString("imgUrl");
				 url = model.getUrl();
				if(imgUrl != null && !imgUrl.isEmpty()){
				image.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(imgUrl, image, this.displayOptions, null);
				}else{
					image.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				image.setVisibility(View.GONE);
			}

		}else{
			image.setVisibility(View.GONE);
		}
	}

	class MessageViewHolder {
		private TextView contentText;
		private TextView timeText;
		private ImageView image;
		private TextView titleText;
	}
}
