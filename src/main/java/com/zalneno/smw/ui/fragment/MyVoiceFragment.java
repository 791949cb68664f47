/*
 * Configures the shared service page for channel "1". It takes its city code from the saved
 * selection, uses cache key "_VOICE_KEY_" and source tag "m01".
 */
package com.zalneno.smw.ui.fragment;

import com.zalneno.smw.service.module.AbsServiceFragment;
import com.zalneno.smw.utils.PrefsUtil;

public class MyVoiceFragment extends AbsServiceFragment {
	@Override
	protected String getCityCode() {
	    return PrefsUtil.getString(getActivity(), "selected_city_code");
	}
    @Override
    protected String getCacheKey() {
        return "_VOICE_KEY_";
    }
	@Override
	public String getChannelId() {
		return "1";
	}
	@Override
	protected String getFrom() {
		return "m01";
	}

}
