/*
 * Serializable code, msg and status envelope whose data holds one DataObject of ids, type and text
 * fields. The nested classes are static, so each can be built without an outer instance.
 */
package com.bm.dingdongteacher.bean;

import java.io.Serializable;

public class MyReleaseEditBean implements Serializable {

	private static final long serialVersionUID = -5277514973867503895L;

	public String code;
	public Data data;
	public String msg;
	public int status;

	public static class Data implements Serializable {
	    public DataObject object;

	    public static class DataObject implements Serializable {
	        public int informId;
	        public String objectId;
	        public String title;
	        public String content;
	        public int objectType;
	        public String className;
	    }
	}
}
