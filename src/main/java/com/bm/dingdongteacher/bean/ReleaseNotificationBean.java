/*
 * Serializable envelope whose data carries an ArrayList of ListEntity items, each a flat record of
 * text fields and int flags. Unset Strings stay null and unset ints stay 0.
 */
package com.bm.dingdongteacher.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ReleaseNotificationBean implements Serializable {

	private static final long serialVersionUID = -1981791164511590386L;

	public String code;
	public Data data;
	public String msg;
	public int status;

	public static class Data implements Serializable {
	    public ArrayList<ListEntity> object;

	    public static class ListEntity implements Serializable {
	        public int informId;
	        public String introduction;
	        public int isSend;
	        public String title;
	        public int type;
	        public String content;
	        public String createTime;
	    }
	}
}
