/*
 * Serializable favourite notice; title, type, read flag and the two ids are private with getters
 * that map null to an empty string, while updateTime and introduction are public and may be null.
 */
package com.bm.dingdongteacher.bean;

import java.io.Serializable;

/**
 * 收藏的通知（collection/getCollectionByTeacherId 的 data.object 数组中的一项）
 */
public class FavoriteBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	/** 0签到 1学校 2老师 3教育局 4平台 5作业 6请假条 7缴费 */
	private String type;
	public String updateTime;
	public String introduction;
	/** 0未读 1已读 */
	private String isRead;
	private String informId;
	private String informutId;

	public String getTitle() {
		return title == null ? "" : title;
	}

	public String getType() {
		return type == null ? "" : type;
	}

	public String getIsRead() {
		return isRead == null ? "" : isRead;
	}

	public String getInformId() {
		return informId == null ? "" : informId;
	}

	public String getInformutId() {
		return informutId == null ? "" : informutId;
	}
}
