package com.zalnorio.android.Models.Response.Patient;

/**
 * One patient row of the patient list call.
 */
public class PatientDetail {

    private String id;

    private String name;

    private String surname;

    private String gsm;

    private String profilePhoto;

    public String tcNo;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public String getGsm() {
        return gsm;
    }

    public String getProfilePhoto() {
        return profilePhoto;
    }

    /**
     * Used as the display text in drop-downs, e.g. name "Ali", surname "Kaya" gives "Ali Kaya".
     */
    @Override
    public String toString() {
        // A null name or surname prints as "null", because this is plain string concatenation.
        return name + " " + surname;
    }
}
