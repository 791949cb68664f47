/*
 * Popup window built around a caller-supplied content view. That view must contain a ListView with
 * id lvPopupWindow. The constructor binds a new SchoolAdapter to that list and sends row taps
 * straight to the given listener.
 */
package com.zalneno.smw.ui.amapsdk.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zalneno.guiyang.R;
import com.zalneno.smw.ui.amapsdk.adater.SchoolAdapter;

import java.util.List;

public class CommonPopupWindow extends PopupWindow {

    private AdapterView.OnItemClickListener mListener;
    SchoolAdapter mAdapter;
    ListView lvPopupWindow;

    public CommonPopupWindow(Context context, int width, int height, View v, AdapterView.OnItemClickListener listener, List<String> content) {
        super(v, width, height);
        mListener = listener;

        // Requires lvPopupWindow inside v; if findViewById finds nothing, the setAdapter call
        // below throws.
        lvPopupWindow = (ListView) v.findViewById(R.id.lvPopupWindow);
        mAdapter = new SchoolAdapter(context);
        lvPopupWindow.setAdapter(mAdapter);
        lvPopupWindow.setOnItemClickListener(listener);

    }

    @Override
    public void setContentView(View contentView) {
        super.setContentView(contentView);

    }
}
