/*
 * Status variant using a boolean success flag with a message.
 */
package com.zalnorio.android.Models.Response;

public class BaseResponse2 {
    public boolean success;
    public String message;
}
