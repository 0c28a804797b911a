/*
 * Vertical index strip that draws '#' and A to Z in equal-height cells, highlights the cell under
 * the finger and reports that character to a listener. onDraw recomputes the cell height from the
 * current view size on every draw. onTouchEvent maps the touch y to a cell using that value, so
 * touches rely on an earlier draw. touchIndex links the two: changing it repaints the strip and
 * notifies the listener.
 */
package com.bm.dingdongteacher.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bm.dingdongteacher.R;

public class FastIndexBar extends View {

    private Paint whitePaint, grayPaint;
    private static final String LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final char[] CHARS = LETTERS.toCharArray();
    private float cellHeight;
    private Rect textRect;
    /**
     * -1 means no cell is touched; it can also hold an index past the last character while the
     * finger is below the strip.
     */
    int touchIndex = -1;
    private int myWidth;
    OnCharSelectedListener ocsl;

    public void setOnCharSelectedListener(
            OnCharSelectedListener mOnCharSelectedListener) {
        this.ocsl = mOnCharSelectedListener;
    }

    public FastIndexBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public FastIndexBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FastIndexBar(Context context) {
        this(context, null);
    }

    private void init() {
        whitePaint = getTextPaint(Color.CYAN);
        grayPaint = getTextPaint(Color.GRAY);
        textRect = new Rect();
    }

    private Paint getTextPaint(int color) {
        Paint result = new Paint(Paint.ANTI_ALIAS_FLAG);
        result.setColor(color);
        result.setTextSize(getResources().getDimensionPixelSize(
                R.dimen.text_size));
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        initValue();   //默认值初始化
        canvas.drawColor(Color.TRANSPARENT);
        for (int i = 0; i < CHARS.length; i++) {
            Paint currentPaint = whitePaint;
            if (i == touchIndex) {
                currentPaint = grayPaint;
            }

            currentPaint.getTextBounds(CHARS, i, 1, textRect);
            // 获取字符宽高
            int textWidth = textRect.width();
            int textHeight = textRect.height();

            // Integer halves centre the glyph: with a width of 40 and a glyph 11 wide, x = 20 - 5
            // = 15.
            float textX = myWidth / 2 - textWidth / 2;
            // The baseline sits half a glyph below the cell's middle; e.g. cellHeight 20, glyph
            // height 14, i = 2 gives 10 + 7 + 40 = 57.
            float textY = cellHeight / 2 + textHeight / 2 + i * cellHeight;

            canvas.drawText(CHARS, i, 1, textX, textY, currentPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // With a 540 px tall view, cellHeight is 20, so y = 105 gives index 5, the letter
                // E.
                int currentIndex = (int) (event.getY() / cellHeight);
                updateTouchIndex(currentIndex);
                break;
            case MotionEvent.ACTION_UP:
                updateTouchIndex(-1);
                break;
        }
        return true;
    }

    private void updateTouchIndex(int currentIndex) {
        // Moving within the same cell fires nothing, so each character is reported once per entry
        // into its cell.
        if (touchIndex != currentIndex) {
            touchIndex = currentIndex;
            invalidate();
            // Out-of-range indices still repaint but are not reported.
            if (ocsl != null && touchIndex >= 0 && touchIndex < CHARS.length) {
                ocsl.onCharSelected(CHARS[touchIndex]);
            }
        }
    }

    private void initValue() {
        cellHeight = 1.0f * getHeight() / CHARS.length;
        myWidth = getWidth();
    }

    public interface OnCharSelectedListener {
        public void onCharSelected(char selectChar);
    }
}
