/*
 * Common status fields; subclasses such as AddPatientBase add their payload fields.
 */
package com.zalnorio.android.Models.Response;

public class BaseResponse {
    public int suc, error;
    public String message;
}
