/*
 * Envelope whose data wraps a single ObjectBean. Unlike PaymentBean, money here is a primitive
 * double that stays 0 when unset, and none of these classes is Serializable.
 */
package com.bm.dingdongteacher.bean;

public class PaymentEditBean {

    public String code;
    public DataBean data;
    public String msg;
    public int status;

    public static class DataBean {
        public ObjectBean object;

        public static class ObjectBean {

            public int id;
            public String title;
            public String content;
            public String objectId;
            public String createDate;
            public int objectType;
            public int byObjectId;
            public int byObjectType;
            public String endDate;
            public double money;
            public int isFee;
            public String className;
        }
    }
}
