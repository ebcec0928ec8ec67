/*
 * Status variant using a boolean err flag with a message.
 */
package com.zalnorio.android.Models.Response;

public class BaseResponse3 {
    public boolean err;
    public String message;
}
