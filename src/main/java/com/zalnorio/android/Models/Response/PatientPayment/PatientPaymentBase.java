/*
 * Wraps the patient price reply: an error code, a message and one set of payment totals.
 */
package com.zalnorio.android.Models.Response.PatientPayment;

public class PatientPaymentBase {
    public int errorCode;

    public Object err;

    public PatientPaymentData data;

    public String message;

    public Object recordId;
}
