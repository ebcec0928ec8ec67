/*
 * Wraps one uploaded photo's details under the file field.
 */
package com.zalnorio.android.Models.Response.AddPatient;

public class AddPatientPhotoRoot {
    public AddPatientPhotoData file;
}
