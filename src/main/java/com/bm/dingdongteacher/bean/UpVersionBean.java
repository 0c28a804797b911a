/*
 * Envelope whose data wraps one record with a long createTime, String name and version fields, a
 * downloadLink and int fields. Both nested classes are inner and need an enclosing instance.
 */
package com.bm.dingdongteacher.bean;

public class UpVersionBean {

    public String code;
    public Data data;
    public String msg;
    public int status;

    public class Data {
        public Object object;

        public class Object {

            public long createTime;
            public String downloadLink;
            public int id;
            public int isDelete;
            public String name;
            public int type;
            public String version;
            public String versionDes;
        }
    }
}
