/*
 * Shows a list of service search results, with a title and the search keyword, and opens a service
 * when one is tapped. The constructor stores the result list, title, keyword and type, and
 * onCreateView inflates the layout and builds the two adapters. findView reads root and both
 * adapters, so it must run after onCreateView; it wires the views, fills the result list and shows
 * one of the three groups. A tap in either list goes to handleClickedListener, which uses the
 * service's accessAuthority to open PluginActivity, LoginActivity or a confirm dialog that leads
 * to a real-name fragment.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.ServiceInfo;
import com.zalneno.smw.model.ServiceListResponse;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.ui.adapter.ServiceGridAdapter;
import com.zalneno.smw.ui.fragment.realname.GuiYangRealNameFragment;
import com.zalneno.smw.ui.fragment.realname.RealNameFragment;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.google.gson.Gson;

import java.util.List;

public class MoreSearchFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	
	private static final String RECOMMAND_CACHE = "_recommand_service_cache";
	/**
	 * Twelve hours in milliseconds: 12 * 60 * 60 * 1000 = 43,200,000, which fits in an int.
	 */
	private static final int UPDATE_DELAY = 12 * 60 * 60 * 1000;
	/**
	 * Message codes for mHandler; FILL_RECOMMAND carries a JSON string in obj, SHOW_GROUP carries
	 * an Integer group index.
	 */
	private static final int FILL_RECOMMAND = 1;
	private static final int SHOW_GROUP = 2;
	private static final int FILL_RESULT = 3;
	
	View root;
	TextView tv_toptitle;
	TextView search_text_hint;
	GridView listview_group1;
	ListView listview_group2;
	ImageView iv_left_button;
	View search_no_result;
	/**
	 * Index 0 is the recommend grid's container, 1 is the result list, and 2 is the no-result
	 * view; showGroup keeps just one of them visible.
	 */
	View[] groups = new View[3];
	int current_group;
	
	ServiceGridAdapter recommandAdapter;
	ServiceGridAdapter resultAdapter;
	Gson gson  = new Gson();
	Dialog sDialog = null;
	
	List<ServiceInfo> serviceList;
	String title;
	String searchText;
	int type ; 
	
	public MoreSearchFragment() {
	}

	/**
	 * Stores the values that findView and the adapters read later; the empty constructor leaves
	 * them null and type at 0.
	 */
	public MoreSearchFragment(List<ServiceInfo> serviceList, String title,String searchText,int type) {
		this.serviceList = serviceList;
		this.title = title;
		this.searchText = searchText;
		this.type = type;
	}
	
	/**
	 * Runs on the thread whose Looper it was created with, and dispatches on msg.what; an unknown
	 * code is ignored.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FILL_RECOMMAND:
				fillRecommandData((String) msg.obj);
				break;
			case SHOW_GROUP:
				showGroup((Integer) msg.obj);
				break;
			case FILL_RESULT:
				fillResultData();
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ResourceHelper helper = ResourceHelper.getInstance(mContext);
		root = inflater.inflate(helper.getLayoutId("more_search_result_fragment"), container, false);
		// Both adapters get the same type; the boolean is true only for the recommend grid.
		recommandAdapter = new ServiceGridAdapter(mContext, true,type);
		resultAdapter = new ServiceGridAdapter(mContext, false,type);
		
		return root;
	}
	
	private void fillRecommandData(String result) {
		// Wraps the raw JSON array in a body field so Gson can map it onto ServiceListResponse;
		// for example "[{...}]" becomes {"body":[{...}]}.
		String body = "{\"body\":"+result+ "}" ;
		Log.e("Picker", body);
		List<ServiceInfo> serviceInfos = gson.fromJson(body, ServiceListResponse.class).getBody();
		// remove(null) returns true while a null element is left, so the empty loop strips every
		// null entry; a null list is passed to the adapter unchanged.
		if(serviceInfos !=null){
			while(serviceInfos.remove(null));
		}
		recommandAdapter.setServices(serviceInfos);
		recommandAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 填充搜索结果列表
	 */
	private void fillResultData() {
		resultAdapter.setServices(serviceList);
		resultAdapter.notifyDataSetChanged();
		// Zero results shows group 2, the no-result view; otherwise group 1, the result list.
		if (resultAdapter.getCount() == 0) {
			showGroup(2);
		} else {
			showGroup(1);
		}
	}

	@Override
	protected void findView() {
		ResourceHelper helper = ResourceHelper.getInstance(mContext);
		iv_left_button = (ImageView) root.findViewById(helper.getViewId("iv_left_button"));
		tv_toptitle = (TextView) root.findViewById(helper.getViewId("tv_toptitle"));
		listview_group1 = (GridView) root.findViewById(helper.getViewId("listview_group1"));
		listview_group2 = (ListView) root.findViewById(helper.getViewId("listview_group2"));
		search_no_result = root.findViewById(helper.getViewId("listview_group3"));
		search_text_hint = (TextView) root.findViewById(helper.getViewId("search_text_hint"));
		search_text_hint.setText("搜索关键字："+searchText);
		groups[0] = root.findViewById(helper.getViewId("ll_group1"));
		// Null entries are only logged below, not skipped.
		groups[1] = (View) listview_group2;
		groups[2] = search_no_result;
		
		for (int i = 0; i < groups.length; i++) {
			if (groups[i] == null) {
				Log.d("Picker", "groups[" + i + "] is null");
			}
		}
		
		listview_group1.setAdapter(recommandAdapter);
		listview_group2.setAdapter(resultAdapter);
		listview_group1.setCacheColorHint(0);
		listview_group2.setCacheColorHint(0);
		// Group 0 is shown first, but fillResultData right after switches to group 1 or 2.
		showGroup(0);
		fillResultData();
		tv_toptitle.setText(title);

	}

	@Override
	public void onResume() {
		super.onResume();
		ResourceHelper helper = ResourceHelper.getInstance(mContext);
		// Clears any click listener on the tv_title view each time the fragment resumes.
		View view = root.findViewById(helper.getViewId("tv_title"));
		view.setOnClickListener(null);

	}

	/**
	 * 显示控制
	 */
	public void showGroup(int current) {
		// Only the index equal to current becomes VISIBLE; a value outside 0 to 2 hides all three
		// groups.
		for (int i = 0; i < groups.length; i++) {
			groups[i].setVisibility(i == current ? View.VISIBLE : View.GONE);
		}

		current_group = current;
	}

	@Override
	protected void setListener() {
		iv_left_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popBack(); // 返回上级页面
			}
		}); 
		
		listview_group1.setOnItemClickListener(this);
		listview_group2.setOnItemClickListener(this);
	}
	/**
	 * 事件回传处理
	 */


	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// Tells the lists apart by view identity; position indexes the matching adapter's service
		// list.
		if (adapterView == listview_group1) {
			ServiceInfo serviceInfo = recommandAdapter.getServices().get(position);
			handleClickedListener(serviceInfo);
		}else{
			ServiceInfo serviceInfo = resultAdapter.getServices().get(position);
			handleClickedListener(serviceInfo) ;
		}
		
	}
	/**
	 * 九宫格点击事件处理
	 * @param serviceInfo
	 */
	void handleClickedListener(ServiceInfo serviceInfo){
		final Context context = mContext ;
		final UserModel user = AccountsDbAdapter.getInstance(mContext).getActiveProfile();
		// Throws NumberFormatException if accessAuthority is not an integer string.
		int authority = Integer.parseInt(serviceInfo.accessAuthority);
	
		// 1 opens the service for anyone, 2 needs a logged-in user, 3 and 4 also need one of the
		// listed levels; any other value does nothing.
		switch (authority) {
		case 1:
			toPluginActivity(serviceInfo, user);
			break;
		case 2:
			if (user == null) {
				toLoginActivity();
			} else {
				toPluginActivity(serviceInfo, user);
			}
			break;
		case 3:	
		case 4:
		    if (user == null) {
				toLoginActivity();
			} else {
				// Compares the level, ignoring case, against six fixed codes; any other level gets
				// the confirm dialog.
				if (user.getmLevel().equalsIgnoreCase("0201")|| user.getmLevel().equalsIgnoreCase("02")
						|| user.getmLevel().equalsIgnoreCase("0203")|| user.getmLevel().equalsIgnoreCase("0204")
						|| user.getmLevel().equalsIgnoreCase("0205")
						|| user.getmLevel().equalsIgnoreCase("03")) {// 第三级、第四级
					toPluginActivity(serviceInfo, user);
				} else {			
					// The dialog is kept in sDialog so both listeners can dismiss it. The first
					// listener opens the real-name fragment; the second logs a statistics event.
					sDialog = DialogUtil.showConfirmDialog(context, "",
							"只有通过实名制认证的用户才能访问此服务，现在就去实名认证吗？", "放弃",
							"立即去", new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									toRealNameFragment();
										if(sDialog!=null)
										sDialog.dismiss();
								}
							},new View.OnClickListener(){

								@Override
								public void onClick(View v) {
									String userid = "";
									if (user != null) {
										userid = user.getmUserid();										
									}
									// The selected city code comes from preferences and is sent
									// with the event.
									String cityCodeStr = PrefsUtil.getString(context, "selected_city_code");
									StatisticProxy.getInstance().onEvent(context, "m051001",
											cityCodeStr,
											DeviceUtils.getAppVersionName(context), "clk_other", "拒绝实名制认证", "",
											userid);
									if(sDialog!=null)
											sDialog.dismiss();
								}
								
							});
						
				}
			}
			break;
		default:
			break;
		}
	}
	private void toRealNameFragment() {
		Context context = mContext ;
		FragmentTransaction ft = null;
		// Picks the Guiyang real-name fragment when the configured city's ordinal matches GUIYANG,
		// else the general one. Both branches replace fragment_container and add the transaction
		// to the back stack, so Back returns here. commitAllowingStateLoss commits even after the
		// activity's state is saved.
		if (AppConfig.city.ordinal() == AppConfig.CITYLIST.GUIYANG.ordinal()) {
		    // mContext must be a FragmentActivity, or this cast throws ClassCastException.
		    ft = ((FragmentActivity) context).getSupportFragmentManager()
			    .beginTransaction();
		    ft.addToBackStack("GuiYangRealNameFragment");
		    Fragment newFragment = new GuiYangRealNameFragment();
		    ft.replace(
			    ResourceHelper.getInstance(context).getViewId("fragment_container"),
			    newFragment);
		    ft.commitAllowingStateLoss();
		} else {
		    ft = ((FragmentActivity) context).getSupportFragmentManager()
			    .beginTransaction();
		    ft.addToBackStack("RealNameFragment");
		    RealNameFragment fragment = new RealNameFragment();
		    ft.replace(
			    ResourceHelper.getInstance(context).getViewId("fragment_container"),
			    fragment);
		    ft.commitAllowingStateLoss();
		}
	}
	
	private void toLoginActivity() {
		Context context = mContext ;
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
	}

	private void toPluginActivity(ServiceInfo service, UserModel user) {
		Context context = mContext ;
		Log.i("Adapter", "Enter the toPluginActivity method!");
		String userId = "";
		if (user != null)
		userId = user.getmUserid();		
		Intent intent = new Intent(context, PluginActivity.class);
		String postUrl = service.serviceUrl;
		// PluginActivity gets the service's URL, name and id, with is_micro_topic false and
		// shared_tag true.
		intent.putExtra("url", postUrl);
		intent.putExtra("title", service.serviceName);
		intent.putExtra("is_micro_topic", false);
		intent.putExtra("serviceid", service.serviceId);
		intent.putExtra("shared_tag", true);
		context.startActivity(intent);
		Log.i("Adapter", "toPluginActivity done!");
	}
	@Override
	public String getUmsAgentPageName() {
		// No page name is given for this fragment.
		return null;
	}

	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		// Returning false leaves every key event unhandled here.
		return false;
	}
	
}
