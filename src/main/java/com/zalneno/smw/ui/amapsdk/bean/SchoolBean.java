/*
 * Holds one school as Gson builds it from an entry of QuerySchoolResp's list, matching each JSON
 * key to the field of the same name.
 */
package com.zalneno.smw.ui.amapsdk.bean;

/**
 * One school of the school-district map. school_latlon is "longitude,latitude"; h5_url, when set,
 * is the school's page.
 */
public class SchoolBean {

    /**
     * 0 when the entry has no id.
     */
    private int id;
    private String school_name;
    /**
     * Filled only from a key spelled exactly school_adress.
     */
    private String school_adress;
    /**
     * Both coordinates are one text. To get numbers, split at the comma: "106.7,26.6" gives
     * longitude 106.7 and latitude 26.6. MapUtils.goToNaviActivity takes them in the reverse
     * order, latitude first.
     */
    private String school_latlon;
    private String h5_url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSchool_name() {
        return school_name;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    public String getSchool_adress() {
        return school_adress;
    }

    public void setSchool_adress(String school_adress) {
        this.school_adress = school_adress;
    }

    public String getSchool_latlon() {
        return school_latlon;
    }

    public void setSchool_latlon(String school_latlon) {
        this.school_latlon = school_latlon;
    }

    public String getH5_url() {
        return h5_url;
    }

    public void setH5_url(String h5_url) {
        this.h5_url = h5_url;
    }
}
