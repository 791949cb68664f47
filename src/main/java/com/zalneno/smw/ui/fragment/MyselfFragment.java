/*
 * Configures the shared service page for channel "5" with cache key "_MY_SELF_", source tag "m5"
 * and the saved city code. It also makes the title bar's right button open a settings page.
 */
package com.zalneno.smw.ui.fragment;

import android.view.View;

import com.zalneno.smw.service.module.AbsServiceFragment;
import com.zalneno.smw.utils.PrefsUtil;

public class MyselfFragment extends AbsServiceFragment{

    @Override
    protected String getCacheKey() {
        
        return "_MY_SELF_"; 
    }
    @Override
	protected String getFrom() {
    	
		return "m5";
	}
	@Override
	public String getChannelId() {
		return "5";
	}

	@Override
	protected String getCityCode() {
		return  PrefsUtil.getString(getActivity(), "selected_city_code");
	}
	

	@Override
	public void onClick(View v) {
		// Views other than the right title button fall through to the parent's click handling.
		if(v == titleView.getRightButton()) {
			pushFragment(new SettingFragment(null));
		}else{
			super.onClick(v);
		}
	}

}
