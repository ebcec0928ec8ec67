/*
 * Package-private patient record used as the type of PatientInformations.data.
 */
package com.zalnorio.android.Models.Others.Patient;

class Data {
    public String name;
    public String email;
    public String surname;
    public String id;
    public String gsm;
}
