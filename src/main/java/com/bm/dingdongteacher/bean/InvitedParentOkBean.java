/*
 * Holds a response for an invitation result whose data.object reports formatPhone, noRegisterPhone
 * and existPhone as strings.
 */
package com.bm.dingdongteacher.bean;

public class InvitedParentOkBean {

    public Data data;
    public String msg;
    public String code;
    public int status;

    public class Data {

        public Object object;

        public class Object {
            public String formatPhone;
            public String noRegisterPhone;
            public String existPhone;
        }
    }
}
