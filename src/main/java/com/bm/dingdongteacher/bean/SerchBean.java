/*
 * Envelope whose data wraps one object holding two lists, one of friend entries and one of group
 * entries. All nested classes are inner, so each needs an enclosing instance, and Object shadows
 * java.lang.Object inside Data.
 */
package com.bm.dingdongteacher.bean;

import java.util.List;

public class SerchBean {

    public String code;
    public Data data;
    public String msg;
    public int status;

    public class Data {
        public Object object;

        public class Object {
            public List<FriendList> friendList;
			public List<GroupList> groupList;

            public class FriendList {

                public String userId;
                public String userName;
                public String rongyunToken;
                public String phone;
                public String headImg;
            }
			public class GroupList{
				public String groupMaster;
				public int  id;
				public String groupImg;
				public String  groupName;
			}
        }
    }
}
