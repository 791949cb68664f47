/*
 * Supplies MenuItem objects to a list view for a bottom popup menu. getView reuses a recycled row
 * when one is given, then sets the title. It also picks a background selector from the row's place
 * in the list, picks a text color from the style, and attaches or clears the click listener. A
 * recycled row therefore keeps none of these from its earlier item.
 */
package com.zalneno.smw.widget.bottompopfragmentmenu;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalneno.guiyang.R;

import java.util.List;

public class MenuItemAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<MenuItem> items;

    /**
     * The list is stored by reference, so later changes to it show up once the adapter is
     * notified.
     */
    public MenuItemAdapter(Context context, List<MenuItem> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }


    public Object getItem(int position) {
        // Out-of-range positions give null here, whereas getView needs a valid position.
        if (position < items.size() && position >= 0)
            return items.get(position);
        return null;
    }


    public long getItemId(int position) {
        return position;
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.menu_item, null);
        }

        MenuItem menuItem = items.get(position);

        TextView item = (TextView) convertView.findViewById(R.id.menu_item);
        item.setText(menuItem.getTitle());

        //设置按钮选择器
        if (items.size() == 1) {
            item.setBackgroundResource(R.drawable.bottom_menu_btn_selector);
        } else {
            // With three items, row 0 gets the top selector, row 1 the middle one and row 2 the
            // bottom one; a lone item gets the single selector from the branch above.
            if (position == 0) {
                item.setBackgroundResource(R.drawable.bottom_menu_top_btn_selector);
            } else if (position < items.size() - 1) {
                item.setBackgroundResource(R.drawable.bottom_menu_mid_btn_selector);
            } else {
                item.setBackgroundResource(R.drawable.bottom_menu_bottom_btn_selector);
            }
        }

        //设置字体颜色
        if (menuItem.getStyle() == MenuItem.MenuItemStyle.COMMON) {
            item.setTextColor(ContextCompat.getColor(context,R.color.bottom_menu_btn_text_commom_color));
        } else {
            item.setTextColor(ContextCompat.getColor(context,R.color.bottom_menu_btn_text_stress_color));
        }


        //设置监听函数
        ItemClickListener listener = menuItem.getClickListener();
        // Items without a listener have any earlier one cleared here.
        if (listener != null) {
            item.setOnClickListener(listener);
        } else {
            item.setOnClickListener(null);
        }


        return convertView;
    }
}
