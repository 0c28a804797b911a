/*
 * Serializable bank choice with id, name and logo, where each getter returns an empty string
 * instead of null.
 */
package com.bm.dingdongteacher.bean;

import java.io.Serializable;

/**
 * 可选银行（accountBalance/getbankList 的 data.object 数组中的一项）
 */
public class BankListBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String bankId;
	private String bankName;
	private String bankLogo;

	public String getBankId() {
		return bankId == null ? "" : bankId;
	}

	public String getBankName() {
		return bankName == null ? "" : bankName;
	}

	public String getBankLogo() {
		return bankLogo == null ? "" : bankLogo;
	}
}
