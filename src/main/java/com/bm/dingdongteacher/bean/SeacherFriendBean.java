/*
 * Envelope whose data holds a list of user entries. Inside Data the name Object refers to the
 * nested class, so List<Object> holds those entries, not java.lang.Object.
 */
package com.bm.dingdongteacher.bean;

import java.util.List;

public class SeacherFriendBean {

    public String code;
    public Data data;
    public String msg;
    public int status;

    public class Data {
        public List<Object> object;

        public class Object {

            public String id;
            public long phone;
            public String type;
            public String userName;
            public int status;
            public String headImg;
        }
    }
}
