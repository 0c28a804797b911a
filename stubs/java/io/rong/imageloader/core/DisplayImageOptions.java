/*
 * Stand-in for the image loader bundled with the IM cloud service's UI kit (io.rong.imageloader.core):
 * display options, built with a Builder. The stand-in's loader hands images on to Picasso, so no option
 * changes anything.
 */
package io.rong.imageloader.core;

public final class DisplayImageOptions {

	private DisplayImageOptions() {
	}

	public static class Builder {
		public DisplayImageOptions build() {
			return new DisplayImageOptions();
		}
	}
}
