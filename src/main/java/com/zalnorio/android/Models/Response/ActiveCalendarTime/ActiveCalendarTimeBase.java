/*
 * Response envelope carrying the active calendar start and end times in data.
 */
package com.zalnorio.android.Models.Response.ActiveCalendarTime;

public class ActiveCalendarTimeBase {

    public ActiveCalendarTimeData data;
    public Object err;
    public int errorCode;
    public String message;
    public Object recordId;

}
