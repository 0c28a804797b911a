/*
 * Holds a response for choosing homework recipients: data.object lists every class with its master
 * and teacher names, and every label with its own student list.
 */
package com.bm.dingdongteacher.bean;

import java.io.Serializable;
import java.util.List;

public class HomeWorkRecipientBean implements Serializable{
    private static final long serialVersionUID = 9001500005880600448L;

    public DataBean data;
    public String   msg;
    public String   code;
    public int      status;

    public static class DataBean implements Serializable {

        public ObjectBean object;

        public static class ObjectBean implements Serializable {
            public List<AllClassBean> allClass;
            public List<AllLabelBean> allLabel;

            public static class AllClassBean implements Serializable {

                public int    classMasterId;
                public String classMasterName;
                public String className;
                public int    classesId;
                public String teacherName;
            }

            /**
             * Each label carries its students inline in stuList, next to its id, name and
             * teacherId.
             */
            public static class AllLabelBean implements Serializable {

                public int    id;
                public String labelName;
                public int    teacherId;
                public List<StuListBean> stuList;

                /**
                 * Each entry holds an id, a studentId and a classlabelId; nothing here checks that
                 * classlabelId matches the id of the enclosing label.
                 */
                public static class StuListBean implements Serializable {

                    public int    classlabelId;
                    public int    id;
                    public String name;
                    public int    sex;
                    public int    studentId;
                }
            }
        }
    }
}
