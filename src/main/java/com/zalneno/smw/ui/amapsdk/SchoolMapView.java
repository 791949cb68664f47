/*
 * Hosts the school district map as a service module. The constructor inflates a layout looked up
 * by name and finds its fragment container. When that container exists, it places a new
 * SchoolDistrictMapActivity fragment there through the owning fragment's child fragment manager.
 * The lifecycle and click callbacks do nothing.
 */
package com.zalneno.smw.ui.amapsdk;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.zalneno.guiyang.R;
import com.zalneno.smw.model.ChannelInformation;
import com.zalneno.smw.service.module.AbsServiceFragment;
import com.zalneno.smw.service.module.BaseModule;
import com.zalneno.smw.ui.amapsdk.amap.location.SchoolDistrictMapActivity;
import com.zalneno.smw.utils.ResourceHelper;

public class SchoolMapView extends BaseModule implements View.OnClickListener{
	private FragmentActivity activity;
	FrameLayout mFrameLayout;
	AbsServiceFragment mFragment;
	
	public SchoolMapView(FragmentActivity activity,AbsServiceFragment mFragment,ChannelInformation mInfo) {
		super(activity);
		this.mFragment = mFragment;
		this.activity = activity;
		// The inherited root field must hold the inflated layout before initViews runs, because
		// initViews searches it for the container.
		root = View.inflate(activity, ResourceHelper.getInstance(activity).getLayoutId("service_market_list_layout"), null);
		initViews();
		// The fragment is added only when the layout has the container; otherwise the module shows
		// the bare layout.
		if (mFrameLayout != null){
			SchoolDistrictMapActivity mapFragment = new SchoolDistrictMapActivity();
			// The child manager of mFragment ties the map fragment's lifecycle to that owning
			// fragment rather than to the activity.
			FragmentTransaction ft = this.mFragment.getChildFragmentManager().beginTransaction();
			ft.replace(R.id.service_list_fragment_container, mapFragment);
			ft.commit();
		}
	}
	
	private void initViews() {
		mFrameLayout = (FrameLayout) root.findViewById(
				ResourceHelper.getInstance(activity).getId("service_list_fragment_container"));
	}

	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void onClick(View v) {

	}

}
