/*
 * Returns the current hour of the day, from 0 to 23, in the device's default time zone.
 */
package com.fenvolio.launcherlibrary.utils;

import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

    public static int getCurrentHour() {
        Date date = new Date(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }
}
