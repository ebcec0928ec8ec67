/*
 * Receives the reply to the password-change call, an error code plus a message.
 */
package com.zalnorio.android.Models.Response.Profile;

public class UpdateUserPassword {

    public String message;

    public int errorCode;

}
