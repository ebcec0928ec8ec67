/*
 * Formats a Unix time given in seconds as text with the given pattern, using Turkish month and day
 * names.
 */
package com.zalnorio.android.Helpers;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UnixTimeStampFormatter {

    public static String getFormattedDateFromUnixTimestamp(long unixTimestamp, String format) {
        // Seconds are scaled to milliseconds, so 90 becomes 90000.
        Timestamp timestamp = new Timestamp(unixTimestamp * 1000L);
        Date date = new Date(timestamp.getTime());
        SimpleDateFormat formatter = new SimpleDateFormat(format, new Locale("tr"));
        return formatter.format(date);
    }
}
