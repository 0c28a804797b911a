/*
 * Five level-named methods each call App.getInstance() and test DEBUG, but every body is empty, so
 * no call prints anything whatever the flag.
 */
package com.bm.dingdongteacher.utils;

import com.bm.dingdongteacher.App;

public class Logger {
	public static void e(String msg, String str) {
		if (App.getInstance().DEBUG) {
		}
	}

	public static void v(String msg, String str) {
		if (App.getInstance().DEBUG) {
		}
	}

	public static void d(String msg, String str) {
		if (App.getInstance().DEBUG) {
		}
	}

	public static void i(String msg, String str) {
		if (App.getInstance().DEBUG) {
		}
	}

	public static void w(String msg, String str) {
		if (App.getInstance().DEBUG) {
		}
	}
}
