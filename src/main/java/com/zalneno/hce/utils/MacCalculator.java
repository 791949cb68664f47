package com.zalneno.hce.utils;

import com.zalneno.hce.apdu.ApduConstant;

public class MacCalculator {
	public static String calculateMac(String data, String diversifiedKey,
			String iv) {
		String initialVector1 = iv;
		// 8位初始向量补齐到16位
		if (iv.length() == 8) {
			initialVector1 += "00000000";
		}

		byte[] _macData = HexUtils.hexToBytes(data.replace(ApduConstant.SEPARATOR, ApduConstant.SEPARATOR_REPLACEMENT));
		byte[] _key = HexUtils.hexToBytes(diversifiedKey.replace(ApduConstant.SEPARATOR, ApduConstant.SEPARATOR_REPLACEMENT));
		byte[] _iv = HexUtils.hexToBytes(initialVector1.replace(ApduConstant.SEPARATOR, ApduConstant.SEPARATOR_REPLACEMENT));

		byte[] smstr = CryptoUtils.Mac.calculate(_macData, _key, _iv);

		String str = HexUtils.bytesToHex(smstr);
		return str.substring(0, 8);
	}
}
