/*
 * Pairs today's full weather record with a list of simple daily forecasts, keeping both as public
 * fields that the getters also return.
 */
package com.zalneno.smw.model;

import java.util.List;

/**
 * 城市天气：当天天气和未来几天（第 0 项为当天）的预报。
 */
public class WeatherInfoRESModel {

	public WeatherVo today;
	public List<WeatherSimpleVo> nextFewDays;

	public WeatherVo getToday() {
		return today;
	}

	public List<WeatherSimpleVo> getNextFewDays() {
		return nextFewDays;
	}
}
