/*
 * Encrypts and decrypts text with Triple DES and writes ciphertext as lowercase hex.
 * encryptPayload uses the payload's own key, generating one when none is given, and rethrows any
 * failure. encrypt and decrypt derive their key from the UTF-8 bytes of secretKeyHex, use ECB mode
 * with PKCS5 padding, and return an empty string on any failure.
 */
package com.zalneno.smw.utils;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {

    public static String algorithm = "DESede";

    public static int keySize = 168;

    private static final char[] hexDigits = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    public static String secretKeyHex = "REPLACE_WITH_DESEDE_SECRET_KEY_PLACEHOLDER";

    public static void encryptPayload(CryptPayload payload) throws Exception {
        try {
            String plainText = payload.getPlainText();
            String keyHex = payload.getKey();
            SecretKey secretKey;
            if (keyHex == null) {
                KeyGenerator keyGen = KeyGenerator.getInstance(algorithm);
                //创建密钥
                keyGen.init(keySize);
                secretKey = keyGen.generateKey();
                payload.setKey(toHex(secretKey.getEncoded()));
            } else {
                byte[] key = fromHex(keyHex);
                secretKey = new SecretKeySpec(key, algorithm);
            }

            // Only the algorithm name is given here, so mode and padding are the provider's
            // defaults, unlike the explicit transformation in encrypt and decrypt.
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] cipherBytes = cipher.doFinal(plainText.getBytes());
            payload.setResult(toHex(cipherBytes));
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    public static String encrypt(String input) {
        try {
            // DESedeKeySpec takes the first 24 bytes of the key string and throws if there are
            // fewer, which ends in the empty return.
            DESedeKeySpec spec = new DESedeKeySpec(secretKeyHex.getBytes("UTF-8"));
            SecretKey secretKey = SecretKeyFactory.getInstance("DESede").generateSecret(spec);

            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);

            return toHex(cipher.doFinal(input.getBytes()));
        } catch (Exception e) {
            return "";
        }
    }

    public static String decrypt(String input) {
        String result = "";
        try {
            byte[] cipherByte = fromHex(input);
            //生成key
            DESedeKeySpec spec = new DESedeKeySpec(secretKeyHex.getBytes("UTF-8"));
            SecretKey secretKey = SecretKeyFactory.getInstance("DESede").generateSecret(spec);

            //解密
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            byte[] resultBytes = cipher.doFinal(cipherByte);
            result = new String(resultBytes);
        } catch (Exception e) {
            // Bad hex, a wrong key or bad padding all give an empty string, the same result as
            // decrypting an encrypted empty string.
            result = "";
        }
        return result;
    }

    private static String toHex(byte[] data) {
        final int size = data.length;
        final StringBuilder hexString = new StringBuilder(size * 2);
        for (int i = 0; i < size; i++) {
            // High nibble first, then low; the & 0x0f removes sign extension, e.g. byte -91 (0xA5)
            // gives 'a' then '5'.
            hexString.append(hexDigits[(data[i] >> 4) & 0x0f]);
            hexString.append(hexDigits[data[i] & 0x0f]);
        }
        return hexString.toString();
    }

    private static byte[] fromHex(String hex) {
        final byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Each pair is parsed as base 16, e.g. "ff" gives 255, cast to byte -1; a non-hex pair
            // throws NumberFormatException.
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
