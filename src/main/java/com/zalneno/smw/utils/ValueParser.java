/*
 * Converts loose objects: toInt gives 0 for any non-String or unparsable value. toNonEmptyString
 * turns blank text into null and keeps other text untrimmed.
 */
package com.zalneno.smw.utils;

public class ValueParser {

    public static int toInt(Object obj) {
        int i = 0;
        try {
            i = Integer.parseInt((String) obj);
        } catch (Exception e) {
        }
        return i;
    }

    public static String toNonEmptyString(Object obj) {
        if (obj == null || "".equals(obj.toString().trim())) {
            return null;
        }
        return obj.toString();
    }

}
