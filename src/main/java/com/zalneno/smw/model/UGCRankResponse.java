/*
 * A ranked user's name and head image link only.
 */
package com.zalneno.smw.model;

/**
 * 用户评价排行中的一名用户。
 */
public class UGCRankResponse {

	public String userName;
	public String userHead;
}
