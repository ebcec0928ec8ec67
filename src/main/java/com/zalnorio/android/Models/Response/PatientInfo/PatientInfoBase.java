/*
 * Wraps the single-patient reply: an error code, a message and one patient record.
 */
package com.zalnorio.android.Models.Response.PatientInfo;

public class PatientInfoBase {
    public int errorCode;

    public Object err;

    public PatientInfoData data;

    public String message;

    public Object recordId;
}
