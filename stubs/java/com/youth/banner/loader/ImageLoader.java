/*
 * Stand-in for com.youth.banner.loader.ImageLoader of youth5201314 banner 1.4, which no registry
 * serves (only 2.x, another API): the app's way of putting one banner image into a page view.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

public abstract class ImageLoader {
	public abstract void displayImage(Context context, Object path, View imageView);
}
