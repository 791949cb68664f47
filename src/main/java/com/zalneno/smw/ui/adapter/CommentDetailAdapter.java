/*
 * Feeds a ListView on the comment detail screen. Row 0 is an optional header view supplied by the
 * caller, and each later row is one top-level comment taken from the comments list with an offset
 * of one. Each comment row shows an avatar loaded through Universal Image Loader, the nickname,
 * the content with emoji spans, and a relative time label. The list can be replaced, prepended to,
 * trimmed by id, or merged with a fresh page, and each change only edits the list. Callers still
 * have to refresh the ListView themselves.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.smw.business.voice.vo.Comment2FormVo;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.emoji.EmojiManager;
import com.zalneno.smw.ui.fragment.MyHomePageFragment;
import com.zalneno.smw.utils.DateUtils;
import com.zalneno.smw.utils.ResourceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommentDetailAdapter extends BaseAdapter {

    private Context context = null;
    /**
     * Set to true whenever a comment marked temp is added. Nothing in this adapter clears it.
     */
    private boolean hasTempComment = false;
    private DisplayImageOptions imageOptions = null;

    private View headerView = null;
    private List<Comment2FormVo> comments = null;

    public CommentDetailAdapter(Context context) {
        this.context = context;
        initImageOptions();
    }

    /**
     * Avatar options: one placeholder while loading and another on failure, memory and disk
     * caching, EXIF orientation applied, and a 300 ms fade-in.
     */
    private void initImageOptions() {
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(ResourceHelper.getInstance(context).getDrawableId("icon_default_head"))
                .showImageOnFail(ResourceHelper.getInstance(context).getDrawableId("regist_head_default"))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300)).build();
    }

    @Override
    public int getCount() {
        int commentTotal = 0;
        if (headerView != null) {
            commentTotal++;
        }

        if (comments != null) {
            commentTotal += comments.size();
        }

        return commentTotal;
    }

    @Override
    public Object getItem(int position) {
        if (position == 0) {
            return null;
        }

        return comments != null ? comments.get(position - 1) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the four child views of a comment row so recycled rows skip findViewById.
     */
    private static final class ViewHolder {
        private ImageView avatarView = null;
        private TextView nameView = null;
        private TextView timeView = null;
        private TextView contentView = null;
    }

    /**
     * Inflates the comment row layout by resource name and stores the looked-up child views in a
     * ViewHolder on the view's tag.
     */
    private View createViewHolderView() {
        ViewHolder holder = new ViewHolder();

        View view = LayoutInflater.from(context).inflate(ResourceHelper.getInstance(context).getLayoutId("voice_information_detail_list_item2"), null);
        holder.avatarView = (ImageView) view.findViewById(ResourceHelper.getInstance(context).getViewId("header_iv"));
        holder.nameView = (TextView) view.findViewById(ResourceHelper.getInstance(context).getViewId("name_tv"));
        holder.timeView = (TextView) view.findViewById(ResourceHelper.getInstance(context).getViewId("datetime_tv"));
        holder.contentView = (TextView) view.findViewById(ResourceHelper.getInstance(context).getViewId("content_tv"));
        view.setTag(holder);

        return view;
    }

    @Override
    public int getItemViewType(int position) {
        // 头部为0，评论为1
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Row 0 is the header and never fires item clicks; every comment row does.
     */
    @Override
    public boolean isEnabled(int position) {
        //如果返回true,可以触发OnItemClick事件
        if (position == 0) {
            return false;
        }

        return true;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The header is returned as-is and is not recycled through the holder path.
        if (position == 0) {
            return headerView;
        }

        ViewHolder holder;
        // A recycled view may be the header, which carries no ViewHolder tag. In that case a fresh
        // comment row is inflated instead.
        if (view == null) {
            view = createViewHolderView();
            holder = (ViewHolder) view.getTag();
        } else {
            holder = (ViewHolder) view.getTag();
            if (holder == null) {
                view = createViewHolderView();
                holder = (ViewHolder) view.getTag();
            }
        }

        Comment2FormVo comment = (Comment2FormVo) getItem(position);

        if (comment != null) {
            // The image is cleared first so a recycled row does not show the previous user's
            // avatar while the new one loads.
            if (comment.getUserId() != null) {
                holder.avatarView.setImageDrawable(null);
                // Avatar URL is the server avatar base, then the user id, then ".jpg", then the
                // tag string from MyHomePageFragment.getTag.
                String url = ServerConfig.getAvatarUrl() + comment.getUserId() + ".jpg" + MyHomePageFragment.getTag(context);
                ImageLoader.getInstance().displayImage(url, holder.avatarView, imageOptions, null);
            } else {
                holder.avatarView.setImageResource(ResourceHelper.getInstance(context).getDrawableId("regist_head_default"));
            }
            holder.nameView.setText(comment.getNickname());

            holder.contentView.setText(EmojiManager.getInstance().toSpannable(context, comment.getContent()));

            try {
                Date date = DateUtils.parseDateTime(comment.getCreateTime());
                Date today = new Date();
                // Minutes elapsed, rounded to nearest: 29 s gives 0.48 + 0.5, truncated to 0
                // ("just now"); 90 s gives 1.5 + 0.5 = 2 ("2 minutes ago").
                long intervalMinutes = (long) (((today.getTime() - date.getTime()) / (1000 * 60.0)) + 0.5);

                String timeStr = null;
                if (intervalMinutes < 1) {
                    timeStr = "刚刚";
                } else if (intervalMinutes < 60) {
                    timeStr = intervalMinutes + "分钟前";
                } else if (intervalMinutes < (24 * 60)) {
                    // Under a day old: same day-of-month shows the clock time, otherwise the
                    // "yesterday" label.
                    if (date.getDate() == today.getDate()) {
                        timeStr = DateUtils.formatDate(date, "HH:mm");
                    } else {
                        timeStr = "昨天";
                    }
                } else {
                    // A day or more old: same year shows month-day, otherwise the full date.
                    if (date.getYear() == today.getYear()) {
                        timeStr = DateUtils.formatDate(date, "MM-dd");
                    } else {
                        timeStr = DateUtils.formatDate(date, "yyyy-MM-dd");
                    }
                }
                holder.timeView.setText(timeStr);
            } catch (Exception e) {
                holder.timeView.setText("");
                e.printStackTrace();
            }
        }

        return view;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public void setComments(List<Comment2FormVo> comments) {
        this.comments = comments;
    }

    /**
     * Removes only the first comment whose id matches and returns at once, so the size captured
     * before removal is never reused. id must not be null.
     */
    public boolean removeCommentById(String id) {
        if(comments != null){
            int size = comments.size();
            for(int i = 0; i < size; i++) {
                if(id.equals(comments.get(i).getId())) {
                    comments.remove(i);
                    return true;
                }
            }

        }

        return false;
    }

    /**
     * New comments go to the head of the list (newest first). The first one ever added creates the
     * list.
     */
    public void addComment(Comment2FormVo comment) {
        if (comments == null) {
            comments = new ArrayList<Comment2FormVo>();
            comments.add(comment);
        } else {
            comments.add(0, comment);
        }

        if (comment.isTemp()) {
            hasTempComment = true;
        }
    }

    /**
     * Merges a fetched page: existing entries whose id appears in the page are dropped, then the
     * whole page is appended. The result is true when the list was empty, or when fewer old
     * entries were dropped than the page holds.
     */
    public boolean mergeComments(List<Comment2FormVo> comments) {
        boolean hasAppendComment = true;

        if (this.comments == null) {
            this.comments = new ArrayList<Comment2FormVo>();
            this.comments.addAll(comments);
        } else {
            // Walks from the end so removing index i does not shift the entries still to be
            // checked.
            int i = this.comments.size();
            int processCount = 0;
            while (i > 0) {
                --i;
                if (containsComment(comments, this.comments.get(i))) {
                    this.comments.remove(i);
                    processCount++;
                }
            }

            // Example: existing [a,b,c] with incoming [b,c] drops 2, and 2 equals 2, so the result
            // is false and the list becomes [a,b,c]. Incoming [c,d] drops 1, so the result is true
            // and the list becomes [a,b,c,d].
            if (processCount == comments.size()) {
                hasAppendComment = false;
            }

            this.comments.addAll(comments);
        }

        return hasAppendComment;
    }

    /**
     * Linear id match against the incoming page. Every id must be non-null.
     */
    private boolean containsComment(List<Comment2FormVo> comments, Comment2FormVo comment) {
        for (Comment2FormVo newComment : comments) {
            if (comment.getId().equals(newComment.getId())) {
                return true;
            }
        }

        return false;
    }
}
