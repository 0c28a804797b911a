/*
 * Holds a response for labels: data.object.labelList gives each label's id, owning teacherId,
 * name, student count, and creation time as a string.
 */
package com.bm.dingdongteacher.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ClassLabelBean implements Serializable {

    /**
     * This is the same value as in ClassBean; the two classes still serialize independently
     * because the class name is part of the stream.
     */
    private static final long serialVersionUID = -6394293487883534281L;

    public Data      data;
    public String    msg;
    public String    code;
    public int       status;

    public static class Data implements Serializable {
        public ObjectData object;

        public static class ObjectData implements Serializable {

            public ArrayList<ListEntity> labelList;

            public static class ListEntity implements Serializable {
                public int    id;
                public int    teacherId;
                public String labelName;
                public int    LabelStuNum;
                public String createTime;
            }
        }
    }
}
