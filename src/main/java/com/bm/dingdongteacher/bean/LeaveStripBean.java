/*
 * Holds a response for a list of leave requests, each with student, class and teacher, begin and
 * end dates as strings, a reason, and int codes for status and type.
 */
package com.bm.dingdongteacher.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class LeaveStripBean implements Serializable {

    /**
     * This serial id is fixed so that serialized lists survive recompilation as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 2366630131069488006L;

    public Data   data;
    public String msg;
    public String code;
    public int    status;

    public static class Data implements Serializable {

        public ArrayList<ListEntity> object;

        public static class ListEntity implements Serializable {
            public String createTime;
            public String reason;
            public int    status;
            public String endDate;
            public int    teacherId;
            public String beginDate;
            public int    leaveId;
            public int    studentId;
            public int    type;
            public String studentName;
            public String className;
            public String teacherName;
        }
    }
}
