package com.zalneno.smw.model;

/**
 * 一天的机动车尾号限行。dayCurrentWk 表示是否为当天；endNm 为限行尾号，blankNm 为显示用的限行说明，
 * des 以 "HH:mm-HH:mm" 的时段开头。
 */
public class TrafficLimitResponse {

	private boolean dayCurrentWk;
	private String endNm;
	private String blankNm;
	public String des;

	public boolean isDayCurrentWk() {
		return dayCurrentWk;
	}

	public String getEndNm() {
		return endNm;
	}

	public String getBlankNm() {
		return blankNm;
	}
}
