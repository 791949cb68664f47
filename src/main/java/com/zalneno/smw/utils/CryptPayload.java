/*
 * Carries data into and out of CryptoUtil.encryptPayload: the caller sets plainText and optionally
 * a hex key, and the call fills result with hex ciphertext and, when key was null, the newly
 * generated hex key.
 */
package com.zalneno.smw.utils;

public class CryptPayload {
    private String key;
    private String plainText;
    private String result;
    private boolean enabled = true;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getPlainText() {
        return plainText;
    }

    public void setPlainText(String plainText) {
        this.plainText = plainText;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
