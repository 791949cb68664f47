/*
 * Serializable order with thirteen public string fields, all set by the single constructor; there
 * is no no-argument constructor.
 */
package com.zalneno.smw.model;

import java.io.Serializable;

/**
 * 支付订单，由 H5 页面或充值流程给出，随 Intent 附加数据 "model" 交给 PayActivity。
 */
public class PayModel implements Serializable {

	private static final long serialVersionUID = 1L;

	public String mer_no;
	public String in_source;
	public String order_no;
	public String subject_name;
	/**
	 * The amount is a string, so no numeric format or range is checked here.
	 */
	public String order_amt;
	public String order_ccy;
	public String order_time;
	public String order_content;
	public String notify_url;
	public String return_url;
	public String user_id;
	public String sign_type;
	/**
	 * sign_type and signature are stored as given; no signing or verification happens in this
	 * class.
	 */
	public String signature;

	/**
	 * Arguments are stored by position in declaration order; since all thirteen are strings, two
	 * swapped arguments at a call site still compile.
	 */
	public PayModel(String mer_no, String in_source, String order_no, String subject_name, String order_amt,
			String order_ccy, String order_time, String order_content, String notify_url, String return_url,
			String user_id, String sign_type, String signature) {
		this.mer_no = mer_no;
		this.in_source = in_source;
		this.order_no = order_no;
		this.subject_name = subject_name;
		this.order_amt = order_amt;
		this.order_ccy = order_ccy;
		this.order_time = order_time;
		this.order_content = order_content;
		this.notify_url = notify_url;
		this.return_url = return_url;
		this.user_id = user_id;
		this.sign_type = sign_type;
		this.signature = signature;
	}
}
