/*
 * Question category with an id, a name and an order key kept as a string.
 */
package com.zalneno.smw.model;

/**
 * 问题分类。
 */
public class QuestionType {

	public String id;
	public String eventName;
	public String orderid;
}
