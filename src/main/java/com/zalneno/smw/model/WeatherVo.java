/*
 * Carries today's weather as public string fields, each also returned by a getter, with the actual
 * temperature, wind and air index on top of what a forecast day holds.
 */
package com.zalneno.smw.model;

/**
 * 当天天气。weatherDate 为 "yyyy-MM-dd"，airIndex 为空气质量指数。
 */
public class WeatherVo {

	public String weatherDate;
	public String weather;
	public String weatherIcon;
	/**
	 * The current reading is text, beside the high and low, so any numeric comparison between them
	 * needs parsing.
	 */
	public String temperatureActual;
	public String temperatureHigh;
	public String temperatureLow;
	public String windDerection;
	public String windScale;
	/**
	 * Kept as text, so a colour or level chosen from the index must parse it first.
	 */
	public String airIndex;

	public String getWeatherDate() {
		return weatherDate;
	}

	public String getWeather() {
		return weather;
	}

	public String getWeatherIcon() {
		return weatherIcon;
	}

	public String getTemperatureActual() {
		return temperatureActual;
	}

	public String getTemperatureHigh() {
		return temperatureHigh;
	}

	public String getTemperatureLow() {
		return temperatureLow;
	}

	public String getWindDerection() {
		return windDerection;
	}

	public String getWindScale() {
		return windScale;
	}

	public String getAirIndex() {
		return airIndex;
	}
}
