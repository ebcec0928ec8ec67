package com.zalnorio.android.Models.Response.Account;

import java.util.List;

/**
 * Success flag and message wrapping a list of support request summaries.
 */
public class SupportRequestRoot {
    public String message;
    public boolean success;
    public List<SupportRequestData> data;
}
