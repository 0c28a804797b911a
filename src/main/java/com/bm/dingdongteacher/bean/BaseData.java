/*
 * Generic response wrapper whose data holds a member and a list of T through MapData.
 */
package com.bm.dingdongteacher.bean;

import java.io.Serializable;

public class BaseData<T> implements Serializable {
	private static final long serialVersionUID = 1L;
	public String status;
	public String msg;
	public MapData<T> data;
}
