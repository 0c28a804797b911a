/*
 * Holds a response for a member list; each member carries ids, name, avatar, a token, and
 * string-valued status and isGag.
 */
package com.bm.dingdongteacher.bean;

import java.util.List;

public class AllmenberBean {

    public Data data;
    public String msg;
    public String code;
    public int status;

    public class Data {
        public List<Object> object;

        /**
         * Because it is named Object, this class hides java.lang.Object inside Data, so
         * List<Object> above holds members.
         */
        public class Object{

            public int id;
            public String userId;
            public String userName;
            public String headImg;
            public String rongyunToken;
            public String status;
            public String isGag;

        }
    }
}
