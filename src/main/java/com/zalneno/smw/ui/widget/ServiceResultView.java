/*
 * Shows one group of service search results: a titled list capped at five rows, a more link to the
 * full list, and the launch logic that runs when a row is tapped. The constructor stores the type
 * (1 for services, 2 for experience reports), builds the grid adapter and calls init to find the
 * views; showServices then fills the adapter and wires the clicks. A tapped service goes through
 * onServiceClicked, which weighs its access level against the active profile. The result is the
 * login screen, a real-name prompt or fragment, or toPluginActivity, which packs the service into
 * extras for PluginActivity.
 */
package com.zalneno.smw.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.hce.ui.load.LoadActivity;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.ServiceInfo;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.service.module.ServiceModule;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.ui.adapter.ServiceGridAdapter;
import com.zalneno.smw.ui.fragment.MoreSearchFragment;
import com.zalneno.smw.ui.fragment.SearchFragment;
import com.zalneno.smw.ui.fragment.realname.GuiYangRealNameFragment;
import com.zalneno.smw.ui.fragment.realname.RealNameFragment;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.IntentUtil;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;

import java.util.List;

public class ServiceResultView extends ServiceModule
{
	TextView titleText = null;
	ImageView groupIcon = null;
	LinearLayout contentLayout = null;
	TextView moreButton = null;
	ExpandListView resultListView = null;
	ServiceGridAdapter adapter;
	/**
	 * 1 picks the service fields and title, 2 the report fields; it drives both the title in
	 * showServices and the extras in toPluginActivity.
	 */
	int serviceType;
	Context context2 = null;
	/**
	 * Holds the real-name prompt so its button listeners can dismiss it.
	 */
	Dialog dialog = null;
	String keyword;
	public ServiceResultView(Context context, String moduleId, int type, String keyword)
	{
		super(context, moduleId);
		context2 = context;
		serviceType = type;
		this.keyword = keyword;
		// Created before init, which hands it to the list view.
		adapter = new ServiceGridAdapter(context, false, serviceType);
		init();
	}

	@Override
	protected void init()
	{
		Log.i("ViewPager", toString() + " initViews called!");
		ResourceHelper resources = ResourceHelper.getInstance(context2);
		// An already inflated host view is kept, so a repeated init only looks up the child views
		// again.
		if (hostView == null)
		{
			hostView = View.inflate(context2, resources.getLayoutId("search_result_list_layout"), null);
		}
		titleText = (TextView) hostView.findViewById(resources.getViewId("title_tv"));
		groupIcon = (ImageView) hostView.findViewById(ResourceHelper.getInstance(context2).getViewId("online_group_icon"));
		moreButton = (TextView) hostView.findViewById(ResourceHelper.getInstance(context2).getViewId("iv_more_service"));
		resultListView = (ExpandListView) hostView.findViewById(resources.getViewId("result_listview"));
		contentLayout = (LinearLayout) hostView.findViewById(resources.getViewId("item_content_layout"));
		resultListView.setAdapter(adapter);
	}
	/**
	 * 显示服务搜索结果
	 * @param services
	 */
	public void showServices(final List<ServiceInfo> services)
	{
		if (services == null)
			return;
		// Any type other than 1 or 2 leaves the title empty, and the about text becomes the prefix
		// alone.
		String title = "";
		switch(serviceType)
		{
			case 1:
				title = "服务";
				break;
			case 2:
				title = "服务体验报告";
				break;
		}
		titleText.setText(title);
		groupIcon.setVisibility(View.GONE);
		final    String aboutText = "关于" + title;
		List<ServiceInfo> serviceList;
		// Example: with 8 results the list shows the first 5 and the more link passes all 8 to
		// MoreSearchFragment; with 5 or fewer the link is hidden. subList is a view of the
		// caller's list, not a copy.
		if (services != null && services.size() > 5)
		{
			serviceList = services.subList(0, 5);
			moreButton.setVisibility(View.VISIBLE);
			moreButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// parentFragment comes from ServiceModule and has to be set by the time the
					// link is tapped.
					parentFragment.pushFragment(new MoreSearchFragment(services, aboutText, keyword, serviceType));
				}
			});
		}
		else
		{
			moreButton.setVisibility(View.GONE);
			serviceList = services;
		}

		if (adapter == null)
		{
			adapter = new ServiceGridAdapter(context2, false, serviceType);
		}
		adapter.setServices(serviceList);
		adapter.notifyDataSetChanged();
		resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Reads from the adapter, so the position indexes the capped list on screen, not
				// the full input.
				onServiceClicked(adapter.getServices().get(position));
			}
		});

		// A voice search with a single hit opens it at once; the static flag is then cleared so
		// later result sets are not opened automatically.
		if (services.size() == 1 && SearchFragment.isVoiceSearch) {
			onServiceClicked(adapter.getServices().get(0));
			SearchFragment.isVoiceSearch = false;
		}
	}

	void onServiceClicked(ServiceInfo serviceInfo)
	{
		// Null when no profile is active; toPluginActivity accepts null, and the login-gated cases
		// check it first.
		UserModel user = AccountsDbAdapter.getInstance(context2).getActiveProfile();
		if (serviceType == 2)
		{
			// 服务体验报告，直接打开服务不弹框。
			toPluginActivity(serviceInfo, user);
		}
		else
		{
			// accessAuthority must be a numeric string, otherwise parseInt throws
			// NumberFormatException. 1 is open, 2 needs a signed-in user, 3 and 4 also need a
			// real-name level, and any other number does nothing.
			switch(Integer.parseInt(serviceInfo.accessAuthority))
			{
				case 1:
					// 公开服务
					toPluginActivity(serviceInfo, user);
					break;
				case 2:
					// 登录服务
					if (user == null)
					{
						openLoginActivity();
					}
					else
					{
						toPluginActivity(serviceInfo, user);
					}
					break;
				case 3:
				case 4:
					// 实名服务
					if (user == null)
					{
						openLoginActivity();
					}
					else
					{
						// Only these six level codes count as real-name verified; any other level
						// gets the confirmation prompt.
						if (user.getmLevel().equalsIgnoreCase("0201")
								|| user.getmLevel().equalsIgnoreCase("02")
								|| user.getmLevel().equalsIgnoreCase("0203")
								|| user.getmLevel().equalsIgnoreCase("0204")
								|| user.getmLevel().equalsIgnoreCase("0205")
								|| user.getmLevel().equalsIgnoreCase("03"))
						{
							toPluginActivity(serviceInfo, user);
						}
						else
						{
							dialog = DialogUtil.showConfirmDialog(context2, "", "只有通过实名制认证的用户才能访问此服务，现在就去实名认证吗？",
									"放弃", "立即去", new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// Opens the real-name screen, then closes the prompt.
											openRealNameFragment();
											if (dialog != null) {
												dialog.dismiss();
											}
										}
									}, new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											String userId = "";
											if (user != null)
												userId = user.getmUserid();
											// Records the refusal as a statistics event with the
											// city code, app version and user id, then closes the
											// prompt.
											String cityCode = PrefsUtil.getString(context2,
													"selected_city_code");
											StatisticProxy.getInstance().onEvent(context2,
													"m051001",
													cityCode, DeviceUtils.getAppVersionName(context2),
													"clk_other",
													"拒绝实名制认证",
													"",
													userId);
											if (dialog != null) {
												dialog.dismiss();
											}
										}
									});
						}
					}
					break;
			}
		}
	}

	private void openRealNameFragment()
	{
		Fragment f = null;
		FragmentTransaction t = null;
		// Guiyang builds get their own real-name fragment. Both branches add the transaction to
		// the back stack so Back returns to the results, and commitAllowingStateLoss lets the
		// commit go through even after the activity has saved its state. context2 must be a
		// FragmentActivity whose layout has fragment_container.
		if (AppConfig.city.ordinal() == AppConfig.CITYLIST.GUIYANG.ordinal())
		{
			t = ((FragmentActivity)context2).getSupportFragmentManager().beginTransaction();
			t.addToBackStack("GuiYangRealNameFragment");
			f = new GuiYangRealNameFragment();
			t.replace(ResourceHelper.getInstance(context2).getViewId("fragment_container"), f);
			t.commitAllowingStateLoss();
		}
		else
		{
			t = ((FragmentActivity)context2).getSupportFragmentManager().beginTransaction();
			t.addToBackStack("RealNameFragment");
			f = new RealNameFragment();
			t.replace(ResourceHelper.getInstance(context2).getViewId("fragment_container"), f);
			t.commitAllowingStateLoss();
		}
	}

	private void openLoginActivity()
	{
		Intent i = new Intent(context2, LoginActivity.class);
		context2.startActivity(i);
	}

	private void toPluginActivity(ServiceInfo service, UserModel mUser)
	{
		String url = "", title = "", content = "", iconUrl = "";

		// This named service is handed to an external app by package name, with a fallback
		// download link, and no PluginActivity is started.
		if ("北京交警".equals(service.serviceName))
		{
			IntentUtil.launchApp(getActivity(), "com.zcbl.bjjj_driving",
					"http://a.app.qq.com/o/simple.jsp?pkgname=com.zcbl.bjjj_driving");
			return;
		}

		if ("药品快送".equals(service.serviceName))
		{
			// This named service gets a from=12 query parameter and, when the user has a mobile
			// number, a phone parameter. url is then non-empty, so case 1 below keeps it instead
			// of the plain serviceUrl.
			url = service.serviceUrl;
			url += "?from=" + 12;
			if(mUser!=null && !TextUtils.isEmpty(mUser.getmMobileNum())){
				url += "&phone=" + mUser.getmMobileNum();
			}
		}
		else if ("充值".equals(service.serviceName))
		{
			// This named service opens LoadActivity instead of the plugin page.
			Intent i = new Intent(getActivity(), LoadActivity.class);
			getActivity().startActivity(i);
			return;
		}
		Log.i("Adapter", "Enter the toPluginActivity method!");
		boolean hideComment = false;
		String userid = "";
		if (mUser != null)
		{
			userid = mUser.getmUserid();
		}

		Intent intent = new Intent(context2, PluginActivity.class);
		// Type 1 takes the service fields and its extended page settings; type 2 takes the report
		// fields, hides collect and comments, and sends an empty service id. Any other type leaves
		// url, title, content and iconUrl empty.
		switch(serviceType)
		{
			case 1:
				if (TextUtils.isEmpty(url))
				{
					url = service.serviceUrl;
				}
				title = service.serviceName;
				content = service.serviceDescription;
				iconUrl = service.serviceImage;
				intent.putExtra("serviceid", service.serviceId);
				intent.putExtra("service_tel", service.serviceTel);
				intent.putExtra("service_provider", service.serviceProvider);
				// True only when superState equals the string "1"; null or any other value gives
				// false.
				intent.putExtra("superState", "1".equals(service.superState));//超服务页面配置参数
				intent.putExtra("serviceSuperUrl",service.serviceSuperUrl);
				intent.putExtra("serviceSuperImage",service.serviceImage);
				intent.putExtra("serviceSuperNav",service.serviceSuperNav);
				intent.putExtra("serviceSuperShareDes",service.serviceSuperShareDes);
				break;
			case 2:
				url = service.ugcUrl;
				title = service.title;
				content = service.subtitle;
				iconUrl = service.imageUrl;
				intent.putExtra("is_hide_collect", true);
				intent.putExtra("serviceid", "");
				hideComment = true;
				break;
		}
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.putExtra("is_micro_topic", false);
		intent.putExtra("display_top_bar", true);
		intent.putExtra("is_hide_comment", hideComment);// 服务详情隐藏评论
		// The right-hand action is hidden only in the Xuzhou build.
		intent.putExtra("is_hide_right", AppConfig.city == AppConfig.CITYLIST.XUZHOU);
		intent.putExtra("shared_tag", true);
		intent.putExtra("shared_url", url);
		intent.putExtra("shared_content", content);
		intent.putExtra("shared_title", title);
		// Joins the server base URL, the image/get path and the icon path with no separator added
		// between them.
		intent.putExtra("shared_image", ServerConfig.baseUrl + "image/get" + iconUrl);
		context2.startActivity(intent);
		Log.i("Adapter", "toPluginActivity done!");
	}
	@Override
	public View getView()
	{
		return hostView;
	}
	@Override
	public void bindData(Object item, int position)
	{

	}
}
