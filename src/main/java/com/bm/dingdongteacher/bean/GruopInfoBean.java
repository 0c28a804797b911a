/*
 * Holds a response for a single group: its id, name, master and QR code string sit under
 * data.object.
 */
package com.bm.dingdongteacher.bean;

public class GruopInfoBean {

    public Data data;
    public String msg;
    public String code;
    public int status;

    public class Data {

        public Object object;

        public class Object {
            public String groupMaster;
            public String groupQrCode;
            public int id;
            public String groupName;
        }
    }
}
