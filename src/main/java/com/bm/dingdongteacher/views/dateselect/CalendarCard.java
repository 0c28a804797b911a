/*
 * Custom view that draws one month as a seven-column grid of day numbers starting on Sunday. It
 * marks today in blue, marked dates with a red ring and the tapped day with a filled circle. The
 * shown month is held as a CustomDate on day 1; leftSlide and rightSlide move it and tell the
 * listener through changeDate. A tap that stays within touch slop is mapped back to a day and
 * reported through clickDate. DateUtil supplies the layout math: the first weekday gives the
 * offset of day 1 and the month length gives the row count.
 */
package com.bm.dingdongteacher.views.dateselect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个月的日历
 */
public class CalendarCard extends View {

	private static final int COLUMNS = 7;
	private static final int ROW_HEIGHT_DP = 40;

	private OnCellClickListener mListener;
	private List<CustomDate> mMarkedDates;
	/**
	 * Always day 1; only year and month are read.
	 */
	private CustomDate mShowDate;
	/**
	 * Cleared on every month change, so a selection never carries into another month.
	 */
	private CustomDate mClickDate;
	private Paint mTextPaint;
	private Paint mCirclePaint;
	private int mRowHeight;
	private int mTouchSlop;
	private float mDownX, mDownY;

	public CalendarCard(Context context, OnCellClickListener listener, ArrayList<CustomDate> markedDates, CustomDate showDate) {
		super(context);
		mListener = listener;
		mMarkedDates = markedDates != null ? markedDates : new ArrayList<CustomDate>();
		// Only year and month are kept, so showDate must be non-null and its day is ignored.
		mShowDate = new CustomDate(showDate.year, showDate.month, 1);
		float density = context.getResources().getDisplayMetrics().density;
		mRowHeight = (int) (ROW_HEIGHT_DP * density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(15 * density);
		mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCirclePaint.setStrokeWidth(density);
		// Reports the starting month so the listener can show it right away.
		changeDate();
	}

	/**
	 * 上个月
	 */
	public void leftSlide() {
		// CustomDate wraps month 0 to December of the year before.
		mShowDate = new CustomDate(mShowDate.year, mShowDate.month - 1, 1);
		update();
	}

	/**
	 * 下个月
	 */
	public void rightSlide() {
		mShowDate = new CustomDate(mShowDate.year, mShowDate.month + 1, 1);
		update();
	}

	private void update() {
		mClickDate = null;
		// The new month may need a different number of rows, so layout is redone as well as
		// drawing.
		requestLayout();
		invalidate();
		changeDate();
	}

	private void changeDate() {
		if (mListener != null) {
			mListener.changeDate(new CustomDate(mShowDate.year, mShowDate.month, 1));
		}
	}

	private int getFirstWeekDay() {
		return DateUtil.getWeekDayOfFirst(mShowDate.year, mShowDate.month);
	}

	private int getMonthDays() {
		return DateUtil.getMonthDays(mShowDate.year, mShowDate.month);
	}

	private int getRows() {
		// Ceiling division of leading blank cells plus days: a month starting on Saturday (6) with
		// 31 days needs (6 + 31 + 6) / 7 = 6 rows; one starting on Sunday with 28 days needs 4.
		return (getFirstWeekDay() + getMonthDays() + COLUMNS - 1) / COLUMNS;
	}

	private float getCellWidth() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) COLUMNS;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no width constraint each cell is made as wide as a row is tall.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? mRowHeight * COLUMNS + getPaddingLeft() + getPaddingRight()
				: MeasureSpec.getSize(widthMeasureSpec);
		int height = mRowHeight * getRows() + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cellWidth = getCellWidth();
		float radius = Math.min(cellWidth, mRowHeight) * 0.4f;
		int first = getFirstWeekDay();
		int days = getMonthDays();
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		for (int day = 1; day <= days; day++) {
			// Grid index of the day: day 1 sits at column first, row 0.
			int pos = first + day - 1;
			float cx = getPaddingLeft() + cellWidth * (pos % COLUMNS + 0.5f);
			float cy = getPaddingTop() + mRowHeight * (pos / COLUMNS + 0.5f);
			int textColor = isToday(day) ? Color.rgb(0x33, 0x99, 0xff) : Color.rgb(0x33, 0x33, 0x33);
			// The tapped day takes precedence over a mark on the same day.
			if (mClickDate != null && mClickDate.day == day) {
				mCirclePaint.setStyle(Paint.Style.FILL);
				mCirclePaint.setColor(Color.rgb(0x33, 0x99, 0xff));
				canvas.drawCircle(cx, cy, radius, mCirclePaint);
				textColor = Color.WHITE;
			} else if (isMarked(day)) {
				mCirclePaint.setStyle(Paint.Style.STROKE);
				mCirclePaint.setColor(Color.RED);
				canvas.drawCircle(cx, cy, radius, mCirclePaint);
			}
			mTextPaint.setColor(textColor);
			// Shifting by half of ascent plus descent centers the glyphs vertically on cy.
			canvas.drawText(String.valueOf(day), cx, cy - (fm.ascent + fm.descent) / 2, mTextPaint);
		}
	}

	private boolean isToday(int day) {
		return mShowDate.year == DateUtil.getYear() && mShowDate.month == DateUtil.getMonth() && day == DateUtil.getDay();
	}

	private boolean isMarked(int day) {
		for (CustomDate date : mMarkedDates) {
			if (date.year == mShowDate.year && date.month == mShowDate.month && date.day == day) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = event.getX();
				mDownY = event.getY();
				// Claiming the down event is needed to receive the matching up.
				return true;
			case MotionEvent.ACTION_UP:
				// Only a tap counts; a movement of touchSlop or more is treated as a swipe and
				// ignored here.
				if (Math.abs(event.getX() - mDownX) < mTouchSlop && Math.abs(event.getY() - mDownY) < mTouchSlop) {
					clickCell(event.getX(), event.getY());
				}
				return true;
		}
		return super.onTouchEvent(event);
	}

	private void clickCell(float x, float y) {
		float cellWidth = getCellWidth();
		if (cellWidth <= 0) {
			return;
		}
		int col = (int) ((x - getPaddingLeft()) / cellWidth);
		int row = (int) ((y - getPaddingTop()) / mRowHeight);
		if (x < getPaddingLeft() || y < getPaddingTop() || col >= COLUMNS) {
			return;
		}
		// Reverse of the draw layout: with the 1st on Wednesday (3), a tap in row 0 column 3 gives
		// 0 + 3 - 3 + 1 = 1.
		int day = row * COLUMNS + col - getFirstWeekDay() + 1;
		// Taps on the leading or trailing blank cells fall outside 1 to month length and are
		// dropped.
		if (day < 1 || day > getMonthDays()) {
			return;
		}
		mClickDate = new CustomDate(mShowDate.year, mShowDate.month, day);
		invalidate();
		if (mListener != null) {
			// A separate object is passed, so changes the listener makes to it don't reach the
			// stored selection.
			mListener.clickDate(new CustomDate(mShowDate.year, mShowDate.month, day));
		}
	}

	/**
	 * 日历的点击和月份变化
	 */
	public interface OnCellClickListener {

		/**
		 * 点击了某一天
		 */
		void clickDate(CustomDate date);

		/**
		 * 当前显示的月份
		 */
		void changeDate(CustomDate date);
	}
}
