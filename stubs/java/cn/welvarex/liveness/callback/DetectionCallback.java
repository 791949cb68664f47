/*
 * Stand-in for cn.welvarex.liveness.callback.DetectionCallback of the vendor face-liveness SDK,
 * which no registry serves: what a liveness detector reports to its screen.
 */
package cn.welvarex.liveness.callback;

import cn.welvarex.liveness.bean.LFLivenessImageResult;
import cn.welvarex.liveness.bean.UploadResponse;
import cn.welvarex.liveness.enums.LFLivenessDetectorError;
import cn.welvarex.liveness.enums.LFLivenessMotion;

public interface DetectionCallback {
	void onMultipleFaces(int count);

	void onDetectError(LFLivenessMotion motion, LFLivenessDetectorError error, float faceArea);

	void onDetectFinished(LFLivenessImageResult[] results);

	void onUploadFailed(LFLivenessImageResult[] results, String message);

	void onUploadSuccess(LFLivenessImageResult[] results, UploadResponse response);

	void onNextMotion(LFLivenessMotion motion, float faceArea);

	void onStartMotion(LFLivenessMotion motion);

	void onTimeout();
}
