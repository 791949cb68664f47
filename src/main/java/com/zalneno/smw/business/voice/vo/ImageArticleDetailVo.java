/*
 * Data holder for one picture article, filled through setters with no validation.
 */
package com.zalneno.smw.business.voice.vo;

import java.util.List;

/**
 * A picture article: its title, share text and path, comment count and pictures.
 */
public class ImageArticleDetailVo {

	private String articleName;
	private String summary;
	private String pubPath;
	/**
	 * Held as text, so a caller that needs a number must parse it and handle null or non-numeric
	 * values.
	 */
	private String commentCount;
	/**
	 * Keeps the pictures in list order. It is null until a list is set.
	 */
	private List<ImageArticleDetailItemVo> articleImagesVos;

	public String getArticleName() {
		return articleName;
	}

	public void setArticleName(String articleName) {
		this.articleName = articleName;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getPubPath() {
		return pubPath;
	}

	public void setPubPath(String pubPath) {
		this.pubPath = pubPath;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public List<ImageArticleDetailItemVo> getArticleImagesVos() {
		return articleImagesVos;
	}

	public void setArticleImagesVos(List<ImageArticleDetailItemVo> articleImagesVos) {
		this.articleImagesVos = articleImagesVos;
	}
}
