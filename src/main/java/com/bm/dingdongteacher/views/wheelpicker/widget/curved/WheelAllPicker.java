/*
 * Extends the date picker with hour and minute wheels, appended after the year, month and day
 * wheels that the superclass constructor builds. The hour and minute fields feed getData, which
 * adds a zero-padded time to the date text that report sends to the listener.
 */
package com.bm.dingdongteacher.views.wheelpicker.widget.curved;

import android.content.Context;
import android.util.AttributeSet;

import com.bm.dingdongteacher.views.wheelpicker.core.AbstractWheelPicker;

import java.util.Calendar;

/**
 * 年月日时分选择器，选中的值为"年-月-日 时:分"
 */
public class WheelAllPicker extends WheelDatePicker {

	private int hour, minute;

	public WheelAllPicker(Context context) {
		super(context);
		initTime();
	}

	public WheelAllPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTime();
	}

	private void initTime() {
		Calendar c = Calendar.getInstance();
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);
		AbstractWheelPicker hourWheel = addWheel(range(0, 23, true), "时");
		// The index equals the hour because the list starts at "00".
		hourWheel.setItemIndex(hour);
		hourWheel.setOnWheelChangeListener(new WheelListener() {
			@Override
			public void onWheelSelected(int index, String data) {
				// parseInt reads padded text such as "07" as 7.
				hour = Integer.parseInt(data);
				report(index);
			}
		});
		AbstractWheelPicker minuteWheel = addWheel(range(0, 59, true), "分");
		minuteWheel.setItemIndex(minute);
		minuteWheel.setOnWheelChangeListener(new WheelListener() {
			@Override
			public void onWheelSelected(int index, String data) {
				minute = Integer.parseInt(data);
				report(index);
			}
		});
	}

	public void setYearInvisable() {
		hideWheel(yearWheel);
	}

	@Override
	protected String getData() {
		// Pads both parts to two digits: hour 9 and minute 5 give " 09:05".
		return super.getData() + " " + (hour < 10 ? "0" : "") + hour + ":" + (minute < 10 ? "0" : "") + minute;
	}
}
