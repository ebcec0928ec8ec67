/*
 * Uploaded photo details. The URL, thumbnail and delete values appear in both camelCase and
 * snake_case forms, and each form is a separate field.
 */
package com.zalnorio.android.Models.Response.AddPatient;

public class AddPatientPhotoData {
    public String deleteUrl;
    public String thumbnailUrl;
    public int date;
    public String note;
    public String id;
    public String name;
    public String url;
    public String path;
    public String size;
    public String thumbnail_url;
    public String delete_url;
    public String delete_type;
}
