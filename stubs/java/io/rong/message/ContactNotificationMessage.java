/*
 * Stand-in for the IM cloud service's client library (io.rong.message): the contact notification message
 * type, which the app only tests for with instanceof. No such message arrives in the stand-in.
 */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class ContactNotificationMessage extends MessageContent {
}
