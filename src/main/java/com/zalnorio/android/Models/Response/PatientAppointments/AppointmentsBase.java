/*
 * Wraps a patient's appointment reply, a list of entries under the aaData key.
 */
package com.zalnorio.android.Models.Response.PatientAppointments;

import java.util.List;

public class AppointmentsBase {
    public List<AppointmentsData> aaData;
}
