/*
 * Holds a response for group search results, each with group id, name, image, master and a status
 * string. The nested Object class hides java.lang.Object inside Data.
 */
package com.bm.dingdongteacher.bean;

import java.util.List;

public class FindGruopBean {

    public Data data;
    public String msg;
    public String code;
    public int status;

    public class Data {
        public List<Object> object;

        public class Object{

            public String groupImg;
            public String status;
            public int groupId;
            public String groupMaster;
            public String groupName;
        }
    }
}
