/*
 * Stand-in for the IM cloud service's UI kit (io.rong.imkit.RongIMClientWrapper): the client calls the app
 * makes through RongIM.getRongIMClient(), answered from the stand-in's in-memory conversation list.
 */
package io.rong.imkit;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

public class RongIMClientWrapper {

	private final RongIM mRongIM;

	RongIMClientWrapper(RongIM rongIM) {
		mRongIM = rongIM;
	}

	/** the stand-in keeps no messages, so clearing a conversation's messages takes it off the list */
	public void clearMessages(Conversation.ConversationType conversationType, String targetId) {
		mRongIM.removeFromList(conversationType, targetId);
	}

	public void removeConversation(Conversation.ConversationType conversationType, String targetId) {
		mRongIM.removeFromList(conversationType, targetId);
	}

	/** answers on the main thread with the listed conversation, or null when there is none */
	public void getConversation(Conversation.ConversationType conversationType, String targetId, final RongIMClient.ResultCallback<Conversation> callback) {
		final Conversation conversation = mRongIM.findConversation(conversationType, targetId);
		if (callback == null) {
			return;
		}
		RongIM.postToMain(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(conversation);
			}
		});
	}
}
