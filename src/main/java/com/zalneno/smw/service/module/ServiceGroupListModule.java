/*
 * Shows a group's child services as a vertical stack of ServiceItemModule rows inside a
 * LinearLayout host view. Each bind detaches the current rows, then for every child either reuses
 * a row that MyGovernmentFragmentBackup.retriveView picks from the old rows or builds a new one,
 * so rows survive rebinding. Every row's divider is shown, and then the last row loses its divider
 * and gets a 10dp bottom margin.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalneno.smw.model.QueryServiceGroupResponse.GroupResponse;
import com.zalneno.smw.ui.fragment.MyGovernmentFragmentBackup;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.ResourceHelper;

/**
 * 列表模式，服务容器上的列表模式用于一些最热，最新的服务展示。
 *
 */
public class ServiceGroupListModule extends ServiceModule {
	
	public ServiceGroupListModule(Context context, String moduleId) {
		super(context, moduleId);
		init();
	}

	public ServiceGroupListModule(View rootView, String moduleId) {
		super(rootView, moduleId);
		init();
	}
	
	@Override
	protected void init(){
		if(hostView==null){
			LinearLayout ll = new LinearLayout(context);
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			hostView = ll;
		}
	}

	@Override
	public View getView() {
		return hostView;
	}

	@Override
	public void bindData(Object data, int screenWidth) {
		LinearLayout ll = (LinearLayout) hostView; 
		GroupResponse parentService = (GroupResponse) data;
		View[] oldChildList = DeviceUtils.getChildViews(ll);
		// Rows are removed before the null checks, so null data or null contents leaves the list
		// empty.
		ll.removeAllViews();
		if(parentService==null || parentService.contents==null)
			return;
		
		View lastView = null;
		for(GroupResponse aService : parentService.contents){
			lastView = MyGovernmentFragmentBackup.retriveView(oldChildList, aService);
			if(lastView==null){
				lastView = createItemView(aService, screenWidth);
			}else{
				// A reused row without a tag has not been bound here, so a ServiceItemModule
				// wrapping it fills it, and the tag marks it as bound.
				if(lastView.getTag()==null){
					new ServiceItemModule(lastView, moduleId).bindData(aService, screenWidth);
					lastView.setTag(aService);
				}
				// Clears any bottom margin the row kept from being last in an earlier bind.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lastView.getLayoutParams();
				lp.setMargins(0, 0, 0, 0);
			}
			// Dividers are turned on for every row here; only the final row's is switched off
			// after the loop.
			lastView.findViewById(ResourceHelper.getInstance(context).getId("divider")).setVisibility(View.VISIBLE);
			ll.addView(lastView);
		}
		if(lastView!=null){
			lastView.findViewById(ResourceHelper.getInstance(context).getId("divider")).setVisibility(View.GONE);
			ll.setBackgroundColor(0xFFF1F1F1);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lastView.getLayoutParams();
			lp.setMargins(0, 0, 0, DeviceUtils.dpToPx(context, 10f));
		}
	}

	/**
	 * New rows are tagged with their data, so a later bind that reuses them skips rebinding.
	 */
	View createItemView(GroupResponse data, int screenWidth){
		ServiceItemModule serviceItemModule = new ServiceItemModule(context, moduleId);
		serviceItemModule.bindData(data, screenWidth);
		serviceItemModule.getView().setTag(data);
		return serviceItemModule.getView();
	}
	
}
