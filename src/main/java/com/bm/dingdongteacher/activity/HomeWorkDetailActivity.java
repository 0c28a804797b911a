/*
 * Shows one homework item: init reads the "workId" extra and posts it with xUtils, and the JSON
 * reply is parsed by Gson into HomeWorkEditBean whose subject, class name and content fill three
 * text views. A progress dialog covers the request and every callback stops it.
 */
package com.bm.dingdongteacher.activity;

import android.util.Log;
import android.widget.TextView;

import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.bean.HomeWorkEditBean;
import com.google.gson.Gson;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 作业内容：按作业id（extra "workId"）取作业并显示其内容
 */
public class HomeWorkDetailActivity extends BaseActivity {

	private TextView tvWorkSubject;
	private TextView tvWorkClass;
	private TextView tvWorkContent;
	private String workId;

	@Override
	public int inflateContentView() {
		return R.layout.activity_home_work_detail;
	}

	@Override
	public void findViews() {
		tvWorkSubject = (TextView) findViewById(R.id.tv_work_subject);
		tvWorkClass = (TextView) findViewById(R.id.tv_work_class);
		tvWorkContent = (TextView) findViewById(R.id.tv_work_content);
	}

	@Override
	public void init() {
		setTitleText("作业内容");
		workId = getIntent().getStringExtra("workId");
		getWorkPost();
	}

	@Override
	public void addListeners() {
	}

	private void getWorkPost() {
		mDialogHelper.startProgressDialog();
		RequestParams params = new RequestParams("https://service.school.example/dingdong-app//work/getWorkContent");
		params.addParameter("workId", workId);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				mDialogHelper.stopProgressDialog();
				Log.e("===作业内容===", result);
				Gson gson = new Gson();
				HomeWorkEditBean info = gson.fromJson(result, HomeWorkEditBean.class);
				// Gson returns null for an empty body; such a reply is ignored.
				if (info == null) return;
				// Status 0 with a non-null data.object counts as success; any other reply shows
				// the server's msg if there is one and nothing otherwise.
				if (info.status == 0 && info.data != null && info.data.object != null) {
					HomeWorkEditBean.Data.DataObject work = info.data.object;
					tvWorkSubject.setText(work.subject);
					tvWorkClass.setText(work.className);
					tvWorkContent.setText(work.content);
				} else if (info.msg != null) {
					showToast(info.msg);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				mDialogHelper.stopProgressDialog();
				// Every request failure is reported as a no-network message, whatever its cause.
				showToast("当前无网络连接，请检查网络");
			}

			@Override
			public void onCancelled(CancelledException cex) {
				mDialogHelper.stopProgressDialog();
			}

			@Override
			public void onFinished() {
				// onFinished runs after the other callbacks, so the earlier stops repeat it;
				// DialogHelper returns early when the dialog is already closed.
				mDialogHelper.stopProgressDialog();
			}
		});
	}
}
