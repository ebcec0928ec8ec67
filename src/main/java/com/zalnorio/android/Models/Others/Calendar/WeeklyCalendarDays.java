/*
 * Immutable pair of a day's date text and its weekday label, both set in the constructor.
 */
package com.zalnorio.android.Models.Others.Calendar;

public class WeeklyCalendarDays {
    public WeeklyCalendarDays(String dateDay, String weekDay) {
        this.dateDay = dateDay;
        this.weekDay = weekDay;
    }

    public final String dateDay;
    public final String weekDay;
}
