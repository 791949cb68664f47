package com.dc.statistic.common;

public class Contants {

	/**
	 * Kind of record; each is uploaded under its own parameter name (devices, visits, events,
	 * pageviews).
	 */
	public enum REQUEST_CODE {
		first, launch, event, pageviews
	}
}
