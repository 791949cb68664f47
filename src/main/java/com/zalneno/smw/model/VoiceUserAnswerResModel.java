/*
 * Holds one page of user answers to a question together with the total page count, exposed through
 * getters only.
 */
package com.zalneno.smw.model;

import java.util.List;

/**
 * 问题下用户回答的一页。
 */
public class VoiceUserAnswerResModel {

	private int totalPage;
	private List<VoiceAnswerModel> resultList;

	public int getTotalPage() {
		return totalPage;
	}

	public List<VoiceAnswerModel> getResultList() {
		return resultList;
	}
}
