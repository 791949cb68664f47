/*
 * Inflates a panel with a heading, a DragServiceGrid, an error panel and a text view for reaching
 * custom services. Each of these is exposed through a getter for callers to fill and wire up.
 */
package com.zalneno.smw.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zalneno.smw.utils.ResourceHelper;

public class MyServiceView {

	protected View rootView;
	protected TextView titleView;
	protected DragServiceGrid gridView;
	protected View errorPanel;
	protected TextView customServiceView;
	protected Context context;
	private String title;

	public MyServiceView(Context context, String title) {
		super();
		this.context = context;
		// The title is stored before initViews runs, since initViews reads it for the heading.
		this.title = title;
		initViews();
	}

	protected void initViews() {
		// The layout is inflated only once; later calls just look up the child views again.
		if (rootView == null) {
			rootView = View.inflate(context, ResourceHelper.getInstance(context).getLayout("drag_service_view"), null);
		}
		
		titleView = (TextView) rootView.findViewById(ResourceHelper.getInstance(context).getId("title_tv"));
		gridView = (DragServiceGrid) rootView.findViewById(ResourceHelper.getInstance(context).getId("userGridView"));
		// A null title falls back to the fixed default heading.
		titleView.setText(title != null ? title : "我的应用");
		
		errorPanel = rootView.findViewById(ResourceHelper.getInstance(context).getId("error_panel"));
		customServiceView = (TextView) rootView.findViewById(ResourceHelper.getInstance(context).getId("to_custom_service"));
	}

	public View getRootView() {
		return rootView;
	}

	public TextView getTitleView() {
		return titleView;
	}

	public DragServiceGrid getGridView() {
		return gridView;
	}

	public View getErrorPanel() {
		return errorPanel;
	}


	public TextView getCustomServiceView() {
		return customServiceView;
	}

}
