package com.zalnorio.android.Models.Response.Account;

/**
 * One support message; isFromUser tells whether the user sent it.
 */
public class SupportRequestMessageData {
    public String message;
    public String date;
    public boolean isFromUser;
}
