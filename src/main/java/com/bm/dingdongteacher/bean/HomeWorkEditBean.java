/*
 * Holds a response for a single homework entry, with the same fields as HomeWorkBean's list
 * entries except introduction.
 */
package com.bm.dingdongteacher.bean;

import java.io.Serializable;

public class HomeWorkEditBean implements Serializable {

    /**
     * This is declared so that Java does not derive a new id whenever a field is added or removed.
     */
    private static final long serialVersionUID = 5050812027630615156L;
    public Data   data;
    public String msg;
    public String code;
    public int    status;

    public static class Data implements Serializable {

        public DataObject object;

        public static class DataObject implements Serializable {
            public String content;
            public String createDate;
            public String status;
            public int    workId;
            public String objectId;
            public int    objectType;
            public String subject;
            public int    teacherId;
            public String teacherName;
            public String className;
            public String commentCount;
        }
    }
}
