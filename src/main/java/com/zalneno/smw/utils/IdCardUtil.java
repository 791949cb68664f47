/*
 * Checks a Chinese resident ID number of 15 or 18 characters and returns "YES" or a Chinese error
 * message. A 15-character number is first turned into a 17-digit body by inserting the century
 * "19". The body is then checked for digits only, a real birth date inside a time window, and a
 * known region prefix. For 18 characters the last one must also match the check character computed
 * from weights Wi and table Ai. Checks run in a fixed order and the first failure returns, so the
 * message always names the earliest check that failed.
 */
package com.zalneno.smw.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 身份证验证
 */
public class IdCardUtil {
    /**
     * Keys are two-digit region prefixes. This file only tests whether a key is present and never
     * reads the names.
     */
    static final HashMap<String, String> PROVINCE_NAMES = new HashMap<String, String>();

    static {
        // <省、直辖市、自治区...>代码表
        PROVINCE_NAMES.put("11", "北京");
        PROVINCE_NAMES.put("12", "天津");
        PROVINCE_NAMES.put("13", "河北");
        PROVINCE_NAMES.put("14", "山西");
        PROVINCE_NAMES.put("15", "内蒙古");
        PROVINCE_NAMES.put("21", "辽宁");
        PROVINCE_NAMES.put("22", "吉林");
        PROVINCE_NAMES.put("23", "黑龙江");
        PROVINCE_NAMES.put("31", "上海");
        PROVINCE_NAMES.put("32", "江苏");
        PROVINCE_NAMES.put("33", "浙江");
        PROVINCE_NAMES.put("34", "安徽");
        PROVINCE_NAMES.put("35", "福建");
        PROVINCE_NAMES.put("36", "江西");
        PROVINCE_NAMES.put("37", "山东");
        PROVINCE_NAMES.put("41", "河南");
        PROVINCE_NAMES.put("42", "湖北");
        PROVINCE_NAMES.put("43", "湖南");
        PROVINCE_NAMES.put("44", "广东");
        PROVINCE_NAMES.put("45", "广西");
        PROVINCE_NAMES.put("46", "海南");
        PROVINCE_NAMES.put("50", "重庆");
        PROVINCE_NAMES.put("51", "四川");
        PROVINCE_NAMES.put("52", "贵州");
        PROVINCE_NAMES.put("53", "云南");
        PROVINCE_NAMES.put("54", "西藏");
        PROVINCE_NAMES.put("61", "陕西");
        PROVINCE_NAMES.put("62", "甘肃");
        PROVINCE_NAMES.put("63", "青海");
        PROVINCE_NAMES.put("64", "宁夏");
        PROVINCE_NAMES.put("65", "新疆");
        PROVINCE_NAMES.put("71", "台湾");
        PROVINCE_NAMES.put("81", "香港");
        PROVINCE_NAMES.put("82", "澳门");
        PROVINCE_NAMES.put("91", "国外");
    }

    /**
     * 功能：身份证的有效验证
     *
     * @param idCard 身份证号码
     * @return 有效：返回"YES" 无效：返回错误信息
     */
    public static String validateIdCard(String idCard) {
        // Ai is indexed by the weighted sum modulo 11. For example, a remainder of 2 selects "x".
        String[] Ai = {"1", "0", "x", "9", "8", "7", "6",
                "5", "4", "3", "2"};
        // Wi gives the weights for body positions 0-16. The weights add up to 100, so the sum is
        // at most 900 and cannot overflow.
        String[] Wi = {"7", "9", "10", "5", "8", "4", "2", "1",
                "6", "3", "7", "9", "10", "5", "8", "4", "2"};
        String Ai_18 = "";
        int sum = 0;
        // 非15位或18位身份证号码
        if (idCard.length() != 15 && idCard.length() != 18) {
            // The check uses idCard.length(), so idCard must be non-null.
            return "身份证号码长度应该为15位或18位。";
        }
        // 15位转18位
        if (idCard.length() == 18) {
            // Only the first 17 characters form the body. This keeps the last character out of the
            // digit test, so an 18th character of "X" is allowed.
            Ai_18 = idCard.substring(0, 17);
        } else if (idCard.length() == 15) {
            // For example, 123456780101001 becomes 12345619780101001, a 17-character body with
            // birth year 1978.
            Ai_18 = idCard.substring(0, 6) + "19"
                    + idCard.substring(6, 15);
        }
        // 数字验证
        if (!isDigits(Ai_18)) {
            // "[0-9]*" accepts ASCII digits only, so the later parseInt calls on substrings of the
            // body cannot fail on non-digits.
            return "身份证15位号码都应为数字 ; 18位号码除最后一位外，都应为数字。";
        }
        // 出生年月是否有效
        String strYear = Ai_18.substring(6, 10); // 年份
        // The birth date takes body positions 6-9 for the year, 10-11 for the month and 12-13 for
        // the day.
        String strMonth = Ai_18.substring(10, 12); // 月份
        String strDay = Ai_18.substring(12, 14); // 日期
        if (!isValidBirthDate(strYear + "-" + strMonth + "-" + strDay)) {
            return "身份证生日无效。";
        }
        GregorianCalendar gc = new GregorianCalendar();
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");

        try {
            //判断出生日期是否在有效范围内
            if ((gc.get(Calendar.YEAR) - Integer.parseInt(strYear)) > 150
                    || (gc.getTime().getTime() - s.parse(
                    strYear + "-" + strMonth + "-" + strDay).getTime()) < 0) {
                // This rejects a birth year more than 150 calendar years before the current year,
                // or a date after now. If parsing throws, the exception is printed and validation
                // goes on as if the date were in range.
                return "身份证生日不在有效范围。";
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (Integer.parseInt(strMonth) > 12 || Integer.parseInt(strMonth) == 0) {
            return "身份证月份无效";
        }
        if (Integer.parseInt(strDay) > 31 || Integer.parseInt(strDay) == 0) {
            return "身份证日期无效";
        }
        // 地区码是否有效
        if (PROVINCE_NAMES.get(Ai_18.substring(0, 2)) == null) {
            // The first two digits must be a key of PROVINCE_NAMES.
            return "身份证地区编码错误。";
        }
        // 判断最后一位(身份证验证算法)
        for (int i = 0; i < 17; i++) {
            // Multiplies each of the 17 body digits by its weight and adds the results.
            sum = sum + Integer.parseInt(String.valueOf(Ai_18.charAt(i)))
                    * Integer.parseInt(Wi[i]);

        }

        // The computed 18-character number is used only for the comparison below and is never
        // returned.
        Ai_18 = Ai_18 + Ai[sum % 11];
        // 判断最后一位
        if (idCard.length() == 18) {
            // The comparison ignores case, so a trailing x or X both match the lowercase x in Ai.
            if (!Ai_18.equalsIgnoreCase(idCard)) {
                // For 18-character input, the number is valid only if it equals the computed one,
                // letters compared ignoring case.
                return "身份证无效，不是合法的身份证号码";
            } else {
                return "YES";
            }
        } else {
            // A 15-character number has no check character, so passing the earlier checks is
            // enough.
            return "YES";
        }
    }

    /**
     * The February slot is never read, because isValidBirthDate works out February from the
     * leap-year rule.
     */
    final static int[] DAYS_IN_MONTH = {31, 28, 31, 30, 31, 30, 31, 31, 30,
            31, 30, 31};

    /***
     * 功能：判断字符串是否为数字
     *
     * @param str
     * @return 是数字返回true，否则返回false
     */
    private static boolean isDigits(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher matcher = pattern.matcher(str);
        if (matcher.matches()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 功能：判断字符串出生日期是否有效,即判断日期是否有效 ； 判断闰年 ； 判断每年的实际天数。
     */
    private static boolean isValidBirthDate(String birthday) {
        // Expects the "yyyy-MM-dd" string built by validateIdCard from parts that are already
        // known to be digits.
        String[] date = birthday.split("-");
        int year = Integer.parseInt(date[0]);
        int month = Integer.parseInt(date[1]);
        int day = Integer.parseInt(date[2]);
        // Years before 1800 are rejected before any month or day checks.
        if (year < 1800) {
            return false;
        }
        if (month > 12 || month <= 0) {
            return false;
        } else if (day <= 0) {
            return false;
        }
        int daysInTheMonth = 0;
        // Century years are leap only when divisible by 400. For example, 1900 has 28 days in
        // February, while 2000 and 1996 have 29.
        boolean isLeapYear = year % 100 == 0 ? (year % 400 == 0) : (year % 4 == 0);
        if (month == 2) {
            daysInTheMonth = 28 + (isLeapYear ? 1 : 0);
        } else {
            daysInTheMonth = DAYS_IN_MONTH[month - 1];
        }
        if (day > daysInTheMonth) {
            return false;
        }
        return true;
    }
}
