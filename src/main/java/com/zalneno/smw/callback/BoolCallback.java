/*
 * Single-method callback that delivers a yes or no result.
 */
package com.zalneno.smw.callback;

public interface BoolCallback {
	void onResult(boolean isTrue);
}
