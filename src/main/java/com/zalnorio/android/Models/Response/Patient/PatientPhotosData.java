/*
 * Describes one stored patient image: its name, note, size, date, and the URLs for the file, its
 * thumbnail and its deletion.
 */
package com.zalnorio.android.Models.Response.Patient;

public class PatientPhotosData {
    public String name;

    public String note;

    public String delete_url;

    public Object path;

    public int size;

    public String url;

    public String id;

    public String delete_type;

    public int date;

    public String thumbnail_url;
}
