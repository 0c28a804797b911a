/*
 * Configuration contract for a scrolling wheel picker: item strings, selected index, visible item
 * count, normal and current text colours, text size, item spacing, selection decoration and a
 * change listener.
 */
package com.bm.dingdongteacher.views.wheelpicker.core;

import java.util.List;

public interface IWheelPicker {

    /**
     * 设置数据
     */
    void setData(List<String> data);

    /**
     * 设置选中项位置
     */
    void setItemIndex(int itemIndex);

    /**
     * 设置最多同时显示几个Item
     */
    void setItemCount(int itemCount);

    /**
     * 设置Item文字颜色
     */
    void setTextColor(int textColor);

    /**
     * 设置Item当前项文字颜色
     */
    void setCurrentTextColor(int textColor);

    /**
     * 设置Item文字大小
     */
    void setTextSize(int textSize);

    /**
     * 设置Item间隔的大小
     */
    void setItemSpace(int itemSpaceDp);

    /**
     * 设置滚轮选中矩形边框或分割线
     */
    void setWheelDecor(boolean disVisible, AbstractWheelDecor wheelDecor);

    /**
     * 设置滚动的监听
     */
    void setOnWheelChangeListener(AbstractWheelPicker.OnWheelChangeListener onWheelChangeListener);

    /**
     * Takes no arguments; what it clears is left to each implementation.
     */
    void clearCache();

}
