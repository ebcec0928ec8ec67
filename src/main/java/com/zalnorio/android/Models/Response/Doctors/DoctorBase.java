/*
 * Receives the doctor-list reply: a success flag, a message and the doctors found.
 */
package com.zalnorio.android.Models.Response.Doctors;

import java.util.List;

public class DoctorBase {

    public String message;

    public List<DoctorData> data;

    public boolean success;


}
