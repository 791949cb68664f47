/*
 * Stand-in for cn.welvarex.liveness.callback.UploadCallback of the vendor face-liveness SDK, which
 * no registry serves.
 */
package cn.welvarex.liveness.callback;

public interface UploadCallback {
	void onSuccess(String result);

	void onError(int httpStatusCode, String errorMessage);
}
