/*
 * An ArrayList with two named wrappers for inserting and removing by position or by value.
 */
package com.zalneno.smw.model;

import java.util.ArrayList;

/**
 * 问题列表，按置顶和创建时间排好序，由调用者算好插入位置。
 */
public class QuestionThreadList<T> extends ArrayList<T> {

	private static final long serialVersionUID = 1L;

	/** 在 index 处插入一条问题 */
	public void addAllQuestionThread(int index, T thread) {
		// Throws IndexOutOfBoundsException when index is negative or greater than size().
		add(index, thread);
	}

	public void removeQuestionThread(T thread) {
		// Removes the first element that matches by equals, and does nothing if none does.
		remove(thread);
	}
}
