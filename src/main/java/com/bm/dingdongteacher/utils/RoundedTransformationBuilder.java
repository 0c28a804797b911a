/*
 * Builds a Picasso Transformation that either passes bitmaps through unchanged or redraws them
 * into an oval of the same size, filled by a clamped bitmap shader. The flag set through oval() is
 * copied when build() runs, so later calls on the builder don't change transformations already
 * built.
 */
package com.bm.dingdongteacher.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso图片变换：oval(true) 时把图片裁成椭圆（正方形图片即为圆形）
 */
public class RoundedTransformationBuilder {

	private boolean oval = false;

	public RoundedTransformationBuilder() {
	}

	public RoundedTransformationBuilder oval(boolean oval) {
		this.oval = oval;
		return this;
	}

	public Transformation build() {
		final boolean isOval = oval;
		return new Transformation() {
			@Override
			public Bitmap transform(Bitmap source) {
				if (!isOval) {
					// Returning the same bitmap tells Picasso nothing changed, so the source must
					// not be recycled on this path.
					return source;
				}
				int width = source.getWidth();
				int height = source.getHeight();
				Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(output);
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
				canvas.drawOval(new RectF(0, 0, width, height), paint);
				if (output != source) {
					// Picasso expects the source to be recycled when a new bitmap is returned in
					// its place.
					source.recycle();
				}
				return output;
			}

			@Override
			public String key() {
				// The key differs by flag, so Picasso caches oval and plain results separately.
				return "rounded(oval=" + isOval + ")";
			}
		};
	}
}
