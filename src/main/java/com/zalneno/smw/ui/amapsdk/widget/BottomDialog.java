/*
 * Shows a bottom-anchored dialog with a list of school rows. Each tap on the title row moves its
 * height to the next of three sizes. onCreate reads the screen height once. onCreateView fills the
 * list and wires the tap handler. onStart paints the window white, pins it to the bottom, applies
 * the smallest height and resets step. The click handler and onStart share step, so every restart
 * of the dialog goes back to the smallest size and the start of the cycle.
 */
package com.zalneno.smw.ui.amapsdk.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneno.guiyang.R;
import com.zalneno.smw.ui.amapsdk.adater.SchoolAdapter;
import com.zalneno.smw.ui.amapsdk.amap.location.demo.Utils;
import com.zalneno.smw.ui.amapsdk.bean.SchoolBean;

import java.util.ArrayList;
import java.util.List;

public class BottomDialog extends DialogFragment {
    private int screenHeight;
    private SchoolAdapter mAdapter;
    /**
     * Holds the index of the size the next tap moves away from. It is only ever 0, 1 or 2, and
     * onStart resets it to 0.
     */
    private int step = 0;//0为屏幕2/7,1为屏幕1/2,2为屏幕高度-60dp

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomDialog);
        // Cached in pixels; both onStart and the title click handler compute all three heights
        // from this one value.
        screenHeight = com.zalneno.smw.ui.amapsdk.amap.location.demo.Utils.getScreenHeight(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.popupwindow_common, container);
        ListView lv = (ListView) v.findViewById(R.id.lvPopupWindow);
        mAdapter = new SchoolAdapter(getContext());
        List<SchoolBean> list = new ArrayList<SchoolBean>();
        SchoolBean sb = new SchoolBean();
        sb.setSchool_name("贵阳第十八中学");
        sb.setSchool_adress("西湖社区服务中心观水路55号");
        // The same bean instance is added eight times, so the list shows eight identical rows, and
        // changing that one bean changes every row.
        list.add(sb);
        list.add(sb);
        list.add(sb);
        list.add(sb);
        list.add(sb);
        list.add(sb);
        list.add(sb);
        list.add(sb);
        mAdapter.addList(list);
        lv.setAdapter(mAdapter);
        LinearLayout llTitle = (LinearLayout) v.findViewById(R.id.llTitle);
        TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        tvTitle.setText("附近学校");
        TextView tvNum = (TextView) v.findViewById(R.id.tvNum);
        llTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles 2/7 to 1/2 to full-minus-60dp and back. With screenHeight 1920, the first
                // tap sets 960 and step 1. The second sets 1920 minus dip2px's pixel value for
                // 60dp and step 2. The third sets 548 and returns step to 0.
                if (step == 0) {
                    getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight / 2);
                    step++;
                } else if (step == 1) {
                    getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight - Utils.dip2px(getContext(), 60f));
                    step++;
                } else {
                    // Integer division runs before the multiply, so 1920 / 7 * 2 is 274 * 2 = 548,
                    // the same value onStart applies.
                    getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight / 7 * 2);
                    step = 0;
                }
            }
        });

        llTitle.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                // Returning false declines the drag, so this view gets no further events for that
                // drag operation.
                return false;
            }
        });
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart because the dialog's window exists by then. Each setLayout call later in
        // the click handler overrides the height set here.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight / 7 * 2);
        // Keeps step in line with the 2/7 height just applied, so the next tap goes to half
        // height.
        step = 0;
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
    }

}
