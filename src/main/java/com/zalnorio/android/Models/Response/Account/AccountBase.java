/*
 * Response envelope whose data holds the clinic and account pair.
 */
package com.zalnorio.android.Models.Response.Account;

public class AccountBase {

    public AccountData data;
    public Object err;
    public int errorCode;
    public String message;
    public Object recordId;

}
