/*
 * Holds the lengths of common time units in milliseconds. Each is derived through TimeUnit: second
 * 1000, minute 60000, hour 3600000 and day 86400000.
 */
package com.allevan.android.goevent.goframework.util;

import java.util.concurrent.TimeUnit;

public class Time {

//  /-----------------------------------------------------------------------------------\
// <                                    Time Constants                                   >
//  \-----------------------------------------------------------------------------------/

    public static final long GD_SECOND = TimeUnit.SECONDS.toMillis(1);
    public static final long GD_MINUTE = TimeUnit.MINUTES.toMillis(1);
    public static final long GD_HOUR = TimeUnit.HOURS.toMillis(1);
    public static final long GD_DAY = TimeUnit.DAYS.toMillis(1);

}
