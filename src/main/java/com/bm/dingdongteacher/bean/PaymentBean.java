/*
 * Serializable envelope whose data holds a list of ObjectBean entries, each a flat record of ids,
 * text, dates and amounts. payCount and money are Strings here, so any arithmetic on them needs
 * parsing first.
 */
package com.bm.dingdongteacher.bean;

import java.io.Serializable;
import java.util.List;

public class PaymentBean implements Serializable {

	private static final long serialVersionUID = 1164096140577910085L;

	public String code;
	public DataBean data;
	public String msg;
	public int status;

	public static class DataBean implements Serializable {
	    public List<ObjectBean> object;

	    public static class ObjectBean implements Serializable {
	        public int id;
	        public String title;
	        public String content;
	        public String flag;
	        public String objectId;
	        public String createDate;
	        public int objectType;
	        public String payCount;
	        public int isFee;
	        public int byObjectId;
	        public String endDate;
	        public String money;
	        public String className;
	    }
	}
}
