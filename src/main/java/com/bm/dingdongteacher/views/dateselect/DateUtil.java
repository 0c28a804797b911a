/*
 * Calendar-based helpers for today's fields and for month length and first weekday, with months
 * counted 1-12 and converted to Calendar's 0-based months inside.
 */
package com.bm.dingdongteacher.views.dateselect;

import java.util.Calendar;

/**
 * 日期工具
 */
public class DateUtil {

	public static int getYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/**
	 * 当前月份（1-12）
	 */
	public static int getMonth() {
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	/**
	 * 今天是几号
	 */
	public static int getDay() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 今天是几号
	 */
	public static int getCurrentMonthDay() {
		return getDay();
	}

	/**
	 * 某月的天数（month 1-12）
	 */
	public static int getMonthDays(int year, int month) {
		Calendar c = Calendar.getInstance();
		// clear() drops the current time fields, so only the year, month and day set next count.
		c.clear();
		c.set(year, month - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 某月1号是星期几（0=星期日）
	 */
	public static int getWeekDayOfFirst(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so subtracting 1 gives 0-6 with Sunday
		// as 0.
		return c.get(Calendar.DAY_OF_WEEK) - 1;
	}
}
