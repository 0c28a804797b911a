/*
 * The payload half of BaseData: the member as a UserBean plus a list of T.
 */
package com.bm.dingdongteacher.bean;

import java.io.Serializable;
import java.util.List;

public class MapData<T> implements Serializable{
	private static final long serialVersionUID = 2L;
	public UserBean member;
	public List<T> list;
}
