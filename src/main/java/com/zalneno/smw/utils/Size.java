/*
 * Mutable pair of width and height whose equality and hash both depend on the two fields.
 */
package com.zalneno.smw.utils;

/**
 * <p>用于描述宽度高度数据对象。</p>
 */
public class Size {
	/**
	 * 宽度
	 */
	public int width;
	/**
	 * 高度
	 */
	public int height;

	public Size() {
		this(0, 0);
	}

	public Size(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public boolean equals(Object other) {
		if (other instanceof Size) {
			Size size = (Size) other;
			return width == size.width && height == size.height;
		} else {
			return false;
		}
	}

	/**
	 * Uses the Cantor pairing: width 2 and height 3 give 5*6/2+2 = 17, and different non-negative
	 * pairs get different codes until int overflow.
	 */
	public int hashCode() {
		int sum = width + height;
		return sum * (sum + 1) / 2 + width;
	}

	public String toString() {
		return getClass().getName() + "[width=" + width + ",height=" + height + "]";
	}
}
