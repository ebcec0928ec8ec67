/*
 * Receives the reply to the delete-patient call, with an error code, a message and a list of
 * patient records.
 */
package com.zalnorio.android.Models.Response.Patient;

import java.util.List;

public class DeletePatient {
    public List<PatientDetail> data;

    public int errorCode;

    public Object err;

    public String message;

    public Object recordId;
}
