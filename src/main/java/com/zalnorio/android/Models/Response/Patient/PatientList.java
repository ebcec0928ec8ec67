/*
 * Maps a paged patient-list reply whose JSON keys differ from the field names, so each key is
 * bound through its serialized name. Only the patient rows are exposed through a getter; the two
 * total counters and the echo value are read into private fields.
 */
package com.zalnorio.android.Models.Response.Patient;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PatientList {

    @Expose
    @SerializedName("aaData")
    private final List<PatientDetail> patientDetailedData = null;

    public int errorCode;

    @Expose
    @SerializedName("iTotalDisplayRecords")
    private String iTotalDisplayRecords;

    @Expose
    @SerializedName("iTotalRecords")
    private String iTotalRecords;

    @Expose
    @SerializedName("sEcho")
    private Integer sEcho;

    public List<PatientDetail> getPatientDetailedData() {
        return patientDetailedData;
    }
}
