/*
 * Template base for the app's screens: onCreate builds a vertical root with a hidden title bar
 * above the subclass layout, then calls the three hooks in order, so views are found before init
 * uses them. Each instance registers with AppManager for its lifetime and owns a DialogHelper
 * whose progress dialog is closed on destroy. httpPost sends requests through FastHttpHander with
 * this activity as the callback target, and results come back to onHttpOk.
 */
package com.bm.dingdongteacher.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.dingdongteacher.AppManager;
import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.utils.DialogHelper;
import com.bm.dingdongteacher.utils.constant.URLs;

import java.util.LinkedHashMap;

/**
 * 所有界面的基类：标题栏（调用setTitleText等方法后才显示）+ 子类布局，
 * 创建时依次调用 findViews() -> init() -> addListeners()
 */
public abstract class BaseActivity extends FragmentActivity {

	/**
	 * Created before findViews, so subclasses may use it from init onward.
	 */
	protected DialogHelper mDialogHelper;

	private View titleBar;
	private TextView tvTitleBar;
	private TextView tvRightOperate;
	private ImageView ivRightOperate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);

		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		// Inflated against root but not attached, so the layout's own layout params apply; it
		// stays hidden until one of the setters below makes it visible.
		titleBar = inflater.inflate(R.layout.title_bar, root, false);
		titleBar.setVisibility(View.GONE);
		root.addView(titleBar);
		View content = inflater.inflate(inflateContentView(), root, false);
		// Height 0 with weight 1 makes the content fill whatever height the title bar leaves.
		root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		setContentView(root);

		tvTitleBar = (TextView) titleBar.findViewById(R.id.tv_title_bar);
		tvRightOperate = (TextView) titleBar.findViewById(R.id.tv_right_operate);
		ivRightOperate = (ImageView) titleBar.findViewById(R.id.iv_right_operate);
		// Both right-side controls start hidden; setRightOperateText and setRightOperateIcon show
		// them.
		tvRightOperate.setVisibility(View.GONE);
		ivRightOperate.setVisibility(View.GONE);
		titleBar.findViewById(R.id.iv_back_operate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mDialogHelper = new DialogHelper(this);
		// Order matters: init may read the views found here, and listeners are attached last.
		findViews();
		init();
		addListeners();
	}

	/**
	 * 子类重写该方法，返回界面的布局id
	 */
	public abstract int inflateContentView();

	public abstract void findViews();

	public abstract void init();

	public abstract void addListeners();

	/**
	 * 设置标题（同时显示标题栏）
	 */
	public void setTitleText(String title) {
		titleBar.setVisibility(View.VISIBLE);
		tvTitleBar.setText(title);
	}

	/**
	 * 设置标题栏右侧文字
	 */
	public void setRightOperateText(String text) {
		titleBar.setVisibility(View.VISIBLE);
		tvRightOperate.setVisibility(View.VISIBLE);
		tvRightOperate.setText(text);
	}

	/**
	 * 设置标题栏右侧图标
	 */
	public void setRightOperateIcon(int resId) {
		titleBar.setVisibility(View.VISIBLE);
		ivRightOperate.setVisibility(View.VISIBLE);
		ivRightOperate.setImageResource(resId);
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 发送POST请求，结果带着key回到onHttpOk（主线程）
	 *
	 * @param path   相对路径，如 "/teacher/getTeacherInfoByToken"
	 * @param params 表单参数
	 * @param key    回调时 ResponseEntity.getKey() 的值
	 * @param b      未使用
	 */
	public void httpPost(String path, LinkedHashMap<String, String> params, int key, boolean b) {
		InternetConfig config = new InternetConfig();
		// The key travels in the config and comes back on the response entity, so one onHttpOk can
		// tell several requests apart.
		config.setKey(key);
		FastHttpHander.ajax(URLs.ROOT_URL + path, params, config, this);
	}

	/**
	 * httpPost/ajaxForm 的回调，子类按需重写
	 */
	public void onHttpOk(ResponseEntity entity) {
	}

	@Override
	protected void onDestroy() {
		// Dismissing the dialog before the window goes away keeps it from being leaked with the
		// destroyed activity.
		if (mDialogHelper != null) {
			mDialogHelper.stopProgressDialog();
		}
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}
}
