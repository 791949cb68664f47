/*
 * Stand-in for cn.welvarex.liveness.utils.BitmapUtils of the vendor face-liveness SDK, which no
 * registry serves: the frame and bitmap conversions of the detector. Camera frames are NV21
 * (width x height bytes of luminance, then interleaved V/U at half resolution); pixel bytes are
 * one luminance byte per pixel.
 */
package cn.welvarex.liveness.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

	public static Bitmap scale(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** One luminance byte (0.299 R + 0.587 G + 0.114 B) per pixel, row by row. */
	public static byte[] toPixelBytes(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		byte[] out = new byte[w * h];
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			int y = (299 * ((p >> 16) & 0xFF) + 587 * ((p >> 8) & 0xFF) + 114 * (p & 0xFF)) / 1000;
			out[i] = (byte) y;
		}
		return out;
	}

	/** Mean luminance (0 to 255) of width x height pixel bytes. */
	public static long getBrightness(byte[] pixels, int width, int height) {
		int n = Math.min(pixels.length, width * height);
		if (n == 0) {
			return 0;
		}
		long sum = 0;
		for (int i = 0; i < n; i++) {
			sum += pixels[i] & 0xFF;
		}
		return sum / n;
	}

	/** JPEG bytes of the bitmap. */
	public static byte[] compress(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** Turns an NV21 frame of width x height a quarter turn clockwise; the result is height x width. */
	public static byte[] rotate(byte[] nv21, int width, int height) {
		int frame = width * height;
		byte[] out = new byte[nv21.length];
		int i = 0;
		for (int x = 0; x < width; x++) {
			for (int y = height - 1; y >= 0; y--) {
				out[i++] = nv21[y * width + x];
			}
		}
		for (int x = 0; x + 1 < width; x += 2) {
			for (int y = height / 2 - 1; y >= 0; y--) {
				out[i++] = nv21[frame + y * width + x];
				out[i++] = nv21[frame + y * width + x + 1];
			}
		}
		return out;
	}

	/** An ARGB bitmap of an NV21 frame of width x height. */
	public static Bitmap toBitmap(byte[] nv21, int width, int height) {
		int frame = width * height;
		int[] argb = new int[frame];
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				int y = (nv21[row * width + col] & 0xFF) - 16;
				int uvIndex = frame + (row >> 1) * width + (col & ~1);
				int v = (nv21[uvIndex] & 0xFF) - 128;
				int u = (nv21[uvIndex + 1] & 0xFF) - 128;
				if (y < 0) {
					y = 0;
				}
				int y1192 = 1192 * y;
				int r = clamp(y1192 + 1634 * v);
				int g = clamp(y1192 - 833 * v - 400 * u);
				int b = clamp(y1192 + 2066 * u);
				argb[row * width + col] = 0xFF000000 | ((r << 6) & 0xFF0000) | ((g >> 2) & 0xFF00) | ((b >> 10) & 0xFF);
			}
		}
		return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
	}

	private static int clamp(int value) {
		return value < 0 ? 0 : (value > 262143 ? 262143 : value);
	}
}
