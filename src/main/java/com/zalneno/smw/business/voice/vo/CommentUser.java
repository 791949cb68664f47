package com.zalneno.smw.business.voice.vo;

import java.io.Serializable;

/**
 * Author or addressee of a reply, as the comment service sends it.
 */
public class CommentUser implements Serializable {

	private String userId;
	private String nickname;

	public CommentUser() {
	}

	public CommentUser(String userId, String nickname) {
		this.userId = userId;
		this.nickname = nickname;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
