/*
 * Renders one normal shopping item for the two-column grid. init sizes the image from the screen
 * width. bindData fills the title, a styled price line, the sales text and the image, then sets
 * spacing from the item's position. The image shows ServiceImageGroupView.placeholderIcon until
 * loading finishes. Clicks on the image or the title open PluginActivity with the bound model's
 * URL and title.
 */
package com.zalneno.smw.service.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.smw.model.ShoppingResponse.ShoppingModel;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.ResourceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ServiceImageItemAltView extends ServiceModule implements View.OnClickListener{

	ImageView imageView;
	TextView priceView;
	TextView titleView;
	TextView salesView;
	View subPanel;

	/**
	 * Built once in init with memory and disk caching and no loading image, so the placeholder set
	 * in bindData stays visible until the load ends.
	 */
	private DisplayImageOptions imageOptions;

	public ServiceImageItemAltView(View hostView, String moduleId){
		super(hostView, moduleId);
		init();
	}

	public ServiceImageItemAltView(Context context, String moduleId){
		super(context, moduleId);
		init();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void init() {

		ResourceHelper helper = ResourceHelper.from(context);

		if(hostView == null)
			hostView = View.inflate(context, helper.layout("service_image_layout2"), null);

		imageView = (ImageView) hostView.findViewById(helper.id("iv_image"));
		priceView = (TextView) hostView.findViewById(helper.id("tv_price"));
		titleView = (TextView) hostView.findViewById(helper.id("tv_title"));
		salesView = (TextView) hostView.findViewById(helper.id("tv_sales"));
		subPanel = hostView.findViewById(helper.id("sub_panel"));

		DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		
		// Half the screen minus 20dp: on a 1080 px screen at density 3 that is 540 - 60 = 480 px
		// wide and (int)(480 * 0.80277777) = 385 px high.
		int width = dm.widthPixels/2 - DeviceUtils.dpToPx(context, 20);
		float height1 = width * 0.80277777f;
		params.height = (int) height1;
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setLayoutParams(params);

		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void bindData(Object object, int position) {

		if(object != null){
			ShoppingModel model = (ShoppingModel) object;
			//item 标题
			titleView.setText(model.title);

			// The price line grows in two prefix-plus-value parts, and offsets are recorded as it
			// grows. With sales_price 9.9 and price 19.9, the current part covers 0-4 and the old
			// part covers 6-10. The two separator characters between them get no span.
			String priceDesc = "\uffe5";
			//现价
			priceDesc += model.sales_price;
			int priceEnd = priceDesc.length();
			//原价
			priceDesc += " \uffe5";
			int OldStart = priceDesc.length();
			priceDesc += model.price;
			int OldEnd = priceDesc.length();

			//优惠信息SpannableString
			SpannableString ss = new SpannableString(priceDesc);
			//原价文字大小
			ss.setSpan(new AbsoluteSizeSpan(13,true),OldStart,OldEnd,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			//原价划线
			ss.setSpan(new StrikethroughSpan(), OldStart, OldEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			//现价颜色
			ss.setSpan(new ForegroundColorSpan(Color.RED), 0, priceEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			//现价文字加粗
			ss.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, priceEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

			//显示设置
			priceView.setText(ss);

			String url = model.image;
			//显示占位图片
			imageView.setImageBitmap(ServiceImageGroupView.placeholderIcon);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

			ImageLoader.getInstance().displayImage(url, imageView, imageOptions,
					new SimpleImageLoadingListener(){
						@Override
						public void onLoadingComplete(String url, View view, Bitmap bitmap) {
							//设定一下大小显示.
							imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						};
					});

			//点击跳转方式
			imageView.setTag(model);
			// Image and title both carry the model as their tag, and onClick reads it from
			// whichever was clicked.
			imageView.setOnClickListener(this);

			titleView.setTag(model);
			titleView.setOnClickListener(this);

			salesView.setText(model.sales);//销量

			int owPand = DeviceUtils.dpToPx(context, 10f);

			// Odd positions are the left cells of each row built by ServiceImageGroupView and get
			// 10dp on both sides; even positions get spacing only on the right.
			if(model.position % 2 == 1){
				imageView.setPadding(owPand, 0, owPand, 0);
				// A new params object replaces subPanel's params on every bind.
				LinearLayout.LayoutParams md = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				md.setMargins(owPand, 0, owPand, 0);
				subPanel.setLayoutParams(md);
			}else{
				imageView.setPadding(0, 0, owPand, 0);
				LinearLayout.LayoutParams md = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				md.setMargins(0, 0, owPand, 0);
				subPanel.setLayoutParams(md);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The model comes from the clicked view's tag, so this depends on the tags set in
		// bindData.
		ShoppingModel model = (ShoppingModel) v.getTag();
		Intent intent = new Intent(context, PluginActivity.class);
		// The item URL is passed both as the page to open and as the shared URL, and title and
		// image are reused for sharing.
		intent.putExtra("url", model.url);
		intent.putExtra("title", model.title);
		intent.putExtra("is_micro_topic", false);
		intent.putExtra("display_top_bar", true);
		intent.putExtra("is_hide_collect", true);
		intent.putExtra("is_hide_right", false);
		intent.putExtra("serviceid", "");
		intent.putExtra("shared_url", model.url);
		intent.putExtra("shared_content", "");
		intent.putExtra("shared_title", model.title);
		intent.putExtra("superState", false);
		intent.putExtra("shared_image", model.image);
		context.startActivity(intent);
	}
	
}
