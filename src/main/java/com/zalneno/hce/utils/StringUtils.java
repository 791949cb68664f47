/*
 * Static string helpers: left zero padding for HexUtils, integer and decimal tests, emptiness
 * tests and a lenient int parse.
 */
package com.zalneno.hce.utils;

/**
 * 字符串操作工具包
 */
public class StringUtils {
    /**
     * 占位文字
     */
    public static String placeholderText;
    /**
     * 默认值
     */
    public static String defaultText;

    public static String padLeft(String strText, int totalSize) {
		// Prepends zeros until totalSize is reached, e.g. ("101", 8) gives "00000101"; longer
		// input is returned unchanged.
		while (strText.length() < totalSize)
		    strText = new StringBuffer().append("0").append(strText).toString();
		return strText;
    }

    /**
     * 是否是整数
     * 
     * @param strNum
     * @return
     */
    public static boolean isInteger(String strNum) {
	try {
	    Integer.parseInt(strNum);
	} catch (NumberFormatException e) {
	    return false;
	}
	return true;
    }

    /**
     * 是否是小数
     * 
     * @param strNum
     * @return
     */
    public static boolean isDecimal(String strNum) {
	try {
	    Double.parseDouble(strNum);
	    // Only text that parses as a double and contains a dot counts, so "1e5" and "5" are both
	    // false.
	    if (strNum.contains("."))
		return true;
	} catch (NumberFormatException e) {
	    return false;
	}
	return false;
    }

    /**
     * 是数字（包括整数和小数）
     * 
     * @param strNum
     * @return
     */
    public static boolean isNumeric(String strNum) {
	if (isInteger(strNum) || isDecimal(strNum)) {
	    return true;
	} else
	    return false;
    }

    /**
     * 是否为 null 或空串
     */
    public static boolean isEmpty(String str) {
	return str == null || str.length() == 0;
    }

    /**
     * 是否为 null 或只含空白
     */
    public static boolean isBlank(String str) {
	return str == null || str.trim().length() == 0;
    }

    /**
     * 转为整数，不是整数时为 0
     */
    public static int parseInt(String str) {
	try {
	    // Trims first, so " 42 " gives 42; null or any text that is not an integer gives 0.
	    return Integer.parseInt(str.trim());
	} catch (Exception e) {
	    return 0;
	}
    }

}
