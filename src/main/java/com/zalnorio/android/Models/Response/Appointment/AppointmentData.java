/*
 * Named entry with id, value and an isActive flag held as a string.
 */
package com.zalnorio.android.Models.Response.Appointment;

public class AppointmentData {

    public String isActive;
    public String id;
    public String value;
    public String name;

}
