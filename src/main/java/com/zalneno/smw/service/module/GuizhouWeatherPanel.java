/*
 * Runs a weather header with a search entry, a city label, a remote background and an auto-playing
 * banner, built from a fresh layout (fragment constructor) or an existing root. initViews finds
 * the views, makes the panel the search panel's click handler, and names the city from the stored
 * "location_selected_city_code". Setters fill temperature, detail, quality, quality number and
 * icon. loadBackground fetches an image with Universal Image Loader and backgroundListener applies
 * it. setBanners hands image URLs to the Banner, loads them with Glide and opens PluginActivity
 * for a tapped item.
 */
package com.zalneno.smw.service.module;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.ui.activity.BaseActivity;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.ui.fragment.BaseFragment;
import com.zalneno.smw.ui.fragment.WeatherFragment;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

public class GuizhouWeatherPanel implements View.OnClickListener {

	Context context;

    View root;
    
    BaseFragment fragment;
    
    TextView temperatureView;
    TextView detailView;
    ImageView iconView;
    TextView qualityView;
	TextView qualityNumView;
	TextView positionView;

    
    Paint paint;
    Bitmap iconBitmap;
    String cityCode;
    private int iconRes;
	LinearLayout backgroundLayout;
	RelativeLayout searchPanel;

	private Banner banner;
	private DisplayImageOptions imageOptions;
	
	String[] imageUrls = { "http://www.eoeandroid.com/data/attachment/forum/201107/18/142935bbi8d3zpf3d0dd7z.jpg",
			"http://www.eoeandroid.com/data/attachment/forum/201107/18/142935bbi8d3zpf3d0dd7z.jpg",
			"http://www.eoeandroid.com/data/attachment/forum/201107/18/142935bbi8d3zpf3d0dd7z.jpg"};


    
    /**
     * With no activity the constructor stops before inflating, leaving root, the views and
     * imageOptions null; the text and icon setters then return early.
     */
    public GuizhouWeatherPanel(BaseFragment context, boolean isStub,
            String cityCode) {
        this.fragment = context;
        this.context = fragment.getActivity();
        if (this.context == null) {
            return;
        }
		// Background images are cached in memory and on disk, rotated by EXIF data, and decoded as
		// RGB_565, two bytes per pixel with no alpha.
		this.imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        this.root = View.inflate(
                this.context,
                ResourceHelper.getInstance(this.context).getLayoutId(
                        "weather_guizhou_stub_view"), null);
        this.cityCode = cityCode;

        initViews();
    }

    /**
     * The fragment comes from the hosting activity, so the context must be a MainActivity or a
     * BaseActivity. initViews reads preferences through that fragment's activity, so the fragment
     * must also be set.
     */
    public GuizhouWeatherPanel(View root, String cityCode) {
        this.root = root;
        this.context = root.getContext();
        if (context instanceof MainActivity) {
			this.fragment = ((MainActivity) context).activeFragment;
		} else {
			this.fragment = ((BaseActivity) context).currentFragment;
		}
        this.cityCode = cityCode;

        initViews();
    }

    private void initViews() {
		banner = (Banner) root.findViewById(ResourceHelper.getInstance(
				this.context).getViewId("homee_fragmenttopbanner"));
        temperatureView = (TextView) root.findViewById(ResourceHelper.getInstance(
                this.context).getViewId("tv_tempreture"));
        detailView = (TextView) root.findViewById(ResourceHelper.getInstance(this.context)
                .getViewId("tv_detail"));
        qualityView = (TextView) root.findViewById(ResourceHelper.getInstance(this.context).getViewId("tv_quality"));
        iconView = (ImageView) root.findViewById(ResourceHelper.getInstance(this.context)
                .getViewId("tv_icon"));
		qualityNumView = (TextView) this.root.findViewById(ResourceHelper.getInstance(this.context).getViewId("tv_quality_num"));
		backgroundLayout = (LinearLayout) this.root.findViewById(ResourceHelper.getInstance(this.context).getViewId("ll_bg"));

		searchPanel = (RelativeLayout) this.root.findViewById(ResourceHelper.getInstance(this.context).getViewId("start_search_panel"));
		// The panel itself handles search clicks; onClick tells them apart from other clicks by
		// the resolved view id.
		searchPanel.setOnClickListener(this);
		positionView = (TextView) this.root.findViewById(ResourceHelper.getInstance(this.context).getViewId("position_tv"));
		// map the selected city code to its display name
		String cityName = "贵阳";
		// "520300" picks the second listed name, while an empty value or an unlisted code such as
		// "520100" keeps the default name.
		String cityCode = PrefsUtil.getString(this.fragment.getActivity(), "location_selected_city_code");
		if (!TextUtils.isEmpty(cityCode)) {
			if ("520200".equals(cityCode)) {
				cityName = "六盘水";
			} else if ("520300".equals(cityCode)) {
				cityName = "遵义";
			} else if ("520400".equals(cityCode)) {
				cityName = "安顺";
			} else if ("520600".equals(cityCode)) {
				cityName = "铜仁";
			} else if ("520500".equals(cityCode)) {
				cityName = "毕节";
			}
		}
		positionView.setText(cityName);
    }
    
	/**
	 * A null info leaves the background as it was. The URL is baseUrl, then "image/get", then
	 * contentImage with nothing inserted, so "/a.png" yields baseUrl + "image/get/a.png"; the
	 * bitmap arrives later through backgroundListener.
	 */
	public void loadBackground(QueryServiceGroupResponse.GroupResponse info) {
		if (info != null) {
			ImageLoader.getInstance().loadImage(ServerConfig.baseUrl + "image/get" + info.contentImage, imageOptions,
					backgroundListener);
		}
	}
    
    private QueryServiceGroupResponse.GroupResponse serviceGroup;

    @Override
    public void onClick(View v) {
		// Search-panel clicks open search only when the host fragment is an AbsServiceFragment and
		// otherwise do nothing. Any other view using this listener pushes the shared
		// WeatherFragment with serviceGroup.
		if (v.getId() == ResourceHelper.getInstance(this.context).getViewId("start_search_panel")) {
			if (this.fragment instanceof AbsServiceFragment) {
				((AbsServiceFragment) this.fragment).toSearchFragment();
			}
		} else {
			WeatherFragment weatherFragment = WeatherFragment.getOrCreateInstance();
			weatherFragment.setService(serviceGroup);
			fragment.pushFragment(weatherFragment);
		}
    }
    
    public void setDetail(String wind, String rain) {
        if (detailView == null) {
            return;
        }
        // Null and the literal "null" both count as empty, and the parts are joined by two spaces:
        // wind null with rain "5mm" gives "  5mm".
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
            // INVISIBLE rather than GONE keeps the view's layout space when the value is empty.
            qualityView.setVisibility(View.INVISIBLE);
        }
    }
	/**
	 * Same rules as setQuality, applied to the separate quality-number view.
	 */
	public void setQualityNum(String quality) {
		if (qualityNumView == null) {
			return;
		}
		if (quality == null || quality.equals("null")) {
			quality = "";
		}
		if (quality != null && quality.length() > 0) {
			qualityNumView.setVisibility(View.VISIBLE);
			qualityNumView.setText(quality);
		} else {
			qualityNumView.setVisibility(View.INVISIBLE);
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
        // Zero clears the icon and resets iconRes; an id equal to the one shown returns without
        // decoding.
        if (resId == 0) {
            iconView.setImageBitmap(null);
            this.iconRes = 0;
            return;
        }
        if (this.iconRes == resId) {
            return;
        }
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), resId);
        // The cached bitmap and paint are made once, sized from the first icon, and each later
        // icon is drawn at 0,0 into that bitmap.
        if (iconBitmap == null) {
            iconBitmap = Bitmap.createBitmap(bm.getWidth(),
                    bm.getHeight(), Bitmap.Config.ARGB_8888);
            paint = new Paint();
            paint.setAntiAlias(true);
            ColorMatrix cm = new ColorMatrix();
			// A scale of 1 on every channel leaves colours unchanged, so the icon is copied
			// without tint.
			cm.setScale(1f, 1f, 1f, 1);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
            paint.setColorFilter(filter);
        }

        Canvas canvas = new Canvas(iconBitmap);
        // Clearing first keeps the previous icon from showing through transparent areas of the new
        // one.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawBitmap(bm, 0, 0, paint);
        iconView.setImageBitmap(iconBitmap);
        bm.recycle();
        this.iconRes = resId;
    }
    
	/**
	 * Only a completed load changes anything: the bitmap becomes the background layout's drawable,
	 * while cancel, failure and start leave the previous background in place.
	 */
	private ImageLoadingListener backgroundListener = new ImageLoadingListener() {

		// View.setBackground exists from API 16, which this annotation declares for the method.
		@TargetApi(16)
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			backgroundLayout.setBackground(new BitmapDrawable(context.getResources(), loadedImage));
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}
	};
	
	/**
	 * banners must be non-null. imageList keeps its order, so a click position indexes back into
	 * the matching item of banners.
	 */
	public void setBanners(final List<QueryServiceGroupResponse.GroupResponse> banners) {
		List<String> imageList = new ArrayList<>();
		for (int i = 0; i < banners.size(); i++) {
			QueryServiceGroupResponse.GroupResponse info = banners.get(i);
			imageList.add(ServerConfig.baseUrl + "image/get" + info.contentImage);
		}
		this.banner.setBannerStyle(1);
		// Glide loads each URL string the Banner hands over into that page's image view.
		this.banner.setImageLoader(new com.youth.banner.loader.ImageLoader() {

			@Override
			public void displayImage(Context context, Object obj, View imageView) {
				loadImage(context, obj, (ImageView) imageView);
			}

			public void loadImage(Context context, Object obj, ImageView imageView) {
				Glide.with(context).load(obj).into(imageView);
			}
		});
		this.banner.setImages(imageList);
		this.banner.isAutoPlay(true);
		this.banner.setDelayTime(1500);
		this.banner.setIndicatorGravity(6);
		this.banner.setOnBannerListener(new OnBannerListener() {

			@Override
			public void OnBannerClick(int pos) {
				// Each tap opens the tapped item's contentUrl in PluginActivity with fixed display
				// flags; none of the flags depends on the item.
				QueryServiceGroupResponse.GroupResponse serviceGroup = banners
						.get(pos);
				String serviceUrl = serviceGroup.contentUrl;
				Intent intent = new Intent(GuizhouWeatherPanel.this.context, PluginActivity.class);
				intent.putExtra("url", serviceUrl);
				intent.putExtra("is_micro_topic", true);
				intent.putExtra("is_hide_right", true);
				intent.putExtra("display_top_bar", true);
				intent.putExtra("is_hide_collect", true);
				intent.putExtra("superState", false);
				GuizhouWeatherPanel.this.context.startActivity(intent);
			}
		});
		// start runs after images, loader, timing and listener are set, so the banner plays with
		// this configuration.
		this.banner.start();
	}

}
