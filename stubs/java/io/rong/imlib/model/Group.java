/*
 * Stand-in for the IM cloud service's client library (io.rong.imlib.model): a group's display info.
 */
package io.rong.imlib.model;

import android.net.Uri;

public class Group {

	private final String id;
	private final String name;

	/** the portrait is not kept: the stand-in shows none */
	public Group(String id, String name, Uri portraitUri) {
		this.id = id;
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
