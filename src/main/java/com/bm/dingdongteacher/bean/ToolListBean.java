/*
 * Envelope whose data holds a list of tool entries. Inside Data, Object names the nested class, so
 * List<Object> is a list of those entries.
 */
package com.bm.dingdongteacher.bean;

import java.util.List;

public class ToolListBean {

    public String code;
    public Data data;
    public String msg;
    public int status;

    public class Data {
        public List<Object> object;

        public class Object {

            public int id;
            public String toolName;
            public String icon;
            public String way;
            public String linkURL;
        }
    }
}
