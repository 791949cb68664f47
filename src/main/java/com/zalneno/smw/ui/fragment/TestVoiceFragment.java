/*
 * Configures the shared service screen from AbsServiceFragment with fixed values: the city code
 * from preferences, a constant cache key, the source tag "m01" and channel "1". It adds no
 * listeners, reports no page name, and does not consume key events.
 */
package com.zalneno.smw.ui.fragment;

import android.view.KeyEvent;

import com.zalneno.smw.service.module.AbsServiceFragment;
import com.zalneno.smw.utils.PrefsUtil;

public class TestVoiceFragment extends AbsServiceFragment {

    @Override
    protected String getCityCode() {
        // Reads the city selected elsewhere in the app; this is the same preference key the other
        // screens use.
        return PrefsUtil.getString(getActivity(), "selected_city_code");
    }

    @Override
    protected String getCacheKey() {
        return "_VOICE_KEY_";
    }

    @Override
    protected void setListener() {

    }

    @Override
    public boolean onkeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    protected String getFrom() {
        return "m01";
    }

    @Override
    public String getUmsAgentPageName() {
        return null;
    }


    @Override
    public String getChannelId() {
        return "1";
    }

}
