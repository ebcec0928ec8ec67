package com.zalnorio.android.Models.Response.Account;

import java.util.List;

/**
 * Success flag and message wrapping a list of support request messages.
 */
public class SupportRequestMessageRoot {
    public String message;
    public boolean success;
    public List<SupportRequestMessageData> data;
}
