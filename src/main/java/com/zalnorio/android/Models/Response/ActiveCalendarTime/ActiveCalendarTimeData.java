/*
 * Start and end time strings of the active calendar range.
 */
package com.zalnorio.android.Models.Response.ActiveCalendarTime;

public class ActiveCalendarTimeData {

    public String startTime;
    public String endTime;

}
