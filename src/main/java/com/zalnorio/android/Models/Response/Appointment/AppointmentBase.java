/*
 * Success flag and a list of AppointmentData entries.
 */
package com.zalnorio.android.Models.Response.Appointment;

import java.util.List;

public class AppointmentBase {
    public boolean success;
    public List<AppointmentData> data;
}
