/*
 * Application subclass that sets up xUtils in every process and the RongIM client only in the
 * app's main process, which it finds by comparing the package name with the running process name.
 * It exposes itself through the static instance, together with the static rongId and GruopId
 * fields that screens read and write. It also builds one shared set of image display options on
 * first use.
 */
package com.bm.dingdongteacher;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import org.xutils.x;

import java.util.List;

import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imkit.RongIM;

/**
 * 应用入口：初始化xUtils与融云，保存全局的融云用户id和当前群组id
 */
public class App extends Application {

	/**
	 * Assigned in onCreate, so it is null until the Application has been created.
	 */
	public static App instance;
	/** 当前登录用户的融云id */
	public static String rongId;
	/** 当前操作的群组id */
	public static String GruopId;
	/** 是否输出日志 */
	public static boolean DEBUG = false;

	private DisplayImageOptions options;

	public static App getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		x.Ext.init(this);
		// 只在主进程中初始化融云
		if (getApplicationInfo().packageName.equals(getCurProcessName(this))) {
			RongIM.init(this);
		}
	}

	/**
	 * 获得当前进程的名字
	 */
	public static String getCurProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (activityManager != null) {
			List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
			if (processes != null) {
				for (ActivityManager.RunningAppProcessInfo appProcess : processes) {
					// The first running process whose pid equals ours supplies the name.
					if (appProcess.pid == pid) {
						return appProcess.processName;
					}
				}
			}
		}
		// 取不到进程列表时，按应用的默认进程名处理
		return context.getApplicationInfo().processName;
	}

	/**
	 * 图片加载参数（通知详情的轮播图使用）
	 */
	public DisplayImageOptions getOptions() {
		// Built on the first call and reused on every later call.
		if (options == null) {
			options = new DisplayImageOptions.Builder().build();
		}
		return options;
	}
}
