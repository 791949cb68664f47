/*
 * Computes a 4-byte MAC as 8 hex digits. The hex data, key and IV are turned into bytes after
 * ApduConstant.SEPARATOR is replaced, passed to CryptoUtils.Mac.calculate, and the result is
 * truncated.
 */
package com.zalneno.hce.utils;

import com.zalneno.hce.apdu.ApduConstant;

public class MacCalculator {
	public static String calculateMac(String data, String diversifiedKey,
			String iv) {
		// An 8-digit IV gets eight zeros to reach 8 bytes; any other length is used as given.
		String initialVector = iv;
		// 8位初始向量补齐到16位
		if (iv.length() == 8) {
			initialVector += "00000000";
		}

		byte[] _macData = HexUtils.hexToBytes(data.replace(ApduConstant.SEPARATOR, ApduConstant.SEPARATOR_REPLACEMENT));
		byte[] _key = HexUtils.hexToBytes(diversifiedKey.replace(ApduConstant.SEPARATOR, ApduConstant.SEPARATOR_REPLACEMENT));
		byte[] _iv = HexUtils.hexToBytes(initialVector.replace(ApduConstant.SEPARATOR, ApduConstant.SEPARATOR_REPLACEMENT));

		byte[] macBytes = CryptoUtils.Mac.calculate(_macData, _key, _iv);

		String str = HexUtils.bytesToHex(macBytes);
		return str.substring(0, 8);
	}
}
