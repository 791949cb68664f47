/*
 * Read-only question detail: private fields exposed only through getters, with no setters.
 */
package com.zalneno.smw.model;

import java.util.List;

/**
 * 问题详情及政府部门的回答（govCommentList）。node_name 为办理环节，如 "已解决"。
 */
public class VoiceQuestoinResModel {

	private String user_id;
	private String name;
	private String address;
	private String title;
	private String content;
	private String create_time;
	private String image_url;
	/**
	 * The handling stage is a string, so compare it with equals.
	 */
	private String node_name;
	/**
	 * An int that stays 0 when unset; it is not derived from the size of govCommentList.
	 */
	private int comment_num;
	/**
	 * Null rather than empty when unset, so check it before iterating.
	 */
	private List<VoiceAnswerModel> govCommentList;

	public String getUser_id() {
		return user_id;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getImage_url() {
		return image_url;
	}

	public String getNode_name() {
		return node_name;
	}

	public int getComment_num() {
		return comment_num;
	}

	public List<VoiceAnswerModel> getGovCommentList() {
		return govCommentList;
	}
}
