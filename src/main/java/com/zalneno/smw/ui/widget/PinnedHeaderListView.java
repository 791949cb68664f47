package com.zalneno.smw.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * List whose adapter describes a pinned section header through PinnedHeaderAdapter.
 */
public class PinnedHeaderListView extends ListView {

	/**
	 * Header state of a list position: 0 no header, 1 header shown at the top, 2 header being
	 * pushed up because the position is the last row of its section.
	 */
	public interface PinnedHeaderAdapter {

		int getPinnedHeaderState(int position);

		/**
		 * Binds the header view to the section of the position; alpha is 0 to 255.
		 */
		void configurePinnedHeader(View header, int position, int alpha);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
