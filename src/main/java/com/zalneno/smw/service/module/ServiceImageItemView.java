/*
 * Renders one recommended shopping item as a full-width banner. init sets the image height from
 * the screen width. bindData fills the title and sales text, an original price with its value
 * struck through and a current price with its value in bold, then loads the image. The banner
 * shows ServiceImageGroupView.placeholderBanner, drawn at the same height ratio, until loading
 * ends. Clicks on the description or the image open PluginActivity with the model last bound.
 */
package com.zalneno.smw.service.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.smw.model.ShoppingResponse.ShoppingModel;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.utils.ResourceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ServiceImageItemView extends ServiceModule implements View.OnClickListener{


	ImageView imageView;
	TextView priceView;
	TextView titleView;
	TextView descriptionView;
	TextView salesView;
    TextView nowPriceView;
	/**
	 * Built lazily on the first bind and kept for later binds.
	 */
	private DisplayImageOptions imageOptions = null;

	public ServiceImageItemView(View hostView, String moduleId){
		super(hostView, moduleId);

		init();
	}

	public ServiceImageItemView(Context context, String moduleId){
		super(context, moduleId);
		init();
	}

	@Override
	protected void init() {
		ResourceHelper helper = ResourceHelper.from(context);

		if(hostView == null)
			hostView = View.inflate(context, helper.layout("service_image_layout"), null);

		imageView = (ImageView) hostView.findViewById(helper.id("iv_image"));
		priceView = (TextView) hostView.findViewById(helper.id("tv_price"));
        nowPriceView = (TextView) hostView.findViewById(helper.id("tv_Nowprice"));
		descriptionView = (TextView) hostView.findViewById(helper.id("tv_description"));
		titleView = (TextView) hostView.findViewById(helper.id("tv_title"));
		salesView = (TextView) hostView.findViewById(helper.id("tv_sales"));

		DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		// A 1080 px wide screen gives 468 px, the same size as placeholderBanner.
		params.height = (int)(dm.widthPixels * 0.43333334f);
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setLayoutParams(params);
	}

	@Override
	public void bindData(Object object, int position) {
		if(object != null){

			ShoppingModel model = (ShoppingModel) object;
			titleView.setText(model.title);

			// Offsets are taken before and after each value is appended, so spans cover only the
			// value. The prefix is 4 characters, so a price of 19.9 is struck through over 4-8.
			String price = "\u539f\u4ef7:\uffe5";
            int priceStart = price.length();
            price += model.price;
            int priceEnd = price.length();

            String nowPrice = "\u73b0\u4ef7:\uffe5";
            int nowPriceStart = nowPrice.length();
            nowPrice += model.sales_price;
            int nowPriceEnd = nowPrice.length();

			salesView.setText(model.sales);
            SpannableString ss = new SpannableString(price);
            ss.setSpan(new StrikethroughSpan(), priceStart, priceEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			priceView.setText(ss);

            SpannableString nowss = new SpannableString(nowPrice);
            // The 13dp size covers only the first two characters of the prefix, and bold covers
            // only the appended value.
            nowss.setSpan(new AbsoluteSizeSpan(13,true),0,2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            nowss.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), nowPriceStart, nowPriceEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            nowPriceView.setText(nowss);

			// Only descriptionView gets the model as its tag; onClick reads it from there for both
			// click sources.
			descriptionView.setOnClickListener(this);
			descriptionView.setTag(model);

			imageView.setOnClickListener(this);

			String url = model.image;
			if (imageOptions == null) {
				imageOptions = new DisplayImageOptions.Builder()
						.cacheInMemory(true)
						.cacheOnDisk(true)
						.considerExifParams(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.build();
			}
			// The placeholder is cropped until the load completes; then FIT_XY fills the
			// fixed-height view.
			imageView.setImageBitmap(ServiceImageGroupView.placeholderBanner);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.getInstance().displayImage(url, imageView, imageOptions, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String url, View view, Bitmap bitmap) {
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				}
			});

		}
	}

	@Override
	public void onClick(View v) {
		// The model always comes from descriptionView's tag, not from the clicked view, so an
		// image click opens the item last bound to this view.
		ShoppingModel model = (ShoppingModel) descriptionView.getTag();
		Intent intent = new Intent(context, PluginActivity.class);
		intent.putExtra("url", model.url);
		intent.putExtra("title", model.title);
		intent.putExtra("is_micro_topic", false);
		intent.putExtra("display_top_bar", true);
		intent.putExtra("is_hide_right", false);
		intent.putExtra("is_hide_collect", true);
		intent.putExtra("serviceid", "");
		intent.putExtra("shared_url", model.url);
		intent.putExtra("shared_content", "");
		intent.putExtra("shared_title", model.title);
		intent.putExtra("superState", false);
		intent.putExtra("shared_image", model.image);
		context.startActivity(intent);

	}
}
