/*
 * Small static helpers: SDK level, status bar height, phone-number and blank-string checks,
 * digit-to-Chinese-numeral lookup, and server time formatting. Each method stands alone; none
 * share state beyond the two constant tables.
 */
package com.bm.dingdongteacher.utils;

import android.content.Context;
import android.os.Build;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 常用工具方法
 */
public class Tools {

	/**
	 * Eleven digits: a leading 1, a second digit from 3 to 9, then nine more.
	 */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final String[] HAN_ZI = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

	/**
	 * 系统版本号
	 */
	public static int getAndroidSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 状态栏高度（px）
	 */
	public static int getStatusbarHeigth(Context context) {
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			return context.getResources().getDimensionPixelSize(resourceId);
		}
		// Fallback of 25dp rounded to pixels: at density 1.5 this is 37.5 + 0.5 = 38.
		return (int) (25 * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 是否为正确的手机号码（11位，1开头）
	 */
	public static boolean validatePhone(String phone) {
		return phone != null && PHONE.matcher(phone).matches();
	}

	/**
	 * null、空串或只有空白时返回true
	 */
	public static boolean isNull(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 数字转汉字（0-10），如 1 -> "一"
	 */
	public static String getHanZi1(int number) {
		if (number >= 0 && number < HAN_ZI.length) {
			return HAN_ZI[number];
		}
		// Outside 0-10 the plain digits come back, e.g. 11 gives "11" and -1 gives "-1".
		return String.valueOf(number);
	}

	/**
	 * 服务器时间转显示文字：毫秒数或"yyyy-MM-dd HH:mm:ss"转为"yyyy-MM-dd HH:mm"，
	 * 其他格式原样返回，null返回""
	 */
	public static String formatTime(String time) {
		if (time == null) {
			return "";
		}
		String value = time.trim();
		SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		if (value.matches("\\d{10,13}")) {
			long millis = Long.parseLong(value);
			// Ten digits are taken as seconds and scaled to milliseconds; 11 to 13 digits are used
			// as milliseconds as they stand.
			if (value.length() == 10) {
				millis = millis * 1000;
			}
			return out.format(new Date(millis));
		}
		if (value.matches("\\d{4}-\\d{1,2}-\\d{1,2} \\d{1,2}:\\d{1,2}:\\d{1,2}(\\.\\d+)?")) {
			try {
				SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
				// parse(String) stops once the pattern is matched, so a trailing fraction such as
				// ".0" is left unread.
				return out.format(in.parse(value));
			} catch (ParseException e) {
				return time;
			}
		}
		return time;
	}
}
