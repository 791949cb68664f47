/*
 * Shows a weather tile with temperature, detail and wind, air quality, a xianxing line and a
 * tinted icon. Tapping the tile opens WeatherFragment with the stored group response. If the
 * fragment has no activity yet, nothing is inflated and the display setters return without effect.
 * The string setters treat null and the literal text "null" as empty.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.ui.fragment.BaseFragment;
import com.zalneno.smw.ui.fragment.WeatherFragment;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.ResourceHelper;

/**
 * 天气预报服务入口
 */
public class WeatherStub implements View.OnClickListener {

	View rootView;
	Context context;
	BaseFragment fragment;

	// 显示组件
	TextView temperatureView;
	TextView detailView;
	TextView qualityView;
	TextView xianxingView;
	TextView xianxingTitleView;
	ImageView iconView;
	View contentFrame;

	/**
	 * Created together with tintedBitmap the first time setIcon draws an icon.
	 */
	Paint tintPaint; // 天气图标的着色器
	/**
	 * One reused bitmap sized from the first icon decoded; later icons are drawn into it unscaled
	 * at 0,0 and clipped to that size.
	 */
	Bitmap tintedBitmap;

	/**
	 * Passed to WeatherFragment on tap, and used by setXianxing for its fallback title and click
	 * target.
	 */
	private QueryServiceGroupResponse.GroupResponse groupResponse;

	public WeatherStub(BaseFragment fragment, boolean isMarketView) {
		this.fragment = fragment;
		context = fragment.getActivity();
		// Leaves rootView and all child views null; the setters check for this.
		if (context == null)
			return;
		// isMarketView chooses between the two layouts; both must contain the ids bound below.
		rootView = View.inflate(
				context,
				ResourceHelper.getInstance(context).getLayoutId(isMarketView ? "weather_stub_view"
						: "weather_stub_view2"), null);
		bindViews();
	}

	private void bindViews() {
		temperatureView = (TextView) rootView
				.findViewById(ResourceHelper.getInstance(context).getViewId("tv_tempreture"));
		detailView = (TextView) rootView.findViewById(ResourceHelper.getInstance(context)
				.getViewId("tv_detail"));
		xianxingView = (TextView) rootView.findViewById(ResourceHelper
				.getInstance(context).getViewId("tv_xianxing"));
		qualityView = (TextView) rootView.findViewById(ResourceHelper
				.getInstance(context).getViewId("tv_quality"));
		iconView = (ImageView) rootView.findViewById(ResourceHelper
				.getInstance(context).getViewId("tv_icon"));
		xianxingTitleView = (TextView) rootView.findViewById(ResourceHelper
				.getInstance(context).getViewId("tv_xianxing_title"));
		contentFrame = rootView.findViewById(ResourceHelper.getInstance(context).getViewId(
			"fl_content"));
		rootView.setOnClickListener(this);
	}

	public void setGroupResponse(QueryServiceGroupResponse.GroupResponse gr) {
		this.groupResponse = gr;
	}

	@Override
	public void onClick(View v) {
		// Hands the current groupResponse, which may still be null, to the shared WeatherFragment
		// instance and pushes that fragment on the host.
		WeatherFragment weatherFragment = WeatherFragment.getOrCreateInstance();
		weatherFragment.setService(groupResponse);
		fragment.pushFragment(weatherFragment);
	}

	public void setDetail(String detail, String windType) {
		if (detailView == null)
			return;
		// For example ("Sunny", null) shows "Sunny" followed by two spaces.
		if (detail == null || detail.equals("null")) {
			detail = "";
		}
		if (windType == null || windType.equals("null")) {
			windType = "";
		}
		detailView.setText(detail + "  " + windType);
	}

	public void setQuality(String quality) {
		if (qualityView == null)
			return;
		if (quality != null && quality.equals("null")) {
			quality = "";
		}
		// Empty quality uses INVISIBLE, so the view still takes up its space.
		if (quality != null && quality.length() > 0) {
			qualityView.setVisibility(View.VISIBLE);
			qualityView.setText(quality);
		} else {
			qualityView.setVisibility(View.INVISIBLE);
		}
	}

	public void setXianxing(String xianxing) {
		if(rootView == null) return;
		if (xianxing == null || xianxing.equals("null")) {
			xianxing = "";
		}
		xianxingView.setVisibility(View.VISIBLE);
		// With text, the line gets 15dp of right padding and its title, and the content frame
		// stops handling taps.
		if (xianxing.length() > 0) {
			xianxingView.setText(xianxing);
			xianxingView.setPadding(0, 0, DeviceUtils.dip2px(context, 15.0f), 0);
			xianxingTitleView.setVisibility(View.VISIBLE);
			contentFrame.setOnClickListener(null);
			contentFrame.setClickable(false);
		} else {
			// Without text, the line shows the group's contentName and the frame opens that
			// service; with no group response the line is hidden.
			xianxingView.setPadding(0, 0, 0, 0);
			xianxingTitleView.setVisibility(View.GONE);
			if (groupResponse == null) {
				xianxingView.setVisibility(View.GONE);
				return;
			}
			String title = groupResponse.contentName;
			xianxingView.setText(title);
			View.OnClickListener listener = ServiceClickHandler.createClickListener(fragment, groupResponse,
					"m01");
			contentFrame.setOnClickListener(listener);
		}
	}

	public void setTemperature(String tempreture) {
		if(rootView == null) return;
		if (tempreture == null || tempreture.equals("null")) {
			tempreture = "";
		}
		temperatureView.setText(tempreture);
	}

	/**
	 * Resource id last drawn; lets a repeated setIcon call skip decoding and drawing.
	 */
	private int lastIconRes;

	public void setIcon(int iconRes) {
		if(rootView == null) return;
		// 0 clears the icon and resets lastIconRes, so the next nonzero id is always drawn.
		if (iconRes == 0) {// 清除图标
			iconView.setImageBitmap(null);
			lastIconRes = 0;
			return;
		}
		if (lastIconRes == iconRes)
			return; // 避免早改过了
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
				iconRes);
		if (tintedBitmap == null) {
			tintedBitmap = Bitmap.createBitmap(bitmap.getWidth(),
					bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			tintPaint = new Paint();
			tintPaint.setAntiAlias(true);
			ColorMatrix matrix = new ColorMatrix();
			// Multiplies red, green and blue by their own factors and leaves alpha as is, giving
			// every icon the same tint.
			matrix.setScale(0.99215686f, 0.50588238f, 0.20392157f, 1f);
			tintPaint.setColorFilter(new ColorMatrixColorFilter(matrix));
		}
		Canvas canvas = new Canvas(tintedBitmap);
		// The bitmap is reused, so it is cleared first; otherwise the previous icon would show
		// through the transparent parts of the new one.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		canvas.drawBitmap(bitmap, 0, 0, tintPaint);
		iconView.setImageBitmap(tintedBitmap);
		// Only the tinted copy is displayed, so the decoded source can be recycled.
		bitmap.recycle();
		lastIconRes = iconRes;
	}
}
