/*
 * Describes one treatment record: the teeth it covers as integers, its named types, a type string,
 * its creation time and a note. Every field except type is fixed at construction.
 */
package com.zalnorio.android.Models.Response.PatientTreatment;

import java.util.List;

public class PatientTreatmentData {
    public final int[] teeth;

    public final List<PatientTreatmentDataTypes> types;

    public String type;

    public final String creation_time;

    public final String note;

    public PatientTreatmentData(int[] teeth, List<PatientTreatmentDataTypes> types, String creation_time, String note) {
        this.teeth = teeth;
        this.types = types;
        this.creation_time = creation_time;
        this.note = note;
    }
}
