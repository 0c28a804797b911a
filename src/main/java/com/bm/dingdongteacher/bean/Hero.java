/*
 * Holds a sortable name entry. The constructor converts the name to pinyin and keeps its first
 * character as an index letter, and compareTo sorts by that letter and then by pinyin.
 */
package com.bm.dingdongteacher.bean;

import com.bm.dingdongteacher.utils.PinYinUtil;

public class Hero implements Comparable<Hero>{
	public int id;
	String name;
	String pyName;
	char firstLetter;

	public String getName() {
		return name;
	}

	public String getPyName() {
		return pyName;
	}

	public char getFirstLetter() {
		return firstLetter;
	}

	public Hero(String name) {
		super();
		this.name = name;
		pyName = PinYinUtil.covertHanziToPinyin(name);
		char c = pyName.charAt(0);

		// Only uppercase A to Z is kept. A lowercase or any other first character becomes '#',
		// which (35) sorts ahead of every letter.
		if (c >= 'A' && c <= 'Z') {
			this.firstLetter = c;
		} else {
			this.firstLetter = '#';
		}
	}

	@Override
	public String toString() {
		return "Hero [name=" + name + ", pyName=" + pyName + ", firstLetter="
				+ firstLetter + "]\n";
	}

	@Override
	public int compareTo(Hero another) {
		return firstLetter == another.firstLetter ? pyName
				.compareTo(another.pyName) : firstLetter
				- another.firstLetter;
	}
}
