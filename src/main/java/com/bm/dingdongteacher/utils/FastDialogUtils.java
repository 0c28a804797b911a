/*
 * Singleton without state that builds and shows stock dialogs: an AlertDialog confirmation whose
 * positive button forwards to a View.OnClickListener, a one-button notice, and a bottom
 * PopupWindow of three text rows for picking a photo source. Each method shows its dialog at once
 * and returns nothing, so callers do not get a handle to dismiss it.
 */
package com.bm.dingdongteacher.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 常用对话框：确认对话框、单按钮提示框、选择头像弹窗。对话框点击按钮后自行关闭
 */
public class FastDialogUtils {

	/**
	 * There are no other fields, so the single instance serves as a shared entry point.
	 */
	private static FastDialogUtils instance;

	private FastDialogUtils() {
	}

	public static synchronized FastDialogUtils getInstance() {
		if (instance == null) {
			instance = new FastDialogUtils();
		}
		return instance;
	}

	/**
	 * 带标题的确认对话框：点取消关闭，点确认执行listener后关闭
	 */
	public void createCustomDialog(Context context, String title, String message, String cancelText,
			String confirmText, final View.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		// With a null listener the negative button still closes the dialog, since AlertDialog
		// buttons dismiss after any click.
		builder.setNegativeButton(cancelText, null);
		builder.setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					// The View.OnClickListener receives the pressed Button, looked up from the
					// dialog by the which value.
					listener.onClick(((AlertDialog) dialog).getButton(which));
				}
			}
		});
		builder.show();
	}

	/**
	 * 确认对话框（无标题，按钮为"取消"/"确认"）
	 */
	public void createCustomDialog(Context context, String message, View.OnClickListener listener) {
		// A null title leaves the dialog without a title.
		createCustomDialog(context, null, message, "取消", "确认", listener);
	}

	/**
	 * 只有一个"确定"按钮的提示框
	 */
	public void createSingleButtonDialog(Context context, String message) {
		// With a null listener, "确定" just closes the dialog.
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton("确定", null).show();
	}

	/**
	 * 选择头像：拍照 / 从相册选择 / 取消，从屏幕底部弹出
	 */
	public void initHeadPopupWindow(Activity activity, View parent, final View.OnClickListener cameraListener,
			final View.OnClickListener galleryListener) {
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		// The last argument makes the popup focusable, so it takes key events such as back and
		// closes on them.
		final PopupWindow popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		layout.addView(createItem(activity, "拍照", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing before calling the listener removes the popup even if the listener
				// opens another screen or throws.
				popupWindow.dismiss();
				if (cameraListener != null) {
					cameraListener.onClick(v);
				}
			}
		}));
		layout.addView(createItem(activity, "从相册选择", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if (galleryListener != null) {
					galleryListener.onClick(v);
				}
			}
		}));
		layout.addView(createItem(activity, "取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		}));
		// Older platform versions dismiss a popup on outside touch only when it has a background,
		// hence the transparent one.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
		// Shown at the bottom of parent's window with no offset, full width as set in the
		// constructor.
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	private TextView createItem(Context context, String text, View.OnClickListener listener) {
		TextView item = new TextView(context);
		// 15dp converted to pixels for the current screen density, e.g. 45px at density 3.0.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
				context.getResources().getDisplayMetrics());
		item.setText(text);
		item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		item.setTextColor(Color.BLACK);
		item.setGravity(Gravity.CENTER);
		item.setPadding(padding, padding, padding, padding);
		item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		item.setOnClickListener(listener);
		return item;
	}
}
