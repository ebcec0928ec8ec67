/*
 * Receives the reply to the password-reminder call, an error number plus a message.
 */
package com.zalnorio.android.Models.Response.ForgotPssword;

public class ForgotPassword {
    public String message;

    public int error;
}
