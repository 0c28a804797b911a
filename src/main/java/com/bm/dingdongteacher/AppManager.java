/*
 * Keeps a process-wide static stack of live activities so that all of them can be finished at
 * once; BaseActivity adds itself on create and removes itself on destroy.
 */
package com.bm.dingdongteacher;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Activity栈管理：BaseActivity创建时加入，销毁时移除
 */
public class AppManager {

	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	private AppManager() {
	}

	/**
	 * 单一实例
	 */
	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 添加Activity到栈
	 */
	public void addActivity(Activity activity) {
		// Null and duplicates are skipped, so each activity appears at most once.
		if (activity != null && !activityStack.contains(activity)) {
			activityStack.add(activity);
		}
	}

	/**
	 * 从栈中移除Activity
	 */
	public void removeActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
		}
	}

	/**
	 * 结束所有已记录的Activity
	 */
	public void finishAllActivity() {
		// The stack is copied and cleared before finishing, so the removeActivity calls those
		// activities make later find nothing left to change.
		ArrayList<Activity> activities = new ArrayList<Activity>(activityStack);
		activityStack.clear();
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
