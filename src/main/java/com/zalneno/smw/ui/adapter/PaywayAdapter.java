/*
 * Lists payment channels with a check mark and keeps at most one of them selected. checkedPosition
 * holds the selected index or -1, and checkImages keeps the check view last bound to each position
 * so a tap can clear the previous row's mark without redrawing the list. setPayways must run
 * before display, since it sizes checkImages to the list. The name line comes from getChannelName,
 * and the description line is derived from that name.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.smw.model.PaywayModel;
import com.zalneno.smw.utils.ResourceHelper;

import java.util.List;

public class PaywayAdapter extends BaseAdapter {

    Context context;
    /**
     * Starts at 0 by Java default, so the first payway shows as checked and hasSelection is true
     * before any tap; -1 means nothing is selected.
     */
    private int checkedPosition;
    /**
     * Filled in getView by position; a slot stays null until its row has been bound.
     */
    private ImageView[] checkImages;
    /**
     * Resource ids are looked up once here rather than on every bind.
     */
    private final int iconResId;
    private final int nameResId;
    private final int descResId;
    private final int checkResId;
    private List<PaywayModel> paywayList;

    public PaywayAdapter(Context cnt) {
        context = cnt;
        iconResId = ResourceHelper.getInstance(context).getId("pay_icon");
        nameResId = ResourceHelper.getInstance(context).getId("pay_name");
        descResId = ResourceHelper.getInstance(context).getId("pay_description");
        checkResId = ResourceHelper.getInstance(context).getId("pay_check");
    }
    
    /**
     * Needs a selection: with checkedPosition at -1 the get call throws, so callers check
     * hasSelection first.
     */
    public PaywayModel getSelected() {
        return paywayList.get(checkedPosition);    
    }

    public boolean hasSelection() {
        return checkedPosition >= 0;
    }

    @Override
    public int getCount() {
        return paywayList == null ? 0 : paywayList.size();
    }

    @Override
    public Object getItem(int position) {
         return paywayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    public void setPayways(List<PaywayModel> paywayList) {
        this.paywayList = paywayList;
        // Rebuilt to the new count, which drops references to old check views; checkedPosition is
        // left as it was.
        checkImages = new ImageView[getCount()];
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final PaywayViewHolder holder;
        if (convertView == null) {
            holder = new PaywayViewHolder();
            convertView = View.inflate(context, ResourceHelper.getInstance(context).getLayoutId("pay_style_adapter_view"), null);
            holder.iconView = (ImageView) convertView.findViewById(iconResId);
            holder.nameView = (TextView) convertView.findViewById(nameResId);
            holder.descView = (TextView) convertView.findViewById(descResId);
            holder.descView.setOnClickListener(null);
            holder.checkView = (ImageView) convertView.findViewById(checkResId);
            convertView.setClickable(true);
            // Toggles this row's selection and unchecks the previously selected row
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // holder.position is read at tap time, so it names the row this view shows
                    // now. Tapping the selected row clears the selection; tapping another checks
                    // it and unchecks the old row through checkImages when that view is known.
                    if (checkedPosition == holder.position) {
                        holder.checkView.setImageResource(ResourceHelper.getInstance(context).getDrawableId("agreed_unchecked"));
                        checkedPosition = -1;
                    } else {
                        holder.checkView.setImageResource(ResourceHelper.getInstance(context).getDrawableId("agreed_ckecked"));
                        if (checkedPosition != -1) {
                            if (null != checkImages[checkedPosition]) {
                                checkImages[checkedPosition].setImageResource(ResourceHelper.getInstance(context).getDrawableId("agreed_unchecked"));
                            }
                        }
                        checkedPosition = holder.position;
                    }
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (PaywayViewHolder) convertView.getTag();    
        }
        
        // Recorded on every bind so the click listener and later taps see the row this recycled
        // view now shows.
        holder.position = position;
        checkImages[position] = holder.checkView;

        // The mark is reset on every bind because a recycled view may still show another row's
        // state.
        if (checkedPosition == position) {
            holder.checkView.setImageResource(ResourceHelper.getInstance(context).getDrawableId("agreed_ckecked"));
        } else {
            holder.checkView.setImageResource(ResourceHelper.getInstance(context).getDrawableId("agreed_unchecked"));
        }
        PaywayModel payway = paywayList.get(position);
        // getImageUrl is passed as a drawable resource id here.
        holder.iconView.setImageResource(payway.getImageUrl());
        
        String name = getChannelName(payway.getPay_channel());
        holder.nameView.setText(name);
        // Names containing either matched label get a fixed client-support text; any other name,
        // including the fallback, is shown unchanged as the description.
        if (name != null && !name.isEmpty()) {
            if(name.contains("微信") ) {
                name = "支持微信客户端";
            }else if (name.contains("支付宝") ) {
                name = "支持支付宝客户端或网页版";
            }
        }
        holder.descView.setText(name);

        return convertView;
    }
    
    /**
     * Maps the three known channel codes to display names and every other code to a fallback; a
     * null channel throws NullPointerException.
     */
    static String getChannelName(String channel) {
        if (channel.equals("alipay")) {
            return "支付宝支付";
        }
        
        if (channel.equals("wechatpay")) {
            return "微信支付";
        }
        
        if (channel.equals("chinapay")) {
            return "银联";
        }
        
        return "未知";
    }

    private static final class PaywayViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView descView;
        ImageView checkView;
        int position;
    }
}
