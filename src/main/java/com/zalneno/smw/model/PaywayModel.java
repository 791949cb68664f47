/*
 * Maps a payment channel string to a type code and a drawable id, which stay unset until resolve
 * runs.
 */
package com.zalneno.smw.model;

import com.zalneno.smw.utils.ResourceHelper;

/**
 * 商户支持的一种支付方式。resolve() 由支付渠道得出支付类型（1 支付宝，2 微信，3 银联）和图标。
 */
public class PaywayModel {

	private String pay_channel;
	private String bank_no;
	private int payType;
	private int imageUrl;

	/**
	 * Must run before getPayType or getImageUrl, which return 0 otherwise; an unknown or null
	 * channel also leaves both at 0, so "unionpay" gives payType 0 and no icon.
	 */
	public void resolve() {
		// Putting the constant first in equals keeps a null pay_channel from throwing.
		if ("alipay".equals(pay_channel)) {
			payType = 1;
			imageUrl = ResourceHelper.getInstance(null).getDrawableId("pay_alipay");
		} else if ("wechatpay".equals(pay_channel)) {
			payType = 2;
			imageUrl = ResourceHelper.getInstance(null).getDrawableId("pay_wechat");
		} else if ("chinapay".equals(pay_channel)) {
			payType = 3;
			imageUrl = ResourceHelper.getInstance(null).getDrawableId("pay_chinapay");
		} else {
			payType = 0;
			imageUrl = 0;
		}
	}

	public String getPay_channel() {
		return pay_channel;
	}

	public String getBank_no() {
		return bank_no;
	}

	public int getPayType() {
		return payType;
	}

	/** 图标的 drawable 资源 id */
	public int getImageUrl() {
		return imageUrl;
	}
}
