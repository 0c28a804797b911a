/*
 * Lets a teacher compose and send a notice: recipient and body come back from child screens
 * through onActivityResult, the title is typed into a dialog, and the submit button posts
 * everything to the server. When the screen is opened with an "informId" extra, init first fetches
 * that notice and fills recipient, type, title and body from the response, and submit then sends
 * the same id back. The fields recipient, recipientType and contentText carry state between these
 * callbacks and submit, while the title and content are read back from their TextViews at submit
 * time.
 */
package com.bm.dingdongteacher.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.bean.MyReleaseEditBean;
import com.bm.dingdongteacher.views.ChangeMessageDialog;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.Callback.CancelledException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyReleaseNotificationActivity extends BaseActivity implements OnClickListener {

	/**
	 * Request codes for startActivityForResult; onActivityResult branches on them, so the two
	 * values must stay distinct.
	 */
	public static final int NOTIFI_CONTENT = 2;//通知内容
	public static final int NOTIFI_PEOPLE = 1;//通知对象
	private LinearLayout llPeople;
	private LinearLayout llTitle;
	private LinearLayout llContent;
	private TextView tvPeople;
	private TextView tvTitle;
	private TextView tvContent;
	private TextView tv_right_operate;
	/**
	 * Recipient type code kept as text; submit sends no recipient id when it equals "0".
	 */
	private String recipientType;
	/**
	 * Latest body text, handed to the content editor so it opens prefilled; init sets it to an
	 * empty string before any edit.
	 */
	private String contentText;
	private String recipient;
	private String token;
	private String informId;
	@Override
	public int inflateContentView() {
		return R.layout.activity_my_release_notification;
	}

	@Override
	public void findViews() {
		llPeople = (LinearLayout) findViewById(R.id.ll_people);
		llTitle = (LinearLayout) findViewById(R.id.ll_title);
		llContent = (LinearLayout) findViewById(R.id.ll_content);
		tvPeople = (TextView) findViewById(R.id.tv_people);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvContent = (TextView) findViewById(R.id.tv_content);
		tv_right_operate=(TextView) findViewById(R.id.tv_right_operate);
	}

	@Override
	public void init() {
		setTitleText("发布通知");
		setRightOperateText("提交");
		contentText="";
		// The token falls back to an empty string when none is stored, and it is sent with both
		// requests.
		SharedPreferences xianActivity = getSharedPreferences("user_info",0);
		token = xianActivity.getString(("UserToken"), "");
		// A null informId means a new notice; any other value turns on the prefill request here
		// and the extra informId parameter in submit.
		informId=getIntent().getStringExtra("informId");
		if(informId!=null)
			editPost(informId);
	}
	/**
	 * Requests the stored notice by id and, only when the parsed status is 0, copies its
	 * recipient, type and body into fields and its class name, title and body into the visible
	 * rows.
	 */
	private void editPost(String id) {		
		RequestParams params = new RequestParams("https://api.school.example/dingdong-app//inform/reSendInform");	
		params.addParameter("token", token);		
		params.addParameter("informId", ""+id);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				mDialogHelper.stopProgressDialog();
				Log.e("===重新发送===", result);
				Gson gson = new Gson();
				MyReleaseEditBean info = gson.fromJson(result, MyReleaseEditBean.class);
				if(info!=null&&info.status==0){
					MyReleaseEditBean.Data.DataObject data = info.data.object;
					recipient=data.objectId;
					// Concatenating with "" gives the String form, so a type of 0 becomes "0", the
					// value submit tests.
					recipientType=""+data.objectType;
					contentText=""+data.content;
					tvPeople.setText(data.className);
					tvTitle.setText(data.title);
					tvContent.setText(data.content);					
				}
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {				
				mDialogHelper.stopProgressDialog();
			}
			@Override
			public void onCancelled(CancelledException cex) {
				mDialogHelper.stopProgressDialog();
			}
			@Override
			public void onFinished() {
				mDialogHelper.stopProgressDialog();
			}
		});
	}
	@Override
	public void addListeners() {
		llPeople.setOnClickListener(this);
		llTitle.setOnClickListener(this);
		llContent.setOnClickListener(this);
		tv_right_operate.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_people:
			// The chosen recipient comes back under NOTIFI_PEOPLE in onActivityResult.
			startActivityForResult(new Intent().setClass(this, HomeWorkRecipientActivity.class), NOTIFI_PEOPLE);
			break;
		case R.id.ll_content:
			// The current body goes out as "contentText0" so the editor starts from it; the edited
			// text returns as "contentText".
			startActivityForResult(new Intent().setClass(this, MyReleaseNotifiContentActivity.class).putExtra("contentText0",contentText), NOTIFI_CONTENT);
			break;
		case R.id.ll_title:
			showDialog();
			break;
		case R.id.tv_right_operate:
			setNullAndSubmit();
			break;
		default:
			break;
		}	
	}	
	/**
	 * The title is checked before the content, so when both are blank only the title prompt is
	 * shown.
	 */
	private void setNullAndSubmit() {
		String people = tvPeople.getText().toString().trim();
		String title = tvTitle.getText().toString().trim();
		String content = tvContent.getText().toString().trim();
		if(title.equals(""))
			showToast("请输入标题");
		else if(content.equals(""))
			showToast("请输入通知内容");
		else{
			submit(title, content);
		}
	}
	/**
	 * Token, type, recipient and informId go as ordinary parameters and title and content as body
	 * parameters.
	 */
	private void submit(String title,String content) {
		RequestParams params = new RequestParams("https://api.school.example/dingdong-app//inform/sendInform");	
		params.addParameter("token", token);
		// Any recipientType other than "0", including null, causes the recipient id to be added.
		if(!"0".equals(recipientType))
		params.addParameter("recipient", recipient);
		params.addParameter("type", recipientType);		
		params.addBodyParameter("title", title);
		params.addBodyParameter("content", content);	
		if(informId!=null)
			params.addParameter("informId", informId);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				mDialogHelper.stopProgressDialog();
				Log.e("===发布通知===", result);
				try { 
					JSONObject jsonObject = new JSONObject(result);
					String status = jsonObject.optString("status");
					// optString yields an empty string when "status" is absent, so a reply without
					// it is reported as a failure.
					if(status.equals("0")){
						showToast("发布通知成功");
						// The screen closes only on success; on failure the user keeps the entered
						// notice.
						finish();
					}else{
						showToast("发布通知失败");
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {				
				mDialogHelper.stopProgressDialog();
			}
			@Override
			public void onCancelled(CancelledException cex) {
				mDialogHelper.stopProgressDialog();
			}
			@Override
			public void onFinished() {
				mDialogHelper.stopProgressDialog();
			}
		});
	}	
	/**
	 * Opens a dialog whose heading is relabelled, whose second line is cleared and whose input is
	 * capped at 20 characters; confirm copies the trimmed text into tvTitle and closes it.
	 */
	private void showDialog() {			
		final ChangeMessageDialog dialog = new ChangeMessageDialog(MyReleaseNotificationActivity.this, R.style.custom_dialog_style);
		if (!dialog.isShowing()) {
			dialog.show();			
		}
		// The dialog's views are looked up after show(), since that is when its layout has been
		// created.
		TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
		tv_title.setText("标题");
		TextView tv_title2 = (TextView) dialog.findViewById(R.id.tv_title2);
		tv_title2.setText("");
		EditText et_dialog = (EditText) dialog.findViewById(R.id.et_dialog);
		et_dialog.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});//最大输入长度
		dialog.confirm(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String contentText = dialog.getmEditText().getText().toString().trim();
				// Text is trimmed first, so input of only spaces is refused and the dialog stays
				// open.
				if ("".equals(contentText) && contentText.length() <= 0) {
					showToast("请输入标题");
				} else {
					tvTitle.setText(""+contentText);
					dialog.dismiss();
				}
			}
		});
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
		if (requestCode == NOTIFI_PEOPLE) {
			if (resultCode == RESULT_OK) {
				// Both recipient fields are overwritten together so submit never mixes a new type
				// with an old id.
				recipientType = data.getStringExtra("recipientType");
				recipient = data.getStringExtra("recipient");
				String peopleName = data.getStringExtra("peopleName");
				tvPeople.setText(""+peopleName);
			}
		}else if (requestCode == NOTIFI_CONTENT) {
			if (resultCode == RESULT_OK) {				
				// Stored as well as shown, so reopening the editor starts from this text.
				contentText = data.getStringExtra("contentText");
				tvContent.setText(""+contentText);
			}
		}
	}
}
