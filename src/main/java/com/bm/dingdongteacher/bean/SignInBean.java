/*
 * Envelope whose data holds a list of ObjectBean entries, each with an int status and name and
 * createTime strings.
 */
package com.bm.dingdongteacher.bean;

import java.util.List;

public class SignInBean {

    public String code;
    public DataBean data;
    public String msg;
    public int status;

    public static class DataBean {
        public List<ObjectBean> object;

        public static class ObjectBean {

            public int status;
            public String name;
            public String createTime;
        }
    }
}
