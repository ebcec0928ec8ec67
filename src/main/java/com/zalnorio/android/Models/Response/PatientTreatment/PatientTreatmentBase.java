/*
 * Wraps the treatment-history reply: an error code, a message and the treatment list, which is
 * fixed at construction.
 */
package com.zalnorio.android.Models.Response.PatientTreatment;

import java.util.List;

public class PatientTreatmentBase {

    public int errorCode;

    public final List<PatientTreatmentData> data;

    public String message;

    public PatientTreatmentBase(List<PatientTreatmentData> data) {
        this.data = data;
    }
}
