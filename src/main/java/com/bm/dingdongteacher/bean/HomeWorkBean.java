/*
 * Holds a response for a list of homework entries: content, subject, objectId with objectType, the
 * teacher, class name, introduction, and a comment count kept as a string.
 */
package com.bm.dingdongteacher.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeWorkBean implements Serializable {
    /**
     * This serial id is fixed so that stored instances stay readable after the class is
     * recompiled.
     */
    private static final long serialVersionUID = 1885573463972230486L;

    public Data   data;
    public String msg;
    public String code;
    public int    status;

    public static class Data implements Serializable {

        public ArrayList<ListEntity> object;

        public static class ListEntity implements Serializable {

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
            public String introduction;
            public String commentCount;
        }
    }
}
