/*
 * Stand-in for cn.welvarex.liveness.bean.FrameData of the vendor face-liveness SDK, which no
 * registry serves: one NV21 camera preview frame and its size.
 */
package cn.welvarex.liveness.bean;

public class FrameData {
	private final byte[] data;
	private final int width;
	private final int height;

	public FrameData(byte[] data, int width, int height) {
		this.data = data;
		this.width = width;
		this.height = height;
	}

	public byte[] getData() {
		return data;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
