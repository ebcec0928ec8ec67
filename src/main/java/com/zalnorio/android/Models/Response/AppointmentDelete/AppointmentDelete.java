/*
 * Receives the parsed reply to the appointment-cancel call: an error code, a message and untyped
 * data fields.
 */
package com.zalnorio.android.Models.Response.AppointmentDelete;

import java.util.List;

public class AppointmentDelete {
    public List<Object> data;

    public int errorCode;

    public Object err;

    public String message;

    public Object recordId;
}
