/*
 * Describes one appointment of a patient: a note, the doctor's name and id, and its list of time
 * slots. The note and the slot list are fixed at construction.
 */
package com.zalnorio.android.Models.Response.PatientAppointments;

import java.util.List;

public class AppointmentsData
{
    public final String note;

    public String drName;

    public String drId;

    public final List<AppointmentAppTime> appTime;

    public AppointmentsData(String note, List<AppointmentAppTime> appTime) {
        this.note = note;
        this.appTime = appTime;
    }
}
