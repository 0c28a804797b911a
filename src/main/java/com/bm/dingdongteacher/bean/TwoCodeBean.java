/*
 * Envelope whose data wraps one inner-class object with three String fields: groupImg, groupName
 * and status.
 */
package com.bm.dingdongteacher.bean;

public class TwoCodeBean {

    public String code;
    public Data data;
    public String msg;
    public int status;

    public class Data {
        public Object object;

        public class Object {

            public String groupImg;
            public String groupName;
            public String status;
        }
    }
}
