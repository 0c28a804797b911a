package com.bm.dingdongteacher.utils;

import android.content.Context;
import android.text.format.DateUtils;
import android.text.format.Time;

public class TimeFormatUtils {

    /**
     * 格式化时间戳，当天的只显示时间
     *
     * @param context
     * @param timestamp
     * @return
     */
    public static String formatTimeStampString(Context context, long timestamp) {

        return formatTimeStampString(context, timestamp, false);
    }

    /**
     * 根据时间返回字符串
     *
     * @param context
     * @param when
     * @param fullFormat
     * @return
     */
    public static String formatTimeStampString(Context context, long when, boolean fullFormat) {
        Time then = new Time();
        then.set(when);
        Time now = new Time();
        now.setToNow();

        // Basic settings for formatDateTime() we want for all cases.
        int formatFlags = DateUtils.FORMAT_NO_NOON_MIDNIGHT | DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_CAP_AMPM;

        // If the message is from a different year, show the date and year.
        if (then.year != now.year) {
            formatFlags |= DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE;
        } else if (then.yearDay != now.yearDay) {
            // If it is from a different day than today, show only the date.
            formatFlags |= DateUtils.FORMAT_SHOW_DATE;
        } else {
            // Otherwise, if the message is from today, show the time.
            formatFlags |= DateUtils.FORMAT_SHOW_TIME;
        }

        // If the caller has asked for full details, make sure to show the date
        // and time no matter what we've determined above (but still make showing
        // the year only happen if it is a different year from today).
        if (fullFormat) {
            formatFlags |= (DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
        }

        return DateUtils.formatDateTime(context, when, formatFlags);
    }
    public static String getDateFromBase(long time){
    	Time t=new Time();
    	t.set(time);
    	String date="";
    	if(t.minute<10){
    		date="0"+t.minute;
    	}else{
    		date=""+t.minute;
    	}
    	String dateFormat=t.year+"年"+(t.month+1)+"月"+t.monthDay+"日"+t.hour+"："+date;
    	return dateFormat;
    }
}
