/*
 * Lists service messages, one entry per MessageModel. An entry whose pushId is "reply_button",
 * ignoring case, becomes a footer with a load-more link. Tapping that link sends REFRESH_LIST_DATA
 * to the handler, so the owning fragment can reload. All other entries show the message text and
 * its relative creation time in a recycled row.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalneno.smw.model.MessageModel;
import com.zalneno.smw.ui.fragment.ServiceMessageListFragment;
import com.zalneno.smw.utils.DateUtils;
import com.zalneno.smw.utils.ResourceHelper;

import java.util.List;

public class MessageAdapter extends BaseAdapter {

	private List<MessageModel> messages;
	private Context context;
	/**
	 * Shared across calls and reassigned on each getView for an ordinary row, so it only holds the
	 * current row's views within one call.
	 */
	private MessageViewHolder holder;
	private Handler handler;
	
	public MessageAdapter(Context context,List<MessageModel> messages,Handler handler){
		this.context=context;
		this.messages=messages;
		this.handler = handler;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty.
		if(messages ==null)
			return 0;
		else
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Replaces the list reference; the caller must notify the adapter so the list redraws.
	 */
	public void setMessages(List<MessageModel> messages) {
		this.messages = messages;
	}
	
	class MessageViewHolder {
		private TextView  contentText;
		private TextView timeText;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageModel model = messages.get(position);
			// Each model must have a non-null pushId, since it is compared before anything else.
			if (model.getPushId().equalsIgnoreCase("reply_button")) {
				// The footer is inflated anew on every call and carries no tag.
				View footView = View.inflate(context, ResourceHelper.getInstance(context)
						.getLayoutId("service_message_detail_list_footer"), null);
				TextView moerOldMsg = (TextView) footView
						.findViewById(ResourceHelper.getInstance(context).getViewId("load_more_tv"));
				moerOldMsg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// obtainMessage(...).sendToTarget() queues the message on the handler's
						// thread instead of running the refresh inside the click.
						handler.obtainMessage(ServiceMessageListFragment.REFRESH_LIST_DATA).sendToTarget();

					}
				});
				return footView;
			} else {
				if (convertView != null) {
					holder = (MessageViewHolder) convertView.getTag();
					// A recycled view may be the untagged footer, so a null tag means a fresh row
					// is inflated instead of reusing it.
					if (holder == null) {
						convertView = View.inflate(context, ResourceHelper.getInstance(context)
								.getLayoutId("service_list_item"), null);
						holder = new MessageViewHolder();
						holder.contentText = (TextView) convertView.findViewById(ResourceHelper.getInstance(context)
								.getViewId("boradcast_chat_content"));
						holder.timeText = (TextView) convertView.findViewById(ResourceHelper.getInstance(context)
								.getViewId("chat_time"));
						convertView.setTag(holder);
					}
				} else {
					convertView = View.inflate(context, ResourceHelper.getInstance(context)
							.getLayoutId("service_list_item"), null);
					holder = new MessageViewHolder();
					holder.contentText = (TextView) convertView.findViewById(ResourceHelper.getInstance(context)
							.getViewId("boradcast_chat_content"));
					holder.timeText = (TextView) convertView.findViewById(ResourceHelper.getInstance(context)
							.getViewId("chat_time"));
					convertView.setTag(holder);
				}
				if (model != null) {
					holder.contentText.setText(model.getMsg());
					holder.timeText.setText(DateUtils.formatRelativeTime(model
							.getCreateTime()));
				}
			}
	
	
		
		return convertView;
	}
}
