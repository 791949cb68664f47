/*
 * Stand-in for com.umeng.socialize.exception.SocializeException of the Umeng Social SDK 4.x,
 * which no registry serves.
 */
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private final int errorCode;

	public SocializeException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public String toString() {
		return "SocializeException[" + errorCode + "]: " + getMessage();
	}
}
