/*
 * Stand-in for com.iflytek.cloud.RecognizerResult of the iFlytek MSC speech SDK, which no registry
 * serves: one piece of recognised text, in the result_type format (JSON here).
 */
package com.iflytek.cloud;

public class RecognizerResult {
	private final String resultString;

	public RecognizerResult(String resultString) {
		this.resultString = resultString;
	}

	public String getResultString() {
		return resultString;
	}
}
