package com.zalneno.smw.business.voice.vo;

/**
 * One picture of a picture article with its caption.
 */
public class ImageArticleDetailItemVo {

	private String imgUrl;
	private String content;

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
