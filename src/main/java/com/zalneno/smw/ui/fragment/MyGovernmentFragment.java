/*
 * Sets up the shared service fragment for one channel with channel id "2", source tag "m02" and
 * its own cache key. The city code is read from preferences under "selected_city_code".
 */
package com.zalneno.smw.ui.fragment;

import android.view.KeyEvent;

import com.zalneno.smw.service.module.AbsServiceFragment;
import com.zalneno.smw.utils.PrefsUtil;

public class MyGovernmentFragment extends AbsServiceFragment{

	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public String getUmsAgentPageName() {
		return null;
	}

	@Override
	protected void setListener() {

	}
	@Override
	protected String getCityCode() {
		return PrefsUtil.getString(getActivity(), "selected_city_code");
	}
	@Override
	protected String getCacheKey() {
		return "_GOVERNMENT_KEY_";
	}
	@Override
	public String getChannelId() {
		return "2";
	}
	@Override
	protected String getFrom() {
		return "m02";
	}
}
