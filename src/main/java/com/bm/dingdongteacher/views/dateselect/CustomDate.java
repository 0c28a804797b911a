/*
 * Plain year/month/day holder whose constructor brings any month outside 1-12 back into range; day
 * is stored unchecked.
 */
package com.bm.dingdongteacher.views.dateselect;

/**
 * 日期（月份从1开始）
 */
public class CustomDate {

	public int year;
	public int month;
	public int day;

	public CustomDate(int year, int month, int day) {
		// 月份越界时换算到上一年或下一年
		while (month < 1) {
			// e.g. month 0 becomes 12 of the year before, and month 13 becomes 1 of the next.
			month += 12;
			year--;
		}
		while (month > 12) {
			month -= 12;
			year++;
		}
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}
}
