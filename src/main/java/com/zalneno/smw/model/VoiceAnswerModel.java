/*
 * Recursive answer node: each answer holds replies of the same type in comment, which forms a
 * tree. Its fields are public, yet they are also exposed through getters and setters.
 */
package com.zalneno.smw.model;

import java.util.List;

/**
 * 问题下的一条回答或追问。answerType：1、2 为回答，3 为对回答的回复；is_accept 为 1 表示已采纳；
 * comment 为该回答下的回复，parent_id 为被回复回答的 comment_id；top_time 为采纳时间。
 */
public class VoiceAnswerModel {

	public int answerType;
	/**
	 * userType has a getter but no setter.
	 */
	public int userType;
	public String comment_id;
	public String parent_id;
	public String user_id;
	public String user_name;
	public String comment_user_id;
	public String comment_username;
	public String answer_content;
	/**
	 * Times are strings, so no format is checked.
	 */
	public String create_time;
	public String top_time;
	/**
	 * An int that stays 0 until set.
	 */
	public int is_accept;
	/**
	 * Holds the replies to this answer. It is null rather than empty when unset, so check it
	 * before iterating. A reply links to its answer when its parent_id equals the answer's
	 * comment_id; for example, "A" in both.
	 */
	public List<VoiceAnswerModel> comment;

	public int getAnswerType() {
		return answerType;
	}

	public void setAnswerType(int answerType) {
		this.answerType = answerType;
	}

	/**
	 * The only accessor for userType.
	 */
	public int getUserType() {
		return userType;
	}

	public String getComment_id() {
		return comment_id;
	}

	public void setComment_id(String comment_id) {
		this.comment_id = comment_id;
	}

	public String getParent_id() {
		return parent_id;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getComment_user_id() {
		return comment_user_id;
	}

	public void setComment_user_id(String comment_user_id) {
		this.comment_user_id = comment_user_id;
	}

	public String getComment_username() {
		return comment_username;
	}

	public void setComment_username(String comment_username) {
		this.comment_username = comment_username;
	}

	public String getAnswer_content() {
		return answer_content;
	}

	public void setAnswer_content(String answer_content) {
		this.answer_content = answer_content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getTop_time() {
		return top_time;
	}

	public void setTop_time(String top_time) {
		this.top_time = top_time;
	}

	public int getIs_accept() {
		return is_accept;
	}

	public void setIs_accept(int is_accept) {
		this.is_accept = is_accept;
	}

	/**
	 * Returns the same list object that is stored, so a change to it shows in this answer.
	 */
	public List<VoiceAnswerModel> getComment() {
		return comment;
	}

	/**
	 * Keeps the given list by reference without copying it.
	 */
	public void setComment(List<VoiceAnswerModel> comment) {
		this.comment = comment;
	}
}
