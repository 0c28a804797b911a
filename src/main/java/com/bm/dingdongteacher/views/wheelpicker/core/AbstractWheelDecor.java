package com.bm.dingdongteacher.views.wheelpicker.core;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Item的分割线或者矩形边框
 */
public abstract class AbstractWheelDecor {
    /**
     * Draw item矩形分割线或矩阵现区域
     *
     * @param canvas Canvas
     * @param rectWheel 整个滚轮区域
     * @param rectCurrentItem 当前Item区域
     * @param paint Paint
     */
    public abstract void drawDecor(Canvas canvas, Rect rectWheel, Rect rectCurrentItem, Paint paint);
}
