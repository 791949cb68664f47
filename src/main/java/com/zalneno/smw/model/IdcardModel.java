package com.zalneno.smw.model;

/**
 * 身份证核验结果，status 为 "1" 或 "2" 表示通过。
 */
public class IdcardModel {

	public String status;
}
