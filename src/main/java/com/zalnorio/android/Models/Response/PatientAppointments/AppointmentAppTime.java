/*
 * Holds one start and end time pair of an appointment, both as strings.
 */
package com.zalnorio.android.Models.Response.PatientAppointments;

public class AppointmentAppTime
{
    public String startTime;

    public String endTime;

}
