/*
 * Supplies what AbsServiceFragment asks for: the city code saved in preferences, cache key
 * "_LIFE_KEY_", channel "3" and source "m03". It consumes no key presses and reports no page name.
 */
package com.zalneno.smw.ui.fragment;

import android.view.KeyEvent;

import com.zalneno.smw.service.module.AbsServiceFragment;
import com.zalneno.smw.utils.PrefsUtil;

public class MyLifeFragment extends AbsServiceFragment{

    @Override
    protected void setListener() {

    }

    @Override
	protected String getCityCode() {
		return PrefsUtil.getString(getActivity(), "selected_city_code");
	}

	@Override
	protected String getCacheKey() {
		return "_LIFE_KEY_";
	}
	@Override
	public String getChannelId() {
		return "3";
	}
	@Override
	protected String getFrom() {
		return "m03";
	}
	
	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	@Override
	public String getUmsAgentPageName() {
		return null;
	}
}
