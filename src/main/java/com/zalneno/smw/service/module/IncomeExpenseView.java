/*
 * Shows an incoming and an expenditure string side by side in two equal halves, inside a content
 * area whose height follows the screen width times the app's screen ratio. Both constructors call
 * init. init inflates the layout only when no host view was given, sizes the panels and looks up
 * the two text views. bindData then copies both strings from an IncomeExpenseData item, or blanks
 * them when it gets null.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.ResourceHelper;

public class IncomeExpenseView extends ServiceModule {

	TextView incomingView, expenditureView;

	public IncomeExpenseView(Context context, String moduleId) {
		super(context, moduleId);
		init();
	}

	public IncomeExpenseView(View view, String moduleId) {
		super(view, moduleId);
		init();
	}

	@Override
	public void bindData(Object obj, int pos) {
		if (obj != null) {
			IncomeExpenseData incomeExpenseData = (IncomeExpenseData) obj;
			incomingView.setText(incomeExpenseData.incoming);
			expenditureView.setText(incomeExpenseData.expenditure);
		} else {
			incomingView.setText("");
			expenditureView.setText("");
		}

	}

	@Override
	protected void init() {
		ResourceHelper resource = ResourceHelper.getInstance(context);

		if (hostView == null) {
			hostView = View.inflate(context,
					resource.getLayout("payment_view"), null);
		}
		WindowManager wm = (WindowManager) this.context
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();

		View v = hostView.findViewById(resource.getId("my_content"));
		// The height is the width times the ratio, rounded to nearest by adding 0.5 before the int
		// cast; for example, width 1080 and ratio 0.5 give 540.
		v.getLayoutParams().height = (int) (width * AppConfig.getScreenRatio() + 0.5F);

		View v1 = hostView.findViewById(resource.getId("my_content1"));
		// Each half gets (width - 1) / 2, so a width of 1080 gives 539 per half and leaves one
		// pixel of the row unassigned.
		v1.getLayoutParams().width = (width - 1) / 2;

		View v2 = hostView.findViewById(resource.getId("my_content2"));
		v2.getLayoutParams().width = (width - 1) / 2;

		incomingView = (TextView) hostView.findViewById(resource
				.getId("tv_incoming"));
		expenditureView = (TextView) hostView.findViewById(resource
				.getId("tv_expenditure"));
	}

	/**
	 * Data item bound by this view. getServiceViewStyle reports the fixed style number 10 for it.
	 */
	public static class IncomeExpenseData extends ServiceViewRecycler.ServiceStyled {
		public String incoming;
		public String expenditure;

		@Override
		public int getServiceViewStyle() {
			return 10;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((expenditure == null) ? 0 : expenditure.hashCode());
			result = prime * result
					+ ((incoming == null) ? 0 : incoming.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			// The exact class is compared, so an instance of a subclass never equals an instance
			// of this class.
			if (getClass() != obj.getClass())
				return false;
			IncomeExpenseData other = (IncomeExpenseData) obj;
			if (!DeviceUtils.isEqual(expenditure, other.expenditure))
				return false;
			if (!DeviceUtils.isEqual(incoming, other.incoming))
				return false;
			return true;
		}

	}
}
