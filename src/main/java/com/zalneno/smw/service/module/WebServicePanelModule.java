/*
 * Shows a service group as a title row plus a WebView that loads the group's first content URL,
 * with the WebView's height set from the group's width:height ratio. Pages call back through a
 * JsBridge exposed as NativeApi to reload, record a URL or open PluginActivity. The bridge and the
 * more button both start PluginActivity with request code 1080. onActivityResult loads the URL
 * that comes back and stores it in MainActivity.webUrlMap under the group's contentId, and later
 * binds load that stored URL in place of the first content URL.
 */
package com.zalneno.smw.service.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.ResourceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class WebServicePanelModule extends ServiceModule {
		
	TextView titleView = null;
	ImageView iconView = null;
	LinearLayout contentLayout =null;
	WebView webView = null;
	LinearLayout moreButton = null;
	TextView moreTitleView = null;
	/**
	 * Set by bindData and read later by the click handler, the bridge, saveUrl and getSavedUrl, so
	 * these all act on the most recently bound group.
	 */
	QueryServiceGroupResponse.GroupResponse group = null;
	private DisplayImageOptions imageOptions ;
	public WebServicePanelModule(Context context,String moduleId) {
		super(context,moduleId);
		init();
	}

	public WebServicePanelModule(View hostView,String moduleId) {
		super(hostView,moduleId);
		init();
	}

	@Override
	protected void init() {
		Log.i("ViewPager", toString() + " initViews called!");
		ResourceHelper res = ResourceHelper.getInstance(context);
		if (hostView == null)
			hostView = View.inflate(context,
					res.getLayoutId("service_webview_panel"), null);
		imageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultServiceIconKey)) // resource
			.showImageForEmptyUri(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultServiceIconKey)) // resource	
			.showImageOnFail(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultServiceIconKey)) // resource or drawable
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		titleView = (TextView) hostView.findViewById(res.getViewId("title_tv"));
		iconView = (ImageView) hostView.findViewById(ResourceHelper.getInstance(context)
				.getViewId("online_group_icon"));
		moreButton = (LinearLayout) hostView.findViewById(ResourceHelper.getInstance(
				context).getViewId("iv_more_service"));
		 moreTitleView = (TextView) hostView.findViewById(ResourceHelper.getInstance(
				context).getViewId("iv_more_service_title"));
		 if (AppConfig.city == AppConfig.CITYLIST.ZHANGJIAGANG) {
			 moreTitleView.setVisibility(View.VISIBLE);
		}
		webView = (WebView) hostView.findViewById(res.getViewId("whole_webview"));
		// Page scripts reach the bridge's annotated methods through the global name NativeApi,
		// which depends on JavaScript being enabled below.
		webView.addJavascriptInterface(new JsBridge(context), "NativeApi");
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		// DOM and database storage let pages keep local data; the database files go under the
		// app's cache directory.
		settings.setDatabasePath(context
				.getApplicationContext().getCacheDir()
				.getAbsolutePath());
		settings.setAllowFileAccess(true);
		settings.setBuiltInZoomControls(false);
		webView.setWebViewClient(new UrlOverrideClient());
		contentLayout = (LinearLayout) hostView
				.findViewById(res.getViewId("item_content_layout"));
	}

	@Override
	public void bindData(Object data, int width) {
		Log.i("ViewPager", toString() + " fillData called!");

		group = (QueryServiceGroupResponse.GroupResponse) data;

			// With no contents the method returns before the ratio, icon, web view and title are
			// touched, so they keep whatever the previous bind left.
			if (group.contents == null)
				return;

			// Reads "w:h" as height divided by width, so "16:9" gives 9/16 = 0.5625. A value that
			// does not split into exactly two parts, or does not parse, keeps the default.
			float ratio = 0.7592593f; // 默认比例
			if (group.ratio != null && !group.ratio.isEmpty()) {
				String ratios[] = group.ratio.split(":");
				if (ratios != null && ratios.length == 2) {
					try {
						float imgHeight = Float.valueOf(ratios[1]);
						float imgWidth = Float.valueOf(ratios[0]);
						ratio = imgHeight / imgWidth;
					} catch (Exception e) {
					}
				}
			}

			if (group.contentImage == null || group.contentImage.isEmpty()) {
				iconView.setVisibility(View.GONE);
			} else { 
				iconView.setVisibility(View.VISIBLE);
				loadImage(iconView,group.contentImage);
			}

			ViewGroup.LayoutParams lp = webView.getLayoutParams();
			// The height follows the screen width, not the width argument: a 1080 px screen and
			// ratio 0.5625 give 607 px after truncation.
			lp.height =(int) (DeviceUtils.getScreenWidth(context) * ratio);
			webView.setLayoutParams(lp);
			
			if(group!=null&&group.h5!=null&&!group.h5.isEmpty()) {
				moreButton.setVisibility(View.VISIBLE);
				moreButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						openPlugin(group.h5, context);
					}
				});
			} else {
				moreButton.setVisibility(View.INVISIBLE);
			}

			final List<QueryServiceGroupResponse.GroupResponse> contents = group.contents;
			if (contents != null && contents.size() > 0) {
				
				// Only the first content entry is used. If its contentUrl is empty, the web view
				// keeps its previous visibility and page.
				QueryServiceGroupResponse.GroupResponse first =contents.get(0); 
				if (first != null) {
					if(first.contentUrl != null && !first.contentUrl.isEmpty()){
						// prefer the page last opened from the plugin activity
						if(getSavedUrl().isEmpty())
							webView.loadUrl(first.contentUrl);
						else
							webView.loadUrl(getSavedUrl());
							
						webView.setVisibility(View.VISIBLE);
					} 
				}
			} else {
				webView.setVisibility(View.INVISIBLE);
			}
 

		titleView.setText(group.contentName);

		// Only a non-null empty name hides the content row; a null name leaves it visible.
		if (group.contentName != null && group.contentName.isEmpty()) {
			contentLayout.setVisibility(View.GONE);
		} else {
			contentLayout.setVisibility(View.VISIBLE);
		}
	}


	public void loadImage(ImageView imageView, String imgUrl){
		String url = (ServerConfig.baseUrl + "image/get" + imgUrl);
		ImageLoader.getInstance().displayImage(url, imageView, imageOptions);
	}
	
	/**
	 * Every link followed inside the page loads in this same WebView, and returning true stops the
	 * system from handing it to another app.
	 */
	private class UrlOverrideClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

	}

	/**
	 * Methods marked JavascriptInterface are called on a WebView background thread rather than the
	 * UI thread, which is why refreshWebView posts its reload.
	 */
	public class JsBridge {

		Context context;

		JsBridge(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public void refreshWebView(String url){
			if(url==null || url.isEmpty()){
				if(webView!=null){
					webView.post(new Runnable() {
						@Override
						public void run() {
							webView.reload();
						}
					});
				}
			} else {
				if(webView!=null){
					saveUrl(url);
				}
			}
		}
		
		@JavascriptInterface
		public void loadUrl(String url, int isShared, String shared_url,
				String shared_title, String content, String icon) {

			Intent intent = new Intent(WebServicePanelModule.this.context, PluginActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("is_micro_topic", true);
			intent.putExtra("is_hide_comment", true);
			intent.putExtra("display_top_bar", true); 
			intent.putExtra("is_hide_right", isShared == 1);
			intent.putExtra("is_hide_collect", true);
			if (AppConfig.city == AppConfig.CITYLIST.YUNFU) {
				intent.putExtra("is_hide_titlebar", true);				
			}
			intent.putExtra("shared_tag", true);
			intent.putExtra("shared_url", shared_url);
			intent.putExtra("shared_content", content);
			intent.putExtra("shared_title", shared_title);
			intent.putExtra("shared_image", icon);

			// The result returns to the fragment's activity with code 1080, the code
			// onActivityResult here checks for.
			parentFragment.getActivity().startActivityForResult(intent,
					1080); 
		}
	}

	/**
	 * The same launch as the bridge's loadUrl, but with is_micro_topic false and sharing off; a
	 * null context launches nothing.
	 */
	private void openPlugin(String url, Context context){
		if (context == null) {
			return;
		}
		Intent intent = new Intent(context, PluginActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("is_micro_topic", false);
		intent.putExtra("display_top_bar", true); 
		intent.putExtra("is_hide_right", true);
		if (AppConfig.city == AppConfig.CITYLIST.YUNFU) {
			intent.putExtra("is_hide_titlebar", true);	
		}
		intent.putExtra("is_hide_collect", true);
		intent.putExtra("is_hide_comment", true);
		intent.putExtra("shared_tag", false);
		parentFragment.getActivity().startActivityForResult(intent,
				1080);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for request 1080 with a non-empty url extra changes the page, and that
		// url is saved so the next bind reopens it.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == 1080) {
			if (data != null) {
				String targetUrl = data.getStringExtra("url");
				if (targetUrl != null && !targetUrl.isEmpty()) {
					if (webView != null) {
						webView.loadUrl(targetUrl);
						saveUrl(targetUrl);
					}
				}
			} 
		} 
	}
	
	/**
	 * The hosting activity must be a MainActivity; with no bound group nothing is stored.
	 */
	private void saveUrl(String url){
		if(group!=null){
			((MainActivity)getActivity()).webUrlMap.put(
					group.contentId, url);
		}
	}
	
	/**
	 * Returns "" rather than null when there is no group, activity, map or entry, and bindData
	 * relies on this for its isEmpty check.
	 */
	private String getSavedUrl(){
		String url = "";
		if(group!=null&&getActivity()!=null&&((MainActivity)getActivity()).webUrlMap!=null){
			url = ((MainActivity)getActivity()).webUrlMap
					.get(group.contentId);
		}
		return url==null?"":url;
	}

	@Override
	public View getView() {
		return hostView;
	}
}
