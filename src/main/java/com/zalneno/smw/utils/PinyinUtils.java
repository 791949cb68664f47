/*
 * One lazily created instance holds the ICU transliterator. toTokens walks the text one char at a
 * time, grouping chars into runs by class. Each finished run goes to addToken, which
 * transliterates only Han runs.
 */
package com.zalneno.smw.utils;

import android.icu.text.Transliterator;

import java.util.ArrayList;

/**
 * 汉字转拼音。把文字切成片段: 连续的拉丁字母/数字为一段，每个汉字单独一段并带有大写拼音，其余连续字符为一段。
 * The pinyin comes from the platform's ICU transliterator ("Han-Latin/Names", then plain ASCII,
 * upper case), so a surname reading is preferred where a character has one.
 */
public class PinyinUtils {

	/** 片段 */
	public static class Token {
		/** 拉丁字母、数字 */
		public static final int LATIN = 1;
		/** 汉字 */
		public static final int PINYIN = 2;
		/** 其他 */
		public static final int UNKNOWN = 3;

		public int type;
		/** 原文 */
		public String text;
		/** 汉字的拼音(大写，如 "GUI")；其他类型同原文 */
		public String pinyin;

		Token(int type, String text, String pinyin) {
			this.type = type;
			this.text = text;
			this.pinyin = pinyin;
		}
	}

	private static PinyinUtils instance;

	private final Transliterator transliterator;

	private PinyinUtils() {
		// Chained transforms: Han to Latin using name readings, accents folded to ASCII, then
		// upper case. This needs android.icu, which the platform offers from API 24.
		transliterator = Transliterator.getInstance("Han-Latin/Names; Latin-Ascii; Any-Upper");
	}

	public static synchronized PinyinUtils getInstance() {
		if (instance == null) {
			instance = new PinyinUtils();
		}
		return instance;
	}

	/** 切分文字；null 或空串得到空列表 */
	public ArrayList<Token> toTokens(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		if (input == null || input.length() == 0) {
			return tokens;
		}
		StringBuilder run = new StringBuilder();
		int runType = 0;
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			int type;
			// Only ASCII letters and digits count as LATIN; full-width forms fall into UNKNOWN.
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				type = Token.LATIN;
			} else if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
				type = Token.PINYIN;
			} else {
				type = Token.UNKNOWN;
			}
			// A run is flushed when the class changes, and before every Han character, so each Han
			// character gets its own token. Example: "ab桂桂1" gives "ab", "桂", "桂", "1".
			if (run.length() > 0 && (type != runType || type == Token.PINYIN)) {
				addToken(tokens, runType, run.toString());
				run.setLength(0);
			}
			run.append(c);
			runType = type;
		}
		// The last run is never flushed inside the loop; the input is non-empty here, so this run
		// is never empty.
		addToken(tokens, runType, run.toString());
		return tokens;
	}

	private void addToken(ArrayList<Token> tokens, int type, String text) {
		if (type == Token.PINYIN) {
			// trim removes any surrounding spaces from the transliterator output, so a single
			// character yields "GUI" without padding.
			String pinyin = transliterator.transliterate(text).trim();
			tokens.add(new Token(type, text, pinyin));
		} else {
			tokens.add(new Token(type, text, text));
		}
	}
}
