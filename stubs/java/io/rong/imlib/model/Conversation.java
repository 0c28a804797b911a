/*
 * Stand-in for the IM cloud service's client library (io.rong.imlib.model): one conversation (a private or
 * a group chat) as the stand-in's conversation list keeps it.
 */
package io.rong.imlib.model;

public class Conversation {

	public enum ConversationType {
		PRIVATE,
		DISCUSSION,
		GROUP,
		SYSTEM,
		PUBLIC_SERVICE,
		APP_PUBLIC_SERVICE
	}

	private final ConversationType conversationType;
	private final String targetId;
	private final String conversationTitle;

	public Conversation(ConversationType conversationType, String targetId, String conversationTitle) {
		this.conversationType = conversationType;
		this.targetId = targetId;
		this.conversationTitle = conversationTitle;
	}

	public ConversationType getConversationType() {
		return conversationType;
	}

	public String getTargetId() {
		return targetId;
	}

	public String getConversationTitle() {
		return conversationTitle;
	}

	/** no messages arrive in the stand-in, so there is no latest one */
	public MessageContent getLatestMessage() {
		return null;
	}
}
