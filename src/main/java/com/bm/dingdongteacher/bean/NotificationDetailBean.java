/*
 * Serializable envelope whose data wraps one ObjectBean: a single item's text, int flags, time
 * strings and a list of Imgs entries. No serialVersionUID is declared, so Java computes one from
 * the class shape and any field change alters it.
 */
package com.bm.dingdongteacher.bean;

import java.io.Serializable;
import java.util.List;

public class NotificationDetailBean implements Serializable {

	public String code;
	public DataBean data;
	public String msg;
	public int status;

	public static class DataBean implements Serializable {
	    public ObjectBean object;

	    public static class ObjectBean implements Serializable {
	        public String createTime;
	        public int informId;
	        public int informutId;
	        public int isCollection;
	        public int isRead;
	        public String title;
	        public int type;
	        public String updateTime;
	        public String adverImg;
			public String content;
	        public List<Imgs> imgs;
	        /**
	         * Non-static inner class, so each Imgs keeps a reference to its enclosing ObjectBean,
	         * and serialization writes that reference along with it.
	         */
	        public class Imgs implements Serializable {
	            public int id;
	            public String img;
	            public int isVerify;
	            public String link;
	            public int location;
	            public String title;
	            public int type;
	        }
	    	}
	}
}
