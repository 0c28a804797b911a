/*
 * Holds three fixed string arrays of Chinese labels: class names and two sets of names.
 */
package com.bm.dingdongteacher.bean;

public class Cheeses {

    public static final String[] sCheeseStrings = {
            "三年级二班", "清华1班", "街舞速成班"
    };

	public static final String[] mCheeseStrings = {
			"马原","马云","王健林","李彦宏"
	};

	public static final String[] NAMES = new String[] {
			"宋江", "宋江", "卢俊义", "吴用", "公孙胜", "关胜",
	};
}
