/*
 * Plain field holder for an uploaded photo's URLs, name, size and delete details.
 */
package com.zalnorio.android.Models.Request.AddPatient;

public class AddPatientPhoto {
    public String url;
    public String thumbnail_url;
    public String name;
    public String size;
    public String delete_url;
    public String delete_type;
}
