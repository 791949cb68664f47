/*
 * Carries the outcome of one APDU exchange: a success flag and the hex data or status word the
 * reader kept.
 */
package com.zalneno.hce.apdu;

/**
 * 封装apdu应答
 */
public class ApduResponse {



    private boolean success;
    private String data;


    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
