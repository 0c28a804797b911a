/*
 * Stand-in for the image loader bundled with the IM cloud service's UI kit (io.rong.imageloader.core):
 * displayImage hands the image on to Picasso.
 */
package io.rong.imageloader.core;

import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class ImageLoader {

	private static final ImageLoader sInstance = new ImageLoader();

	private ImageLoader() {
	}

	public static ImageLoader getInstance() {
		return sInstance;
	}

	/** loads uri into imageView with Picasso; an empty uri loads nothing */
	public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
		if (TextUtils.isEmpty(uri)) {
			return;
		}
		Picasso.with(imageView.getContext()).load(uri).into(imageView);
	}
}
