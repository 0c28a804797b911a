/*
 * Base view for one vertical wheel of text items. The selection is an index into a copied list of
 * strings plus a pixel offset that only exists while dragging. Drawing places each item by its
 * distance from the selected index and the offset, fading it with distance. On release the offset
 * is rounded to a whole number of items and folded into the index. The listener hears scrolling
 * deltas, drag start and end, and the selected item after each release. Height comes from text
 * size plus item spacing times the row count; width follows the widest item.
 */
package com.bm.dingdongteacher.views.wheelpicker.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 单个滚轮：上下拖动，松手后停在最近的一项
 */
public abstract class AbstractWheelPicker extends View implements IWheelPicker {

	public static final int SCROLL_STATE_IDLE = 0;
	public static final int SCROLL_STATE_DRAGGING = 1;

	/**
	 * Starts empty so measuring and drawing work before setData.
	 */
	private List<String> data = new ArrayList<String>();
	private int itemIndex;
	/**
	 * Number of rows the measured height shows.
	 */
	private int itemCount = 5;
	private int textColor = Color.GRAY;
	private int currentTextColor = Color.BLACK;
	private int itemSpace;
	private boolean decorVisible;
	private AbstractWheelDecor wheelDecor;
	private OnWheelChangeListener listener;

	private Paint paint;
	private Paint decorPaint;
	private Rect rectWheel = new Rect();
	private Rect rectCurrentItem = new Rect();
	private int touchSlop;
	private float downY, lastY;
	private boolean dragging;
	/**
	 * Pixel shift of the items while dragging, positive moving them down; zero when idle.
	 */
	private float offset;

	public AbstractWheelPicker(Context context) {
		super(context);
		init(context);
	}

	public AbstractWheelPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(16 * density);
		decorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemSpace = (int) (16 * density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public void setData(List<String> data) {
		// Copied so caller changes to the list don't reach the wheel; the old index is kept if
		// still in range.
		this.data = new ArrayList<String>(data);
		offset = 0;
		itemIndex = clampIndex(itemIndex);
		requestLayout();
		invalidate();
	}

	@Override
	public void setItemIndex(int itemIndex) {
		this.itemIndex = clampIndex(itemIndex);
		offset = 0;
		invalidate();
	}

	@Override
	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
		requestLayout();
		invalidate();
	}

	@Override
	public void setTextColor(int textColor) {
		this.textColor = textColor;
		invalidate();
	}

	@Override
	public void setCurrentTextColor(int textColor) {
		this.currentTextColor = textColor;
		invalidate();
	}

	@Override
	public void setTextSize(int textSize) {
		paint.setTextSize(textSize);
		requestLayout();
		invalidate();
	}

	@Override
	public void setItemSpace(int itemSpaceDp) {
		this.itemSpace = itemSpaceDp;
		requestLayout();
		invalidate();
	}

	@Override
	public void setWheelDecor(boolean disVisible, AbstractWheelDecor wheelDecor) {
		this.decorVisible = disVisible;
		this.wheelDecor = wheelDecor;
		invalidate();
	}

	@Override
	public void setOnWheelChangeListener(OnWheelChangeListener onWheelChangeListener) {
		this.listener = onWheelChangeListener;
	}

	@Override
	public void clearCache() {
		// 没有缓存
	}

	public int getItemIndex() {
		return itemIndex;
	}

	private int clampIndex(int index) {
		// With empty data this gives 0, so itemIndex stays 0.
		return Math.max(0, Math.min(index, data.size() - 1));
	}

	private int getItemHeight() {
		// At least 1, so divisions by the item height never divide by zero.
		return Math.max(1, (int) paint.getTextSize() + itemSpace);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float maxWidth = 0;
		for (String s : data) {
			maxWidth = Math.max(maxWidth, paint.measureText(s));
		}
		// Widest item plus spacing; an empty list gives just spacing and padding.
		int width = (int) maxWidth + itemSpace + getPaddingLeft() + getPaddingRight();
		int height = getItemHeight() * itemCount + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		rectWheel.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		float centerX = rectWheel.exactCenterX();
		float centerY = rectWheel.exactCenterY();
		// The band of the selected row, handed to the decor.
		rectCurrentItem.set(rectWheel.left, (int) (centerY - itemHeight / 2f), rectWheel.right, (int) (centerY + itemHeight / 2f));
		if (wheelDecor != null && decorVisible) {
			wheelDecor.drawDecor(canvas, rectWheel, rectCurrentItem, decorPaint);
		}
		canvas.save();
		canvas.clipRect(rectWheel);
		// Items farther away than half the row count plus one row are skipped; with 5 rows that is
		// 3 item heights.
		float range = (itemCount / 2 + 1) * itemHeight;
		Paint.FontMetrics fm = paint.getFontMetrics();
		for (int i = 0; i < data.size(); i++) {
			// Item i sits (i - itemIndex) rows from the center, shifted by the drag offset.
			float y = centerY + (i - itemIndex) * itemHeight + offset;
			float distance = Math.abs(y - centerY);
			if (distance >= range) {
				continue;
			}
			paint.setColor(distance < itemHeight / 2f ? currentTextColor : textColor);
			// Alpha falls linearly from 255 at the center toward 255 * 0.3 = 76 at the edge of the
			// range.
			paint.setAlpha((int) (255 * (1 - distance / range * 0.7f)));
			canvas.drawText(data.get(i), centerX, y - (fm.ascent + fm.descent) / 2, paint);
		}
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (data.isEmpty()) {
			return super.onTouchEvent(event);
		}
		int itemHeight = getItemHeight();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = lastY = event.getY();
				dragging = false;
				if (getParent() != null) {
					// Keeps a scrolling parent from taking over the vertical drag.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				return true;
			case MotionEvent.ACTION_MOVE:
				float dy = event.getY() - lastY;
				lastY = event.getY();
				if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
					dragging = true;
					if (listener != null) {
						listener.onWheelScrollStateChanged(SCROLL_STATE_DRAGGING);
					}
				}
				if (dragging) {
					// The limits let the first item reach the center but not pass below it, and
					// the last item reach it but not pass above: with 5 items, index 2 and item
					// height 50, the offset stays within -100..100.
					float max = itemIndex * itemHeight;
					float min = -(data.size() - 1 - itemIndex) * itemHeight;
					offset = Math.max(min, Math.min(max, offset + dy));
					if (listener != null) {
						// dy is the raw finger movement, reported even where the offset was
						// clamped.
						listener.onWheelScrolling(0, dy);
					}
					invalidate();
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				int step;
				if (dragging) {
					// e.g. item height 50 and offset -70 give round(1.4) = 1, one item forward.
					step = Math.round(-offset / itemHeight);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// 点击上下的项直接选中
					float centerY = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f;
					// A tap one row below center gives step 1 and selects the next item; a tap on
					// the center row gives 0.
					step = Math.round((event.getY() - centerY) / itemHeight);
				} else {
					step = 0;
				}
				offset = 0;
				itemIndex = clampIndex(itemIndex + step);
				invalidate();
				if (listener != null) {
					if (dragging) {
						listener.onWheelScrollStateChanged(SCROLL_STATE_IDLE);
					}
					// Reported after each release or cancel, even when the index did not change.
					listener.onWheelSelected(itemIndex, data.get(itemIndex));
				}
				dragging = false;
				return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 滚轮变化的监听
	 */
	public interface OnWheelChangeListener {

		void onWheelScrolling(float deltaX, float deltaY);

		void onWheelSelected(int index, String data);

		void onWheelScrollStateChanged(int state);
	}

	/**
	 * Empty implementations, so subclasses override only the callbacks they need.
	 */
	public static class SimpleWheelChangeListener implements OnWheelChangeListener {

		@Override
		public void onWheelScrolling(float deltaX, float deltaY) {
		}

		@Override
		public void onWheelSelected(int index, String data) {
		}

		@Override
		public void onWheelScrollStateChanged(int state) {
		}
	}
}
