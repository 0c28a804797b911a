/*
 * Finds a child view inside a list item and memoizes the lookup in a SparseArray stored as the
 * item root's tag, so repeated calls for the same item skip findViewById.
 */
package com.bm.dingdongteacher.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表条目中查找子控件，查找结果缓存在条目根布局的tag中
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		Object tag = view.getTag();
		if (tag != null && !(tag instanceof ViewCache)) {
			// tag 已被别处使用，直接查找
			return (T) view.findViewById(id);
		}
		ViewCache cache = (ViewCache) tag;
		if (cache == null) {
			cache = new ViewCache();
			view.setTag(cache);
		}
		View childView = cache.views.get(id);
		// A missing id is not cached, so it is searched again on each call.
		if (childView == null) {
			childView = view.findViewById(id);
			if (childView != null) {
				cache.views.put(id, childView);
			}
		}
		return (T) childView;
	}

	private static class ViewCache {
		SparseArray<View> views = new SparseArray<View>();
	}
}
