/*
 * Messages tab: six text entries open contact, friend and group screens through one shared
 * onClick, and a list shows recent RongIM conversations. The list is rebuilt from RongIM on every
 * onResume, so conversations started elsewhere appear on return, and a hint text shows when there
 * are none. Tapping a row starts a group or private chat with RongIM, depending on the
 * conversation type.
 */
package com.bm.dingdongteacher.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.activity.AddFriendsActivity;
import com.bm.dingdongteacher.activity.AddressBookActivity;
import com.bm.dingdongteacher.activity.FindGroupActivity;
import com.bm.dingdongteacher.activity.FoundGroupActivity;
import com.bm.dingdongteacher.activity.FriendNotificationActivity;
import com.bm.dingdongteacher.activity.GroupNotificationActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息界面：最近会话列表，以及通讯录、加好友、找群、建群、好友通知、群组通知入口
 */
public class ImFragment extends BaseFragment implements View.OnClickListener {

	private TextView tvAddressBook;
	private TextView tvAddFriends;
	private TextView tvFindGroup;
	private TextView tvFoundGroup;
	private TextView tvFriendNotification;
	private TextView tvGroupNotification;
	private TextView tvNoConversation;
	private ListView lvConversation;
	/**
	 * Backing list shared by the inner adapter and the item click listener; both index it by
	 * position, so it should change only together with notifyDataSetChanged.
	 */
	private List<Conversation> conversations;
	private ConversationAdapter adapter;

	@Override
	protected View inflateContentView(LayoutInflater inflater, ViewGroup container) {
		// Inflated with a null parent, so layout params declared on the layout's root are dropped.
		return inflater.inflate(R.layout.fragment_im, null);
	}

	@Override
	protected void findViews(View view) {
		tvAddressBook = (TextView) view.findViewById(R.id.tv_address_book);
		tvAddFriends = (TextView) view.findViewById(R.id.tv_add_friends);
		tvFindGroup = (TextView) view.findViewById(R.id.tv_find_group);
		tvFoundGroup = (TextView) view.findViewById(R.id.tv_found_group);
		tvFriendNotification = (TextView) view.findViewById(R.id.tv_friend_notification);
		tvGroupNotification = (TextView) view.findViewById(R.id.tv_group_notification);
		tvNoConversation = (TextView) view.findViewById(R.id.tv_no_conversation);
		lvConversation = (ListView) view.findViewById(R.id.lv_conversation);
	}

	@Override
	protected void init() {
		// Created empty here; onResume, which runs after onCreateView, fills it.
		conversations = new ArrayList<>();
		adapter = new ConversationAdapter();
		lvConversation.setAdapter(adapter);
	}

	@Override
	protected void addListeners() {
		tvAddressBook.setOnClickListener(this);
		tvAddFriends.setOnClickListener(this);
		tvFindGroup.setOnClickListener(this);
		tvFoundGroup.setOnClickListener(this);
		tvFriendNotification.setOnClickListener(this);
		tvGroupNotification.setOnClickListener(this);
		lvConversation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position is an index into conversations, the same list the adapter draws
				// from.
				Conversation conversation = conversations.get(position);
				// Any type other than GROUP is opened as a private chat.
				if (conversation.getConversationType() == Conversation.ConversationType.GROUP) {
					RongIM.getInstance().startGroupChat(getActivity(), conversation.getTargetId(), conversation.getConversationTitle());
				} else {
					RongIM.getInstance().startPrivateChat(getActivity(), conversation.getTargetId(), conversation.getConversationTitle());
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// 刷新最近会话
		conversations.clear();
		conversations.addAll(RongIM.getInstance().getConversationList());
		adapter.notifyDataSetChanged();
		// With two conversations the hint is hidden; with none the list is empty and the hint
		// shows.
		tvNoConversation.setVisibility(conversations.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Each of the six ids maps to one screen; a view with any other id does nothing.
		switch (v.getId()) {
			case R.id.tv_address_book:
				startActivity(new Intent(getActivity(), AddressBookActivity.class));
				break;
			case R.id.tv_add_friends:
				startActivity(new Intent(getActivity(), AddFriendsActivity.class));
				break;
			case R.id.tv_find_group:
				startActivity(new Intent(getActivity(), FindGroupActivity.class));
				break;
			case R.id.tv_found_group:
				startActivity(new Intent(getActivity(), FoundGroupActivity.class));
				break;
			case R.id.tv_friend_notification:
				startActivity(new Intent(getActivity(), FriendNotificationActivity.class));
				break;
			case R.id.tv_group_notification:
				startActivity(new Intent(getActivity(), GroupNotificationActivity.class));
				break;
		}
	}

	/**
	 * Inner class, so it reads the fragment's conversations list directly instead of holding its
	 * own.
	 */
	private class ConversationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return conversations.size();
		}

		@Override
		public Object getItem(int position) {
			return conversations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_conversation, parent, false);
			}
			Conversation conversation = conversations.get(position);
			TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_conversation_title);
			TextView tvType = (TextView) convertView.findViewById(R.id.tv_conversation_type);
			// A conversation without a title shows its target id instead.
			tvTitle.setText(conversation.getConversationTitle() == null ? conversation.getTargetId() : conversation.getConversationTitle());
			// Only GROUP is labelled "群聊"; every other type is labelled "单聊".
			tvType.setText(conversation.getConversationType() == Conversation.ConversationType.GROUP ? "群聊" : "单聊");
			return convertView;
		}
	}
}
