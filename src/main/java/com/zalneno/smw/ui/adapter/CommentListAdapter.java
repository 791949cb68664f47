/*
 * Flattens a two-level comment tree into ListView rows: each top-level comment is followed
 * directly by its child replies. getCount and getItem both walk the list of roots to map a flat
 * position to a root index and an optional child index, wrapped in a CommentListItem. getView then
 * uses that wrapper to pick between a root row layout and a child row layout. The add, insert and
 * remove methods address roots and children by those same indices. They edit the shared list in
 * place and leave refreshing the ListView to the caller.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.smw.business.voice.vo.Comment2FormVo;
import com.zalneno.smw.business.voice.vo.CommentChild;
import com.zalneno.smw.business.voice.vo.CommentListItem;
import com.zalneno.smw.business.voice.vo.CommentUser;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.emoji.EmojiManager;
import com.zalneno.smw.ui.fragment.MyHomePageFragment;
import com.zalneno.smw.utils.DateUtils;
import com.zalneno.smw.utils.ResourceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class CommentListAdapter extends BaseAdapter {

    private Context context = null;
    /**
     * Set to true whenever a temp root comment is added. Nothing in this adapter clears it.
     */
    private boolean hasTempComment = false;
    private DisplayImageOptions imageOptions = null;

    private List<Comment2FormVo> comments = null;

    public CommentListAdapter(Context context) {
        this.context = context;
        initImageOptions();
    }

    private void initImageOptions() {
        // Only a loading placeholder is set here; there is no separate failure image. Memory and
        // disk caching are on, with a 300 ms fade-in.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(ResourceHelper.getInstance(context).getDrawableId("regist_head_default")).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).displayer(new FadeInBitmapDisplayer(300)).build();
    }

    @Override
    public int getCount() {
        int size = 0;

        if (comments != null) {
            for (Comment2FormVo root : comments) {
                size++;
                List<CommentChild> children = root.getChildList();
                if (children != null) {
                    int childLength = children.size();
                    for (int i = 0; i < childLength; i++) {
                        size++;
                    }
                }
            }
        }
        return size;
    }

    /**
     * Finds a root by id and reports its index in the root list, not its flat row position.
     * Returns null when nothing matches or there are no comments.
     */
    public CommentListItem findItemByComment(Comment2FormVo root) {
        if (root == null || comments == null) {
            return null;
        }

        int index = 0;
        for (Comment2FormVo comment : comments) {
            if (comment.getId().equals(root.getId())) {
                CommentListItem item = new CommentListItem();
                item.setComment(comment);
                item.setIndex(index);

                return item;
            }
            index++;
        }

        return null;
    }

    @Override
    public Object getItem(int position) {
        if (comments == null) {
            return null;
        }

        CommentListItem commentListItem = null;
        // Starts at -1 so the first root increments it to row 0.
        int virtualIndex = -1;
        for (int i = 0; i < comments.size(); i++) {
            Comment2FormVo root = null;
            virtualIndex++;

            if (position == virtualIndex) {
                commentListItem = new CommentListItem();
                root = comments.get(i);
                commentListItem.setComment(root);
                commentListItem.setIndex(i);

                // Root rows record their own id as the parent id and flag "0"; child rows record
                // the owning root's id and flag "1".
                commentListItem.setRepleyParentsId(root.getId());// 设置父类Id
                commentListItem.setIsRootReply("0");// 设置为根回复的标志
                break;
            } else {
                root = comments.get(i);
                List<CommentChild> children = root.getChildList();
                if (children != null) {
                    for (int j = 0; j < children.size(); j++) {
                        virtualIndex++;
                        if (position == virtualIndex) {
                            commentListItem = new CommentListItem();
                            commentListItem.setRepleyParentsId(root.getId());// 设置父类Id

                            commentListItem.setChildItem(true);

                            Comment2FormVo comment = comments.get(i);
                            commentListItem.setComment(comment);
                            commentListItem.setIndex(i);
                            commentListItem.setChildIndex(j);
                            commentListItem.setCommentChild(children.get(j));

                            // The last-child flag later decides whether the footer divider is
                            // shown.
                            if (j == children.size() - 1) {
                                commentListItem.setLastChild(true);
                            } else {
                                commentListItem.setLastChild(false);
                            }

                            commentListItem.setIsRootReply("1");// 设置为根回复的标志

                            break;
                        }
                    }
                    // Stops the outer loop once a child matched, so later roots are not scanned.
                    if (commentListItem != null) {
                        break;
                    }
                }
            }

        }
        return commentListItem;
    }

    /**
     * A new root (getCommitRoot) is appended at the end. Otherwise the commit child is appended
     * under the root at item.getIndex(), and that root's child list is created if missing. When
     * the list is still null and the item holds only a child, an empty list is created, the child
     * is not stored, and the result is false.
     */
    public boolean addComment(CommentListItem item) {
        Comment2FormVo root = item.getCommitRoot();

        if (comments == null) {
            comments = new ArrayList<>();

            if (root != null) {
                comments.add(root);
                if (root.isTemp()) {
                    hasTempComment = true;
                }
                return true;
            }
        } else {
            if (root != null) {
                comments.add(root);
                if (root.isTemp()) {
                    hasTempComment = true;
                }
                return true;
            }

            CommentChild child = item.getCommitChild();
            if (child != null && item.getIndex() < comments.size()) {
                Comment2FormVo parent = comments.get(item.getIndex());
                List<CommentChild> children = parent.getChildList();
                if (children == null) {
                    children = new ArrayList<>();
                    parent.setChildList(children);
                }

                children.add(child);

                return true;
            }
        }

        return false;
    }

    /**
     * Same as addComment except that a new root goes to the head of an existing list. That shifts
     * every root index by one, so CommentListItem indices obtained earlier then point to the
     * preceding root.
     */
    public boolean insertComment(CommentListItem item) {
        Comment2FormVo root = item.getCommitRoot();

        if (comments == null) {
            comments = new ArrayList<>();

            if (root != null) {
                comments.add(root);
                if (root.isTemp()) {
                    hasTempComment = true;
                }
                return true;
            }
        } else {
            if (root != null) {
                comments.add(0, root);
                if (root.isTemp()) {
                    hasTempComment = true;
                }
                return true;
            }

            CommentChild child = item.getCommitChild();
            if (child != null && item.getIndex() < comments.size()) {
                Comment2FormVo parent = comments.get(item.getIndex());
                List<CommentChild> children = parent.getChildList();
                if (children == null) {
                    children = new ArrayList<>();
                    parent.setChildList(children);
                }

                children.add(child);

                return true;
            }
        }

        return false;
    }

    /**
     * Uses the item's indices: a root row removes the whole root together with its children, and a
     * child row removes only that child. Children are addressed only through the root's child
     * list.
     */
    public boolean removeComment(CommentListItem item) {
        if (comments != null && item.getIndex() < comments.size()) {
            if (!item.isChildItem()) {
                comments.remove(item.getIndex());
                return true;
            } else {
                List<CommentChild> children = comments.get(item.getIndex()).getChildList();

                if (item.getChildIndex() < children.size()) {
                    children.remove(item.getChildIndex());
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        //如果返回true，可以触发OnItemClick事件
        return true;
    }

    /**
     * type records which layout the holder was built for: 0 for root rows and 1 for child rows.
     * The root-only and child-only view fields stay null in the other kind.
     */
    private static final class ViewHolder {
        private int type = 0;
        private ImageView avatarView = null;
        private TextView nameView = null;
        private TextView timeView = null;
        private TextView contentView = null;
        private View footerDivider = null;
        private View headerDivider = null;
    }

    /**
     * Root rows reuse the same item layout as the detail screen and look up the avatar, name, time
     * and content views.
     */
    private View createRootView() {
        ViewHolder holder = new ViewHolder();
        holder.type = 0;

        View view = LayoutInflater.from(context).inflate(ResourceHelper.getInstance(context).getLayoutId("voice_information_detail_list_item2"), null);
        holder.avatarView = (ImageView) view.findViewById(ResourceHelper.getInstance(context).getViewId("header_iv"));
        holder.nameView = (TextView) view.findViewById(ResourceHelper.getInstance(context).getViewId("name_tv"));
        holder.timeView = (TextView) view.findViewById(ResourceHelper.getInstance(context).getViewId("datetime_tv"));
        holder.contentView = (TextView) view.findViewById(ResourceHelper.getInstance(context).getViewId("content_tv"));
        view.setTag(holder);

        return view;
    }

    /**
     * Child rows use a compact layout with just the content text and the two divider views.
     */
    private View createChildView() {
        ViewHolder holder = new ViewHolder();
        holder.type = 1;

        View view = LayoutInflater.from(context).inflate(ResourceHelper.getInstance(context).getLayoutId("voice_information_comment_list_item"), null);
        holder.contentView = (TextView) view.findViewById(ResourceHelper.getInstance(context).getViewId("sub_comment_content_tv"));
        holder.footerDivider = view.findViewById(ResourceHelper.getInstance(context).getViewId("divider_footer"));
        holder.headerDivider = view.findViewById(ResourceHelper.getInstance(context).getViewId("divider_header"));
        view.setTag(holder);

        return view;
    }

    /**
     * getItemViewType is not overridden here, so ListView may hand back either kind of row. A
     * recycled view whose holder type is not root is discarded and a root row is inflated.
     */
    private View bindRootView(CommentListItem item, View view) {
        ViewHolder holder = null;

        if (view != null) {
            holder = (ViewHolder) view.getTag();
            if (holder.type != 0) {
                view = createRootView();
                holder = (ViewHolder) view.getTag();
            }
        } else {
            view = createRootView();
            holder = (ViewHolder) view.getTag();
        }

        Comment2FormVo comment = item.getComment();
        if (comment.getUserId() != null) {
            // The image is cleared first so a recycled row does not flash the previous avatar. The
            // URL is the avatar base, then the user id, then ".jpg", then
            // MyHomePageFragment.getTag.
            holder.avatarView.setImageDrawable(null);
            String url = ServerConfig.getAvatarUrl() + comment.getUserId() + ".jpg" + MyHomePageFragment.getTag(context);
            ImageLoader.getInstance().displayImage(url, holder.avatarView, imageOptions, null);
        } else {
            holder.avatarView.setImageResource(ResourceHelper.getInstance(context).getDrawableId("regist_head_default"));
        }
        holder.nameView.setText(comment.getNickname());

        holder.contentView.setText(EmojiManager.getInstance().toSpannable(context, comment.getContent()));

        // Unlike the detail adapter, the relative time label comes entirely from
        // DateUtils.formatRelativeTime.
        String timeStr = DateUtils.formatRelativeTime(comment.getCreateTime());
        holder.timeView.setText(timeStr);

        return view;
    }

    /**
     * Reuses a recycled view only if its holder type marks it as a child row; otherwise a child
     * row is inflated.
     */
    private View bindChildView(CommentListItem item, View view) {
        ViewHolder holder = null;

        if (view != null) {
            holder = (ViewHolder) view.getTag();
            if (holder.type != 1) {
                view = createChildView();
                holder = (ViewHolder) view.getTag();
            }
        } else {
            view = createChildView();
            holder = (ViewHolder) view.getTag();
        }

        // Dividers frame a run of replies: the header divider only above the first child and the
        // footer divider only below the last. A single child shows both.
        if (item.isLastChild()) {
            holder.footerDivider.setVisibility(View.VISIBLE);
        } else {
            holder.footerDivider.setVisibility(View.GONE);
        }

        if (item.getChildIndex() == 0) {
            holder.headerDivider.setVisibility(View.VISIBLE);
        } else {
            holder.headerDivider.setVisibility(View.GONE);
        }

        // The styled text is built first, and emoji replacement is then run on that same spannable
        // before it is set.
        SpannableString text = buildChildText(item);
        EmojiManager.getInstance().replaceEmojis(context, text);

        holder.contentView.setText(text);
        return view;
    }

    /**
     * Concatenates the reply's parts in order: author nickname, the reply label with the target
     * nickname, ": " plus the content, then the time. Each end offset is recorded as the builder
     * grows.
     */
    private SpannableString buildChildText(CommentListItem item) {
        StringBuilder builder = new StringBuilder();

        item.getComment();
        CommentChild child = item.getCommentChild();

        TextAppearanceSpan userSpan = null;
        int userSize = 0;
        CommentUser commentUser = child.getCommentUser();
        // Empty or null nicknames are skipped, so their span stays null and its end offset stays
        // 0.
        if (commentUser != null && commentUser.getNickname() != null && !"".equals(commentUser.getNickname())) {
            builder.append(commentUser.getNickname());

            userSpan = new TextAppearanceSpan(context, ResourceHelper.getInstance(context).getStyleId("comment_list_name_style2"));
            userSize = builder.length();
        }

        TextAppearanceSpan repelySpan = null;
        int repelySize = 0;
        TextAppearanceSpan toUserSpan = null;
        int toUserSize = 0;
        CommentUser toCommentUser = child.getToCommentUser();
        // The reply label and target name are added only when a target user exists and the child
        // is flagged "1". The target name gets a trailing space.
        if (toCommentUser != null && "1".equals(child.getIsRootReply())) {
            builder.append(" 回复 ");

            repelySpan = new TextAppearanceSpan(context, ResourceHelper.getInstance(context).getStyleId("comment_list_normal_style2"));
            repelySize = builder.length();
            if (toCommentUser.getNickname() != null && !"".equals(toCommentUser.getNickname())) {
                String nickName = toCommentUser.getNickname() + " ";
                builder.append(nickName);

                toUserSpan = new TextAppearanceSpan(context, ResourceHelper.getInstance(context).getStyleId("comment_list_name_style2"));
                toUserSize = builder.length();
            }
        }


        TextAppearanceSpan colonSpan = null;
        int contentSize = 0;
        if (child.getContent() != null && !"".equals(child.getContent())) {
            String content = ": " + child.getContent();
            builder.append(content);

            colonSpan = new TextAppearanceSpan(context, ResourceHelper.getInstance(context).getStyleId("comment_list_normal_style2"));
            contentSize = builder.length();
        }

        TextAppearanceSpan dateSpan = null;
        int creatDateSize = 0;
        // A null relative time adds nothing and leaves the date span unset.
        String creatDate = DateUtils.formatRelativeTime(child.getCreateTime());
        if (creatDate != null) {
            builder.append(creatDate);

            dateSpan = new TextAppearanceSpan(context, ResourceHelper.getInstance(context).getStyleId("comment_list_time_style"));
            creatDateSize = builder.length();
        }

        String text = builder.toString();
        System.out.println("dfefefef,text=" + text + ",length=" + text.length()
                + ",userSize=" + userSize
                + ",repelySize=" + repelySize
                + ",toUserSize=" + toUserSize
                + ",contentSize=" + contentSize
                + ",creatDateSize=" + creatDateSize);

        // Each span covers from the previous recorded end to its own end, so skipped segments
        // simply widen the next span. Example: "Ann" (3), " 回复 " (4), "Bob " (4), ": hi" (4) and a
        // 3-char time give spans [0,3), [3,7), [7,11), [11,15), [15,18).
        SpannableString spanText = new SpannableString(builder.toString());
        int start = 0;
        if (userSpan != null) {
            spanText.setSpan(userSpan, start, userSize, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = userSize;
        }
        if (repelySpan != null) {
            spanText.setSpan(repelySpan, start, repelySize, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = repelySize;
        }
        if (toUserSpan != null) {
            spanText.setSpan(toUserSpan, start, toUserSize, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = toUserSize;
        }
        if (colonSpan != null) {
            spanText.setSpan(colonSpan, start, contentSize, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = contentSize;
        }
        if (dateSpan != null) {
            spanText.setSpan(dateSpan, start, creatDateSize, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spanText;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // getItem returns a CommentListItem for every position below getCount, and its child flag
        // chooses the layout.
        CommentListItem item = (CommentListItem) getItem(position);
        if (item.isChildItem()) {
            return bindChildView(item, view);
        } else {
            return bindRootView(item, view);
        }
    }

    /**
     * Returns the adapter's own list reference, so callers see, and can change, the live data.
     */
    public List<Comment2FormVo> getComments() {
        return comments;
    }

    /**
     * Stores the given list itself. Later add, insert and remove calls modify the caller's list.
     */
    public void setComments(List<Comment2FormVo> comments) {
        this.comments = comments;
    }

    /**
     * Drops existing roots whose id appears in the incoming page, walking backwards so the indices
     * stay valid, then appends the page. The result is false only when the number of dropped
     * entries equals the page size; an empty list always gives true.
     */
    public boolean mergeComments(List<Comment2FormVo> comments) {
        boolean hasAppendComment = true;

        if (this.comments == null) {
            this.comments = new ArrayList<Comment2FormVo>();
            this.comments.addAll(comments);
        } else {
            int i = this.comments.size();
            int processCount = 0;
            while (i > 0) {
                --i;
                if (containsComment(comments, this.comments.get(i))) {
                    this.comments.remove(i);
                    processCount++;
                }
            }

            if (processCount == comments.size()) {
                hasAppendComment = false;
            }

            this.comments.addAll(comments);
        }

        return hasAppendComment;
    }

    /**
     * Linear id match. Every existing and incoming id must be non-null.
     */
    private boolean containsComment(List<Comment2FormVo> comments, Comment2FormVo comment) {
        for (Comment2FormVo newComment : comments) {
            if (comment.getId().equals(newComment.getId())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Appends a root at the end without checking its temp flag or the root's children.
     */
    public void appendComment(Comment2FormVo comment) {
        if (comments == null) {
            comments = new ArrayList<Comment2FormVo>();
        }

        comments.add(comment);
    }
}
