/*
 * Holds one hot search word per KeyWordInfo; the outer class has no fields.
 */
package com.zalneno.smw.model;

/**
 * 搜索热词。
 */
public class KeyWordListResponse {

	public static class KeyWordInfo {
		public String word;
	}
}
