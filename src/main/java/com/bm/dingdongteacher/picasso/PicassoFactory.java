/*
 * Returns Picasso's shared instance through Picasso.with for the given context.
 */
package com.bm.dingdongteacher.picasso;

import android.content.Context;

import com.squareup.picasso.Picasso;

/**
 * 取得图片加载用的Picasso
 */
public class PicassoFactory {

	public static Picasso createPicasso(Context context) {
		return Picasso.with(context);
	}
}
