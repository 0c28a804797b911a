/*
 * Stand-in for the IM cloud service's UI kit (io.rong.imkit.RongIM): a plain in-process replacement with the
 * members the app calls. connect accepts the IM token that the backend hands out ("im-" + user id) and answers
 * that user id on the main thread; chats open the app's RongIMChatActivity through
 * rong://<package>/conversation/<private|group>?targetId=<id>&title=<title> and are kept, newest first, in an
 * in-memory conversation list. No messages arrive: the unread count is always 0.
 */
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

public class RongIM {

	/** the IM token the backend hands out is this prefix followed by the user id */
	private static final String TOKEN_PREFIX = "im-";

	private static RongIM sInstance = new RongIM();

	private static Context sContext;
	private static UserInfoProvider sUserInfoProvider;
	private static GroupInfoProvider sGroupInfoProvider;

	private final RongIMClientWrapper mClient = new RongIMClientWrapper(this);
	private final List<Conversation> mConversations = new ArrayList<>();
	private final Map<String, UserInfo> mUserInfoCache = new HashMap<>();
	private RongIMClient.ConnectionStatusListener.ConnectionStatus mStatus = RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
	private UserInfo mCurrentUserInfo;
	private OnReceiveUnreadCountChangedListener mUnreadCountListener;

	private RongIM() {
	}

	public interface UserInfoProvider {
		UserInfo getUserInfo(String userId);
	}

	public interface GroupInfoProvider {
		Group getGroupInfo(String groupId);
	}

	public interface OnReceiveUnreadCountChangedListener {
		void onMessageIncreased(int count);
	}

	/** named by the app as a type only */
	public interface LocationProvider {
		interface LocationCallback {
		}
	}

	/** keeps the application context and starts a fresh client (disconnected, no conversations); called from the Application */
	public static void init(Context context) {
		sContext = context.getApplicationContext();
		sInstance = new RongIM();
		sUserInfoProvider = null;
		sGroupInfoProvider = null;
	}

	public static RongIM getInstance() {
		return sInstance;
	}

	/** answers on the main thread: onSuccess(user id) for a token "im-" + user id, else onTokenIncorrect */
	public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
		postToMain(new Runnable() {
			@Override
			public void run() {
				if (token == null || !token.startsWith(TOKEN_PREFIX) || token.length() == TOKEN_PREFIX.length()) {
					if (callback != null) {
						callback.onTokenIncorrect();
					}
					return;
				}
				sInstance.mStatus = RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED;
				if (callback != null) {
					callback.onSuccess(token.substring(TOKEN_PREFIX.length()));
				}
			}
		});
	}

	public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
		sUserInfoProvider = provider;
	}

	public static void setGroupInfoProvider(GroupInfoProvider provider, boolean isCacheGroupInfo) {
		sGroupInfoProvider = provider;
	}

	/** a user's display info: the cached one, else the provider's answer (which is then cached) */
	public UserInfo getUserInfo(String userId) {
		UserInfo info = mUserInfoCache.get(userId);
		if (info == null && sUserInfoProvider != null) {
			info = sUserInfoProvider.getUserInfo(userId);
			if (info != null) {
				mUserInfoCache.put(userId, info);
			}
		}
		return info;
	}

	/** a group's display info, from the provider */
	public Group getGroupInfo(String groupId) {
		return sGroupInfoProvider == null ? null : sGroupInfoProvider.getGroupInfo(groupId);
	}

	public void startPrivateChat(Context context, String targetUserId, String title) {
		startConversation(context, Conversation.ConversationType.PRIVATE, targetUserId, title);
	}

	public void startGroupChat(Context context, String targetGroupId, String title) {
		startConversation(context, Conversation.ConversationType.GROUP, targetGroupId, title);
	}

	private void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
		removeFromList(type, targetId);
		mConversations.add(0, new Conversation(type, targetId, title));

		String packageName = context.getApplicationInfo().packageName;
		Uri.Builder builder = Uri.parse("rong://" + packageName).buildUpon()
				.appendPath("conversation").appendPath(type.name().toLowerCase(Locale.US))
				.appendQueryParameter("targetId", targetId);
		if (title != null) {
			builder.appendQueryParameter("title", title);
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());
		intent.setPackage(packageName);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** the conversations opened so far, newest first */
	public List<Conversation> getConversationList() {
		return new ArrayList<>(mConversations);
	}

	public void setCurrentUserInfo(UserInfo userInfo) {
		mCurrentUserInfo = userInfo;
	}

	public void refreshUserInfoCache(UserInfo userInfo) {
		if (userInfo != null && userInfo.getUserId() != null) {
			mUserInfoCache.put(userInfo.getUserId(), userInfo);
		}
	}

	public RongIMClient.ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
		return mStatus;
	}

	/** keeps the listener and reports the unread count once: 0, since no messages arrive */
	public void setOnReceiveUnreadCountChangedListener(OnReceiveUnreadCountChangedListener listener, Conversation.ConversationType... conversationTypes) {
		mUnreadCountListener = listener;
		if (listener != null) {
			listener.onMessageIncreased(0);
		}
	}

	/** disconnects and forgets the user's conversations and info */
	public void logout() {
		mStatus = RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
		mCurrentUserInfo = null;
		mConversations.clear();
		mUserInfoCache.clear();
	}

	public RongIMClientWrapper getRongIMClient() {
		return mClient;
	}

	public void removeConversation(Conversation.ConversationType type, String targetId, final RongIMClient.ResultCallback<Boolean> callback) {
		final boolean removed = removeFromList(type, targetId);
		if (callback != null) {
			postToMain(new Runnable() {
				@Override
				public void run() {
					callback.onSuccess(removed);
				}
			});
		}
	}

	boolean removeFromList(Conversation.ConversationType type, String targetId) {
		boolean removed = false;
		Iterator<Conversation> it = mConversations.iterator();
		while (it.hasNext()) {
			Conversation conversation = it.next();
			if (conversation.getConversationType() == type && conversation.getTargetId() != null && conversation.getTargetId().equals(targetId)) {
				it.remove();
				removed = true;
			}
		}
		return removed;
	}

	Conversation findConversation(Conversation.ConversationType type, String targetId) {
		for (Conversation conversation : mConversations) {
			if (conversation.getConversationType() == type && conversation.getTargetId() != null && conversation.getTargetId().equals(targetId)) {
				return conversation;
			}
		}
		return null;
	}

	static void postToMain(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
