/*
 * Holds the phone number returned by ticket verification; it is null if never set.
 */
package com.zalneno.smw.model;

/**
 * 校验访问票据的结果：票据所属用户的手机号。
 */
public class VertifyAccessTicketRes {

	private String mobilenum;

	public String getMobilenum() {
		return mobilenum;
	}
}
