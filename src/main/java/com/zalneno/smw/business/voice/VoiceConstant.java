/*
 * Shared constants for the voice article feature: business type codes, comment sort modes, keys
 * for passing a comment count and a list position, and request codes for the article detail and
 * comment screens.
 */
package com.zalneno.smw.business.voice;

import com.zalneno.smw.config.AppConfig;

public interface VoiceConstant {
	public static final String CHANNEL_NAME = "_myvoice";
	public static final String BUSINESS_TYPE_PLAIN = "0";
	public static final String BUSINESS_TYPE_RECOMMOND = "1";
	public static final String BUSINESS_TYPE_CAROUSEL = "2";
	public static final String BUSINESS_TYPE_IMAGE = "3";


	public static final String COMMENT_SORT_TYPE_BY_TIME = "1";
	public static final String COMMENT_SORT_TYPE_BY_HOT = "2";
	public static final String COMMENT_COUNT_KEY = "commentCount";
	public static final String COMMENT_ITEM_POSITION_KEY = "position";




	/**
	 * Copied from AppConfig once, when this interface is first initialized.
	 */
	public static final String SIZE_NO = AppConfig.cityKeySuffix;


	public static final int ARTICLE_DETAIL_REQUEST_CODE = 0x01;
	public static final int ARTICLE_COMMENT_REQUEST_CODE = 0x06;

}
