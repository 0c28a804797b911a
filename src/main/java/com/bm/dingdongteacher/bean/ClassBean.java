/*
 * Holds a response for the teacher's classes. data.object carries a label count next to the class
 * list, and each class has ids, names, a member count, a group id with a groupIsExist flag, and a
 * type string.
 */
package com.bm.dingdongteacher.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ClassBean implements Serializable {

    /**
     * This id is fixed; changing it makes earlier serialized instances unreadable.
     */
    private static final long serialVersionUID = -6394293487883534281L;

    public Data      data;
    public String    msg;
    public String    code;
    public int       status;

    public static class Data implements Serializable {

        public ObjectData object;

        public static class ObjectData implements Serializable {
            public int                    labelNum;
            public ArrayList<ListEntity> classList;

            public static class ListEntity implements Serializable {

                public String groupId;
                public int groupIsExist;
                public int    classesId;
                public String className;
                public int    classNum;
                public int    classMasterId;
                public String classMasterName;
                public String teacherName;
                public String type;
            }
        }
    }
}
