/*
 * Stand-in for cn.welvarex.liveness.util.LFReturnResult of the vendor face-liveness SDK, which no
 * registry serves: what LivenessActivity returns under "key_detect_result".
 */
package cn.welvarex.liveness.util;

import java.io.Serializable;

import cn.welvarex.liveness.bean.LFLivenessImageResult;

public class LFReturnResult implements Serializable {
	private static final long serialVersionUID = 1L;

	private LFLivenessImageResult[] imageResults;

	public LFLivenessImageResult[] getImageResults() {
		return imageResults;
	}

}
