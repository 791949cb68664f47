/*
 * Renders a service group as a titled, paged grid of icons. bindData keeps only the children whose
 * isGroup is "01" and shows an error panel when none remain. From contentShowNum and the kept
 * count it derives the rows per page and the page count. setupPager then adds one dot per page,
 * sizes the ViewPager to the row count and hands the kept list to a SlideAdapter, while a page
 * listener moves the green dot. The "more", error-tint and custom-service views open a
 * CustomServiceFragment when an active account profile exists, and otherwise start the login
 * activity.
 */
package com.zalneno.smw.service.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.model.QueryServiceGroupResponse.GroupResponse;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.adapter.SlideAdapter;
import com.zalneno.smw.ui.fragment.CustomServiceFragment;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.KeyboardUtils;
import com.zalneno.smw.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

public class ServiceGroupView2 extends ServiceModule implements OnItemClickListener, ServiceView {
	ImageView groupIcon = null;
	TextView titleView,moreServiceView;
	ViewPager pager;
	LinearLayout servicePanel;
	View errorPanel;
	TextView toCustomServiceView,errorTintView;
	LinearLayout itemContentLayout;
	private int currentPage = 0;
	private LinearLayout pointLayout;
	private ImageView[] pointViews;
	/**
	 * pageCount and rowCount are recomputed on each bind and read by setupPager and the page
	 * listener. services holds the filtered children and is the list handed to the pager adapter.
	 */
	int pageCount = 1;
	int rowCount = 1;
	ArrayList<GroupResponse> services = new ArrayList<QueryServiceGroupResponse.GroupResponse>();

	public ServiceGroupView2(Context context, String moduleId) {
		super(context, moduleId);
		init();
	}

	public ServiceGroupView2(View view, String moduleId) {
		super(view, moduleId);
		init();
	}

	@Override
	protected void init() {
		if(hostView == null)
			hostView = View.inflate(context,
					ResourceHelper.getInstance(context).getLayout("service_slide_grid_layout"), null);
		

		titleView = (TextView) hostView.findViewById(ResourceHelper
				.getInstance(context).getId("title_tv"));
		pager = (ViewPager) hostView.findViewById(ResourceHelper.getInstance(
				context).getId("pager"));
		pointLayout = (LinearLayout) hostView.findViewById(ResourceHelper.getInstance(
				context).getId("llPoint"));
		groupIcon = (ImageView) hostView.findViewById(ResourceHelper
				.getInstance(context).getId("online_group_icon"));
		moreServiceView = (TextView) hostView.findViewById(ResourceHelper
				.getInstance(context).getId("iv_more_service"));
		itemContentLayout = (LinearLayout) hostView.findViewById(ResourceHelper
				.getInstance(context).getId("item_content_layout"));
		errorPanel = hostView.findViewById(ResourceHelper
				.getInstance(context).getId("error_panel"));
		servicePanel = (LinearLayout) hostView.findViewById(ResourceHelper
				.getInstance(context).getId("service_panel"));
		toCustomServiceView = (TextView) hostView.findViewById(ResourceHelper
				.getInstance(context).getId("to_custom_service"));
		errorTintView = (TextView) hostView.findViewById(ResourceHelper
				.getInstance(context).getId("error_tint_tv"));

	}

	@Override
	public void bindData(Object obj, final int width) {
		final GroupResponse data = (GroupResponse) obj;
		// The int argument is treated as a width here, and each item gets a quarter of it; for
		// example, 1080 gives 270.
		final int itemWidth = width / 4;
		
		// Clearing the list and the dots first keeps a rebind from adding to what an earlier bind
		// left behind.
		services.clear();
		pointLayout.removeAllViews();
		if(data != null && data.contents != null){
			for(GroupResponse item : data.contents){
				// Only children flagged "01" go into the grid. Null data or null contents leave
				// the list empty, so the error panel is shown.
				if("01".equals(item.isGroup))
					services.add(item);
			}
		}
		
		if (services != null && services.size() > 0) {			
			errorPanel.setVisibility(View.GONE);
			servicePanel.setVisibility(View.VISIBLE);

		} else {
			errorPanel.setVisibility(View.VISIBLE);
			servicePanel.setVisibility(View.GONE);
		}
		
		if (titleView == null) {
			init();
		}
		
		if (data.contentImage != null && !data.contentImage.isEmpty()) {
			loadImage(groupIcon, data.contentImage);
			groupIcon.setVisibility(View.VISIBLE);
		} else {
			groupIcon.setVisibility(View.GONE);
		}
		titleView.setText(data.contentName);
		
			final List<GroupResponse> childs = data.contents;
			moreServiceView.setVisibility(View.VISIBLE);
			moreServiceView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (AccountsDbAdapter.getInstance(context).getActiveProfile() != null) {
						// This opens the fragment with false as its last argument, while the
						// error-tint and custom-service paths pass true.
						parentFragment.pushFragment(new CustomServiceFragment(
								data, data.contentName, itemWidth, data.contentId,ServiceGroupView2.this.moduleId,false));
					} else {
						gotoLogin();
					}
				}
			});

			errorTintView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (AccountsDbAdapter.getInstance(context).getActiveProfile() != null) {
						parentFragment.pushFragment(new CustomServiceFragment(
								data, data.contentName, itemWidth, data.contentId,ServiceGroupView2.this.moduleId,true));
					} else {
						gotoLogin();
					}
				}
			});
			
			toCustomServiceView.setOnClickListener(createClickListener(data, itemWidth));

			if (TextUtils.isEmpty(data.contentName)) {
				if(itemContentLayout != null)
					itemContentLayout.setVisibility(View.GONE);
			} else if (itemContentLayout != null) {
				itemContentLayout.setVisibility(View.VISIBLE);
			}
			
			// Rows are contentShowNum rounded up to whole rows of four, with a minimum of 1; for
			// example, 6 gives 2 rows and 0 gives 1.
			rowCount = data.contentShowNum / 4;
			if ((data.contentShowNum % 4) != 0)
				rowCount += 1;

			if (rowCount <= 0)
				rowCount = 1;
			
			// The page count is (size + 1) divided by (rows * 4), rounded up. For example, 10
			// services on 2 rows give 11 / 8 = 1 with remainder 3, so 2 pages. With no services
			// the remainder step alone yields 1 page.
			pageCount = 0;
			if (services != null && services.size() > 0){
				pageCount = (services.size() +1) / (rowCount * 4);
			}
				
			if (((services.size() +1) % (rowCount * 4)) != 0) {
				pageCount += 1;
			}
			
			// When everything fits on one page, the rows shrink to what size + 1 slots need; for
			// example, 5 services give 6 slots and therefore 2 rows.
			if (pageCount == 1 && services != null && services.size() > 0) {
				rowCount = (services.size() +1) / 4;
				if (((services.size() +1) % 4) != 0)
					rowCount += 1;
			}

			setupPager(data, itemWidth);
	}

	private void loadImage(ImageView imageView, String path) {
		
		String imagepath = ServerConfig.baseUrl + "image/get" + path;
		// The image is cached on disk as source data, and the default service icon is shown both
		// while it loads and when it fails.
		Glide.with(context).load(imagepath).diskCacheStrategy(DiskCacheStrategy.SOURCE)
		.placeholder(ResourceHelper.getInstance(context).getDrawable(AppConfig.defaultServiceIconKey))
		.error(ResourceHelper.getInstance(context).getDrawable(AppConfig.defaultServiceIconKey))
		.into(imageView);
	
	}

	private OnClickListener createClickListener(final GroupResponse data, final int itemWidth) {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (AccountsDbAdapter.getInstance(context).getActiveProfile() != null) {
					parentFragment.pushFragment(new CustomServiceFragment(
							data, data.contentName, itemWidth, data.contentId, ServiceGroupView2.this.moduleId, true));
				} else {
					gotoLogin();
				}
			}
		};
	}
	
	private void gotoLogin() {
		// The login activity is started from the fragment's activity rather than from the module's
		// context.
		Activity context = parentFragment.getActivity();
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
	}

	private void setupPager(GroupResponse data ,int itemWidth) {

		// Builds one dot per page, the first one green and the rest gray. The dot row is shown
		// only when there is more than one page.
		pointViews = new ImageView[pageCount];

		for (int i = 0; i < pageCount; i++) {
			ImageView iv = new ImageView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(KeyboardUtils.dpToPx(context, 8.0F), KeyboardUtils.dpToPx(context, 8.0F));
			lp.setMargins(10, 0, 10, 10);
			iv.setLayoutParams(lp);
			if (i == 0) {
				iv.setImageResource(ResourceHelper.getInstance(
						context).getDrawable("circle_image_gren"));
			} else {
				iv.setImageResource(ResourceHelper.getInstance(
						context).getDrawable("circle_image_gray"));
			}

			pointViews[i] = iv;
			pointLayout.addView(iv);
		}

		if (pageCount > 1) {
			pointLayout.setVisibility(View.VISIBLE);
		} else {
			pointLayout.setVisibility(View.GONE);
		}

		int widthactivity = DeviceUtils.getScreenWidth(context);
		LayoutParams params = pager.getLayoutParams();
		// The pager height is a quarter of the screen width for each row, minus 50 pixels, with
		// integer division done first; for example, 1080 wide and 2 rows give 270 * 2 - 50 = 490.
		params.height = widthactivity / 4 * rowCount - 50;
		
		pager.invalidate();
		// The adapter gets rows * 4 as the number of items per page, plus the same kind of click
		// listener that the custom-service view uses.
		pager.setAdapter(new SlideAdapter(parentFragment, services, DeviceUtils.getScreenWidth(context), moduleId,	rowCount * 4, pageCount, createClickListener(data, itemWidth)));
		pager.setCurrentItem(0);
		pager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Every dot is reset to gray and then the selected one is painted green.
				// pointViews holds exactly pageCount entries from the loop above.
				currentPage = position;
				for (int i = 0; i < pageCount; i++) {
					pointViews[i]
							.setImageResource(ResourceHelper.getInstance(
									context).getDrawable("circle_image_gray"));
				}
				pointViews[position]
						.setImageResource(ResourceHelper.getInstance(
								context).getDrawable("circle_image_gren"));
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Only logs the clicked position.
		Log.e("Picker", "ServiceGridView::onItemClick, position = " + pos);
	}

	@Override
	public View getView() {
		return hostView;
	}
}
