/*
 * Bottom-anchored dialog that lists menuItems above a cancel row; onCreateView builds the list and
 * the cancel click dismisses, and onStart then pins the shown window to the bottom edge at full
 * width.
 */
package com.zalneno.smw.widget.bottompopfragmentmenu;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneno.guiyang.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 从屏幕底部弹出的菜单：菜单项列表加一个“取消”按钮，点任一项或取消都会关闭。
 */
public class BottomMenuFragment extends DialogFragment {

    private List<MenuItem> menuItems = new ArrayList<MenuItem>();

    /**
     * Replaces the list reference; it must be set before onCreateView runs, or the adapter is
     * built from the empty default list.
     */
    public void setMenuItems(List<MenuItem> menuItems) {
        this.menuItems = menuItems;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before the dialog receives its content view, which DialogFragment does after
        // onCreateView returns; otherwise the title feature cannot be removed.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.bottom_menu_fragment, container, false);
        ListView menuList = (ListView) view.findViewById(R.id.lv_menu);
        menuList.setAdapter(new MenuItemAdapter(getActivity(), menuItems));
        TextView cancel = (TextView) view.findViewById(R.id.tv_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // 贴底、占满宽度
        Window window = getDialog().getWindow();
        // These are applied after super.onStart(), which is where DialogFragment shows the dialog,
        // so they change the window that is actually on screen.
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }
}
