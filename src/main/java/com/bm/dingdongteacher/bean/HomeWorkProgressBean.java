/*
 * Holds a response for one homework's progress: data.object repeats the homework's own fields and
 * splits its students into an alreadyRead list and a noRead list.
 */
package com.bm.dingdongteacher.bean;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape, and any field change
 * makes older serialized instances unreadable.
 */
public class HomeWorkProgressBean implements Serializable{

    public String     code;
    public DataBean   data;
    public String     msg;
    public int        status;

    public static class DataBean implements Serializable {

        public ObjectBean object;

        public static class ObjectBean implements Serializable {
            public String                  className;
            public String                  commentCount;
            public String                  objectId;
            public int                     objectType;
            public String                  subject;
            public int                     teacherId;
            public String                  teacherName;
            public int                     workId;
            public List<AlreadyReadBean> alreadyRead;
            public List<NoReadBean>      noRead;

            /**
             * AlreadyReadBean and NoReadBean have identical fields, so which list a student sits
             * in, not any field, tells read from unread.
             */
            public static class AlreadyReadBean implements Serializable {

                public int    id;
                public String isComment;
                public String isRemind;
                public int    sex;
                public int    studentId;
                public String studentName;
                public int    workId;
            }

            /**
             * This is a separate type with the same fields, so code handling both lists must treat
             * the two types apart.
             */
            public static class NoReadBean implements Serializable {

                public int    id;
                public String isComment;
                public String isRemind;
                public int    sex;
                public int    studentId;
                public String studentName;
                public int    workId;
            }
        }
    }
}
