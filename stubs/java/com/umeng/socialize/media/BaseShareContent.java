/*
 * Stand-in for com.umeng.socialize.media.BaseShareContent of the Umeng Social SDK 4.x, which no
 * registry serves: the text, link, title and image of one share.
 */
package com.umeng.socialize.media;

public abstract class BaseShareContent {
	private String shareContent;
	private String targetUrl;
	private String title;
	private UMImage shareImage;

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setShareImage(UMImage shareImage) {
		this.shareImage = shareImage;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[title=" + title + ", url=" + targetUrl + ", content=" + shareContent
				+ ", image=" + shareImage + "]";
	}
}
