/*
 * Converts between bytes, ints, hex text and bit strings for APDU building, and also produces
 * random hex digits and a byte's unsigned value. Hex output is uppercase except in binaryToHex,
 * which yields lowercase.
 */
package com.zalneno.hce.utils;

import java.util.Random;

public class HexUtils {

	/**
	 * 字节数组转16进制字符串
	 * 
	 * @param bytes
	 * @return
	 */
	public static String bytesToHex(byte[] bytes) {
		String str = "";
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xff keeps negative bytes positive, e.g. -1 becomes "ff"; 10 becomes
			// "a", which is padded to "0A".
			String s = Integer.toHexString((0x000000ff & bytes[i]));
			if (s.length() == 1) {
				s = '0' + s;
			}
			str = str + s.toUpperCase();
		}
		return str;
	}

	/**
	 * 16进制字符串转字节数组
	 * 
	 * @param hexStr
	 * @return
	 */
	public static byte[] hexToBytes(String hexStr) {
		// Two characters make one byte, and a trailing odd character is ignored, e.g. "ABC" gives
		// the single byte 0xAB.
		byte[] bytes = new byte[hexStr.length() / 2];
		byte[] hexStrs = hexStr.getBytes();
		byte[] tmpNums = new byte[2];
		for (int i = 0; i < bytes.length; i++) {
			tmpNums[0] = hexStrs[i * 2];
			tmpNums[1] = hexStrs[i * 2 + 1];
			bytes[i] = combineHexDigits(tmpNums[0], tmpNums[1]);
		}
		return bytes;
	}

	/**
	 * 两个16进制字符合成一个字节
	 * 
	 * @param hexDigit1
	 * @param hexDigit2
	 * @return
	 */
	public static byte combineHexDigits(byte hexDigit1, byte hexDigit2) {
		byte high = (byte) (Byte.decode("0x" + new String(new byte[] { hexDigit1 }))
				.byteValue() << 4);
		byte low = Byte.decode("0x" + new String(new byte[] { hexDigit2 }))
				.byteValue();
		// The high nibble sits in bits 4-7 and the low one in bits 0-3, so XOR acts as OR, e.g.
		// 'F' and '3' give 0xF3; a non-hex character makes Byte.decode throw.
		byte combinedByte = (byte) ((high) ^ (low));
		return combinedByte;
	}

	/**
	 * 16进制转int
	 * 
	 * @param hexStr
	 * @return
	 */
	public static int parseHexInt(String hexStr) {
		// Values above 7FFFFFFF, e.g. "FFFFFFFF", do not fit an int and throw
		// NumberFormatException.
		return Integer.valueOf(hexStr, 16).intValue();
	}

	/**
	 * 整型转16进制，不足length长度补0
	 * 
	 * @param integer
	 * @param length
	 * @return
	 */
	public static String toPaddedHex(int integer, int length) {
		String hex = "";
		String s = Integer.toHexString(integer);
		// Pads on the left to length digits, e.g. 1000 with length 8 gives "3e8" plus five zeros,
		// "000003E8". If the hex is longer than length, the array size drops below one and an
		// exception is thrown.
		length -= s.length();
		String[] sA = new String[length + 1];
		for (int i = 0; i < length; i++) {
			sA[i] = "0";
		}
		sA[length] = s;
		for (String i : sA) {
			hex += i;
		}
		return hex.toUpperCase();
	}

	public static String byteToHex(byte b) {
		String s = Integer.toHexString((0x000000ff & b));
		if (s.length() == 1) {
			s = '0' + s;
		}
		return s.toUpperCase();
	}

	/**
	 * 16进制转所有对应的2进制
	 * 
	 * @param hexStr
	 * @return
	 */
	public static String hexToBinary(String hexStr) {
		if ((hexStr == null) || (hexStr.length() % 2 != 0)) {
			return null;
		} else {
			String result = "";
			for (int i = 0; i < hexStr.length();) {
				// i advances inside substring, so each pass turns one hex character into four
				// bits, e.g. "A5" becomes "10100101"; null or odd-length input returns null.
				String a = Integer.toBinaryString(Integer.parseInt(hexStr
						.substring(i, ++i), 16));
				a = "0000" + a;
				result += a.substring(a.length() - 4);
			}
			return result;
		}
	}

	/**
	 * 2进制转十六进制
	 * 
	 * @param binaryStr
	 * @return
	 */
	public static String binaryToHex(String binaryStr) {
		if ((binaryStr == null) || (binaryStr.equals(""))) {
			return null;
		} else {
			if ((binaryStr.length() % 8) != 0) {
				// Pads to the next multiple of 8, e.g. "101" becomes "00000101", which then yields
				// "05".
				binaryStr = StringUtils.padLeft(binaryStr,
						(binaryStr.length() / 8 + 1) * 8);
			}
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < binaryStr.length(); i += 4) {
				int iTmp = 0;
				for (int p = 0; p < 4; p++) {
					iTmp += Integer.parseInt(
							binaryStr.substring(i + p, i + p + 1)) << (4 - p - 1);
				}
				buffer.append(Integer.toHexString(iTmp));
			}
			return buffer.toString();
		}

	}

	/**
	 * 随机16进制
	 * 
	 * @param length
	 * @return
	 */
	public static String randomHex(int length) {
		String hexString = "0123456789ABCDEF";
		Random random = new Random();

		StringBuffer result = new StringBuffer();
		int rn = 0;
		for (int i = 0; i < length; i++) {
			rn = random.nextInt(hexString.length());
			result.append(hexString.charAt(rn));
		}
		return result.toString();
	}

	/**
	 * 按无符号值返回字节
	 * 
	 * @param length
	 * @return
	 */
	public static int encodeBerLength(byte length) {
		// Returns the byte's unsigned value: the low 7 bits, plus 0x80 when bit 7 was set, e.g.
		// (byte) 0x81, which is -127, gives 129.
		int ret = length & 0x7f;
		// 最高位为1时补回0x80
		if ((byte) (length & ~0x7f) != 0) {
			return ret | 0x80;
		} else {
			return ret;
		}
	}

}
