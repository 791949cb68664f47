/*
 * Carries one forecast day as plain strings (date, weather text, icon, high and low temperature),
 * with getters only, so nothing here can change a value after it is filled.
 */
package com.zalneno.smw.model;

/**
 * 预报中某一天的天气。
 */
public class WeatherSimpleVo {

	/**
	 * The date is kept as text, like every value here, so sorting or comparing days means parsing
	 * it first.
	 */
	private String weatherDate;
	private String weather;
	private String weatherIcon;
	private String temperatureHigh;
	private String temperatureLow;

	public String getWeatherDate() {
		return weatherDate;
	}

	public String getWeather() {
		return weather;
	}

	public String getWeatherIcon() {
		return weatherIcon;
	}

	public String getTemperatureHigh() {
		return temperatureHigh;
	}

	public String getTemperatureLow() {
		return temperatureLow;
	}
}
