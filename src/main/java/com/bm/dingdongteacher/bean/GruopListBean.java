/*
 * Holds a response for the list of groups, each with id, name, master, image, creation time as a
 * string, QR code and a member count.
 */
package com.bm.dingdongteacher.bean;

import java.util.List;

public class GruopListBean {

    public Data data;
    public String msg;
    public String code;
    public int status;

    public class Data {
        public List<Object> object;

        public class Object{
            public int id;
            public String groupName;
            public String groupMaster;
            public String groupImg;
            public String createTime;
            public String groupQrCode;
            public int groupUserNum;
        }
    }
}
