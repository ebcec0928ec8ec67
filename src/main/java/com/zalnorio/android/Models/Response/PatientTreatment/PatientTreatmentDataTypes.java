/*
 * Holds the name of one treatment type.
 */
package com.zalnorio.android.Models.Response.PatientTreatment;

public class PatientTreatmentDataTypes
{
    public String name;
}
