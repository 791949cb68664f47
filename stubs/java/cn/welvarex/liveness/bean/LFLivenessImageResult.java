/*
 * Stand-in for cn.welvarex.liveness.bean.LFLivenessImageResult of the vendor face-liveness SDK,
 * which no registry serves: the images and measurements kept for one detected frame.
 */
package cn.welvarex.liveness.bean;

import java.io.Serializable;

import cn.welvarex.liveness.enums.LFLivenessMotion;

public class LFLivenessImageResult implements Serializable {
	private static final long serialVersionUID = 1L;

	private byte[] image;
	private byte[] protoImage;
	private LFLivenessMotion motion;
	private double blurScore;
	private boolean actionSuccess;
	private String leftEye;
	private String rightEye;
	private String nodValue;
	private String mouthValue;
	private String shakeValue;
	private String errorTip;

	public byte[] getImage() {
		return image;
	}

	public void setImage(byte[] image) {
		this.image = image;
	}

	/** The portrait crop (480 x 640) of the frame. */
	public void setProtoImage(byte[] protoImage) {
		this.protoImage = protoImage;
	}

	public LFLivenessMotion getMotion() {
		return motion;
	}

	public void setMotion(LFLivenessMotion motion) {
		this.motion = motion;
	}

	public double getBlurScore() {
		return blurScore;
	}

	public void setBlurScore(double blurScore) {
		this.blurScore = blurScore;
	}

	public boolean isActionSuccess() {
		return actionSuccess;
	}

	public void setActionSuccess(boolean actionSuccess) {
		this.actionSuccess = actionSuccess;
	}

	public void setLeftEye(String leftEye) {
		this.leftEye = leftEye;
	}

	public void setRightEye(String rightEye) {
		this.rightEye = rightEye;
	}

	public void setNodValue(String nodValue) {
		this.nodValue = nodValue;
	}

	public void setMouthValue(String mouthValue) {
		this.mouthValue = mouthValue;
	}

	public void setShakeValue(String shakeValue) {
		this.shakeValue = shakeValue;
	}

	public void setErrorTip(String errorTip) {
		this.errorTip = errorTip;
	}
}
