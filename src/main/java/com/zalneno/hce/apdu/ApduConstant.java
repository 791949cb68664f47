/*
 * Holds constants for the APDU code: an enum naming the command kinds, hex status words, separator
 * strings, a 16-byte fill value and the package name.
 */
package com.zalneno.hce.apdu;

public class ApduConstant {

    public static enum TAG_APDU {
        select, getrand, writebinary, readbinary
    }


    //返回码
    public static String swSuccess = "9000";
    public static String swMemoryFailure = "6581";  //memory failure操作失败
    public static String swInsNotSupported = "6D00"; //INS值不支持
    public static String swWrongLength = "6700";     //长度不对
    public static String swRefDataInvalid = "6984";  // 操作码无效
    public static String swIncorrectData = "6988";      //参数不对
    public static String swFileNotFound = "6A82";    //文件没找到

    /**
     * Replacing this separator with the empty replacement string removes the spaces from a hex
     * string.
     */
    public static String SEPARATOR = " ";   //分隔符
    public static String SEPARATOR_REPLACEMENT = "";        //空字符串

    /**
     * Thirty-two hex characters, which is 16 bytes once decoded.
     */
    public static String unusedBytes = "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";    //16字节
    public static String packageName = "com.zalneno.hce";   //包名

}
