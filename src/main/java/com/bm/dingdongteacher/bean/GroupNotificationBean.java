/*
 * Holds a response for group notifications, each with the sender's id, name and avatar, a message,
 * a type, the group id and a status, all kept as strings.
 */
package com.bm.dingdongteacher.bean;

import java.util.List;

public class GroupNotificationBean {

    public Data data;
    public String msg;
    public String code;
    public int status;

    public class Data {

        public List<Object> object;

        public class Object {
            public String userId;
            public String message;
            public String type;
            public String groupId;
            public String userName;
            public String headImg;
            public String status;
        }
    }
}
