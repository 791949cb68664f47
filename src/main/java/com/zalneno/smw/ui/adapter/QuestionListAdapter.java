/*
 * Binds question threads to list rows, each showing the question text with emoji, title, poster
 * name and address, a status icon, a relative creation time, an avatar, an optional thumbnail grid
 * and an optional answer panel. getView inflates or reuses a row and stores its holder in the
 * shared holder field. It then fills every part from the QuestionThreadModel at that position.
 * updateTopState reads the same field, so it works only after getView has set it. Touches on blank
 * space inside the picture grid start the detail activity through the owning fragment, so the
 * result returns there.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.emoji.EmojiManager;
import com.zalneno.smw.model.QuestionThreadModel;
import com.zalneno.smw.ui.activity.VoiceDetailActivity;
import com.zalneno.smw.ui.fragment.MyHomePageFragment;
import com.zalneno.smw.ui.widget.CircleImageView;
import com.zalneno.smw.ui.widget.ExtendPhotoGridView;
import com.zalneno.smw.utils.DateUtils;
import com.zalneno.smw.utils.KeyboardUtils;
import com.zalneno.smw.utils.ResourceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class QuestionListAdapter extends BaseAdapter {
    private Context context;
    private Fragment fragment;
    /**
     * Holder of the row most recently bound by getView; each call overwrites it and updateTopState
     * reads it.
     */
    private QuestionViewHolder holder;
    private List<QuestionThreadModel> questions;
    private DisplayImageOptions imageOptions;
    /**
     * Width in pixels that the picture grid is sized from; getView derives the per-thumbnail width
     * from it.
     */
    private int gridWidth;

    public QuestionListAdapter(Fragment fragment, Context context, List<QuestionThreadModel> questions, int gridWidth) {
        this.context = context;
        this.fragment = fragment;
        this.questions = questions;
        // The loading, empty-URI and failure states all show the default head drawable. RGB_565
        // uses half the bitmap memory of ARGB_8888 but drops alpha.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(ResourceHelper.forContext(context).drawableId("icon_default_head"))
                .showImageForEmptyUri(ResourceHelper.forContext(context).drawableId("icon_default_head"))
                .showImageOnFail(ResourceHelper.forContext(context).drawableId("icon_default_head"))
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        this.gridWidth = gridWidth;
    }

    @Override
    public int getCount() {
        if (questions == null) {
            return 0;
        } else {
            return questions.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return questions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setQuestions(List<QuestionThreadModel> questions) {
        this.questions = questions;
    }

    /**
     * Drops the whitespace run at the start and keeps any spans on the rest, while null, empty or
     * already-trimmed input comes back as the same object. For "  hi" the loop stops at len 2 and
     * returns "hi".
     */
    static CharSequence trimLeadingWhitespace(CharSequence line) {
        if (line == null || line.length() == 0) return line;

        int len = 0;
        while (len < line.length() && Character.isWhitespace(line.charAt(len))) len++;

        if (len == 0) return line;

        return line.subSequence(len, line.length());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (convertView != null) {
            holder = (QuestionViewHolder) convertView.getTag();
            view = convertView;
        } else {
            view = View.inflate(context,
                    ResourceHelper.forContext(context).layoutId("question_list_item"), null);
            holder = new QuestionViewHolder();
            holder.avatar = (CircleImageView) view.findViewById(ResourceHelper.forContext(context)
                    .viewId("ivHead"));

            holder.titleView = (TextView) view.findViewById(ResourceHelper.forContext(context)
                    .viewId("tvTitle"));
            holder.questionView = (TextView) view.findViewById(ResourceHelper.forContext(context)
                    .viewId("tvQuestion"));
            holder.name = (TextView) view.findViewById(ResourceHelper.forContext(context).viewId("tvName"));
            holder.position =
                    (TextView) view.findViewById(ResourceHelper.forContext(context).viewId("tvPosition"));
            holder.timeView = (TextView) view.findViewById(ResourceHelper.forContext(context).viewId("tvTime"));
            holder.helpCount = (TextView) view.findViewById(ResourceHelper.forContext(context)
                    .viewId("help_count_tx"));
            holder.pictures = (ExtendPhotoGridView) view.findViewById(ResourceHelper.forContext(context)
                    .viewId("glPictures"));
            holder.statusIcon = (ImageView) view.findViewById(ResourceHelper.forContext(context)
                    .viewId("tvStatus"));
            holder.answerContent = (TextView) view.findViewById(ResourceHelper.forContext(context)
                    .viewId("tvAnswerContent"));
            holder.hotIcon = (ImageView) view.findViewById(ResourceHelper.forContext(context).viewId(
                    "ivHot"));
            holder.answerPanel = view.findViewById(ResourceHelper.forContext(context).viewId("rlAnswerPanel"));
            holder.adoptedIcon = (ImageView) view.findViewById(ResourceHelper.forContext(context).viewId(
                    "ivAdapted"));
            view.setTag(holder);
            // The flag is read only at inflation, so its effect (hidden title, black question
            // text) stays with the row when it is recycled.
            if (!AppConfig.cityFlag) {
                holder.titleView.setVisibility(View.GONE);
                holder.questionView.setTextColor(0xff000000);
            }
        }
        QuestionThreadModel question = questions.get(position);
        String content = question.getContent();
        if (content != null) {
            // The regex \n strips line feeds, so the question reads as one run of text before
            // emoji become spans and leading whitespace is removed.
            content = content.replaceAll("\\n", "");
            CharSequence text = trimLeadingWhitespace(EmojiManager.getInstance().toSpannable(context, content));
            holder.questionView.setText(text);
        }else{
            holder.questionView.setText("");
        }
        holder.titleView.setText(question.getTitle());
        // Besides the two coded states, any status shows the answered icon when answer content is
        // present and hides the icon otherwise, so a reused row never keeps a stale icon.
        int status = question.getStatus();
        switch (status){
            case 0://未处理
                holder.statusIcon.setImageResource(ResourceHelper.forContext(context).drawableId("ic_status_unapplied"));
                holder.statusIcon.setVisibility(View.VISIBLE);
                break;
            case 8://处理完成
                holder.statusIcon.setImageResource(ResourceHelper.forContext(context).drawableId("ic_status_resolved"));
                holder.statusIcon.setVisibility(View.VISIBLE);
                break;
            default:
                if (question.getAnswerContent() != null) {
                    holder.statusIcon.setImageResource(ResourceHelper.forContext(context)
                            .drawableId("ic_status_answered"));
                    holder.statusIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.statusIcon.setVisibility(View.GONE);
                }
                break;
        }

        boolean isTop = question.getIsTop() == 1;
        // This must follow the holder assignment above, because updateTopState works on the holder
        // field. A top thread swaps the help count for the hot icon.
        updateTopState(isTop);
        String name = question.getUserName();
        // Names over 11 characters are cut to their first 10 plus "...", so a 12-character name
        // shows as 13 characters while an 11-character one is kept whole.
        if (name.length() > 11) {
            name = name.substring(0, 10) + "...";
        }
        holder.name.setText(name);

        if (TextUtils.isEmpty(question.getAddress())) {
            holder.position.setVisibility(View.GONE);
        } else {
            holder.position.setVisibility(View.VISIBLE);
            holder.position.setText(question.getAddress());
        }
        holder.helpCount.setText(question.getCommentNum());
        holder.timeView.setVisibility(View.VISIBLE);
        String urls = question.getImageUrl();
        if (urls != null && !urls.isEmpty()) {
            // A server value of the literal string "null", in any case, is treated as no pictures.
            if(urls.equalsIgnoreCase("null")) {
                holder.pictures.setVisibility(View.GONE);
            } else {
                // The field is a comma-separated URL list, so "a.jpg,b.jpg" yields two thumbnails.
                // A new GalleryImageAdapter is built on every bind.
                String[] pics = urls.split(",");
                GalleryImageAdapter picsAda = new GalleryImageAdapter(context, pics);
                // Three thumbnails share the grid width less 45dp. With gridWidth 1080 px at
                // density 3, 45dp is 135 px and each thumbnail is (1080 - 135) / 3 = 315 px.
                picsAda.setItemWidth((gridWidth - KeyboardUtils.dpToPx(context, 45.0F)) / 3);
                holder.pictures.setAdapter(picsAda);
                // The listener captures this row's question, so a touch on empty grid space opens
                // the thread now shown, not the one the row first held.
                holder.pictures.setOnTouchBlankPositionListener(new QuestionTouchListener(question));
                holder.pictures.setVisibility(View.VISIBLE);
            }
        } else {
            holder.pictures.setVisibility(View.GONE);
        }

        String time = question.getCreateTime();
        holder.timeView.setText(DateUtils.formatRelativeTime(time));

        if (!question.getUserId().isEmpty()) {
            // The avatar URL is the avatar base, then the user id, then ".jpg", then the tag from
            // MyHomePageFragment.getTag. An empty user id shows the default head instead.
            ImageLoader.getInstance().displayImage(
                    ServerConfig.getAvatarUrl() + question.getUserId() + ".jpg" + MyHomePageFragment.getTag(context), holder.avatar,
                    imageOptions, null);
        } else {
            // A null URI makes the image loader show the empty-URI drawable from imageOptions, the
            // default head, which also replaces any avatar left from a recycled row.
            ImageLoader.getInstance().displayImage(null, holder.avatar, imageOptions);
        }

        // The panel is hidden only when both the replier name and the answer content are null;
        // otherwise it is shown, even if its text ends up cleared.
        if(question.getReplierName() == null && question.getAnswerContent() == null){
            holder.answerPanel.setVisibility(View.GONE);
        } else {
            String answerContent = question.getReplierName() + ":" + question.getAnswerContent();
            // Text is set only when a replier name exists, and cleared otherwise. The ":" check
            // catches an empty name joined with an empty answer.
            if(!answerContent.equalsIgnoreCase(":") && question.getReplierName() != null) {
                answerContent = answerContent.replaceAll("\\n", "");
                SpannableString ss = new SpannableString(answerContent);
                // The span runs from 0 to the name length plus one, so it colours the name and the
                // colon; for "abc:hi" it covers "abc:".
                if (!TextUtils.isEmpty(question.getReplierName())) {
                    ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(
                                    ResourceHelper.forContext(context)
                                            .colorId("question_list_answer_user_color"))), 0,
                            question.getReplierName().length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Emoji conversion is applied to the already coloured text, and its result is what
                // the row shows.
                ss = EmojiManager.getInstance().toSpannable(context, ss);
                holder.answerContent.setText(ss);
            } else {
                holder.answerContent.setText("");
            }
            int adopted = question.getIsAccept();
            // Only an isAccept value of 1 shows the adopted icon, and any other value hides it,
            // clearing whatever state a recycled row carries.
            if(adopted == 1){
                holder.adoptedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.adoptedIcon.setVisibility(View.GONE);
            }

            holder.answerPanel.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Acts on the holder field, so it styles whichever row getView bound last.
     */
    private void updateTopState(boolean isTop) {
        if (isTop) {
            holder.hotIcon.setVisibility(View.VISIBLE);
            holder.helpCount.setVisibility(View.GONE);
        } else {
            holder.hotIcon.setVisibility(View.GONE);
            holder.helpCount.setVisibility(View.VISIBLE);
        }
    }

    class QuestionViewHolder {
        private CircleImageView avatar;
        private TextView name;
        private TextView titleView;
        private TextView questionView;
        private TextView position;
        private TextView timeView;
        private TextView helpCount;
        private ExtendPhotoGridView pictures;
        private ImageView statusIcon;
        private View answerPanel;
        private TextView answerContent;
        private ImageView hotIcon;
        private ImageView adoptedIcon; // The icon of adopted answer.
    }

    class QuestionTouchListener implements ExtendPhotoGridView.OnTouchBlankPositionListener {
        private QuestionThreadModel thread;

        QuestionTouchListener(QuestionThreadModel thread) {
            this.thread = thread;
        }

        @Override
        public void onTouchBlankPosition(MotionEvent event) {
            // The detail screen gets the thread's event id, a source of 0 and its status. Request
            // code 1 goes through the fragment, so the result reaches that fragment's
            // onActivityResult.
            if (thread != null) {
                Intent infoIntent = new Intent(context, VoiceDetailActivity.class);
                infoIntent.putExtra("event_id", thread.getEventId());
                infoIntent.putExtra("source", 0);
                infoIntent.putExtra("status", thread.getStatus());
                fragment.startActivityForResult(infoIntent, 1);
            }
        }
    }
}
