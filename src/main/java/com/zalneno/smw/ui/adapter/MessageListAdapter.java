/*
 * Shows a list of reply messages, and a model whose push id is "reply_button" becomes a load-more
 * footer instead of a message row. Message rows keep their views in a holder stored as the row's
 * tag, but the holder and the reply flag are adapter fields that each getView call overwrites. All
 * user actions go out through the supplied Handler: the footer asks for more data, tapping the
 * reply area sends TO_REPLY_CONTENT with the row position, and tapping the title area sends
 * TO_ENTER_ARTICLE. markReplied flags a message in place, so the next redraw shows it as replied.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.smw.emoji.EmojiManager;
import com.zalneno.smw.model.MessageModel;
import com.zalneno.smw.ui.fragment.VoiceMessageListFragment;
import com.zalneno.smw.utils.DateUtils;
import com.zalneno.smw.utils.ResourceHelper;

import java.util.List;

public class MessageListAdapter extends BaseAdapter {
	
	private Context context;
	private List<MessageModel> messages;
	/**
	 * Overwritten on every getView call and valid only for the row being bound; it holds no
	 * per-row state.
	 */
	private MessageViewHolder holder;
	/**
	 * Copy of the current row's reply flag: 0 hides the replied marker, and any other value shows
	 * it.
	 */
	private int replyedFlag;
	private Handler handler;
	
	public MessageListAdapter(Context context,List<MessageModel> messages,Handler handler) {
		this.context = context;
		this.messages = messages;
		this.handler = handler;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, but getItem and getView expect a non-null list.
		if(messages ==null) {
			return 0;
		}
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
	 * Swaps the list reference without notifying, so the caller must refresh the list view.
	 */
	public void setMessages(List<MessageModel> messages) {
		this.messages = messages;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final MessageModel model = messages.get(position);
		replyedFlag = model.getIsReplyed();
		
		// Every model needs a non-null push id. The footer is inflated fresh each time and never
		// tagged, so it is never reused as a footer.
		if(model.getPushId().equalsIgnoreCase("reply_button")) {
			View footerView = View.inflate(context, ResourceHelper.get(context).getLayout("service_message_detail_list_footer"), null);
			TextView topicBtn  = (TextView) footerView.findViewById(ResourceHelper.get(context).getId("load_more_tv"));
			// Load more posts REFRESH_LIST_DATA with no payload.
			topicBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 加载更多
					handler.obtainMessage(VoiceMessageListFragment.REFRESH_LIST_DATA).sendToTarget();
				}
			});
			return footerView;
		} 
		else {
			//加载布局文件，建立holder对象
			if(convertView != null) {
				holder = (MessageViewHolder) convertView.getTag();
				// A recycled view with no holder, such as an old footer, cannot serve as a message
				// row and is replaced by a newly inflated one.
				if(holder == null){
					convertView = View.inflate(context, ResourceHelper.get(context).getLayout("voice_message_list_item"), null);
					holder = new MessageViewHolder();
					holder.replyerName = (TextView) convertView.findViewById(ResourceHelper.get(context).getId("replyer_name"));
					holder.chatStatus = (ImageView) convertView.findViewById(ResourceHelper.get(context).getId("chat_status"));
					holder.titleTime = (TextView) convertView.findViewById(ResourceHelper.get(context).getId("voice_title_time"));
					holder.voiceContent =(TextView) convertView.findViewById(ResourceHelper.get(context).getId("voice_content"));
					holder.voiceTitle = (TextView) convertView.findViewById(ResourceHelper.get(context).getId("voice_title"));
					holder.replyLayout = (LinearLayout) convertView.findViewById(ResourceHelper.get(context).getId("voice_reply"));
					holder.titleEnterLayout = (LinearLayout) convertView.findViewById(ResourceHelper.get(context).getId("voice_title_enter"));
					convertView.setTag(holder);
				}
			}else {
				convertView = View.inflate(context, ResourceHelper.get(context).getLayout("voice_message_list_item"), null);
				holder = new MessageViewHolder();
				holder.replyerName = (TextView) convertView.findViewById(ResourceHelper.get(context).getId("replyer_name"));
				holder.chatStatus = (ImageView) convertView.findViewById(ResourceHelper.get(context).getId("chat_status"));
				holder.titleTime = (TextView) convertView.findViewById(ResourceHelper.get(context).getId("voice_title_time"));
				holder.voiceContent =(TextView) convertView.findViewById(ResourceHelper.get(context).getId("voice_content"));
				holder.voiceTitle = (TextView) convertView.findViewById(ResourceHelper.get(context).getId("voice_title"));
				holder.replyLayout = (LinearLayout) convertView.findViewById(ResourceHelper.get(context).getId("voice_reply"));
				holder.titleEnterLayout = (LinearLayout) convertView.findViewById(ResourceHelper.get(context).getId("voice_title_enter"));
				convertView.setTag(holder);
			}
			//设置点击监听事件
			holder.replyLayout.setOnClickListener(new ReplyClickListener(model, position));
			holder.titleEnterLayout.setOnClickListener(new TitleClickListener(model));
			//设置值
			if(model != null){
				//是否已回复
				if(replyedFlag == 0) {
					holder.chatStatus.setVisibility(View.INVISIBLE);
				} else {
					holder.chatStatus.setVisibility(View.VISIBLE);
				}
				//创建时间
				holder.titleTime.setText(DateUtils.formatRelativeTime(model.getCreateTime()));
				//回复人名称
				holder.replyerName.setText(model.getMsgSender() + " 回复:");
				//回复内容
				holder.voiceContent.setText(EmojiManager.getInstance().toSpannable(context,model.getMsg()));
				//话题标题
				holder.voiceTitle.setText(model.getTitle());
				
			}
		}
		return convertView;
	}
	
private void sendMessage(int which, int position, Object obj) {
		
		// Puts the event code in what, the model in obj and the position in the data Bundle under
		// "position"; the title click sends -1 there.
		Message msg = handler.obtainMessage();
		msg.what = which;
		msg.obj = obj;
		Bundle data = new Bundle();
		data.putInt("position", position);
		msg.setData(data);
		handler.sendMessage(msg);
	}
	
	class MessageViewHolder {
		/**回复人的名称*/
		private TextView replyerName;
		/**是否已回复的标识*/
		private ImageView chatStatus;
		/**聊天时间*/
		private TextView titleTime;
		/**聊天内容*/
		private TextView voiceContent;
		/**聊天主题*/
		private TextView voiceTitle;
		/**回复区域*/
		private LinearLayout replyLayout;
		/**进入主题的区域*/
		private LinearLayout titleEnterLayout;
	}
	
	private class ReplyClickListener implements View.OnClickListener {

		private MessageModel message = null;
		private int position = -1;

		public ReplyClickListener(MessageModel message, int position) {
			this.message = message;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			sendMessage(VoiceMessageListFragment.TO_REPLY_CONTENT, position, message);
		}
	}
	
	private class TitleClickListener implements View.OnClickListener {

		private MessageModel message = null;

		public TitleClickListener(MessageModel data) {
			this.message = data;
		}

		@Override
		public void onClick(View v) {
			sendMessage(VoiceMessageListFragment.TO_ENTER_ARTICLE, -1, message);
		}
		
	}
	
	/**
	 * Matches by object identity, not equals, so data must be the same instance held in the list;
	 * the view is not refreshed here.
	 */
	public void markReplied(MessageModel data) {
		for(int i=0;i<messages.size();i++) {
			if(messages.get(i) == data) {
				messages.get(i).setIsReplyed(1);
			}
		}
	}
}
