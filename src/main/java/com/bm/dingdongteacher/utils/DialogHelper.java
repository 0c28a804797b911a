/*
 * Holds one ProgressDialog per owner, created on first start; showing is skipped for a finishing
 * or destroyed activity, and errors from showing or dismissing are swallowed.
 */
package com.bm.dingdongteacher.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;

/**
 * 加载中对话框：同一个界面只用一个对话框，可以重复开始、重复关闭
 */
public class DialogHelper {

	private Context context;
	private ProgressDialog progressDialog;

	public DialogHelper(Context context) {
		this.context = context;
	}

	public void startProgressDialog() {
		if (isActivityGone()) {
			return;
		}
		try {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(context);
				progressDialog.setMessage("加载中...");
				// Touches outside do not close it, but back still can, since only outside cancel
				// is turned off.
				progressDialog.setCanceledOnTouchOutside(false);
			}
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
		} catch (Exception e) {
			// 界面已不可用时不显示
		}
	}

	public void stopProgressDialog() {
		if (progressDialog == null || !progressDialog.isShowing()) {
			return;
		}
		try {
			progressDialog.dismiss();
		} catch (Exception e) {
			// 窗口已被移除
		}
	}

	private boolean isActivityGone() {
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			if (activity.isFinishing()) {
				return true;
			}
			// isDestroyed exists from API 17, so older devices check isFinishing alone.
			return Build.VERSION.SDK_INT >= 17 && activity.isDestroyed();
		}
		return false;
	}
}
