/*
 * Stand-in for cn.welvarex.liveness.enums.LFLivenessMotion of the vendor face-liveness SDK, which
 * no registry serves. The four actions have distinct one-digit values from 0 (LivenessMainActivity
 * draws them by value).
 */
package cn.welvarex.liveness.enums;

public enum LFLivenessMotion {
	BLINK(0), OPEN_MOUTH(1), NOD_HEAD(2), SHAKE_HEAD(3), NO_POSE(4);

	private final int value;

	LFLivenessMotion(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
