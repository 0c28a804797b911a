/*
 * Holds a single static, app-wide slot for a RongIM location callback.
 */
package com.bm.dingdongteacher;

import io.rong.imkit.RongIM;

public class Tool {

    public static RongIM.LocationProvider.LocationCallback mLastLocationCallback;

}
