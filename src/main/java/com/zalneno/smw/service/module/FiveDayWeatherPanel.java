/*
 * Drives a weather summary panel built from a freshly inflated layout (fragment constructor) or an
 * existing root, then filled by setters for temperature, detail, quality, xianxing text and a
 * tinted icon. initViews parks a hidden panel of five DayTrafficView cells one screen width to the
 * right, and the hide icon slides it back out. After setXianxing gets a non-empty value, clicks on
 * the content or xianxing view slide it in while the stored selected city code is "110000". A root
 * click pushes the shared WeatherFragment with the group from setServiceGroup.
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
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.ui.activity.BaseActivity;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.fragment.BaseFragment;
import com.zalneno.smw.ui.fragment.WeatherFragment;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;

public class FiveDayWeatherPanel implements View.OnClickListener {

	Context context;

    View root;
    
    BaseFragment fragment;
    
    TextView temperatureView;
    TextView detailView;
    TextView xianxingView;
    ImageView iconView;
    TextView xianxingTitleView;
    TextView qualityView;

    View contentView;
    LinearLayout hidePanel;
    LinearLayout hideContainer;
    ImageView hideIcon;
    
    DayTrafficView[] dayViews;
    
    Paint paint;
    Bitmap iconBitmap;
    String locationCode;
    private int iconRes;

    /**
     * With no activity the constructor stops before inflating, leaving root and every view null;
     * each value setter then hits its root or view check and returns early.
     */
    public FiveDayWeatherPanel(BaseFragment context, boolean isStub,
            String locationCode) {
        this.fragment = context;
        this.context = fragment.getActivity();
        if (this.context == null) {
            return;
        }
        this.root = View.inflate(
                this.context,
                ResourceHelper.getInstance(this.context).getLayoutId(
                        "weather_five_day_stub_view"), null);
        this.locationCode = locationCode;

        initViews();
    }

    /**
     * The fragment comes from the hosting activity, so the root's context must be a MainActivity
     * or a BaseActivity, or the cast throws ClassCastException.
     */
    public FiveDayWeatherPanel(View root, String locationCode) {
        this.root = root;
        this.context = root.getContext();
        if (context instanceof MainActivity) {
			this.fragment = ((MainActivity) context).activeFragment;
		} else {
			this.fragment = ((BaseActivity) context).currentFragment;
		}
        this.locationCode = locationCode;

        initViews();
    }

    private void initViews() {
        temperatureView = (TextView) root.findViewById(ResourceHelper.getInstance(
                this.context).getViewId("tv_tempreture"));
        detailView = (TextView) root.findViewById(ResourceHelper.getInstance(this.context)
                .getViewId("tv_detail"));
        xianxingView = (TextView) root.findViewById(ResourceHelper.getInstance(
                this.context).getViewId("tv_xianxing"));
        qualityView = (TextView) root.findViewById(ResourceHelper.getInstance(this.context).getViewId("tv_quality"));
        iconView = (ImageView) root.findViewById(ResourceHelper.getInstance(this.context)
                .getViewId("tv_icon"));
		this.xianxingTitleView = (TextView) this.root.findViewById(ResourceHelper.getInstance(this.context).getViewId(
				"tv_xianxing_title"));

		this.contentView = this.root.findViewById(ResourceHelper.getInstance(this.context).getViewId("fl_content"));
		this.hidePanel = (LinearLayout) this.root.findViewById(ResourceHelper.getInstance(this.context).getViewId("hide_panel"));
		this.hideContainer = (LinearLayout) this.root.findViewById(ResourceHelper.getInstance(this.context).getViewId("hide_container"));
		this.hideIcon = (ImageView) this.root.findViewById(ResourceHelper.getInstance(this.context).getViewId("hide_icon"));

		// Parks the hidden panel off-screen to the right; the slide-in listeners in setXianxing
		// reset to this same offset before moving it.
		this.hidePanel.setTranslationX(DeviceUtils.getScreenWidth(this.context));
		this.root.setOnClickListener(this);
		
		this.hideContainer.removeAllViews();
		this.hidePanel.setOnClickListener(null);
		this.hideContainer.setOnClickListener(null);
		this.hideIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ViewPropertyAnimator animation = FiveDayWeatherPanel.this.hidePanel.animate();
				animation.setStartDelay(100);
				animation.setDuration(1000);
				// translationXBy is relative, so each tap moves the panel right by its own width
				// from wherever it is, reversing one slide-in.
				animation.translationXBy(FiveDayWeatherPanel.this.hidePanel.getWidth());
				animation.start();
				
			}
		});
		if (this.dayViews != null) {
			for (DayTrafficView dayView : this.dayViews) {
				dayView.onPause();
			}
		}
		// One cell per position 0 to 4, matching DayTrafficView's five labels; cells are bound
		// only here, so the today highlight reflects the day the panel was built.
		this.dayViews = new DayTrafficView[5];
		for (int i = 0; i < 5; i++) {
			DayTrafficView item = new DayTrafficView(this.context, this.locationCode);
			item.bindDay(i);
			// addView gives the cell default LinearLayout params, which makes the cast on the next
			// line valid; equal weights share extra space equally.
			this.hideContainer.addView(item.getView());
			((LinearLayout.LayoutParams) item.getView().getLayoutParams()).weight = 2;
			this.dayViews[i] = item;
		}

    }
    
    /**
     * Call before setXianxing so its empty-value branch can show the group's content name, and
     * before a root click so WeatherFragment receives a group.
     */
    public void setServiceGroup(QueryServiceGroupResponse.GroupResponse serviceGroup) {
        this.serviceGroup = serviceGroup;
    }
    
    private QueryServiceGroupResponse.GroupResponse serviceGroup;

    @Override
    public void onClick(View v) {
        WeatherFragment weatherFragment = WeatherFragment.getOrCreateInstance();
        weatherFragment.setService(serviceGroup);
        fragment.pushFragment(weatherFragment);
    }
    
    /**
     * Null and the literal string "null" both become empty, and the parts are joined by two
     * spaces: wind "NE 3" with rain null gives "NE 3  ".
     */
    public void setDetail(String wind, String rain) {
        if (detailView == null) {
            return;
        }
        if (wind == null || wind.equals("null")) {
            wind = "";
        }
        if (rain == null || rain.equals("null")) {
            rain = "";
        }
        detailView.setText(wind + "  " + rain);
    }

    
    public void setQuality(String quality) {
        if (qualityView == null) {
            return;
        }
        if (quality == null || quality.equals("null")) {
            quality = "";
        }
        if (quality != null && quality.length() > 0) {
            qualityView.setVisibility(View.VISIBLE);
            qualityView.setText(quality);
        } else {
            // INVISIBLE rather than GONE keeps the view's layout space, so neighbouring views do
            // not shift when quality is missing.
            qualityView.setVisibility(View.INVISIBLE);
        }
    }

    public void setXianxing(String xianxing) {
        if (root == null) {
            return;
        }
        if (xianxing == null || xianxing.equals("null")) {
            xianxing = "";
        }
        // A non-empty value shows the text with 15 dp right padding and its title. It also
        // replaces the content view's click listener so taps slide the hidden panel in.
        if (xianxing.length() > 0) {
			this.xianxingView.setText(xianxing);
			this.xianxingView.setVisibility(View.VISIBLE);
			this.xianxingView.setPadding(0, 0, DeviceUtils.dpToPx(this.context, 15.0F), 0);
			this.xianxingTitleView.setVisibility(View.VISIBLE);

			// the hidden panel slides in only for city code 110000
			this.contentView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if ("110000".equalsIgnoreCase(
							PrefsUtil.getString(FiveDayWeatherPanel.this.context, "selected_city_code"))) {
						// Resetting to one screen width before the relative leftward move makes
						// every tap end at the same spot instead of drifting further left.
						FiveDayWeatherPanel.this.hidePanel
								.setTranslationX(DeviceUtils.getScreenWidth(FiveDayWeatherPanel.this.context));
						ViewPropertyAnimator animation = FiveDayWeatherPanel.this.hidePanel.animate();
						animation.setStartDelay(100);
						animation.setDuration(1000);
						animation.translationXBy(-FiveDayWeatherPanel.this.hidePanel.getWidth());
						animation.start();
					}
				}
			});
			this.xianxingView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if ("110000".equalsIgnoreCase(
							PrefsUtil.getString(FiveDayWeatherPanel.this.context, "selected_city_code"))) {
						FiveDayWeatherPanel.this.hidePanel
								.setTranslationX(DeviceUtils.getScreenWidth(FiveDayWeatherPanel.this.context));
						ViewPropertyAnimator animation = FiveDayWeatherPanel.this.hidePanel.animate();
						animation.setStartDelay(100);
						animation.setDuration(1000);
						animation.translationXBy(-FiveDayWeatherPanel.this.hidePanel.getWidth());
						animation.start();
					}
				}
			});

        } else {
			// The empty case drops padding and title and falls back to the group's content name.
			// It makes the view visible only for the XUZHOU config, otherwise keeping its earlier
			// visibility, and routes content clicks to the service handler with "m01".
			this.xianxingView.setPadding(0, 0, 0, 0);
			this.xianxingTitleView.setVisibility(View.GONE);

			if (serviceGroup != null) {
				this.xianxingView.setText(serviceGroup.contentName);
				if (AppConfig.city == AppConfig.CITYLIST.XUZHOU) {
					this.xianxingView.setVisibility(View.VISIBLE);
				}
				this.contentView.setOnClickListener(ServiceClickHandler.createClickListener(this.fragment, serviceGroup, "m01"));
			} else {
				this.xianxingView.setVisibility(View.GONE);
			}

        }
    }
    
    public void setTemperature(String tempreture) {
        if (root == null) {
            return;
        }
        if (tempreture == null || tempreture.equals("null")) {
            tempreture = "";
        }
        temperatureView.setText(tempreture);
    }
    
    public void setIcon(int resId) {
        if (root == null) {
            return;
        }
        // Zero clears the image and resets iconRes, so the next non-zero id always redraws; an id
        // equal to the one shown returns without decoding.
        if (resId == 0) {
            iconView.setImageBitmap(null);
            this.iconRes = 0;
            return;
        }
        if (this.iconRes == resId) {
            return;
        }
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), resId);
        // The target bitmap and tinting paint are created once, sized from the first decoded icon;
        // later icons are drawn at 0,0 into that same size.
        if (iconBitmap == null) {
            iconBitmap = Bitmap.createBitmap(bm.getWidth(),
                    bm.getHeight(), Bitmap.Config.ARGB_8888);
            paint = new Paint();
            paint.setAntiAlias(true);
            ColorMatrix cm = new ColorMatrix();
            // Scales red, green and blue by 253/255, 129/255 and 52/255 with alpha unchanged, so a
            // white pixel (255,255,255) becomes (253,129,52) and black stays black.
            cm.setScale(253 / 255f, 129 / 255f, 52 / 255f, 1);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
            paint.setColorFilter(filter);
        }

        Canvas canvas = new Canvas(iconBitmap);
        // Clearing to transparent first stops the previous icon showing through where the new one
        // is transparent.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawBitmap(bm, 0, 0, paint);
        iconView.setImageBitmap(iconBitmap);
        // Only the copy in iconBitmap stays on screen, so the decoded source is recycled once
        // drawn.
        bm.recycle();
        this.iconRes = resId;
    }

}
