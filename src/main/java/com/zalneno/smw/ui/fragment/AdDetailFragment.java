/*
 * Shows a web page under a title bar and opens in-page links in the same WebView. The title, url
 * and an optional carousel adapter arrive through constructors. findView binds the views, enables
 * JavaScript and loads the url. The back button resets any service or circle carousel adapter it
 * was given, then pops the activity's fragment back stack. setListener is empty because findView
 * attaches the only listener.
 */
package com.zalneno.smw.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.smw.ui.adapter.CircleCarouselPagerAdapter;
import com.zalneno.smw.ui.adapter.CircleCarouselPagerAdapter2;
import com.zalneno.smw.ui.adapter.ServiceCarouselPagerAdapter;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.utils.ResourceHelper;

/**
 * Lint's ValidFragment check is suppressed because the other constructors take arguments. Title, url
 * and the adapters are set only through them.
 */
@SuppressLint("ValidFragment")
public class AdDetailFragment extends BaseFragment implements View.OnClickListener {
	
	/**
	 * Leaves title, url and every adapter null; the framework uses this constructor when it
	 * recreates the fragment, so those values are not restored then.
	 */
	public AdDetailFragment() {
	}
	
	/**
	 * Each adapter constructor sets exactly one of the three adapter fields; the others stay null,
	 * and onClick skips them.
	 */
	public AdDetailFragment(String title, String url , ServiceCarouselPagerAdapter serviceAdapter){
		this.title = title;
		this.url = url;
		this.serviceAdapter = serviceAdapter;
	}
	
	public AdDetailFragment(String title, String url ,CircleCarouselPagerAdapter circleAdapter ){
		this.title = title;
		this.url = url;
		this.circleAdapter = circleAdapter;
	}
	public AdDetailFragment(String title, String url, CircleCarouselPagerAdapter2 circleAdapter2){
		this.title = title;
		this.url = url;
		this.circleAdapter2=circleAdapter2;
	}
	
	public AdDetailFragment(String title, String url) {
		this.title = title;
		this.url = url;
	}
	
	public TextView tvTitle;
	public NumButton btn_topleft;
	public NumButton btn_topright;
	private WebView wvCityService;
	private boolean javascriptInterfaceBroken;
	private String title;
	private String url;
	private LinearLayout ll;
	private LayoutInflater mInflater;
	private CircleCarouselPagerAdapter2 circleAdapter2;
	private CircleCarouselPagerAdapter circleAdapter;
	private ServiceCarouselPagerAdapter serviceAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.mInflater = inflater;
		ll = (LinearLayout) mInflater.inflate(ResourceHelper.getInstance(mContext).getLayout("ad_webview_fragment"), container,false);
		return ll;
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void findView() {
		tvTitle = (TextView) ll.findViewById(ResourceHelper.getInstance(mContext).getId("tv_toptitle"));
		tvTitle.setText(title);
		btn_topleft = (NumButton)ll.findViewById(ResourceHelper.getInstance(mContext).getId("btn_topleft"));
		// Text is cleared so only the back drawable shows on the NumButton.
		btn_topleft.setText("");
		btn_topleft.setBackgroundResource(ResourceHelper.getInstance(mContext).getDrawable("btn_back"));
		btn_topleft.setOnClickListener(this);
		wvCityService = (WebView) ll.findViewById(ResourceHelper.getInstance(mContext).getId("city_service_webview"));
		
		//设置webview的参数
		wvCityService.getSettings().setJavaScriptEnabled(true);
		wvCityService.getSettings().setDefaultTextEncodingName("UTF-8");
		// Returning true after loadUrl keeps every link navigation inside this WebView instead of
		// handing the url to the system.
		wvCityService.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		wvCityService.loadUrl(url);
		// Gives the WebView focus so key input goes to the loaded page.
		wvCityService.requestFocus();
	}


	@Override
	public void onClick(View v) {
		// Only the back button is handled. It resets the service or circle carousel adapter passed
		// in before leaving; CircleCarouselPagerAdapter2 has no tap lock to reset.
		if (v.getId() == ResourceHelper.getInstance(mContext).getId("btn_topleft")) {
			if (null != serviceAdapter) {
				serviceAdapter.reset();
			}
			
			if (null != circleAdapter) {
				circleAdapter.reset();
			}
			
			// Goes through the activity's fragment manager, whose popBackStack is asynchronous, so
			// the fragment leaves after the current click has finished.
			getActivity().getSupportFragmentManager().popBackStack();
		}
	}

	@Override
	public String getUmsAgentPageName() {
		return null;
	}

	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
	@Override
	protected void setListener() {

	}

}
