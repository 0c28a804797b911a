/*
 * Stand-in for the android-pc IoC library's internet module (com.android.pc.ioc.internet): the answer to a
 * request, with the request's key. Empty content after an I/O error.
 */
package com.android.pc.ioc.internet;

public class ResponseEntity {

	private final int key;
	private final String content;

	ResponseEntity(int key, String content) {
		this.key = key;
		this.content = content;
	}

	public int getKey() {
		return key;
	}

	public String getContentAsString() {
		return content;
	}
}
