/*
 * Builds an 8-byte MAC from single-DES operations done by the JDK Cipher in ECB mode, with the CBC
 * chaining done by hand.
 */
package com.zalneno.hce.utils;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 卡片安全报文所用的加密算法
 */
public class CryptoUtils {

	/**
	 * PBOC 安全报文 MAC：数据补 80 00.. 到 8 字节整数倍，以 iv 为初值做 DES CBC；
	 * 16 字节密钥时最后一块再用右半密钥解密、左半密钥加密(ISO 9797-1 算法3)。返回 8 字节 MAC。
	 */
	public static class Mac {

		public static byte[] calculate(byte[] data, byte[] key, byte[] iv) {
			// Padding always adds at least one byte, and copyOf fills the rest with zeros. For
			// example, 5 data bytes give 8 bytes with 0x80 at index 5, and 8 data bytes give 16
			// bytes with 0x80 at index 8.
			int len = (data.length / 8 + 1) * 8;
			byte[] padded = Arrays.copyOf(data, len);
			padded[data.length] = (byte) 0x80;

			byte[] left = Arrays.copyOfRange(key, 0, 8);
			// Copying the iv keeps the caller's array unchanged by the XOR below. The key must
			// hold at least 8 bytes.
			byte[] block = Arrays.copyOf(iv, 8);
			for (int i = 0; i < len; i += 8) {
				for (int j = 0; j < 8; j++) {
					block[j] ^= padded[i + j];
				}
				block = des(Cipher.ENCRYPT_MODE, left, block);
			}
			if (key.length >= 16) {
				byte[] right = Arrays.copyOfRange(key, 8, 16);
				block = des(Cipher.DECRYPT_MODE, right, block);
				block = des(Cipher.ENCRYPT_MODE, left, block);
			}
			return block;
		}

		private static byte[] des(int mode, byte[] key, byte[] block) {
			try {
				// ECB with no padding transforms exactly the one 8-byte block passed in.
				Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
				cipher.init(mode, new SecretKeySpec(key, "DES"));
				return cipher.doFinal(block);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
