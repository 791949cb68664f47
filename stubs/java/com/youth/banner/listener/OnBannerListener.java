/*
 * Stand-in for com.youth.banner.listener.OnBannerListener of youth5201314 banner 1.4, which no
 * registry serves.
 */
package com.youth.banner.listener;

public interface OnBannerListener {
	void OnBannerClick(int position);
}
