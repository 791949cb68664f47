/*
 * Wraps the merchant's supported payment ways in list.
 */
package com.zalneno.smw.model;

import java.util.List;

public class PaywayListResponse {

	public List<PaywayModel> list;
}
