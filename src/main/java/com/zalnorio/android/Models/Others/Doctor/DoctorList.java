/*
 * Immutable holder for one doctor's name, surname and gsm, fixed at construction; it holds a
 * single entry, not a collection.
 */
package com.zalnorio.android.Models.Others.Doctor;

public class DoctorList {
    public DoctorList(String name, String surname, String gsm) {
        this.name = name;
        this.surname = surname;
        this.gsm = gsm;
    }

    public final String name;
    public final String surname;
    public final String gsm;

}
