/*
 * Serializable carrier of a notification's type, its text and the stored message behind it.
 */
package com.zalneno.smw.model;

import java.io.Serializable;

/**
 * 通知栏提醒的内容，随 Intent 附加数据 "msg_data" 交给 MainActivity。
 */
public class NotificationModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Enum constants serialize by name, so renaming one breaks reading older serialized instances.
	 */
	public enum MsgType {
		SYSTEM, SERVICE, QUESTION, NEWS, INFORMATION, REWARDTASK, GETTASK, WARNING
	}

	private MsgType type;
	private String msgContent;
	/**
	 * Has a setter but no getter here, and it must itself be Serializable for the whole object to
	 * serialize, which MessageModel is.
	 */
	private MessageModel event;

	public MsgType getType() {
		return type;
	}

	public void setType(MsgType type) {
		this.type = type;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public void setEvent(MessageModel event) {
		this.event = event;
	}
}
