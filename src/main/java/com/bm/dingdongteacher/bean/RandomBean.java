/*
 * Serializable flat record of four String fields with a fixed serialVersionUID.
 */
package com.bm.dingdongteacher.bean;

import java.io.Serializable;

public class RandomBean implements Serializable {

	private static final long serialVersionUID = -1439266495785026245L;
	public String id;
	public String pid;
	public String title;
	public String level;
}
