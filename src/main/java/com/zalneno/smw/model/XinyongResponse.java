/*
 * Reply shape of three strings and a nested score of five integers plus a double total.
 */
package com.zalneno.smw.model;

public class XinyongResponse {

    public String time;
    public String code;
    public String message;
    public UserScore userScore;

    public class UserScore {

        public int sftz;
        public int lynl;
        public int xyjl;
        public int xwph;
        public int sjgx;
        public double total;

    }

}
