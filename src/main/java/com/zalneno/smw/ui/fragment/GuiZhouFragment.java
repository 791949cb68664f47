/*
 * Returns to the base service fragment the city given through setCityCode, the fixed channel id
 * "1" and the fixed from tag "m01". The cache key is built from the city, so each city is cached
 * separately.
 */
package com.zalneno.smw.ui.fragment;

import com.zalneno.smw.model.ChannelInformation;
import com.zalneno.smw.service.module.AbsServiceFragment;

/**
 * 贵州频道中点开的城市首页（如贵阳 520100）：按给定城市载入首页频道的服务布局，
 * 标题栏带返回按钮。频道信息和城市由 GuiZhouCityChannelView 在压入前设置。
 */
public class GuiZhouFragment extends AbsServiceFragment {

	private String cityCode;

	public void setChannelInformation(ChannelInformation channelInformation) {
		information = channelInformation;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	@Override
	protected String getCityCode() {
		return cityCode;
	}

	@Override
	protected String getCacheKey() {
		// For city 520100 the key is _GUIZHOU_520100_KEY_.
		return "_GUIZHOU_" + cityCode + "_KEY_";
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
