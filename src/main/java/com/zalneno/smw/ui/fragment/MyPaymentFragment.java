/*
 * Gives AbsServiceFragment the settings for the payment channel: the selected city code from
 * preferences, its own cache key, channel id "4" and source tag "m04".
 */
package com.zalneno.smw.ui.fragment;

import com.zalneno.smw.service.module.AbsServiceFragment;
import com.zalneno.smw.utils.PrefsUtil;

public class MyPaymentFragment extends AbsServiceFragment {

    @Override
    protected String getCityCode() {
        return PrefsUtil.getString(getActivity(), "selected_city_code");
    }

    @Override
    protected String getCacheKey() {
        return "_PAYMENT_KEY_";
    }

    @Override
    public String getChannelId() {
        return "4";
    }

    @Override
    protected String getFrom() {
        return "m04";
    }

}
