/*
 * Measures and empties the internal cache directory and, only while external storage is mounted,
 * the external one; sizes are summed recursively and formatted in 1024-based units.
 */
package com.zalneno.smw.widget.cache;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * 应用缓存（内部缓存目录和外部缓存目录，图片缓存都在其中）的大小统计与清除。
 */
public class CacheManager {

	/**
	 * 缓存总大小，格式如 "0K"、"12.5KB"、"3.21MB"。
	 */
	public static String getCacheSize(Context context) throws Exception {
		long size = getFolderSize(context.getCacheDir());
		// getExternalCacheDir can return null even when storage is mounted, and getFolderSize
		// treats null as 0.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			size += getFolderSize(context.getExternalCacheDir());
		}
		return getFormatSize(size);
	}

	/**
	 * 清空内部和外部缓存目录下的全部文件，目录本身保留。
	 */
	public static void clearCache(Context context) {
		deleteDir(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteDir(context.getExternalCacheDir());
		}
	}

	private static void deleteDir(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				// The subdirectory is emptied first because File.delete only removes an empty
				// directory; the top directory is never deleted itself.
				deleteDir(child);
			}
			child.delete();
		}
	}

	private static long getFolderSize(File file) throws Exception {
		long size = 0;
		if (file == null) {
			return 0;
		}
		File[] fileList = file.listFiles();
		// listFiles returns null for a non-directory or on an I/O error, which counts as 0 bytes.
		if (fileList == null) {
			return 0;
		}
		for (File f : fileList) {
			if (f.isDirectory()) {
				size += getFolderSize(f);
			} else {
				size += f.length();
			}
		}
		return size;
	}

	private static String getFormatSize(double size) {
		double kiloByte = size / 1024;
		if (kiloByte < 1) {
			return "0K";
		}
		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			// Two decimals, rounded half up: 12800 bytes gives 12.5 kB and the text "12.50KB";
			// anything under 1024 bytes is "0K".
			return new BigDecimal(kiloByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
		}
		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			return new BigDecimal(megaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
		}
		return new BigDecimal(gigaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
	}
}
