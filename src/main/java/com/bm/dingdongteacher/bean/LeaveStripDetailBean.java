/*
 * Holds a response for one leave request in full: the list entry's fields plus the parent's name,
 * relation, userId, phone and avatar.
 */
package com.bm.dingdongteacher.bean;

import java.io.Serializable;

public class LeaveStripDetailBean implements Serializable {

    /**
     * This serial id is fixed so that serialized instances stay readable after recompiling.
     */
    private static final long serialVersionUID = 7212019142072347087L;

    public DataBean data;
    public String   msg;
    public String   code;
    public int      status;

    public static class DataBean implements Serializable {

        public ObjectBean object;

        public static class ObjectBean implements Serializable {
            public String createTime;
            public String reason;
            public String endDate;
            public String beginDate;
            public String studentName;
            public String className;
            public String headImg;
            public String parentName;
            public String relation;
            /**
             * phone is a long, so it holds digits only and drops any leading zero.
             */
            public long phone;
            public String userId;
            public int teacherId;
            public int leaveId;
            public int studentId;
            public int status;
        }
    }
}
