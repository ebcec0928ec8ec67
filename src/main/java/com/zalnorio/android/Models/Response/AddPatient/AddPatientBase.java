/*
 * Add-patient response with the inherited suc, error and message fields plus a SimplePatient.
 */
package com.zalnorio.android.Models.Response.AddPatient;

import com.zalnorio.android.Models.Response.BaseResponse;

public class AddPatientBase extends BaseResponse {
    public SimplePatient patient;
}
