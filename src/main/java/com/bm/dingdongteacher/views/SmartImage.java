/*
 * Abstracts an image source that yields a Bitmap when given a Context.
 */
package com.bm.dingdongteacher.views;

import android.content.Context;
import android.graphics.Bitmap;

public interface SmartImage {
	Bitmap getBitmap(Context context);
}
