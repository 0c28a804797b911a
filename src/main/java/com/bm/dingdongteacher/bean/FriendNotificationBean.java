/*
 * Holds a response for friend notifications, each with the user's id, name, avatar, token and a
 * status string. Object here is a nested class, not java.lang.Object.
 */
package com.bm.dingdongteacher.bean;

import java.util.List;

public class FriendNotificationBean {

    public Data data;
    public String msg;
    public String code;
    public int status;

    public class Data {

        public List<Object> object;

        public class Object {
            public String userId;
            public String userName;
            public String headImg;
            public String rongyunToken;
            public String status;
        }
    }
}
