/*
 * Stand-in for org.apache.cordova.PluginResult of the modified Apache Cordova 3.7 Android
 * framework, which no registry serves. The status order is the one cordova.js numbers
 * (cordova.callbackStatus), and the message is kept JSON-encoded for the page.
 */
package org.apache.cordova;

import org.json.JSONObject;

public class PluginResult {
	public enum Status {
		NO_RESULT, OK, CLASS_NOT_FOUND_EXCEPTION, ILLEGAL_ACCESS_EXCEPTION, INSTANTIATION_EXCEPTION,
		MALFORMED_URL_EXCEPTION, IO_EXCEPTION, INVALID_ACTION, JSON_EXCEPTION, ERROR
	}

	private final int status;
	private final String encodedMessage;

	public PluginResult(Status status) {
		this(status, status.name());
	}

	public PluginResult(Status status, String message) {
		this.status = status.ordinal();
		this.encodedMessage = message == null ? "null" : JSONObject.quote(message);
	}

	public PluginResult(Status status, JSONObject message) {
		this.status = status.ordinal();
		this.encodedMessage = message == null ? "null" : message.toString();
	}

	public PluginResult(Status status, int i) {
		this.status = status.ordinal();
		this.encodedMessage = Integer.toString(i);
	}

	public int getStatus() {
		return status;
	}

	/** The message as a JavaScript literal. */
	public String getEncodedMessage() {
		return encodedMessage;
	}
}
