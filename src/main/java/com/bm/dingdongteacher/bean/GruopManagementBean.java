/*
 * Holds a response for managing one group: data.object bundles a member count, a type string, the
 * group's info and its member list.
 */
package com.bm.dingdongteacher.bean;

import java.util.List;

public class GruopManagementBean {

    public Data data;
    public String msg;
    public String code;
    public int status;

    public class Data {

        public Object object;

        public class Object {
            public int memberNum;
            public GroupInfo groupInfo;
            public String type;
            public List<MemberList> memberList;

            /**
             * This class is inner, not static, so each instance needs an enclosing Object
             * instance; status and isGag arrive as strings.
             */
            public class MemberList {

                public int id;
                public String userId;
                public String userName;
                public String headImg;
                public String rongyunToken;
                public String status;
                public String isGag;
            }

            public class GroupInfo {

                public int id;
                public String groupName;
                public String groupType;
                public int groupUserNum;
                public String groupQrCode;
            }
        }
    }
}
