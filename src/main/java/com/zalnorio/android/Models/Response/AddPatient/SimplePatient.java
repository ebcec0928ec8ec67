/*
 * Minimal patient identity: id, name, surname, email and gsm.
 */
package com.zalnorio.android.Models.Response.AddPatient;

public class SimplePatient {
    public String id;
    public String name;
    public String surname;
    public String email;
    public String gsm;
}
