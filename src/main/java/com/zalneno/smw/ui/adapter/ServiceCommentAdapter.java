/*
 * Flattens a two-level comment thread into one list: each top-level ServiceCommentResponse is
 * followed by the children in its child list. getCount and getItem walk the list in that same
 * order. getItem wraps the entry at a position in a ServiceCommentListItem that records the parent
 * index, child index and reply level. getView uses that item to choose the root or child layout,
 * and builds child text as styled spans. addComment, removeComment, mergeComments and
 * appendComment change the shared list in place, and the caller must then notify the adapter.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.emoji.EmojiManager;
import com.zalneno.smw.model.ServiceCommentChild;
import com.zalneno.smw.model.ServiceCommentListItem;
import com.zalneno.smw.model.ServiceCommentResponse;
import com.zalneno.smw.ui.fragment.MyHomePageFragment;
import com.zalneno.smw.utils.DateUtils;
import com.zalneno.smw.utils.ResourceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ServiceCommentAdapter extends BaseAdapter {

	private Context context = null;
	private boolean hasTempComment = false;
	private DisplayImageOptions displayOptions = null;
	private List<ServiceCommentResponse> comments = null;

	public ServiceCommentAdapter(Context context) {
		this.context = context;
		
		initImageOptions();
	}
	
	/**
	 * Shows the default head while loading, caches in memory and on disk, follows EXIF orientation
	 * and fades each image in over 300 ms.
	 */
	private void initImageOptions() {
		displayOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(ResourceHelper.getInstance(context).getDrawableId("regist_head_default"))				
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)										
			.displayer(new FadeInBitmapDisplayer(300))
			.build();
	}

	@Override
	public int getCount() {
		// One row per top-level comment plus one per child: comment A with two children and B with
		// none give 1 + 2 + 1 = 4.
		int count = 0;
		
		if (comments != null) {
			for (ServiceCommentResponse comment : comments) {
				count++;
				
				List<ServiceCommentChild> childes = comment.getChildList();
				if (childes != null) {
					for (int i = 0, N = childes.size(); i < N; i++) {
						count++;
					}
				}
			}
		}
		
		return count;
	}
	
	/**
	 * Matches by id, the first match winning, and returns only the comment and its top-level
	 * index; it gives null when nothing matches or no list is set.
	 */
	public ServiceCommentListItem findListItem(ServiceCommentResponse comment) {
		if (comment == null || comments == null) {
			return null;
		}
		
		for (int i = 0; i < comments.size(); i++) {
			ServiceCommentResponse c = comments.get(i);
			if (c.getId().equals(comment.getId())) {
				ServiceCommentListItem item = new ServiceCommentListItem();
				item.setComment(c);
				item.setIndex(i);
				return item;
			}
		}
		
		return null;
	}
	
	@Override
	public Object getItem(int position) {
		if (comments != null) {
			// id counts flat positions in getCount's order. For A (children a0, a1) and then B,
			// position 2 walks A=0, a0=1, a1=2, matching a1 as the last child at childIndex 1.
			int id = -1;
			ServiceCommentListItem itemResult = null;
			
			for (int i = 0; i < comments.size(); i++) {
				id++;
				if (position == id) {
					ServiceCommentListItem item = new ServiceCommentListItem();
					ServiceCommentResponse comment = comments.get(i); 
					item.setComment(comment);
					item.setIndex(i);
					item.setRepleyParentsId(comment.getId());//设置回复的一级的id
					item.setIsRootReply("0"); //0:1级回复   1：2级回复
					itemResult = item;
				} else {
					ServiceCommentResponse comment = comments.get(i);
					List<ServiceCommentChild> childes = comment.getChildList();
					
					if (childes != null) {
						for (int j = 0; j < childes.size(); j++) {
							id++;
							if (position == id) {
								ServiceCommentListItem item = new ServiceCommentListItem();
								item.setRepleyParentsId(comment.getId());//2级回复设置一级的id
								item.setChildItem(true);
								item.setComment(comments.get(i));
								item.setIndex(i);
								item.setChildIndex(j);
								item.setCommentChild(childes.get(j));
								if (j == childes.size() - 1) {
									item.setLastChild(true);
								} else {
									item.setLastChild(false);
								}
								
								item.setIsRootReply("1");//0:1级回复   1：2级回复
								itemResult = item;
								break;
							}
						}
					}
				}
				
				if (itemResult != null) {
					break;
				}
			}
			
			// A position past the end leaves itemResult null.
			return itemResult;
		}
		
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A new root comment becomes the only entry when no list exists and goes to the front
	 * otherwise. A child is appended to the end of the children of the comment at item.getIndex().
	 * If the list was null and only a child is given, an empty list is created and false is
	 * returned.
	 */
	public boolean addComment(ServiceCommentListItem item) {
		ServiceCommentResponse comment = item.getCommitRoot();
		
		if (comments == null) {
			comments = new ArrayList<ServiceCommentResponse>();
			
			if (comment != null) {
				comments.add(comment);
				
				if (comment.isTemp()) {
					hasTempComment = true;
				}	
				
				return true;
			}
		} else {
			if (comment != null) {
				comments.add(0, comment);
				
				if (comment.isTemp()) {
					hasTempComment = true;
				}
				
				return true;
			}
			
			ServiceCommentChild child = item.getCommitChild();
			// The index check rejects an item that points past the current list.
			if (child != null && item.getIndex() < comments.size()) {
				ServiceCommentResponse r = comments.get(item.getIndex());
				
				List<ServiceCommentChild> children = r.getChildList();
				if (children == null) {
					children = new ArrayList<ServiceCommentChild>();
					r.setChildList(children);
				}
				
				children.add(child);
				
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Removing a top-level comment also drops its children from the flat list; every later
	 * position shifts afterwards.
	 */
	public boolean removeComment(ServiceCommentListItem item) {
		if (comments != null && item.getIndex() < comments.size()) {
			if (item.isChildItem()) {
				List<ServiceCommentChild> children = comments.get(item.getIndex()).getChildList();
				if (item.getChildIndex() < children.size()) {
					children.remove(item.getChildIndex());
					
					return true;
				}				
			} else {
				comments.remove(item.getIndex());
				
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * viewType 0 marks a root row, which uses the avatar, name, time and content fields. viewType
	 * 1 marks a child row, which uses content and the two dividers.
	 */
	private static final class CommentViewHolder {
		private int viewType = 0;
		private ImageView avatarView = null;
		private TextView nameView = null;
		private TextView timeView = null;
		private TextView contentView = null;
		private View bottomDivider = null;
		private View topDivider = null;
	}
	
	private View createRootView() {
		CommentViewHolder holder = new CommentViewHolder();
		holder.viewType = 0;
		
		View root = LayoutInflater.from(context).inflate(ResourceHelper.getInstance(context).getLayoutId("voice_information_detail_list_item2"), null);
		holder.avatarView = (ImageView)root.findViewById(ResourceHelper.getInstance(context).getViewId("header_iv"));
		holder.nameView = (TextView)root.findViewById(ResourceHelper.getInstance(context).getViewId("name_tv"));
		holder.timeView = (TextView)root.findViewById(ResourceHelper.getInstance(context).getViewId("datetime_tv"));
		holder.contentView = (TextView)root.findViewById(ResourceHelper.getInstance(context).getViewId("content_tv"));
		root.setTag(holder);
		
		return root;
	}
	
	private View createChildView() {
		CommentViewHolder holder = new CommentViewHolder();
		holder.viewType = 1;
		
		View root = LayoutInflater.from(context).inflate(ResourceHelper.getInstance(context).getLayoutId("voice_information_comment_list_item"), null);
		holder.contentView = (TextView)root.findViewById(ResourceHelper.getInstance(context).getViewId("sub_comment_content_tv"));
		holder.bottomDivider = root.findViewById(ResourceHelper.getInstance(context).getViewId("divider_footer"));
		holder.topDivider = root.findViewById(ResourceHelper.getInstance(context).getViewId("divider_header"));
		root.setTag(holder);
		
		return root;
	}
	
	private View bindRootView(ServiceCommentListItem item, View root) {
		CommentViewHolder holder = null;
		if (root == null) {
			root = createRootView();
			holder = ((CommentViewHolder)root.getTag());
		} else {
			holder = ((CommentViewHolder)root.getTag());
			// A recycled child row lacks the root fields, so a new root view is built instead.
			if (holder.viewType != 0) {
				root = createRootView();
				holder = ((CommentViewHolder)root.getTag());
			}
		}
		
		ServiceCommentResponse comment = item.getComment();
		if(comment.getUserId()!=null){
			
			// Clearing first stops a recycled row from showing the previous avatar while the new
			// one loads.
			holder.avatarView.setImageDrawable(null);
			// For user id 42 the URL is the avatar base, then "42.jpg", then the suffix from
			// MyHomePageFragment.getTag.
			String avatarUrl = ServerConfig.getAvatarUrl() + comment.getUserId() + ".jpg";
			avatarUrl +=MyHomePageFragment.getTag(context);
			ImageLoader.getInstance().displayImage(avatarUrl,holder.avatarView, displayOptions, null);
			
		}else{
			
			holder.avatarView.setImageResource(ResourceHelper.getInstance(context).getDrawableId("regist_head_default"));
		}
		
		holder.nameView.setText(comment.getNickname());
		holder.contentView.setText(EmojiManager.getInstance().toSpannable(context, comment.getContent()));
		
		String timeStr = DateUtils.formatRelativeTime(comment.getCreateTime());
		holder.timeView.setText(timeStr);
		
		return root;
	}
	
	private View bindChildView(ServiceCommentListItem item, View root) {
		CommentViewHolder holder = null;
		if (root == null) {
			root = createChildView();
			holder = ((CommentViewHolder)root.getTag());
		} else {
			holder = ((CommentViewHolder)root.getTag());
			// A recycled root row lacks the divider fields, so a new child view is built instead.
			if (holder.viewType != 1) {
				root = createChildView();
				holder = ((CommentViewHolder)root.getTag());
			}
		}
		
		// Together these frame each group of replies: the first child shows the top divider and
		// the last child shows the bottom one, so a lone child shows both.
		if (item.isLastChild()) {
			holder.bottomDivider.setVisibility(View.VISIBLE);
		} else {
			holder.bottomDivider.setVisibility(View.GONE);
		}
		
		if (item.getChildIndex() == 0) {
			holder.topDivider.setVisibility(View.VISIBLE);
		} else {
			holder.topDivider.setVisibility(View.GONE);
		}
		
		SpannableString str = buildChildText(item);
		//表情处理
		EmojiManager.getInstance().replaceEmojis(context, str);
		holder.contentView.setText(str);
		
		return root;
	}
	
	/**
	 * Builds one line from the parts that are present, recording the text length after each. For
	 * nickname "Li", level "2", target "Wang", content "ok" and a time five minutes back, the text
	 * is "Li 回复 Wang : ok 5分钟前". The lengths come out as 2, 6, 11, 15 and 20, and the spans cover
	 * [0,2), [2,6), [6,11), [11,15) and [15,20).
	 */
	private SpannableString buildChildText(ServiceCommentListItem item) {
		int userSize = 0;
		int repelySize = 0;
		int toUserSize = 0;
		int contentSize = 0;
		int creatDateSize = 0;
		
		StringBuilder builder = new StringBuilder();
		
		ServiceCommentResponse parent = item.getComment();
		ServiceCommentChild child = item.getCommentChild();
		
		String userName = child.getNickname();
		String userId = child.getUserId();
		
		TextAppearanceSpan userSpan = null;
		TextAppearanceSpan repelySpan = null;
		TextAppearanceSpan toUserSpan = null;
		TextAppearanceSpan contentSpan = null;
		TextAppearanceSpan creatDateSpan = null;
		
		if (userName != null && !"".equals(userName)) {
			builder.append(userName);
			userSpan = new TextAppearanceSpan(context, ResourceHelper.getInstance(context).getStyleId("comment_list_name_style2"));
			userSize = builder.length();
		}
		
		//2级回复标记处理
		String toUserName = child.getToNickname();
		String toUserId = child.getToUserId();
		// Only level "2" children name the user they reply to; the target's name is added only
		// when it is non-empty.
		if ("2".equals(child.getLevel())) {
			builder.append(" 回复 ");
			repelySpan = new TextAppearanceSpan(context, ResourceHelper.getInstance(context).getStyleId("comment_list_normal_style2"));
			repelySize = builder.length();
			
			if (toUserName != null && !"".equals(toUserName)) {
				builder.append(toUserName + " ");
				toUserSpan = new TextAppearanceSpan(context, ResourceHelper.getInstance(context).getStyleId("comment_list_name_style2"));
				toUserSize = builder.length();
			}
		}
		
		if (child.getContent() != null && !"".equals(child.getContent())) {
			builder.append(": " + child.getContent());
			contentSpan = new TextAppearanceSpan(context, ResourceHelper.getInstance(context).getStyleId("comment_list_normal_style2"));
			contentSize = builder.length();
		}
		
		String strTime = null;
		try {
			Date date = DateUtils.parseDateTime(child.getCreateTime());
			Date now = new Date();
			
			// Rounds to the nearest minute: 29 seconds gives 0.98, truncated to 0 and shown as
			// "刚刚", while 30 seconds gives exactly 1.0 and shows "1分钟前".
			long minute = (long)((double)(now.getTime() - date.getTime())/(double)(60*1000) + 0.5);
			if (minute < 1) {
				strTime = "刚刚";
			} else if (minute < 60) {
				strTime = minute + "分钟前";
			} else if (minute < 60*24) {
				// Under a day old, the clock time is shown on the same calendar day, and "昨天"
				// when the day differs.
				if (date.getDate() == now.getDate()) {
					strTime = DateUtils.formatDate(date, "HH:mm");
				} else {
					strTime = "昨天";
				}
			} else {
				// Entries a day or more old show the month and day within the current year, and
				// the full date otherwise.
				if (date.getYear() == now.getYear()) {
					strTime = DateUtils.formatDate(date, "MM-dd");
				} else {
					strTime = DateUtils.formatDate(date, "yyyy-MM-dd");
				}
			}
			
			strTime = " " + strTime;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (strTime != null) {
			builder.append(strTime);
			creatDateSpan = new TextAppearanceSpan(context, ResourceHelper.getInstance(context).getStyleId("comment_list_time_style"));
			creatDateSize = builder.length();
		}
		
		String u = builder.toString();
		System.out.println("dfefefef,text=" + u + ",length=" + u.length() + ",userSize=" + userSize + 
							",repelySize=" + repelySize + 
							",toUserSize=" + toUserSize +
							",contentSize=" + contentSize + ",creatDateSize=" + creatDateSize);
		SpannableString str = new SpannableString(builder.toString());
		// each span starts where the last present part ended
		int start = 0;
		// A missing part adds no span, so the next span starts where the last present part ended;
		// without a nickname, the reply span starts at 0.
		if (userSpan != null) {
			str.setSpan(userSpan, start, userSize, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			start = userSize;
		}
		
		if (repelySpan != null) {
			str.setSpan(repelySpan, start, repelySize, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			start = repelySize;
		}
		
		if (toUserSpan != null) {
			str.setSpan(toUserSpan, start, toUserSize, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			start = toUserSize;
		}
		
		if (contentSpan != null) {
			str.setSpan(contentSpan, start, contentSize, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			start = contentSize;
		}
		
		if (creatDateSpan != null) {
			str.setSpan(creatDateSpan, start, creatDateSize, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		return str;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The item's isChildItem flag, set by getItem, decides which layout and binder this row
		// uses.
		ServiceCommentListItem item = (ServiceCommentListItem)getItem(position);
		if (item.isChildItem()) {
			return bindChildView(item, convertView);
		} else {
			return bindRootView(item, convertView);
		}
	}
	
	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	/**
	 * Returns the adapter's own list, so changes made through it show up on the next refresh.
	 */
	public List<ServiceCommentResponse> getComments() {
		return comments;
	}

	public void setComments(List<ServiceCommentResponse> comments) {
		this.comments = comments;
	}
	
	/**
	 * Drops existing entries whose id appears in the incoming list, then appends all incoming
	 * entries at the end. It returns false when every incoming entry replaced one that was already
	 * there. Existing [1,2,3] with incoming [3,4] gives [1,2,3,4] and true, while incoming [2,3]
	 * gives [1,2,3] and false.
	 */
	public boolean mergeComments(List<ServiceCommentResponse> comments) {
		boolean hasNew = true;
		
		if (this.comments == null) {
			this.comments = new ArrayList<ServiceCommentResponse>();
			this.comments.addAll(comments);
		} else {
			int removeCount = 0;
			// Walking backwards keeps the indexes still to be visited valid as entries are
			// removed.
			for (int i = this.comments.size(); i > 0; ) {
				i--;
				
				if (containsComment(comments, this.comments.get(i))) {
					this.comments.remove(i);
					removeCount++;
				}
			}
			
			if (removeCount == comments.size()) {
				hasNew = false;
			}
			
			this.comments.addAll(comments);
		}
		
		return hasNew;
	}
	
	private boolean containsComment(List<ServiceCommentResponse> comments, ServiceCommentResponse comment) {
		boolean contains = false;
		
		for (ServiceCommentResponse c : comments) {
			if (comment.getId().equals(c.getId())) {
				contains = true;
				break;
			}
		}
		
		return contains;
	}
	
	/**
	 * Adds at the end, creating the list if needed; unlike addComment, it never puts an entry at
	 * the front or sets the temp flag.
	 */
	public void appendComment(ServiceCommentResponse response) {
		if (comments == null) {
			comments = new ArrayList<ServiceCommentResponse>();
		}
		
		comments.add(response);
	}
}
