/*
 * Frame layout wrapping a full-size ViewPager that shows one ImageView per URL. setImageResources
 * installs a new adapter on each call. The adapter creates pages on demand and hands both image
 * loading and click handling to the caller's ImageCycleViewListener, so pages stay blank unless a
 * listener is given.
 */
package com.bm.dingdongteacher.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * 图片轮播
 */
public class ImageCycleView1 extends FrameLayout {

	private ViewPager mViewPager;

	public ImageCycleView1(Context context) {
		super(context);
		init(context);
	}

	public ImageCycleView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mViewPager = new ViewPager(context);
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * 设置要显示的图片
	 */
	public void setImageResources(ArrayList<String> imageUrls, ImageCycleViewListener listener) {
		// Copied so later changes to the caller's list can't alter the adapter's count behind the
		// pager; null yields an empty pager.
		ArrayList<String> urls = new ArrayList<String>();
		if (imageUrls != null) {
			urls.addAll(imageUrls);
		}
		mViewPager.setAdapter(new ImageAdapter(urls, listener));
	}

	private class ImageAdapter extends PagerAdapter {

		private final ArrayList<String> urls;
		private final ImageCycleViewListener listener;

		ImageAdapter(ArrayList<String> urls, ImageCycleViewListener listener) {
			this.urls = urls;
			this.listener = listener;
		}

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the ImageView itself, as returned from instantiateItem.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						// position is the page index captured when the page was made, matching the
						// URL index.
						listener.onImageClick(position, v);
					}
				}
			});
			container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			if (listener != null) {
				// Loading is left to the listener; without one the page stays empty.
				listener.displayImage(urls.get(position), imageView);
			}
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * 轮播控件的监听
	 */
	public interface ImageCycleViewListener {

		/**
		 * 单击图片
		 */
		void onImageClick(int position, View imageView);

		/**
		 * 加载图片
		 */
		void displayImage(String imageURL, ImageView imageView);
	}
}
