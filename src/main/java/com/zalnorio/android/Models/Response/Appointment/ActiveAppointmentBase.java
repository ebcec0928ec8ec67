/*
 * Response envelope with status fields and a list of ActiveAppointmentResult entries.
 */
package com.zalnorio.android.Models.Response.Appointment;

import java.util.List;

public class ActiveAppointmentBase {
    public String message;
    public String error;
    public int suc;
    public List<ActiveAppointmentResult> result;
}
