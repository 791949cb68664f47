/*
 * Stand-in for cn.welvarex.liveness.enums.LFLivenessDetectorError of the vendor face-liveness SDK,
 * which no registry serves: why a frame failed, with a number and the tip shown to the user.
 */
package cn.welvarex.liveness.enums;

public enum LFLivenessDetectorError {
	NO_FACE(1, "未检测到人脸"),
	MORE_THAN_ONE_FACE(2, "检测到多张人脸"),
	SDK_INIT_ERROR(3, "检测初始化失败"),
	LARGE_EYE_SPACING(4, "请离屏幕远一点"),
	SMALL_EYE_SPACING(5, "请离屏幕近一点"),
	PART_OF_FACE(6, "请将人脸移入框内"),
	BACKGROUND_TOO_DARK(7, "光线太暗"),
	BACKGROUND_TOO_BRIGHT(8, "光线太亮"),
	FACING_THE_SCREEN_ERROR(9, "请正对屏幕"),
	BLINK_ERROR(10, "请眨眼"),
	BLINK_FACING_THE_SCREEN_ERROR(11, "请正对屏幕并睁开眼睛"),
	NOD_HEAD_ERROR(12, "请点头"),
	OPEN_MOUTH_ERROR(13, "请张嘴"),
	SHAKE_HEAD_ERROR(14, "请摇头"),
	SHAKE_MOBILE(15, "请保持手机稳定");

	private final int value;
	private final String errorTip;

	LFLivenessDetectorError(int value, String errorTip) {
		this.value = value;
		this.errorTip = errorTip;
	}

	public int getValue() {
		return value;
	}

	public String getErrorTip() {
		return errorTip;
	}
}
