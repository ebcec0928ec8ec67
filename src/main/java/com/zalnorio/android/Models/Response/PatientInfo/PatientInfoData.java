/*
 * Holds one patient's contact and identity details, with every value typed as a string.
 */
package com.zalnorio.android.Models.Response.PatientInfo;

public class PatientInfoData {
    public String gsm;

    public String sehir;

    public String name;

    public String profilePhoto;

    public String surname;

    public String nationality;

    public String email;

    public String id;

    public String tcNo;
}
