/*
 * Stand-in for cn.welvarex.e, the version holder of the vendor face-liveness SDK, which no registry
 * serves.
 */
package cn.welvarex;

public class e {
	/** The SDK version shown on the start screen. */
	public static String a = "1.0.0-stand-in";
}
