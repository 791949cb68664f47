/*
 * Renders a shopping group: a header with title and icon, then a container where recommended items
 * each take a full row and normal items sit two to a row. bindData merges the recommend and normal
 * lists and marks them with viewType 2000 or 2001. Normal items also get a 1-based position. It
 * then takes one view per item from a ServiceViewRecycler bound to the container. init also builds
 * two static placeholder bitmaps once per process, which ServiceImageItemView and
 * ServiceImageItemAltView show while their images load.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.ShoppingResponse;
import com.zalneno.smw.model.ShoppingResponse.ShoppingModel;
import com.zalneno.smw.utils.ResourceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 分组图标+标题,推荐项整行显示,其余项每行两个.
 */
public class ServiceImageGroupView extends ServiceModule{

	ImageView iconView;
	TextView titleView;
	LinearLayout moreLayout;

	LinearLayout containerLayout;

	DisplayImageOptions imageOptions;
	/**
	 * Created on the first bind and kept, so later binds go through the same recycler.
	 */
	ServiceViewRecycler itemFactory;

	LinearLayout contentLayout = null;

	/**
	 * Shared by all instances, built in the first init at the full screen width, and shown by
	 * banner items while they load.
	 */
	static Bitmap placeholderBanner;
	/**
	 * Half-screen-wide placeholder shown by the two-column items while they load.
	 */
	static Bitmap placeholderIcon;
	TextView moreTitleView=null;

	public ServiceImageGroupView(View hostView, String moduleId) {
		super(hostView, moduleId);
		init();
	}

	public ServiceImageGroupView(Context context, String moduleId){
		super(context, moduleId);
		init();
	}

	@Override
	public void bindData(Object object, int position) {
		if(object != null){
			ShoppingResponse response = (ShoppingResponse) object;
			titleView.setText(response.groupname);
			// Only an empty groupname hides the header; null keeps it shown.
			if(response.groupname != null && response.groupname.isEmpty()){
				contentLayout.setVisibility(View.GONE);
			}else{
				contentLayout.setVisibility(View.VISIBLE);
			}

			if(response.groupicon != null && !response.groupicon.isEmpty()){
				iconView.setVisibility(View.VISIBLE);
				loadImage(iconView, response.groupicon);
			}else{
				iconView.setVisibility(View.GONE);
			}

			List<ShoppingModel> specials = response.recommend;
			List<ShoppingModel> models = response.normal;

			List<ShoppingModel> data = new ArrayList<ShoppingModel>();
			if(specials != null){
				for(ShoppingModel o : specials){
					// Type and position are written into the response's own model objects, which
					// the item views read back when they bind.
					o.viewType = 2000;
					data.add(o);
				}
			}

			if(models != null){
				int index = 1;
				for(ShoppingModel o : models){
					o.viewType = 2001;
					// Positions count from 1 over normal items only, so the left view of each
					// two-item row has an odd position. ServiceImageItemAltView picks its padding
					// from that.
					o.position = index++;
					data.add(o);
				}
			}

			LinkedList<View> views = new LinkedList<View>();
			if(itemFactory == null){
				itemFactory = new ServiceViewRecycler(containerLayout, moduleId);
			}
			// collectViews runs while the previous item views are still attached under
			// containerLayout, before it is cleared below.
			itemFactory.collectViews();
			//1. get views.
			for (ShoppingModel model : data) {
				views.add(itemFactory.obtainView(model));
			}

			// Clearing removes the old row layouts, but views inside those rows are still their
			// children. That is why each view is detached from its parent before being re-added.
			containerLayout.removeAllViews();

			//2. remove special views.
			for (Iterator<View> iterator = views.iterator(); iterator.hasNext();) {
				View view = iterator.next();
				ShoppingModel model = (ShoppingModel) view.getTag();
				if(model.getServiceViewStyle() == 2000) {
					containerLayout.addView(view);
					iterator.remove();
				}
			}

			// Rounds up: 5 normal views give 3 rows, and the last row holds one view.
			int rowCount = (views.size() + 1)/2;

			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Width 0 with weight 1, in a row whose weightSum is 2, gives each cell half the row,
			// so a lone last view still takes only the left half.
			LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
			gridParams.weight = 1;

			//3. add other views.
			for (int i = 0; i < rowCount; i++) {
				LinearLayout rowLayout = new LinearLayout(context);
				rowLayout.setLayoutParams(linearParams);
				rowLayout.setWeightSum(2);
				rowLayout.setOrientation(LinearLayout.HORIZONTAL);
				{
					//odd
					View view = views.pollFirst();
					ViewGroup group = (ViewGroup) view.getParent();
					// A view still inside an old row must leave it first, or addView throws
					// because a view can have only one parent.
					if(group != null) group.removeView(view);
					rowLayout.addView(view);
					view.setLayoutParams(gridParams);
				}
				{
					//even
					View view = views.pollFirst();
					// Null only in the last row when the count is odd.
					if(view != null){
						ViewGroup group = (ViewGroup) view.getParent();
						if(group != null) group.removeView(view);
						rowLayout.addView(view);
						view.setLayoutParams(gridParams);
					}
				}
				containerLayout.addView(rowLayout);
			}
		}
	}

	@Override
	protected void init() {
		ResourceHelper helper = ResourceHelper.from(context);

		if(hostView == null)
			hostView = View.inflate(context, helper.layout("service_image_group_layout"), null);

		contentLayout = (LinearLayout) hostView.findViewById(helper.id("item_content_layout"));

		iconView = (ImageView) hostView.findViewById(helper.id("online_group_icon"));
		titleView = (TextView) hostView.findViewById(helper.id("title_tv"));
		moreLayout = (LinearLayout) hostView.findViewById(helper.id("iv_more_service"));
		moreTitleView = (TextView) hostView.findViewById(ResourceHelper.from(context).id("iv_more_service_title"));
		if(AppConfig.city == AppConfig.CITYLIST.ZHANGJIAGANG){
			moreTitleView.setVisibility(View.VISIBLE);
		}
		containerLayout = (LinearLayout) hostView.findViewById(helper.id("ll_image_container"));

		// These options show the configured default service icon while loading, for an empty URI
		// and on failure; loadImage uses them for the group icon.
		imageOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(ResourceHelper.from(context).drawable(AppConfig.defaultServiceIconKey))
		.showImageForEmptyUri(ResourceHelper.from(context).drawable(AppConfig.defaultServiceIconKey))
		.showImageOnFail(ResourceHelper.from(context).drawable(AppConfig.defaultServiceIconKey))
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();

		// The static check makes later instances skip this work. The screen width is read through
		// parentFragment's activity.
		if (placeholderBanner == null) {
			int screenWidth = parentFragment.getActivity().getWindowManager().getDefaultDisplay().getWidth();
			// Same factor as the banner image height in ServiceImageItemView, so placeholder and
			// image match; a 1080 px screen gives 468 px.
			int height1 = (int)(screenWidth * 0.43333334f);
			Bitmap image1 = BitmapFactory.decodeResource(context.getResources(), helper.drawable ("news_no_more_data_ic"));
			Rect rect = new Rect();

			{//image 1
				placeholderBanner = Bitmap.createBitmap(screenWidth, height1, Bitmap.Config.RGB_565);

				// The source is drawn at half size unless half its height would exceed the banner,
				// in which case it is scaled to the banner height. A 200x200 source on a 1080x468
				// banner gets scale 0.5 and is centred at (490,184)-(590,284).
				float scale = image1.getHeight() * 0.5f > height1 ? (float)height1 / image1.getHeight() : 0.5f;
				int w = (int) (image1.getWidth() * scale);
				int h = (int) (image1.getHeight() * scale);

				rect.left = screenWidth/2 - w/2;
				rect.top = height1/2 - h/2;
				rect.right = screenWidth/2 + w/2;
				rect.bottom = height1/2 + h/2;

				Log.d("Picker","Image1 Rect: " + rect.toShortString());

				Canvas canvas = new Canvas(placeholderBanner);
				// SRC mode overwrites every pixel with the flat grey background before the source
				// is drawn on top.
				canvas.drawColor(Color.rgb(234, 234, 234), PorterDuff.Mode.SRC);
				canvas.drawBitmap(image1, null, rect, null);
			}

			{//image 2
				int width2 = screenWidth / 2;
				// Same factor as the image height in ServiceImageItemAltView; a 1080 px screen
				// gives 540x433.
				int height2 = (int)(width2 * 0.80277777f);
				placeholderIcon = Bitmap.createBitmap(width2, height2, Bitmap.Config.RGB_565);
				Canvas canvas = new Canvas(placeholderIcon);

				// Scale is capped at 0.5 and shrinks further only if the source would overflow
				// either side. The 200x200 example stays at 0.5 and is centred at
				// (220,166)-(320,266).
				float scale = Math.min(0.5f, Math.min((float)height2 / image1.getHeight(),(float)width2 / image1.getWidth()));

				int w = (int) (image1.getWidth() * scale);
				int h = (int) (image1.getHeight() * scale);

				rect.left = width2/2 - w/2;
				rect.top = height2/2 - h/2;
				rect.right = width2/2 + w/2;
				rect.bottom = height2/2 + h/2;

				Log.d("Picker","Image2 Rect: " + rect.toShortString());

				
				canvas.drawColor(Color.rgb(234, 234, 234), PorterDuff.Mode.SRC);
				canvas.drawBitmap(image1, null, rect, null);

			}
			// The decoded source is recycled only after both canvases have drawn it; doing this
			// earlier would draw from a recycled bitmap.
			image1.recycle();
		}
	}

	private void loadImage(final ImageView imageView, String path){
		// path is appended right after image/get, so it must carry its own leading separator when
		// one is needed.
		String url = ServerConfig.baseUrl + "image/get" + path;
		ImageLoader.getInstance().displayImage(url, imageView, imageOptions);
	}
}
