/*
 * Holds a response for one user's name, avatar, id and phone; the phone is a long, so leading
 * zeros are not kept.
 */
package com.bm.dingdongteacher.bean;

public class LateInfoBean {

    public Data data;
    public String msg;
    public String code;
    public int status;

    public class Data {

        public Object object;

        public class Object {
            public String userName;
            public String headImg;
            public long phone;
            public String id;
        }
    }
}
