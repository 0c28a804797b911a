/*
 * Holds the array of calendar pages it was given and returns that same array.
 */
package com.bm.dingdongteacher.views.dateselect;

/**
 * 保存日历页
 */
public class CalendarViewAdapter<V> {

	private V[] views;

	public CalendarViewAdapter(V[] views) {
		this.views = views;
	}

	public V[] getAllItems() {
		return views;
	}
}
