/*
 * Shows service items as rows with an image, title, money and name, plus a mark view that is
 * hidden only when the item's removable value is the text "false". Tapping a row logs an analytics
 * event and opens PluginActivity with the item's url and title. Tapping the mark sends the stored
 * access ticket and the item id to authorizeCard. Success or an error code removes that item from
 * the shared list and tells the RecyclerView. A failure message only shows a toast. The list
 * object comes from the owner and is used as is, so removals here change the caller's list too.
 */
package com.zalneno.smw.service.module.template.T1001.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneno.guiyang.R;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.plugin.params.CommonParams;
import com.zalneno.smw.proxy.GuiYangProxy;
import com.zalneno.smw.service.module.template.T1001.model.ServiceItem;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.ui.fragment.BaseFragment;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.dplus.UMADplus;

import java.util.List;

/**
 * T1001 模板的服务项 Adapter
 */
public class T1001Adapter extends RecyclerView.Adapter<T1001Adapter.ItemViewHolder> {
    /**
     * Taken from the fragment's activity in the constructor, so the fragment must already be
     * attached to an activity.
     */
    private Context context;
    private List<ServiceItem> currentitem;
    private RelativeLayout main;
    private ImageView mBmp;
    private TextView titleTv;
    private TextView moneyTv;
    private TextView nameTv;
    private BaseFragment fragment;
    private View mark;
    /**
     * Built once in the constructor and shared by every image load this adapter starts.
     */
    private DisplayImageOptions options;

    public T1001Adapter(BaseFragment fragment, List<ServiceItem> currentitem) {
        this.context = fragment.getActivity();
        this.fragment = fragment;
        this.currentitem = currentitem;
        // The same default service icon, looked up by name through
        // AppConfig.defaultServiceIconKey, is shown while loading, for an empty URL and on
        // failure. Images are cached in memory and on disk and decoded as RGB_565, which uses less
        // memory per pixel than ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultServiceIconKey))
                .showImageForEmptyUri(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultServiceIconKey))
                .showImageOnFail(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultServiceIconKey))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can exist before any data is set.
        if (currentitem != null) {
            currentitem.size();
            return currentitem.size();
        }
        return 0;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // The parent is passed for layout params, but the view is not attached (false), because
        // RecyclerView attaches item views itself.
        View rootview = LayoutInflater.from(context).inflate(
                R.layout.t1001_item, viewGroup, false);

        ItemViewHolder holder = new ItemViewHolder(rootview);
        return holder;

    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int i) {
        // The views are looked up again from this holder's itemView on every bind, so the shared
        // fields point at the row being bound right now.
        mBmp = (ImageView) holder.itemView.findViewById(R.id.bmp);
        titleTv = (TextView) holder.itemView.findViewById(R.id.title_tv);
        moneyTv = (TextView) holder.itemView.findViewById(R.id.money_tv);
        nameTv = (TextView) holder.itemView.findViewById(R.id.name_tv);
        mark = holder.itemView.findViewById(R.id.mark);
        ImageLoader.getInstance().displayImage(
                this.currentitem.get(i).imageUrl, mBmp,options);
        titleTv.setText(this.currentitem.get(i).title);
        moneyTv.setText(this.currentitem.get(i).money);
        nameTv.setText(this.currentitem.get(i).name);

        // removable must not be null, since equals is called on it. Only the exact text "false"
        // hides the mark; "true", "False" or any other text shows it.
        if (this.currentitem.get(i).removable.equals(Boolean.FALSE.toString())) {
            mark.setVisibility(View.GONE);
        } else {
            mark.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Only swaps the reference and does not refresh. The caller must notify afterwards, as
     * ServiceGridView does with notifyDataSetChanged.
     */
    public void setMessageList(List<ServiceItem> currentitem) {
        this.currentitem = currentitem;
    }

    /**
     * The constructor registers this holder as the click listener for both the row container and
     * the mark, and onClick tells them apart by view id.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ItemViewHolder(View itemView) {
            super(itemView);
            main = (RelativeLayout) itemView.findViewById(R.id.main);
            main.setOnClickListener(this);
            mBmp = (ImageView) itemView.findViewById(R.id.bmp);
            titleTv = (TextView) itemView.findViewById(R.id.title_tv);
            moneyTv = (TextView) itemView.findViewById(R.id.money_tv);
            nameTv = (TextView) itemView.findViewById(R.id.name_tv);
            mark = itemView.findViewById(R.id.mark);
            mark.setOnClickListener(this);
        }


        /**
         * getAdapterPosition is read at click time, so it reflects removals made since the row was
         * bound.
         */
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.main:
                    // The analytics event name is the item title plus one of two suffixes, chosen
                    // by the id check.
                    if (currentitem.get(getAdapterPosition()).id == "-1") {
                        UMADplus.track(context, currentitem.get(getAdapterPosition()).title + "-新增授权",
                                CommonParams.getCommonParams(context));
                    } else {
                        UMADplus.track(context, currentitem.get(getAdapterPosition()).title + "-查看详情",
                                CommonParams.getCommonParams(context));
                    }

                    // The row's url and title go to PluginActivity as extras, together with fixed
                    // flags that hide the top bar, the right button and the collect button.
                    Intent intent = new Intent(context, PluginActivity.class);
                    intent.putExtra("url", currentitem.get(getAdapterPosition()).url);
                    intent.putExtra("title_name", currentitem.get(getAdapterPosition()).title);
                    intent.putExtra("is_micro_topic",false);
                    intent.putExtra("display_top_bar", false);
                    intent.putExtra("is_hide_right",true);
                    intent.putExtra("is_hide_collect",true);
                    context.startActivity(intent);
                    break;
                case R.id.mark:
                    // The item is captured now because the authorize callback runs later. The
                    // callbacks look up its current index in the list before removing it.
                    final int position = getAdapterPosition();
                    final ServiceItem item = currentitem.get(position);
                    // The ticket is read from preferences under "current_access_ticket" and sent
                    // with the id of the item captured above.
                    String ticket = PrefsUtil.getString(context, "current_access_ticket");
                    if (currentitem.get(getAdapterPosition()).id != "-1") {
                        UMADplus.track(context,
                                currentitem.get(getAdapterPosition()).title + "-将不再显示",
                                CommonParams.getCommonParams(context));
                    }
                    GuiYangProxy.getInstance(fragment.getActivity()).authorizeCard(ticket,
                            currentitem.get(position).id,
                            new GuiYangProxy.TicketListener() {
                                @Override
                                public void onSuccess4(String cardId) {
                                    // 移除前记下标题，移除后该位置已无此项
                                    int index = currentitem.indexOf(item);
                                    // If the item is gone, because another callback removed it or
                                    // setMessageList swapped the list, indexOf gives -1 and
                                    // nothing changes.
                                    if (index < 0) {
                                        return;
                                    }
                                    String title = item.title;
                                    currentitem.remove(index);
                                    // The index is looked up now instead of reusing the captured
                                    // position, so the right row is removed. For example, the item
                                    // was captured at 3, row 1 was removed meanwhile, the item now
                                    // sits at 2, and 2 is removed.
                                    notifyItemRemoved(index);
                                    UMADplus.track(context,
                                            title + "-已不再显示",
                                            CommonParams.getCommonParams(context));

                                }

                                @Override
                                public void onError(int errorCode) {
                                    // An error code removes the item in the same way as success,
                                    // but logs no analytics event.
                                    int index = currentitem.indexOf(item);
                                    if (index < 0) {
                                        return;
                                    }
                                    currentitem.remove(index);
                                    notifyItemRemoved(index);
                                }

                                @Override
                                public void onFailed5(String errorMsg) {
                                    // The failure path leaves the list untouched and only shows
                                    // the returned message.
                                    Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                                }
                            });

                    break;
            }
        }
    }

}
