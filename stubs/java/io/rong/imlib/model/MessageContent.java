/*
 * Stand-in for the IM cloud service's client library (io.rong.imlib.model): the base type of a message's
 * content, as returned by Conversation.getLatestMessage().
 */
package io.rong.imlib.model;

public abstract class MessageContent {
}
