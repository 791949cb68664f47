/*
 * Stand-in for cn.welvarex.liveness.transformation.AffineJNI of the vendor face-liveness SDK, which
 * no registry serves (its methods are native code for Android only). Here every method returns
 * the neutral answer: no face in the detections, no head box, closed mouth, no blur, and no
 * motion seen, so detection reports NO_FACE.
 */
package cn.welvarex.liveness.transformation;

public class AffineJNI {
	/** Length of one face record (score, box and landmarks). */
	private static final int FACE_RECORD = 49;

	/** One record of zeros: a face score of 0, below any threshold. */
	public static float[] precessDetections(int numClasses, int numBoxes, float threshold, float[] locations,
			float[] confidences, float[] landmarks, float[] anchors) {
		return new float[FACE_RECORD];
	}

	/** No box: null. */
	public static float[] headPoseEstimationProcess(float[] faceLocations, int faceIndex) {
		return null;
	}

	public static double getOpenMouthDegrees(float[] mouth) {
		return 0;
	}

	public static double blurDetection(byte[] pixels, int width, int height) {
		return 0;
	}

	public static boolean newNodHeadDetection(float[] headPose, float threshold) {
		return false;
	}

	public static boolean newOpenMouthDetection(float[] mouth, float threshold) {
		return false;
	}

	public static boolean newShakeHeadDetection(float[] headPose, float threshold) {
		return false;
	}
}
