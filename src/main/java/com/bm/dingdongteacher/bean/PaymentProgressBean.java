/*
 * Envelope whose data wraps one ObjectBean: a single record's details plus two lists that split
 * its per-student entries into alreadyPayList and noPayList. The two entry classes have the same
 * fields except payTime, which only AlreadyPayListBean has.
 */
package com.bm.dingdongteacher.bean;

import java.util.List;

public class PaymentProgressBean {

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
            /**
             * payCount and money are Strings, so totals must be parsed before use; nothing here
             * ties payCount to the sizes of the two lists below.
             */
            public String payCount;
            public int isFee;
            public int byObjectId;
            public String endDate;
            public String money;
            public String className;
            public List<AlreadyPayListBean> alreadyPayList;
            public List<NoPayListBean> noPayList;

            /**
             * status, type, isSee, isRemind and price are Strings, so checks on them compare text,
             * not numbers.
             */
            public static class AlreadyPayListBean {

                public int payId;
                public int studentId;
                public String status;
                public int payNoteId;
                public String parentName;
                public String relation;
                public String isRemind;
                public String headImg;
                public String studentName;
                public String type;
                public String isSee;
                public String price;
                public String payTime;
                public int userId;
            }

            /**
             * Holds the same fields as AlreadyPayListBean minus payTime. The two are distinct
             * types, so an entry moving from one list to the other has to be copied field by
             * field.
             */
            public static class NoPayListBean {

                public int payId;
                public int studentId;
                public String status;
                public int payNoteId;
                public String parentName;
                public String relation;
                public String isRemind;
                public String headImg;
                public String studentName;
                public String type;
                public String isSee;
                public String price;
                public int userId;
            }
        }
    }
}
