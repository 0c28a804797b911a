/*
 * Serializable code, msg and status envelope whose data carries an ArrayList of ListEntity rows,
 * each a flat record of int ids and flags plus text and time strings. The fixed serialVersionUID
 * is checked on deserialization in place of a value computed from the class shape.
 */
package com.bm.dingdongteacher.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class NotificationBean implements Serializable {

	private static final long serialVersionUID = 3777692185711516639L;

	public String code;
	public Data data;
	public String msg;
	public int status;

	public static class Data implements Serializable {
	    public ArrayList<ListEntity> object;

	    public static class ListEntity implements Serializable {
	        public String createTime;
	        public int id;
	        public int informId;
	        public int informutId;
	        public String introduction;
	        public int isRead;
	        public String title;
	        public int type;
	        public String updateTime;
	        public String content;
	    }
	}
	
}
