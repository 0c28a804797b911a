/*
 * Plain data holder: a code, msg and status envelope whose data wraps one object of user profile
 * fields and unread counters. Both nested classes are inner, so each instance needs an enclosing
 * one.
 */
package com.bm.dingdongteacher.bean;

public class MarkReadBean {

    public String code;
    public Data data;
    public String msg;
    public int status;

    public class Data {

        public Object object;

        /**
         * Inside Data this class shadows java.lang.Object, so the object field above has this
         * nested type.
         */
        public class Object {
            public int id;
            public String phone;
            public Double balance;
            public int friendNoReadNum;
            public int leaveNoReadNum;
            public int groupNoReadNum;
            public int infromNoReadNum;
            public String rongyunToken;
            public String nickName;
            public String headImg;
            public int isNews;
            public int isSign;
            public int isWork;
            public int isSystem;
            public int isVIP;
            public String vipDate;
            public String status;
        }
    }
}
