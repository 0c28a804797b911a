/*
 * Horizontal row of wheels, each followed by a text label, picking year (1900-2100), month and
 * day. The year, month and day fields hold the selected values, and each wheel's listener updates
 * its field. Year and month changes rebuild the day wheel for the new month length before report
 * sends getData to the outer listener. Scroll callbacks are forwarded unchanged through
 * WheelListener. Subclasses add wheels with addWheel and may override getData.
 */
package com.bm.dingdongteacher.views.wheelpicker.widget.curved;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.dingdongteacher.views.wheelpicker.core.AbstractWheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 年月日选择器，选中的值为"年-月-日"
 */
public class WheelDatePicker extends LinearLayout {

	private static final int MIN_YEAR = 1900;
	private static final int MAX_YEAR = 2100;

	/**
	 * Wheels and labels are added in pairs, so the same position in both lists belongs together.
	 */
	private final List<AbstractWheelPicker> wheels = new ArrayList<AbstractWheelPicker>();
	private final List<TextView> labels = new ArrayList<TextView>();
	private AbstractWheelPicker.OnWheelChangeListener listener;
	protected AbstractWheelPicker yearWheel, monthWheel, dayWheel;
	private int year, month, day;

	public WheelDatePicker(Context context) {
		super(context);
		init();
	}

	public WheelDatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH) + 1;
		// Starts on the current date.
		day = c.get(Calendar.DAY_OF_MONTH);

		yearWheel = addWheel(range(MIN_YEAR, MAX_YEAR, false), "年");
		yearWheel.setOnWheelChangeListener(new WheelListener() {
			@Override
			public void onWheelSelected(int index, String data) {
				year = Integer.parseInt(data);
				updateDays();
				report(index);
			}
		});
		monthWheel = addWheel(range(1, 12, false), "月");
		monthWheel.setOnWheelChangeListener(new WheelListener() {
			@Override
			public void onWheelSelected(int index, String data) {
				month = Integer.parseInt(data);
				updateDays();
				report(index);
			}
		});
		dayWheel = addWheel(range(1, 31, false), "日");
		dayWheel.setOnWheelChangeListener(new WheelListener() {
			@Override
			public void onWheelSelected(int index, String data) {
				day = Integer.parseInt(data);
				report(index);
			}
		});
		showDate();
	}

	/**
	 * 添加一个滚轮和它右边的文字
	 */
	protected AbstractWheelPicker addWheel(List<String> data, String label) {
		AbstractWheelPicker wheel = new Wheel(getContext());
		wheel.setData(data);
		// Zero width with weight 1 gives each wheel an equal share of the free width; labels take
		// only their text width.
		addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		TextView tvLabel = new TextView(getContext());
		tvLabel.setText(label);
		tvLabel.setTextColor(Color.BLACK);
		addView(tvLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		wheels.add(wheel);
		labels.add(tvLabel);
		return wheel;
	}

	protected static List<String> range(int from, int to, boolean twoDigits) {
		List<String> list = new ArrayList<String>();
		for (int i = from; i <= to; i++) {
			// e.g. range(0, 23, true) gives "00" to "23"; with false no padding is added.
			list.add(twoDigits && i < 10 ? "0" + i : String.valueOf(i));
		}
		return list;
	}

	protected void hideWheel(AbstractWheelPicker wheel) {
		wheel.setVisibility(View.GONE);
		// Relies on the paired lists to find the wheel's label.
		labels.get(wheels.indexOf(wheel)).setVisibility(View.GONE);
	}

	private void updateDays() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Keeps the day valid when the month gets shorter: day 31 moved to a 30-day month becomes
		// 30, at index 29.
		day = Math.min(day, days);
		dayWheel.setData(range(1, days, false));
		dayWheel.setItemIndex(day - 1);
	}

	private void showDate() {
		// The year index counts from MIN_YEAR, so 1900 is index 0.
		yearWheel.setItemIndex(year - MIN_YEAR);
		monthWheel.setItemIndex(month - 1);
		updateDays();
	}

	/**
	 * 把当前选中的值告诉监听
	 */
	protected void report(int index) {
		if (listener != null) {
			listener.onWheelSelected(index, getData());
		}
	}

	/**
	 * 选中的值：年-月-日
	 */
	protected String getData() {
		// No padding: month 3 and day 5 appear as "-3-5".
		return year + "-" + month + "-" + day;
	}

	public void setDayInvisable() {
		hideWheel(dayWheel);
	}

	/**
	 * 选中某一天（月份1-12），并马上告诉监听
	 */
	public void setCurrentDate(int year, int month, int day) {
		// Out-of-range values are clamped; updateDays then cuts a day that is too large down to
		// the month length.
		this.year = Math.max(MIN_YEAR, Math.min(MAX_YEAR, year));
		this.month = Math.max(1, Math.min(12, month));
		this.day = Math.max(1, day);
		showDate();
		// Reports with index 0, since no wheel triggered this change.
		report(0);
	}

	public void setOnWheelChangeListener(AbstractWheelPicker.OnWheelChangeListener listener) {
		this.listener = listener;
	}

	public void setItemCount(int itemCount) {
		for (AbstractWheelPicker wheel : wheels) {
			wheel.setItemCount(itemCount);
		}
	}

	public void setTextColor(int textColor) {
		for (AbstractWheelPicker wheel : wheels) {
			wheel.setTextColor(textColor);
		}
	}

	public void setCurrentTextColor(int textColor) {
		for (AbstractWheelPicker wheel : wheels) {
			wheel.setCurrentTextColor(textColor);
		}
	}

	public void setTextSize(int textSize) {
		for (AbstractWheelPicker wheel : wheels) {
			wheel.setTextSize(textSize);
		}
	}

	public void setItemSpace(int itemSpace) {
		for (AbstractWheelPicker wheel : wheels) {
			wheel.setItemSpace(itemSpace);
		}
	}

	public void setLabelColor(int labelColor) {
		for (TextView label : labels) {
			label.setTextColor(labelColor);
		}
	}

	public void setLabelTextSize(int labelTextSize) {
		for (TextView label : labels) {
			// Sizes are taken in pixels.
			label.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
		}
	}

	/**
	 * 滚动状态直接交给外面的监听
	 */
	protected class WheelListener extends AbstractWheelPicker.SimpleWheelChangeListener {

		@Override
		public void onWheelScrolling(float deltaX, float deltaY) {
			if (listener != null) {
				listener.onWheelScrolling(deltaX, deltaY);
			}
		}

		@Override
		public void onWheelScrollStateChanged(int state) {
			if (listener != null) {
				listener.onWheelScrollStateChanged(state);
			}
		}
	}

	private static class Wheel extends AbstractWheelPicker {

		Wheel(Context context) {
			super(context);
		}
	}
}
