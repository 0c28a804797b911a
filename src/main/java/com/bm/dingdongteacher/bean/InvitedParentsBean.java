/*
 * Mutable row for the invite-parents screen holding a student name and a parent account, both
 * starting as empty strings.
 */
package com.bm.dingdongteacher.bean;

import java.io.Serializable;

/**
 * 邀请家长界面的一行：学生名称和家长账号
 */
public class InvitedParentsBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name = "";
	private String phone = "";

	public InvitedParentsBean() {
	}

	public String getName() {
		return name;
	}

	/**
	 * Setters store what they are given, null included, so the getters stay null-free only until a
	 * null is set.
	 */
	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	@Override
	public String toString() {
		return "InvitedParentsBean{name=" + name + ", phone=" + phone + "}";
	}
}
