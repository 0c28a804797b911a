package com.bm.dingdongteacher.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.bm.dingdongteacher.App;
import com.bm.dingdongteacher.R;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 会话界面：由 rong://<包名>/conversation/<private|group>?targetId=..&title=.. 打开，
 * 标题栏右侧图标进入好友详情（单聊）或群聊管理（群聊）
 */
public class RongIMChatActivity extends BaseActivity {

	/**
	 * Set in init to the most recently created chat screen.
	 */
	public static RongIMChatActivity instance;

	private ListView lvMessage;
	private EditText etMessage;
	private Button btSend;
	private ImageView iv_right_operate;
	private Conversation.ConversationType conversationType;
	private String targetId;
	private ArrayList<String> messages;
	private ArrayAdapter<String> adapter;

	@Override
	public int inflateContentView() {
		return R.layout.activity_rong_chat;
	}

	@Override
	public void findViews() {
		lvMessage = (ListView) findViewById(R.id.lv_message);
		etMessage = (EditText) findViewById(R.id.et_message);
		btSend = (Button) findViewById(R.id.bt_send);
		// Looked up in the whole root built by BaseActivity, title bar included; init shows the
		// title bar's icon with setRightOperateIcon.
		iv_right_operate = (ImageView) findViewById(R.id.iv_right_operate);
	}

	@Override
	public void init() {
		instance = this;
		Uri uri = getIntent().getData();
		// Without a URI there is no conversation to show, so the screen closes before any field is
		// set.
		if (uri == null) {
			finish();
			return;
		}
		// For example ".../conversation/group" becomes GROUP; a segment that names no
		// ConversationType makes valueOf throw IllegalArgumentException.
		conversationType = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
		targetId = uri.getQueryParameter("targetId");
		String title = uri.getQueryParameter("title");

		if (conversationType == Conversation.ConversationType.GROUP) {
			// 群聊管理等界面按当前群组id操作
			App.GruopId = targetId;
			Group group = RongIM.getInstance().getGroupInfo(targetId);
			if (group != null && !TextUtils.isEmpty(group.getName())) {
				title = group.getName();
			}
		} else {
			UserInfo userInfo = RongIM.getInstance().getUserInfo(targetId);
			if (userInfo != null && !TextUtils.isEmpty(userInfo.getName())) {
				title = userInfo.getName();
			}
		}
		// A title missing from both the URI and RongIM is shown as an empty string.
		setTitleText(title == null ? "" : title);
		setRightOperateIcon(R.mipmap.a6_4_a);

		messages = new ArrayList<>();
		adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, messages);
		lvMessage.setAdapter(adapter);
	}

	@Override
	public void addListeners() {
		iv_right_operate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (conversationType == Conversation.ConversationType.GROUP) {
					startActivity(new Intent(RongIMChatActivity.this, GroupManagementActivity.class));
				} else {
					startActivity(new Intent(RongIMChatActivity.this, PersonalProfileActivity.class).putExtra("byUserId", targetId));
				}
			}
		});
		btSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = etMessage.getText().toString().trim();
				// Blank or whitespace-only input is ignored; after trimming, "  hi " is listed as
				// "我：hi".
				if (TextUtils.isEmpty(text)) {
					return;
				}
				messages.add("我：" + text);
				adapter.notifyDataSetChanged();
				etMessage.setText("");
			}
		});
	}
}
