package com.zalneno.smw.business.voice.vo;

/**
 * A text article as the detail request sends it: the summary fields plus the article text.
 */
public class ArticleDetailVo extends ArticleBasicVo {
	private String content = null;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
