/*
 * Holds the header fields and data of one APDU command as strings, set and read through plain
 * accessors with no parsing or checks.
 */
package com.zalneno.hce.apdu;

public class ApduCommand {

    private String cla;
    private String ins;
    private String p1;
    private String p2;
    private String lc;
    private String data;

    public String getCla() {
        return cla;
    }

    public void setCla(String cla) {
        this.cla = cla;
    }

    public String getIns() {
        return ins;
    }

    public void setIns(String ins) {
        this.ins = ins;
    }

    public String getP1() {
        return p1;
    }

    public void setP1(String p1) {
        this.p1 = p1;
    }

    public String getP2() {
        return p2;
    }

    public void setP2(String p2) {
        this.p2 = p2;
    }

    public String getLc() {
        return lc;
    }

    public void setLc(String lc) {
        this.lc = lc;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Data is left out, so only the header fields and Lc appear, and an unset field prints as
        // null.
        return "CLA:" + cla + ",INS:" + ins + ",P1:" + p1 + ",P2:" + p2 + ",LC:" + lc;
    }
}
