/*
 * Package-private contract adding orientation control to wheel pickers.
 */
package com.bm.dingdongteacher.views.wheelpicker.view;

interface IWheelCrossPicker {

    /**
     * 设置方向
     */
    void setOrientation(int orientation);

}
