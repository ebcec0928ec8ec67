/*
 * Holds one doctor from the doctor-list reply, with every value typed as a string.
 */
package com.zalnorio.android.Models.Response.Doctors;

public class DoctorData
{
    public String maxAppointmentDays;

    public String gsm;

    public String username;

    public String name;

    public String surname;

    public String id;

    /**
     * Joins name and surname with one space; string concatenation turns a null part into the text
     * "null", so a missing surname prints as the name followed by " null".
     */
    @Override
    public String toString() {
        return name + " " + surname;
    }
}
