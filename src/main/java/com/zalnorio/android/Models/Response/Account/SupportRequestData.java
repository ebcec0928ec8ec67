package com.zalnorio.android.Models.Response.Account;

/**
 * One support request summary with date, id, title, status code and text, and a color hex string.
 */
public class SupportRequestData {
    public String date;
    public String id;
    public String title;
    public String status;
    public String statusText;
    public String colorHex;
}
