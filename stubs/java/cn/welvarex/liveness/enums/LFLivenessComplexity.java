/*
 * Stand-in for cn.welvarex.liveness.enums.LFLivenessComplexity of the vendor face-liveness SDK,
 * which no registry serves. Each level names itself as saved in preferences ("easy", "normal",
 * "hard", "hell") and gives the thresholds of the checks: eye and mouth scores (0 to 1) and head
 * angles in degrees, stricter at each level.
 */
package cn.welvarex.liveness.enums;

public enum LFLivenessComplexity {
	EASY("easy", 0.5f, 0.3f, 10f, 10f),
	NORMAL("normal", 0.6f, 0.4f, 15f, 15f),
	HARD("hard", 0.7f, 0.5f, 20f, 20f),
	HELL("hell", 0.8f, 0.6f, 25f, 25f);

	private final String motion;
	private final float blinkValue;
	private final float mouthValue;
	private final float nodHeadValue;
	private final float shakeHeadValue;

	LFLivenessComplexity(String motion, float blinkValue, float mouthValue, float nodHeadValue, float shakeHeadValue) {
		this.motion = motion;
		this.blinkValue = blinkValue;
		this.mouthValue = mouthValue;
		this.nodHeadValue = nodHeadValue;
		this.shakeHeadValue = shakeHeadValue;
	}

	public String getMotion() {
		return motion;
	}

	public float getBlinkValue() {
		return blinkValue;
	}

	public float getMouthValue() {
		return mouthValue;
	}

	public float getNodHeadValue() {
		return nodHeadValue;
	}

	public float getShakeHeadValue() {
		return shakeHeadValue;
	}
}
