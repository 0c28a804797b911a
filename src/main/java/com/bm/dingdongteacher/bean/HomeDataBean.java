/*
 * Holds a response for the home screen: data.object combines an int named singMap with three lists
 * covering leave requests, per-class counts, and notices.
 */
package com.bm.dingdongteacher.bean;

import java.util.List;

public class HomeDataBean {

    public DataBean data;
    public String   msg;
    public String   code;
    public int      status;

    public static class DataBean {

        public ObjectBean object;

        /**
         * Every nested class here is static, so each can be created without an enclosing instance,
         * unlike the inner classes in AllmenberBean.
         */
        public static class ObjectBean {
            public int singMap;
            public List<LeaveMapBean>    leaveMap;
            public List<ClassListBean>   classList;
            public List<InformMapBean> informMap;

            /**
             * Dates and the creation time stay raw strings, and status is an int code that is not
             * interpreted here.
             */
            public static class LeaveMapBean {
                public int    leaveId;
                public int    studentId;
                public String studentName;
                public String className;
                public String teacherName;
                public int  teacherId;
                public String beginDate;
                public String endDate;
                public String reason;
                public int status;
                public String createTime;
            }

            /**
             * Per class, it holds classNum next to the late, early-leave and leave counts, all as
             * ints.
             */
            public static class ClassListBean {
                public int id;
                public int    classesId;
                public String className;
                public int    classNum;
                public int    lateNum;
                public int    leaveEarlyNum;
                public int leaveNum;
            }

            /**
             * A notice with title, introduction and full content; type is an int code and both
             * timestamps are raw strings.
             */
            public static class InformMapBean {
                public String content;
                public String title;
                public String introduction;
                public int informId;
                public int type;
                public String createTime;
                public int isRead;//是否已读（0：未读，1:已读）
                public String updateTime;
            }
        }
    }
}
