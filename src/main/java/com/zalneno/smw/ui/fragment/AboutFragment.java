/*
 * Shows the about screen: a back-button title bar, the QR code image named by AppConfig, the app
 * version, a service phone number and a link to the registration agreement. findView fills these
 * views, and setListener attaches clicks to tvTel and tvPrivacy, which only findView assigns. The
 * phone number comes from the city stored under selected_city_code, with AppConfig.cityPhone as
 * the fallback. onResume and onPause report the page to the statistics proxy and UMADplus.
 */
package com.zalneno.smw.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.dbadapter.CityListDbAdapter;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.plugin.params.CommonParams;
import com.zalneno.smw.ui.widget.TopBarHolder;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.umeng.analytics.dplus.UMADplus;

public class AboutFragment extends  BaseFragment implements View.OnClickListener{
	
	View root;
	TopBarHolder titleView;
	LinearLayout telphone_panel;
	private TextView tvTel;
	private TextView tvPrivacy;
	ImageView qcImg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Resources are named by plain strings passed to ResourceHelper, so the compiler does not
		// check these names.
		root = inflater.inflate(ResourceHelper.getInstance(mContext).getLayout("about_fragment"), container,false);
		titleView = new TopBarHolder( root );
		return root;
	}

	@Override
	protected void findView() {
		titleView.setLeftBackground(ResourceHelper.getInstance(mContext).getDrawable("btn_back") );
		titleView.setRightVisible(false);
		titleView.setTitle("关于");
		titleView.setDriverBarVisibility(View.VISIBLE);
		qcImg = (ImageView) root.findViewById(ResourceHelper.getInstance(mContext).getId("qc_code_img"));
		qcImg.setImageResource(ResourceHelper.getInstance(mContext).getDrawable(AppConfig.qrCodeKey));

		TextView version = (TextView) root.findViewById( ResourceHelper.getInstance(mContext).getId("tv_version"));
		version.setText("v" + DeviceUtils.getAppVersionName(mContext));

		tvTel = (TextView) root.findViewById( ResourceHelper.getInstance(mContext).getId("tv_tel"));
		tvPrivacy = (TextView) root.findViewById(ResourceHelper.getInstance(mContext).getId("tv_privacy"));

		// Needs a city record for the stored selected_city_code, because the lookup result is used
		// without a null check.
		String servicePhone = CityListDbAdapter.getInstance(getActivity()).getCityByCode(PrefsUtil.getString(mContext, "selected_city_code")).getServiceTel();
		// Null, the empty string and the literal text "null" all count as missing; in each case
		// the AppConfig.cityPhone default is shown.
		if(servicePhone != null && !servicePhone.equals("") && !servicePhone.equals("null")){
			tvTel.setText(servicePhone);
		} else {
			tvTel.setText(AppConfig.cityPhone);
		}

		telphone_panel = (LinearLayout) root.findViewById(ResourceHelper.getInstance(mContext).getId("telphone_panel"));
		// In the GUIZHOU configuration the whole phone panel is hidden, though tvTel is still
		// filled above.
		if( AppConfig.city == AppConfig.CITYLIST.GUIZHOU){
			telphone_panel.setVisibility(View.GONE);
		}

		// The analytics label is built from the title text just set, so it follows any change to
		// the setTitle call above.
		setFragmentYouMengTongJi("设置_"+titleView.getTitleText().getText().toString());
	}

	@Override
	protected void setListener() {
		titleView.setLeftClickListener(this);
		tvTel.setOnClickListener(this);
		tvPrivacy.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Views are told apart by identity. Any click other than tvTel or tvPrivacy, which here
		// can only be the title's left button, pops back.
		if(v == tvTel){
			// ACTION_DIAL opens the dialer with the number filled in but does not place the call;
			// the number is whatever tvTel currently shows.
			Uri uri = Uri.parse("tel:" + tvTel.getText());
			startActivity(new Intent(Intent.ACTION_DIAL, uri));
		}else if(v == tvPrivacy){
			toAgreement();
		} else{
			popBack();
		}
	}

	private void toAgreement(){
		// Passing true makes AgreementFragment load the registration agreement instead of the
		// real-name one.
		this.pushFragment( new AgreementFragment(true) );
	}

	@Override
	public String getUmsAgentPageName() {
		return null;
	}

	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		return false;
	}


	/**
	 * 统计代码相关
	 */
	@Override
	public void onResume() {
		super.onResume();
		// With no active profile, the user id sent is an empty string.
		UserModel userModel = AccountsDbAdapter.getInstance(getActivity()).getActiveProfile();
		String userid = "";
		if (userModel != null) {
			userid = userModel.getmUserid();
		}
		String city_code = PrefsUtil.getString(getActivity(), "selected_city_code");
		String app_id = "YOUR_STATISTIC_APP_ID";
		String app_version_name = DeviceUtils.getAppVersionName(getActivity());
		String channelCode = "";
		String page_name = "APP_关于详情页面";
		String page_class_name = "AboutFragment";
		Long times = System.currentTimeMillis();
		StatisticProxy.getInstance().onPageViews(getActivity(), app_id, city_code,
				app_version_name, channelCode, userid, page_name, page_class_name, times);

		//友盟
		UMADplus.track(mContext,"关于详情页面",CommonParams.getCommonParams(mContext));//统计的页面名称
	}

	@Override
	public void onPause() {
		super.onPause();
		//友盟
		UMADplus.track(mContext,"stop");

	}

	/**
	 * 统计代码相关结束
	 */
}
