/*
 * Wraps the patient-image reply, a list of photo entries under the files key.
 */
package com.zalnorio.android.Models.Response.Patient;

import java.util.List;

public class PatientPhotosBase {
    public List<PatientPhotosData> files;
}
