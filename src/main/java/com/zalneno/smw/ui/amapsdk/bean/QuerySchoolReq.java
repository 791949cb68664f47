/*
 * Request bean for the nearby-school query: the caller fills a BodyBean with the radius and the
 * centre point and sets it as body. OkHttpProcessor posts the whole object as JSON through Gson,
 * which names each key after its field as written, so renaming a field changes the key the server
 * receives.
 */
package com.zalneno.smw.ui.amapsdk.bean;

/**
 * Asks for the schools within distance (metres, as text) of a point given as longitude and
 * latitude text.
 */
public class QuerySchoolReq extends BaseReq {

    /**
     * A null body is left out of the posted JSON, because Gson skips null fields by default.
     */
    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }

    public static class BodyBean {
        private String distance;
        private String school_lon;
        private String school_lat;

        public String getDistance() {
            return distance;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }

        public String getSchool_lon() {
            return school_lon;
        }

        public void setSchool_lon(String school_lon) {
            this.school_lon = school_lon;
        }

        public String getSchool_lat() {
            return school_lat;
        }

        public void setSchool_lat(String school_lat) {
            this.school_lat = school_lat;
        }
    }
}
