/*
 * Stand-in for com.iflytek.cloud.InitListener of the iFlytek MSC speech SDK, which no registry
 * serves. errorCode 0 means the engine is ready.
 */
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int errorCode);
}
