/*
 * Plain value object for one emoji cell: a drawable id, the text code and the resource name it
 * came from.
 */
package com.zalneno.smw.emoji;

public class EmojiItem {

	private int resId;
	private String key;/** 用于映射到对应的表情图片 */
	
	public int getResId() {
		return resId;
	}
	public void setResId(int resId) {
		this.resId = resId;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	
	public void setResName(String resName){
		this.resName = resName;
	}
	private String resName;

}
