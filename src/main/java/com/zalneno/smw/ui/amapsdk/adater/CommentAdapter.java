/*
 * Backs a list of comments, one row per comment, showing the name, avatar, text, date, like count
 * and reply count. Rows come from addList, which appends, and clearList, which empties; getView
 * binds them by position. Each row gets three listeners: a text expand toggle, a like toggle and a
 * row click. Tapping like updates the stored comment and the row at once, then notifyZan sends the
 * praise request; its failure callback reverses the flag and count on the UI thread and shows the
 * server message. The row click opens the comment detail screen for a result under COMMENT_DETAIL.
 */
package com.zalneno.smw.ui.amapsdk.adater;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalneno.guiyang.R;
import com.zalneno.smw.proxy.GuiYangProxy;
import com.zalneno.smw.proxy.model.common.Owner;
import com.zalneno.smw.proxy.model.response.GetCommentListInfoResponse;
import com.zalneno.smw.ui.amapsdk.amap.location.CommentDetailActivity;
import com.zalneno.smw.ui.amapsdk.amap.location.demo.JumpUtil;
import com.zalneno.smw.ui.widget.CircleImageView;
import com.zalneno.smw.utils.KeyboardUtils;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.zalneno.smw.utils.UiThreadRunner;
import com.zalneno.hce.utils.StringUtils;
import com.zalneno.smw.utils.ValueParser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter {
    private Context context;
    /**
     * Request code handed to JumpUtil when a row opens CommentDetailActivity for a result.
     */
    public static final int COMMENT_DETAIL = 1000;
    /**
     * addList appends rather than replaces, so repeated calls keep accumulating rows until
     * clearList empties the list.
     */
    private List<GetCommentListInfoResponse> list = new ArrayList<>();
    /**
     * Built once in the constructor: a placeholder for empty or failed URIs, memory and disk
     * caching, and RGB_565, which uses two bytes per pixel instead of four.
     */
    private DisplayImageOptions options;

    /**
     * One instance of each icon is shared by all rows. Their bounds are set once in the
     * constructor because setCompoundDrawables draws with whatever bounds the drawable already
     * has.
     */
    private Drawable drawable_un_favorite, drawable_favorite;
    /**
     * Starts the detail screen for a result and runs the failed-like rollback on its UI thread.
     */
    private Activity commentListActivity;
    /**
     * Three dp converted to pixels; it pads the like icons' bounds.
     */
    private final int OFFSET;

    public CommentAdapter(Context context, Activity commentListActivity) {
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(ResourceHelper.getInstance(context).getDrawableId("guizhou_com_loading_new_190"))
                .showImageOnFail(ResourceHelper.getInstance(context).getDrawableId("guizhou_com_loading_new_190"))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        this.context = context;
        this.commentListActivity = commentListActivity;
        drawable_un_favorite = context.getResources().getDrawable(R.drawable.ic_un_favorite);
        drawable_favorite = context.getResources().getDrawable(R.drawable.ic_favorite);
        // Must be computed before the setBounds calls below use it.
        OFFSET = KeyboardUtils.dip2px(context, 3.0F);
        // Bounds run from -OFFSET to width+OFFSET across and from 0 to height+OFFSET down. For
        // example, a 48x48 icon with OFFSET 9 gets (-9, 0, 57, 57), which is 66 wide and 57 tall.
        drawable_un_favorite.setBounds(-OFFSET, 0, drawable_un_favorite.getIntrinsicWidth() + OFFSET, drawable_un_favorite.getIntrinsicHeight() + OFFSET);
        drawable_favorite.setBounds(-OFFSET, 0, drawable_favorite.getIntrinsicWidth() + OFFSET, drawable_favorite.getIntrinsicHeight() + OFFSET);
    }

    /**
     * Appends, then redraws; a null list throws from ArrayList.addAll.
     */
    public void addList(List<GetCommentListInfoResponse> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void clearList() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids move whenever rows are cleared or reloaded.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated only when there is no view to recycle; recycled views carry their
        // ViewHolder in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false);
            viewHolder = new ViewHolder(context, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The listeners below capture this comment and this position, so they are rebound on every
        // call to match whichever row the recycled view now shows.
        final GetCommentListInfoResponse comment = list.get(position);

        viewHolder.tvName.setText(comment.getFromNickname());


        ImageLoader.getInstance().displayImage(comment.getUrl(), viewHolder.ivHead, options);

        // The toggle appears once the content reaches 140 characters: length 140 shows it, length
        // 139 hides it.
        if (comment.getContent().length() >= 140) {
            viewHolder.tvShowAll.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvShowAll.setVisibility(View.GONE);
        }

        // Every bind resets to unlimited lines and the label 全文. The first tap caps the text at 25
        // lines and shows 收起; the next tap caps it at 5 lines and shows 全文, alternating on the
        // label text.
        viewHolder.tvContent.setMaxLines(Integer.MAX_VALUE);
        viewHolder.tvShowAll.setText("全文");
        viewHolder.tvShowAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tv = (TextView) v;
                if (tv.getText().toString().equals("全文")) {
                    viewHolder.tvContent.setMaxLines(25);
                    tv.setText("收起");
                    viewHolder.tvContent.setText(comment.getContent());
                } else {
                    viewHolder.tvContent.setMaxLines(5);
                    tv.setText("全文");
                    viewHolder.tvContent.setText(comment.getContent());
                }
            }
        });

        viewHolder.tvContent.setText(comment.getContent());

        viewHolder.tvDate.setText(comment.getCreateTime());

        //设置赞的数量
        if (ValueParser.toInt(comment.getPraiseCount()) > 100) {
            viewHolder.tvFavouriteNum.setText("99+");
        } else {
            viewHolder.tvFavouriteNum.setText(comment.getPraiseCount());
        }
        //设置评论的数量
        if (ValueParser.toInt(comment.getReplyCount()) > 100) {
            viewHolder.tvReplyNum.setText("99+");
        } else {
            viewHolder.tvReplyNum.setText(comment.getReplyCount());
        }
        // Only "0" means not liked; any other value, including null, gets the filled icon and the
        // teal color.
        if ("0".equals(comment.getIsPraise())) {
            viewHolder.tvFavouriteNum.setCompoundDrawables(drawable_un_favorite, null, null, null);
            viewHolder.tvFavouriteNum.setTextColor(context.getResources().getColor(ResourceHelper.getInstance(context).getColorId("txtColorLight")));
        } else {
            viewHolder.tvFavouriteNum.setCompoundDrawables(drawable_favorite, null, null, null);
            viewHolder.tvFavouriteNum.setTextColor(Color.parseColor("#FF0AA6A8"));

        }
        // The branch follows the comment's current flag, not the icon, so repeated taps alternate
        // between like and unlike.
        viewHolder.tvFavouriteNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("0".equals(comment.getIsPraise())) {
                    // The row's icon and color change here directly; notifyDataSetChanged then
                    // rebinds every visible row from the updated model.
                    viewHolder.tvFavouriteNum.setCompoundDrawables(drawable_favorite, null, null, null);
                    viewHolder.tvFavouriteNum.setTextColor(Color.parseColor("#FF0AA6A8"));
                    list.get(position).setIsPraise("1");
                    // The new count is the stored count plus one. For example, "5" becomes "6".
                    String s = ValueParser.toNonEmptyString(ValueParser.toInt(comment.getPraiseCount()) + 1);
                    list.get(position).setPraiseCount(s);
                } else {
                    viewHolder.tvFavouriteNum.setCompoundDrawables(drawable_un_favorite, null, null, null);
                    viewHolder.tvFavouriteNum.setTextColor(context.getResources().getColor(ResourceHelper.getInstance(context).getColorId("txtColorLight")));
                    list.get(position).setIsPraise("0");
                    // Unliking subtracts one from the stored count. For example, "6" becomes
                    // "5".
                    String s = ValueParser.toNonEmptyString(ValueParser.toInt(comment.getPraiseCount()) - 1);
                    list.get(position).setPraiseCount(s);
                }
                notifyDataSetChanged();
                // The server call follows the local update. A failed call flips it back.
                notifyZan(list.get(position));

            }
        });

        // A tap anywhere on the row outside the two inner listeners opens the detail screen with
        // this comment.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpUtil.toSpecActivityForResult(commentListActivity, CommentDetailActivity.class, comment, COMMENT_DETAIL);
            }
        });
        return convertView;
    }

    /**
     * Puts the comment's id into the Owner's name to identify it in the praise request. On success
     * nothing changes, because the local state was already updated.
     */
    private void notifyZan(final GetCommentListInfoResponse comment) {
        Owner owner = new Owner();
        owner.setName(comment.getId());
        GuiYangProxy.getInstance(context).praiseComment(owner, new GuiYangProxy.PraiseResultListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailed(int code, final String msg) {
                // The rollback changes adapter data and views, so UiThreadRunner runs it on the
                // activity's UI thread.
                UiThreadRunner.runOnUi(commentListActivity, new UiThreadRunner.UiTask() {
                    @Override
                    public void runOnUiThread() {
                        // Reverses whatever the tap set. If the flag is now "1", it becomes "0"
                        // and the count drops by one, so 6 goes back to 5; otherwise the flag
                        // becomes "1" and the count rises by one.
                        boolean praised = "1".equals(comment.getIsPraise());
                        comment.setIsPraise(praised ? "0" : "1");
                        comment.setPraiseCount(ValueParser.toNonEmptyString(ValueParser.toInt(comment.getPraiseCount()) + (praised ? -1 : 1)));
                        // Redraws the row with the restored state before the toast shows the
                        // server's message.
                        notifyDataSetChanged();
                        DialogUtil.showToast(context, msg);
                    }
                });
            }
        });
    }

    /**
     * Holds the row's views so findViewById runs once per inflated row.
     */
    static  class ViewHolder {
        private CircleImageView ivHead;
        private TextView tvName;
        private TextView tvDate;
        private TextView tvContent;
        private TextView tvShowAll;
        private TextView tvReply;
        private TextView tvReplyNum;
        private TextView tvFavouriteNum;

        ViewHolder(Context context, View convertView) {
            ivHead = (CircleImageView) convertView.findViewById(R.id.ivHead);
            tvName = (TextView) convertView.findViewById(R.id.tvName);
            tvDate = (TextView) convertView.findViewById(R.id.tvDate);
            tvContent = (TextView) convertView.findViewById(R.id.tvContent);
            tvShowAll = (TextView) convertView.findViewById(R.id.tvShowAll);
            tvReply = (TextView) convertView.findViewById(R.id.tvReply);
            tvReplyNum = (TextView) convertView.findViewById(R.id.tvReplyNum);
            tvFavouriteNum = (TextView) convertView.findViewById(R.id.tvFavouriteNum);
        }
    }
}
