/*
 * Renders a thread of answers to a voice question, choosing a row layout from each item's answer
 * type: full answer rows, compact reply rows, spacer rows and an end-of-list row. Only full answer
 * rows (types 1 and 2) reuse recycled views through a tagged holder; reply, spacer and end rows
 * are inflated again on every call. Reply rows look ahead to the next item to decide whether to
 * draw a divider, so the order of the list matters. getCount calls size on the list passed to the
 * constructor, so that list must not be null.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.emoji.EmojiManager;
import com.zalneno.smw.model.VoiceAnswerModel;
import com.zalneno.smw.model.VoiceQuestoinResModel;
import com.zalneno.smw.ui.fragment.MyHomePageFragment;
import com.zalneno.smw.ui.widget.CircleImageView;
import com.zalneno.smw.utils.DateUtils;
import com.zalneno.smw.utils.ResourceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class VoiceAnswerAdapter extends BaseAdapter {

	private List<VoiceAnswerModel> answers;
	private Context context;
	private LayoutInflater inflater;
	private DisplayImageOptions avatarOptions;
	
	

	/**
	 * Keeps the caller's list by reference, so changes made to it appear after
	 * notifyDataSetChanged.
	 */
	public VoiceAnswerAdapter(Context context,List<VoiceAnswerModel> answers,VoiceQuestoinResModel questionModel){
		this.answers = answers;
		this.context = context;
		inflater=LayoutInflater.from(context);
		// Loading, empty-URI and failure states all show the default head; images are cached in
		// memory and on disk and decoded as RGB_565.
		avatarOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(ResourceHelper.from(this.context).drawableId("icon_default_head"))
		.showImageForEmptyUri(ResourceHelper.from(this.context).drawableId("icon_default_head"))
		.showImageOnFail(ResourceHelper.from(this.context).drawableId("icon_default_head"))
		.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
		.build();

	}
	@Override
	public int getCount() {
		return answers.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}
	
	/**
	 * 处理沟通类型的信息为AnswerType = 3
	 * 的回复内容的 SpannableString 字符串
	 * */
	private SpannableString buildAnswerSpannable(VoiceAnswerModel answerModel){
        String nickname = answerModel.getUser_name();
        String answer = answerModel.getAnswer_content();
        String date = DateUtils.formatRelativeTime(answerModel.getCreate_time());
        String title = answerModel.getComment_username();
        // A null commenter name becomes empty, so the text starts with the separator and no title
        // span is added.
        if (title == null) {
        	title = "";
        }

        // The fixed separator between title and nickname is three characters, which is why the
        // nickname span below is offset by 3.
        SpannableString questionAnswerSpannable = new SpannableString(title + ":回复" + nickname+answer + " " + date);
        if (!TextUtils.isEmpty(title)){
        	ForegroundColorSpan answerTitleColor = new ForegroundColorSpan(context.getResources().getColor(ResourceHelper.from(context).colorId("question_list_answer_user_color")));
			questionAnswerSpannable.setSpan(answerTitleColor,
					0, title.length(),
		            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (!TextUtils.isEmpty(nickname)){
        	ForegroundColorSpan answerNickNameColor = new ForegroundColorSpan(context.getResources().getColor(ResourceHelper.from(context).colorId("question_list_answer_user_color")));
        	// For title "Ann" and nickname "Bo" the text begins "Ann:回复Bo", so this span covers
        	// characters 6 to 8.
        	questionAnswerSpannable.setSpan(answerNickNameColor, title.length()+3, title.length()+nickname.length()+3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (!TextUtils.isEmpty(date)){
        	ForegroundColorSpan questionAnswerTimeColor = new ForegroundColorSpan(context.getResources().getColor(ResourceHelper.from(context).colorId("text_light_gray")));
        	// The date is the final segment, so its span is measured back from the end of the
        	// whole string.
        	questionAnswerSpannable.setSpan(questionAnswerTimeColor, questionAnswerSpannable.length() - date.length(), questionAnswerSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        
       // Emoji conversion runs last, on the already coloured text.
       return  EmojiManager.getInstance().toSpannable(context, questionAnswerSpannable);
	}

	
	
	/**
	 * AnswerType 对应的显示类型:
	 * 
	 * 0 , 位于队列空信息
	 * 1 , 常态形式的回复
	 * 2 , 特殊形式的回复
	 * 3 , 沟通式的回复
	 * 5 , 无更多信息的回复
	 * 
	 * */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = null;
		ViewHolder viewHolder;
		VoiceAnswerModel myAnswerModel = answers.get(position);
		int answerType = myAnswerModel.getAnswerType();
		int user_type = myAnswerModel.getUserType();

		switch(answerType){
		case 1: //1 , 常态形式的回复
		case 2: //2 , 特殊形式的回复
			 // A convertView is reused only when it carries a holder; reply and end rows never get
			 // a tag here and the spacer clears its own, so none of them is cast to ViewHolder.
			 if (convertView != null && convertView.getTag() != null ){
				viewHolder = (ViewHolder) convertView.getTag();
				view = convertView;
			 } else { 
				view = inflater.inflate(ResourceHelper.from(context).layoutId("voice_answer_item"), null);
				viewHolder = new ViewHolder();
				viewHolder.answerHeadView = (CircleImageView) view.findViewById(ResourceHelper.from(context).viewId("civHeadPhoto"));
				viewHolder.nameView = (TextView) view.findViewById(ResourceHelper.from(context).viewId("tvAnswerName"));
				viewHolder.timeView = (TextView) view.findViewById(ResourceHelper.from(context).viewId("tvAnswerTime"));
				viewHolder.contentView = (TextView) view.findViewById(ResourceHelper.from(context).viewId("tvAnswer"));
				viewHolder.deliverBarView = (TextView) view.findViewById(ResourceHelper.from(context).viewId("tvdeliver"));
				viewHolder.bestAnswerView = (ImageView) view.findViewById(ResourceHelper.from(context).viewId("ivAnswerStatus"));
			 
				view.setTag(viewHolder);	
			 }
			// User type 1 and type 2 show fixed icons; any other value loads the user's avatar
			// from the network.
			if (user_type == 1){
				/*管理员回复*/
				viewHolder.answerHeadView.setImageResource(ResourceHelper.from(context).drawableId("admin_icon"));
			} else if (user_type == 2){
				/*政府回复*/
				viewHolder.answerHeadView.setImageResource(ResourceHelper.from(context).drawableId("gov_icon"));
			} else {
				/*用户回复加载头像图*/
				String avatarStr;
				avatarStr=myAnswerModel.user_id;
				// The avatar URL is the avatar base, the user id, ".jpg" and the suffix from
				// MyHomePageFragment.getTag; an empty user id skips the load.
				if(!avatarStr.isEmpty()){
					ImageLoader.getInstance().displayImage(ServerConfig.getAvatarUrl()+ myAnswerModel.user_id + ".jpg" + MyHomePageFragment.getTag(context), viewHolder.answerHeadView, avatarOptions, new SimpleImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri, View view) {
								}

								@Override
								public void onLoadingFailed(String imageUri, View view,
										FailReason failReason) {
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {

								}
							}, new ImageLoadingProgressListener() {
								@Override
								public void onProgressUpdate(String imageUri,
										View view, int current, int total) {
								}
							});	
				}
			}
			String nicknameText = myAnswerModel.getUser_name(); 
			// Names longer than 11 characters keep their first 10 plus "...", e.g. a 12-character
			// name becomes 10 characters and "..."; an 11-character name is shown whole.
			if (nicknameText.length() > 11){
				nicknameText = nicknameText.substring(0, 10) + "...";
			}
			viewHolder.nameView.setText(nicknameText);
			viewHolder.timeView.setText(DateUtils.formatRelativeTime(myAnswerModel.getCreate_time()));
			
			// Null content still sets empty text so that a recycled row does not keep the previous
			// answer.
			if (myAnswerModel.getAnswer_content() != null){
				SpannableString s = EmojiManager.getInstance().toSpannable(context, myAnswerModel.getAnswer_content());
	            viewHolder.contentView.setText(s);
			}else {
				viewHolder.contentView.setText("");
			}
			// An accept flag of 1 shows the best-answer mark; any other value hides it.
			if (myAnswerModel.getIs_accept() == 1){
				viewHolder.bestAnswerView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.bestAnswerView.setVisibility(View.GONE);
			}
			if (answerType == 1 || answerType == 2){
				viewHolder.deliverBarView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.deliverBarView.setVisibility(View.GONE);
			}
			return view;
			
		case 3: //3 , 沟通式的回复
			
			view = inflater.inflate(ResourceHelper.from(context).layoutId("reply_answer_item_layout"), null);
			TextView tvAnswer = (TextView) view.findViewById(ResourceHelper.from(context).viewId("tvAnswer"));
			TextView tvdeliver = (TextView) view.findViewById(ResourceHelper.from(context).viewId("tvdeliver"));
			tvAnswer.setText(buildAnswerSpannable(myAnswerModel));
			tvdeliver.setVisibility(View.GONE);

			// For types 3, 3, 1 the first reply hides the divider and the second shows it, so a
			// run of replies ends with one divider; a reply in the last position never shows it.
			if (answers.size() > position + 1){
				if (answers.get(position + 1).answerType != 3){
					tvdeliver.setVisibility(View.VISIBLE);
				}
			}
			return view;
	
		case 0: //0 , 位于队列空信息
			
			// The spacer's tag is set to null so that this view fails the holder check if it is
			// offered again as convertView.
			view = inflater.inflate(ResourceHelper.from(context).layoutId("list_deliver_space"), null);
			view.setTag(null);
			return view;
			
		case 5: //5 , 无更多信息的回复
			view = inflater.inflate(ResourceHelper.from(context).layoutId("no_more_data_layout"), null);
			
			// In these two cities the end row is hidden but still returned, so its position keeps
			// a view.
			if(AppConfig.city==AppConfig.CITYLIST.WEIHAI||AppConfig.city==AppConfig.CITYLIST.RUSHAN){
				view.setVisibility(View.GONE);
			}
			

			return view;
			
		// Any other type hands back the recycled view unchanged.
		default:
			view = convertView;
			break;	
		}
		
		
		
		return view;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Holds the child views of a full answer row; only types 1 and 2 create or read it.
	 */
	private class ViewHolder{
		CircleImageView answerHeadView;
		TextView  nameView;
		TextView timeView;
		TextView contentView;
		TextView deliverBarView;
		ImageView bestAnswerView;
	}
}
