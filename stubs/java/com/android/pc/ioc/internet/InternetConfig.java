/*
 * Stand-in for the android-pc IoC library's internet module (com.android.pc.ioc.internet): a request's
 * settings; only the key, which comes back with the answer (ResponseEntity.getKey()).
 */
package com.android.pc.ioc.internet;

public class InternetConfig {

	private int key;

	public InternetConfig() {
	}

	public void setKey(int key) {
		this.key = key;
	}

	public int getKey() {
		return key;
	}
}
