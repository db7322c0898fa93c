/*
 * Formats the current time as year-month-day and 24-hour hours:minutes:seconds, in the default
 * time zone, using US locale digits.
 */
package com.talmelin.pixelart.lib.auth;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeManager {

    public static String getCurrentTimeString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
