/*
 * Appointment request body with start and end, patient and doctor ids, note and type, plus status
 * fields.
 */
package com.zalnorio.android.Models.Request.Appointment;

public class Appointment {

    public String end;
    public String start;
    public String pId;
    public String drId;
    public String note;
    public String appType;
    public String message;
    public int suc, error;

}
