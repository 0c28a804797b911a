/*
 * Shows and changes the teacher's two push switches, one for system messages and one for chat
 * notices, on the server. init calls getMessage, which posts the stored token, copies the server's
 * isSystem and isNews flags into the fields and paints each button with the on or off image. A tap
 * reads the cached flag and calls switchSystem or switchNews with the opposite value. Neither
 * switch touches the fields itself: on success each calls getMessage again, so the flags and
 * images always come back from the server's reply.
 */
package com.bm.dingdongteacher.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.utils.JsonUtil;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * @Title: SetPushActivity.java
 * @Package com.bm.dingdongteacher.activity
 * @Description: 设置页面的 设置推送
 * 
 */
public class SetPushActivity extends BaseActivity implements View.OnClickListener{

	private Button buttonA ;//系统消息
	private Button buttonB ;//通知消息
	private int valueOn = 0;//打开
	private int valueOff = 1;//关闭
	/**
	 * Holds the last isSystem string read from the server, "0" for on and "1" for off. It changes
	 * only when getMessage succeeds, so until the first reply arrives it stays "0" and a tap on
	 * buttonA asks for "1".
	 */
	private String system = "0";//系统消息
	/**
	 * Same rule as system, but for the isNews flag, which buttonB shows and switchNews changes.
	 */
	private String news = "0";//通知消息
	
	@Override
	public int inflateContentView() {
		return R.layout.activity_set_push;
	}

	@Override
	public void findViews() {
		buttonA = (Button) findViewById(R.id.set_push_bt_a);
		buttonB = (Button) findViewById(R.id.set_push_bt_b);
	}

	@Override
	public void init() {
		setTitleText("推送设置");
		getMessage();
	}

	@Override
	public void addListeners() {
		buttonA.setOnClickListener(this);
		buttonB.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A tap is acted on only when the cached flag is exactly "0" or "1". Any other value sends
		// no request.
		switch (v.getId()) {
		case R.id.set_push_bt_a:
			if(system.equals("0")){
				switchSystem("1");
			}else if(system.equals("1")){
				switchSystem("0");
			}
			break;
		case R.id.set_push_bt_b:
			if(news.equals("0")){
				switchNews("1");
			}else if (news.equals("1")) {
				switchNews("0");
			}
			break;
		default:
			break;
		}
	}
	
	/*
	 * 获取推送设置的状态
	 * */
	private <T> void getMessage() {
		// The login token is read from the "user_info" preferences under "UserToken". If the key
		// is absent an empty token is posted.
		SharedPreferences sharedPreferences=getSharedPreferences("user_info", Context.MODE_PRIVATE); 
		RequestParams params = new RequestParams(
				"https://api.example/dingdong-app//teacher/getTeacherInfoByToken");
		params.addBodyParameter("token", sharedPreferences.getString("UserToken", ""));
		x.http().post(params, new CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				if(JsonUtil.isSuccess(result)){
					Log.e("--------------",result);
					// The flags are stored before the buttons are painted, so the next tap toggles
					// from the value the server just returned.
					system = JsonUtil.GetStringByLevel(result, "data", "object", "isSystem");
					news = JsonUtil.GetStringByLevel(result, "data", "object", "isNews");
					// "0" selects the on image and "1" the off image. Any other value leaves the
					// button's current background in place.
					if(JsonUtil.GetStringByLevel(result, "data", "object", "isSystem").equals("0")){
						buttonA.setBackgroundDrawable(getResources().getDrawable(R.mipmap.set_push_on));
						
					}else if(JsonUtil.GetStringByLevel(result, "data", "object", "isSystem").equals("1")){
						buttonA.setBackgroundDrawable(getResources().getDrawable(R.mipmap.set_push_off));
					}
					if(JsonUtil.GetStringByLevel(result, "data", "object", "isNews").equals("0")){
						buttonB.setBackgroundDrawable(getResources().getDrawable(R.mipmap.set_push_on));
					}else if(JsonUtil.GetStringByLevel(result, "data", "object", "isNews").equals("1")){
						buttonB.setBackgroundDrawable(getResources().getDrawable(R.mipmap.set_push_off));
					}
				}else{
					// A failed reply shows the server's msg text, or "-" when it is empty.
					String msg = JsonUtil.GetStringByLevel(result, "msg");
					showToast(TextUtils.isEmpty(msg) ? "-" : msg);
				}
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Every transport failure shows the same no-network toast, whatever the actual
				// cause.
				showToast("当前无网络连接，请检查网络");
			}

			@Override
			public void onFinished() {
			}
		});
	}
	
	/*
	 * 修改系统设置的状态
	 * */
	private <T> void switchSystem(String type) {
		SharedPreferences sharedPreferences=getSharedPreferences("user_info", Context.MODE_PRIVATE); 
		RequestParams params = new RequestParams(
				"https://api.example/dingdong-app//setting/systemPush");
		params.addBodyParameter("token", sharedPreferences.getString("UserToken", ""));
		// Both switch endpoints are posted with type fixed at "1".
		params.addBodyParameter("type", "1");
		params.addBodyParameter("systemPush", type);//1:关闭 0:开启
		x.http().post(params, new CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				if(JsonUtil.isSuccess(result)){
					// The state is re-read from the server rather than flipped locally, so the
					// button image always matches what the server stored.
					getMessage();
				}else{
					String msg = JsonUtil.GetStringByLevel(result, "msg");
					showToast(TextUtils.isEmpty(msg) ? "-" : msg);
				}
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				showToast("当前无网络连接，请检查网络");
			}

			@Override
			public void onFinished() {
			}
		});
	}
	
	/*
	 * 修改通信消息设置的状态
	 * */
	private <T> void switchNews(String type) {
		SharedPreferences sharedPreferences=getSharedPreferences("user_info", Context.MODE_PRIVATE); 
		// Same request and callback shape as switchSystem, but it posts to the rongPush endpoint
		// with the rongPush parameter.
		RequestParams params = new RequestParams(
				"https://api.example/dingdong-app//setting/rongPush");
		params.addBodyParameter("token", sharedPreferences.getString("UserToken", ""));
		params.addBodyParameter("type", "1");
		params.addBodyParameter("rongPush", type);//1:关闭 0:开启
		x.http().post(params, new CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				if(JsonUtil.isSuccess(result)){
					getMessage();
				}else{
					String msg = JsonUtil.GetStringByLevel(result, "msg");
					showToast(TextUtils.isEmpty(msg) ? "-" : msg);
				}
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				showToast("当前无网络连接，请检查网络");
			}

			@Override
			public void onFinished() {
			}
		});
	}
}
