/*
 * Shows a full-screen action menu for one voice answer or comment, choosing which of the accept,
 * answer, report and delete buttons and which dividers are visible. The choice depends on who is
 * viewing, who asked the question and who wrote the item. Callers set the item with setAnswer and
 * then call showAtLocation, which runs updateButtons and shows the popup only when that returns
 * true. dismiss clears the item, so each showing needs a fresh setAnswer. Every button, cancel
 * included, reports to the one listener given to the constructor, which must tell them apart by
 * the clicked view.
 */
package com.zalneno.smw.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalneno.smw.model.VoiceAnswerModel;
import com.zalneno.smw.utils.ResourceHelper;

public class AnswerMenuPopup extends PopupWindow {

	private Context context;

	private LinearLayout contentLayout;
	
	private TextView answerButton;
	
	private TextView acceptButton;
	
	private TextView reportButton;
	
	private TextView cancelButton;
	
	private TextView deleteButton;
	
	private View.OnClickListener clickListener;
	
	private LayoutInflater inflater;
	
	/**
	 * Stored only to be returned by getOwnerId; the visibility rules never read it.
	 */
	private String ownerId;
	
	private String questionUserId;
	
	/**
	 * Compared with questionUserId and with the item's author ids to decide which buttons appear.
	 */
	private String currentUserId;
	
	private View firstDivider;
	
	private View secondDivider;
	
	private View thirdDivider;
	
	/**
	 * Set before each showing and cleared by dismiss; while it is null, updateButtons refuses to
	 * show the menu.
	 */
	private VoiceAnswerModel answer;
	
	
	/**
	 * Stores the ids, inflates the layout found by name through ResourceHelper and binds the
	 * buttons, so the popup is ready but stays hidden until showAtLocation.
	 */
	public AnswerMenuPopup(Context context, View.OnClickListener listener, String currentUserId, String userId, String questionUserId) {
		super();
		this.context = context;
		this.clickListener = listener;
		this.ownerId = userId;
		this.questionUserId = questionUserId;
		this.currentUserId = currentUserId;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.contentLayout = (LinearLayout) inflater.inflate(ResourceHelper.getInstance(context).getLayout("accept_menu_layout"), null);
		// Both dimensions match the parent, so the content layout fills the whole area the popup
		// is shown in.
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setContentView(contentLayout);
		
		initViews();
	}

	public VoiceAnswerModel getAnswer() {
		return answer;
	}

	public void setAnswer(VoiceAnswerModel answer) {
		this.answer = answer;
	}

	/**
	 * Returns true only for answerType 2 or 3, after setting every button's visibility except
	 * cancel, which keeps its layout value. It returns false for a null item, for type 1, for any
	 * other type, or when the question owner views an item with no user id. For type 2, authorship
	 * is judged by getUser_id; for type 3, by getComment_user_id.
	 */
	private boolean updateButtons(){
		if (answer == null) {
			return false;
		}
		boolean isQuestionOwner = false;
		// The viewer counts as the question owner only when questionUserId is non-null and equal
		// to currentUserId.
		if (questionUserId != null && questionUserId.equals(currentUserId)) {
			isQuestionOwner = true;
		}
		
		// 提问者浏览时要求回答带有用户ID
		if (!isQuestionOwner || answer.getUser_id() != null) {
			
			// Type 1 items get no menu at all.
			if (answer.answerType == 1) {
				return false;
			}else if (answer.answerType == 2) {
				// Example: questionUserId and currentUserId are both "u1" and the answer is by
				// "u2" with is_accept 0. Accept and answer show with the first divider between
				// them, and the method returns true; with is_accept 1, only answer shows.
				if (isQuestionOwner) {
					//问题提问者浏览回答
					if (currentUserId.equals(answer.getUser_id())) {
						// 自己回答的问题，提问者，删除
						acceptButton.setVisibility(View.GONE);
						answerButton.setVisibility(View.GONE);
						reportButton.setVisibility(View.GONE);
						deleteButton.setVisibility(View.VISIBLE);	
						
						firstDivider.setVisibility(View.GONE);
						secondDivider.setVisibility(View.GONE);
						thirdDivider.setVisibility(View.GONE);
					}else {
						// 别人回答的问题，提问者，采纳
						boolean notAccept = answer.is_accept != 1;
						// An is_accept of exactly 1 hides the accept button; any other value shows
						// it.
						acceptButton.setVisibility(notAccept ? View.VISIBLE : View.GONE);
						answerButton.setVisibility(View.VISIBLE);
						reportButton.setVisibility(View.GONE);
						deleteButton.setVisibility(View.GONE);	
						firstDivider.setVisibility(View.VISIBLE);
						secondDivider.setVisibility(View.GONE);
						thirdDivider.setVisibility(View.GONE);
					}
					
					return true;
				}else {
					// Non-owners never see accept: their own answer offers delete, and anyone
					// else's answer offers answer.
					if (currentUserId.equals(answer.getUser_id())) {
						// 别人提出问题，自己回答的，删除
						acceptButton.setVisibility(View.GONE);
						answerButton.setVisibility(View.GONE);
						reportButton.setVisibility(View.GONE);
						deleteButton.setVisibility(View.VISIBLE);	
						firstDivider.setVisibility(View.GONE);
						secondDivider.setVisibility(View.GONE);
						thirdDivider.setVisibility(View.GONE);
					}else {
						// 别人提出问题，别人回答的
						acceptButton.setVisibility(View.GONE);
						answerButton.setVisibility(View.VISIBLE);
						reportButton.setVisibility(View.GONE);
						deleteButton.setVisibility(View.GONE);	
						firstDivider.setVisibility(View.GONE);
						secondDivider.setVisibility(View.GONE);
						thirdDivider.setVisibility(View.GONE);
					}
					return true;
				}

			}else if (answer.answerType == 3){
				// For comments, the owner case differs from the non-owner case only by showing the
				// second divider when replying to someone else's comment.
				if (isQuestionOwner) {
					// 问题提问者
					if (currentUserId.equals(answer.getComment_user_id())) {
						// 评论为自己的
						acceptButton.setVisibility(View.GONE);
						answerButton.setVisibility(View.GONE);
						reportButton.setVisibility(View.GONE);
						deleteButton.setVisibility(View.VISIBLE);
						firstDivider.setVisibility(View.GONE);
						secondDivider.setVisibility(View.GONE);
						thirdDivider.setVisibility(View.GONE);
					}else {
						// 评论别人的评论，提问者，回复其它人
						acceptButton.setVisibility(View.GONE);
						answerButton.setVisibility(View.VISIBLE);
						reportButton.setVisibility(View.GONE);
						deleteButton.setVisibility(View.GONE);
						firstDivider.setVisibility(View.GONE);
						secondDivider.setVisibility(View.VISIBLE);
						thirdDivider.setVisibility(View.GONE);
					}
					return true;	
				}else {
					// 别人回答的评论，自己的
					if (currentUserId.equals(answer.getComment_user_id())) {
						acceptButton.setVisibility(View.GONE);
						answerButton.setVisibility(View.GONE);
						reportButton.setVisibility(View.GONE);
						deleteButton.setVisibility(View.VISIBLE);
						firstDivider.setVisibility(View.GONE);
						secondDivider.setVisibility(View.GONE);
						thirdDivider.setVisibility(View.GONE);
					}else {
						// 别人回答的评论，非自己的评论
						acceptButton.setVisibility(View.GONE);
						answerButton.setVisibility(View.VISIBLE);
						reportButton.setVisibility(View.GONE);
						deleteButton.setVisibility(View.GONE);
						firstDivider.setVisibility(View.GONE);
						secondDivider.setVisibility(View.GONE);
						thirdDivider.setVisibility(View.GONE);
					}
					
					return true;	
				}
				
			}
		
		}
		
		// Reached when the question owner views an item without a user id, or when answerType is
		// outside 1 to 3.
		return false;
	}
	
	public String getOwnerId() {
		return ownerId;
	}

	/**
	 * Looks up each view by name through ResourceHelper and attaches the shared listener to all
	 * five buttons; the dividers get no listener.
	 */
	private void initViews() {
		
		answerButton = (TextView) contentLayout.findViewById(ResourceHelper.getInstance(context).getId("tvAnswer"));
		answerButton.setOnClickListener(clickListener);
		
		acceptButton = (TextView) contentLayout.findViewById(ResourceHelper.getInstance(context).getId("tvAccept"));
		acceptButton.setOnClickListener(clickListener);
		
		reportButton = (TextView) contentLayout.findViewById(ResourceHelper.getInstance(context).getId("tvReport"));
		reportButton.setOnClickListener(clickListener);
		
		cancelButton = (TextView) contentLayout.findViewById(ResourceHelper.getInstance(context).getId("tvCancel"));
		cancelButton.setOnClickListener(clickListener);
		
		deleteButton = (TextView) contentLayout.findViewById(ResourceHelper.getInstance(context).getId("tvDelete"));
		deleteButton.setOnClickListener(clickListener);
		
		firstDivider = contentLayout.findViewById(ResourceHelper.getInstance(context).getId("vdeleiver1"));
		secondDivider = contentLayout.findViewById(ResourceHelper.getInstance(context).getId("vdeleiver2"));
		thirdDivider = contentLayout.findViewById(ResourceHelper.getInstance(context).getId("vdeleiver3"));
	}	
	
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// updateButtons needs the item set first; when it returns false, the call does nothing.
		if (updateButtons()) {
			super.showAtLocation(parent, gravity, x, y);
		}
	}
	
	@Override
	public void dismiss() {
		// Clearing the item before closing means a later showAtLocation without setAnswer shows
		// nothing.
		setAnswer(null);
		super.dismiss();
	}
}
