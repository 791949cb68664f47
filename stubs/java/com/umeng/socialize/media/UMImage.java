/*
 * Stand-in for com.umeng.socialize.media.UMImage of the Umeng Social SDK 4.x, which no registry
 * serves: a share image given as a bitmap, a drawable resource id or a URL.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
	private Bitmap bitmap;
	private int resourceId;
	private String url;

	public UMImage(Context context, Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public UMImage(Context context, int resourceId) {
		this.resourceId = resourceId;
	}

	public UMImage(Context context, String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		if (bitmap != null) {
			return "UMImage[bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]";
		}
		return url != null ? "UMImage[" + url + "]" : "UMImage[res " + resourceId + "]";
	}
}
