/*
 * Carries five strings that are set once through the constructor and afterwards only read, since
 * the class offers getters but no setters.
 */
package com.zalneno.smw.model.realname;

public class EnterpriseVertify {

    private String corname;
    private String corcode;
    private String pername;
    private String peridcard;
    private String permobilenum;

    /**
     * Stores each argument as given without checks, so null or empty values reach the getters
     * unchanged.
     */
    public EnterpriseVertify(String corname, String corcode, String pername, String peridcard, String permobilenum) {
        this.corname = corname;
        this.corcode = corcode;
        this.pername = pername;
        this.peridcard = peridcard;
        this.permobilenum = permobilenum;
    }

    public String getCorname() {
        return corname;
    }

    public String getCorcode() {
        return corcode;
    }

    public String getPername() {
        return pername;
    }

    public String getPeridcard() {
        return peridcard;
    }

    public String getPermobilenum() {
        return permobilenum;
    }
}
