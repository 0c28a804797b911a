/*
 * Envelope whose data wraps one ObjectBean of per-category counts and matching lists of people.
 * All five lists use EarlyListBean as their element type, so every entry, including those in
 * noSignList, exposes status and createTime.
 */
package com.bm.dingdongteacher.bean;

import java.util.List;

public class SignInBean1 {

    public String code;
    public DataBean data;
    public String msg;
    public int status;

    public static class DataBean {
        public ObjectBean object;

        public static class ObjectBean {
            /**
             * The counts are separate fields from the lists; nothing here ties leaveNum to
             * leaveList.size(), so the two can differ.
             */
            public int leaveNum;
            public int earlyNum;
            public int lateNum;
            public int errNum;
            public int classNum;
            public int noSignNum;
            /**
             * The element type is EarlyListBean. LateListBean below has the same fields but is a
             * distinct type, so code that expects LateListBean cannot take these entries directly.
             */
            public List<EarlyListBean> lateList;
            public List<EarlyListBean> earlyList;
            public List<EarlyListBean> errList;
            public List<EarlyListBean> leaveList;
            public List<EarlyListBean> noSignList;

            public static class LateListBean {

                public int status;
                public String createTime;
                public String name;
                public String nickName;
                public String phone;
                public int studentId;
                public int userId;
            }
            public static class EarlyListBean {

                public int status;
                public String createTime;
                public String name;
                public String nickName;
                public String phone;
                public int studentId;
                public int userId;
            }
            public static class ErrListBean {

                public int status;
                public String createTime;
                public String name;
                public String nickName;
                public String phone;
                public int studentId;
                public int userId;
            }
            public static class leaveListBean {

                public int status;
                public String createTime;
                public String name;
                public String nickName;
                public String phone;
                public int studentId;
                public int userId;
            }
            /**
             * Has no status or createTime, unlike the other four entry classes. noSignList uses
             * EarlyListBean, so its entries have a status that stays 0 and a createTime that stays
             * null unless they are set.
             */
            public static class NoSignListBean {

                public String name;
                public String nickName;
                public String phone;
                public int studentId;
                public int userId;
            }
        }
    }
}
