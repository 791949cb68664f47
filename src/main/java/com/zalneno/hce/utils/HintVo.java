/*
 * Plain serializable pair of two strings, a name and its value, with getters and setters.
 */
package com.zalneno.hce.utils;

import java.io.Serializable;

/**
 * 结果提示页的一行：左边的名称(txt1)和右边的值(txt2)
 */
public class HintVo implements Serializable {

	private String txt1;
	private String txt2;

	public String getTxt1() {
		return txt1;
	}

	public void setTxt1(String txt1) {
		this.txt1 = txt1;
	}

	public String getTxt2() {
		return txt2;
	}

	public void setTxt2(String txt2) {
		this.txt2 = txt2;
	}
}
