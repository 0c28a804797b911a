/*
 * Serializable withdrawal-account record whose getters turn each missing field into an empty
 * string, so callers can display or compare values without null checks.
 */
package com.bm.dingdongteacher.bean;

import java.io.Serializable;

/**
 * 提现账户（accountBalance/getAccountList 的 data.object 数组中的一项）
 */
public class AccountListBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String bankName;
	private String bankNo;
	private String bankLogo;

	/**
	 * Because null maps to an empty string, an empty id cannot be told apart from a missing one.
	 */
	public String getId() {
		return id == null ? "" : id;
	}

	public String getName() {
		return name == null ? "" : name;
	}

	public String getBankName() {
		return bankName == null ? "" : bankName;
	}

	public String getBankNo() {
		return bankNo == null ? "" : bankNo;
	}

	public String getBankLogo() {
		return bankLogo == null ? "" : bankLogo;
	}
}
