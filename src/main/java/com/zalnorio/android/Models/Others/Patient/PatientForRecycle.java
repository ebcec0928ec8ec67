/*
 * Immutable row model holding a patient's full name, gsm and image URL. The name and gsm are read
 * through getters, while imageUrl is a public final field.
 */
package com.zalnorio.android.Models.Others.Patient;

public class PatientForRecycle {
    public PatientForRecycle(String pFullName, String pGSM,String imageUrl) {
        this.pFullName = pFullName;
        this.pGSM = pGSM;
        this.imageUrl = imageUrl;
    }

    private final String pFullName;
    private final String pGSM;
    public final String imageUrl;

    public String getpFullName() {
        return pFullName;
    }

    public String getpGSM() {
        return pGSM;
    }
}
