/*
 * Holds a response listing classes, each with the students in it. Each student entry repeats its
 * classesId and carries sex and status as ints.
 */
package com.bm.dingdongteacher.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape, and any change to the
 * fields alters it.
 */
public class ClassLabelAddBean implements Serializable{

    public Data data;
    public String msg;
    public String code;
    public int status;

    public static class Data implements Serializable {
        public ArrayList<ListEntity> object;
        public static class ListEntity implements Serializable {

            public int classesId;
            public String className;
            public ArrayList<ListEntity1> stuList;
            public static class ListEntity1 implements Serializable {
                public int classesId;
                public int studentId;
                public String studentName;
                public int sex;
                public int status;
            }
        }
    }
}
