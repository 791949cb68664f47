/*
 * Stand-in for cn.welvarex.liveness.enums.LFLivenessOutputType of the vendor face-liveness SDK,
 * which no registry serves. The values are the ones saved in preferences.
 */
package cn.welvarex.liveness.enums;

public enum LFLivenessOutputType {
	SINGLE_IMAGE("singleImg"), MULTI_IMAGE("multiImg");

	private final String value;

	LFLivenessOutputType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
