/*
 * Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh.library), which no registry serves:
 * a vertical layout holding one refreshable view. A drag down while that view shows its start fires
 * onPullDownToRefresh, a drag up while it shows its end fires onPullUpToRefresh, as the mode permits.
 * Only the members the app calls.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static enum Mode {
		/** no pulling */
		DISABLED,
		/** pull down at the start only (the default) */
		PULL_FROM_START,
		/** pull up at the end only */
		PULL_FROM_END,
		/** both */
		BOTH;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public static interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final int PULL_START = 1;
	private static final int PULL_END = 2;

	private final T mRefreshableView;
	private final int mTouchSlop;
	private final int mPullDistance;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mOnRefreshListener2;
	private boolean mRefreshing;

	private float mDownY;
	/** the pull being dragged (PULL_START / PULL_END), 0 while none */
	private int mPull;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPullDistance = (int) (48 * context.getResources().getDisplayMetrics().density);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** builds the view that scrolls inside this layout */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** whether the refreshable view shows its start, so that a drag down may pull */
	protected abstract boolean isReadyForPullStart();

	/** whether the refreshable view shows its end, so that a drag up may pull */
	protected abstract boolean isReadyForPullEnd();

	protected T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public Mode getMode() {
		return mMode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
	}

	/** ends the refreshing state that a pull began; nothing happens when not refreshing */
	public void onRefreshComplete() {
		if (mRefreshing) {
			mRefreshing = false;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getY();
				mPull = 0;
				// keep the gesture even when the inner view doesn't want it, so that a pull can follow
				return super.dispatchTouchEvent(ev) || mMode != Mode.DISABLED;
			case MotionEvent.ACTION_MOVE:
				if (mPull == 0 && !mRefreshing) {
					float dy = ev.getY() - mDownY;
					if (dy > mTouchSlop && mMode.permitsPullFromStart() && isReadyForPullStart()) {
						mPull = PULL_START;
					} else if (dy < -mTouchSlop && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
						mPull = PULL_END;
					}
					if (mPull != 0) {
						// the drag is a pull from now on: the inner view lets go of the gesture
						MotionEvent cancel = MotionEvent.obtain(ev);
						cancel.setAction(MotionEvent.ACTION_CANCEL);
						super.dispatchTouchEvent(cancel);
						cancel.recycle();
					}
				}
				if (mPull != 0) {
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mPull != 0) {
					int pull = mPull;
					mPull = 0;
					if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
						float dy = ev.getY() - mDownY;
						if ((pull == PULL_START && dy >= mPullDistance) || (pull == PULL_END && -dy >= mPullDistance)) {
							onPulled(pull);
						}
					}
					return true;
				}
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void onPulled(int pull) {
		if (mOnRefreshListener2 == null) {
			return;
		}
		mRefreshing = true;
		if (pull == PULL_START) {
			mOnRefreshListener2.onPullDownToRefresh(this);
		} else {
			mOnRefreshListener2.onPullUpToRefresh(this);
		}
	}
}
