package com.zalneno.smw.ui.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.emoji.EmojiManager;
import com.zalneno.smw.model.MessageThreadModel;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.fragment.BaseFragment;
import com.zalneno.smw.utils.DateUtils;
import com.zalneno.smw.utils.ResourceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists message threads. Each row's swipe view opens a confirmation dialog. Confirming deletes the
 * thread from the accounts database and from the list, then refreshes the unread badge on
 * MainActivity.
 */
public class MessageThreadAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private List<String> textItems = new ArrayList<String>();
    private List<MessageThreadModel> messageThreads = new ArrayList<MessageThreadModel>();
    private boolean hidden = false;
    private Context context;
    private BaseFragment fragment;
    private DisplayImageOptions imageOptions;
    private int screenWidth;
    private float density;

    /**
     * The context is the fragment's activity. Screen width and density are read only when that
     * activity is non-null, so both stay 0 if the fragment is detached.
     */
    public MessageThreadAdapter(BaseFragment fragment) {
        this.fragment = fragment;
        this.context = fragment.getActivity();

        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(ResourceHelper.forContext(context).drawableId("icon_default_head"))
                .showImageForEmptyUri(ResourceHelper.forContext(context).drawableId("icon_default_head"))
                .showImageOnFail(ResourceHelper.forContext(context).drawableId("icon_default_head"))
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        DisplayMetrics metric = new DisplayMetrics();
        if (context != null) {
            ((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(metric);
            screenWidth = metric.widthPixels; // 屏幕宽度（像素）
            density = metric.density; // 屏幕密度
        }
    }

    /**
     * Keeps the caller's list reference without copying it. The delete handler removes rows from
     * this same list. A null list is allowed and counts as zero rows. The caller must call
     * notifyDataSetChanged after swapping lists.
     */
    public void setThreads(List<MessageThreadModel> threads) {
        messageThreads = threads;
    }

    @Override
    public int getCount() {

        if (messageThreads == null) {
            return 0;
        } else {
            return messageThreads.size();
        }
    }

    @Override
    public Object getItem(int position) {
        if (messageThreads == null) {
            return null;
        } else {
            return messageThreads.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows are recycled: a non-null convertView brings its holder back through its tag, so every
     * field set below must be set on each bind.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        MessageViewHolder holder = null;
        if (convertView != null) {
            holder = (MessageViewHolder) convertView.getTag();
            view = convertView;
        } else {
            view = View.inflate(context, ResourceHelper.forContext(context)
                    .layoutId("thread_list_item"), null);
            holder = new MessageViewHolder();
            holder.icon = (ImageView) view.findViewById(ResourceHelper.forContext(context)
                    .viewId("msg_icon"));
            holder.title = (TextView) view.findViewById(ResourceHelper.forContext(context)
                    .viewId("msg_title"));
            holder.content = (TextView) view.findViewById(ResourceHelper.forContext(context)
                    .viewId("msg_content"));
            holder.time = (TextView) view.findViewById(ResourceHelper.forContext(context).viewId("msg_time"));
            holder.unreadCount = (TextView) view.findViewById(ResourceHelper.forContext(context)
                    .viewId("unread_count"));
            holder.swipeView = view.findViewById(ResourceHelper.forContext(context).viewId("swipe_delete_view"));
            view.setTag(holder);
        }
        MessageThreadModel thread = messageThreads.get(position);
        if (thread != null) {
            String lmType = thread.getLmMsgtype();

            // Type "2" loads a remote icon, with the default head as placeholder and failure
            // image. Types 1, 3/4, 5 and 8 map to fixed drawables. The comparison is
            // case-insensitive on the type string.
            if (lmType.equalsIgnoreCase("2")) {
                if (!thread.getLmIconPath().isEmpty()) {
                    // The icon path is appended directly. For example, path "/a.jpg" gives baseUrl
                    // + "image/get/a.jpg".
                    String url = ServerConfig.baseUrl + "image/get" + thread.getLmIconPath();
                    ImageLoader.getInstance().displayImage(url, holder.icon, imageOptions,
                            null);
                }
            } else if (lmType.equalsIgnoreCase("1")) {
                holder.icon.setImageResource(ResourceHelper.forContext(context).drawableId(
                        "message_system_ic"));
            } else if (lmType.equalsIgnoreCase("3") || lmType.equalsIgnoreCase("4")) {
                holder.icon.setImageResource(ResourceHelper.forContext(context).drawableId(
                        "message_reply_ic"));
            } else if (lmType.equalsIgnoreCase("5")) {
                holder.icon.setImageResource(ResourceHelper.forContext(context).drawableId(
                        "news_message_icon"));
            } else if (lmType.equalsIgnoreCase("8")) {
                holder.icon.setImageResource(ResourceHelper.forContext(context).drawableId(
                        "warning_message_icon"));
            }

            holder.title.setText(thread.getThreadName());
            String content = thread.getLmContent();
            holder.content.setText(EmojiManager.getInstance().toSpannable(context, content));
            String createTime = thread.getLmCreateTime();
            holder.time.setText(DateUtils.formatRelativeTime(createTime));
            int count = thread.getUcount();
            // The badge shows only for counts above zero. Zero or a negative count hides it.
            if (count > 0) {
                holder.unreadCount.setVisibility(View.VISIBLE);
                holder.unreadCount.setText(String.valueOf(count));
            } else {
                holder.unreadCount.setVisibility(View.GONE);
            }

            // A new listener is made on every bind so a recycled swipe view captures this row's
            // position and peer, not those of the row it showed before.
            holder.swipeView.setOnClickListener(new DeleteClickListener(position, thread.getPeer()));
        }

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    class MessageViewHolder {
        private ImageView icon;
        private TextView title;
        private TextView content;
        private TextView time;
        private TextView unreadCount;
        private View swipeView;
    }

    /**
     * True while a delete dialog is open. It stops a second dialog from stacking, and either
     * dialog button clears it.
     */
    private boolean deleting;

    class DeleteClickListener implements View.OnClickListener {
        private int position;
        private String peer;

        DeleteClickListener(int position, String peer) {
            this.position = position;
            this.peer = peer;
        }

        @Override
        public void onClick(View v) {
            if (deleting) {
                return;
            }
            final AlertDialog dlg = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK)
                    .setTitle(null).setMessage("是否删除此条消息！")
                    .setPositiveButton("删除", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AccountsDbAdapter dba =
                                    AccountsDbAdapter.getInstance(context);
                            dba.deleteThread(peer);
                            // The row goes by the position captured at bind time. The database
                            // delete runs first, so the list and the database agree before the
                            // redraw.
                            messageThreads.remove(position);
                            notifyDataSetChanged();
                            dialog.dismiss();
                            int unreadNum = 0;
                            // The total is re-read from the database after the delete, so the
                            // badge no longer counts the removed thread.
                            unreadNum = AccountsDbAdapter.getInstance(context).getAllUnreadCount();
                            ((MainActivity) fragment.getActivity()).setSelfNotice(unreadNum);

                            deleting = false;
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            deleting = false;
                        }
                    }).create();
            // Set before show() so taps during the dialog are ignored from the start.
            deleting = true;
            dlg.show();
        }
    }

}
