/*
 * Response envelope wrapping one patient Data record with error code, message and record id.
 */
package com.zalnorio.android.Models.Others.Patient;

public class PatientInformations {
    public Data data;
    public Object err;
    public long errorCode;
    public String message;
    public Object recordId;
}
