package com.zalnorio.android.Models.Response.SignUp;

/**
 * Reply to the register call: error 0 is success, 11 means the phone is already registered.
 */
public class SignUp {

    private int error;

    /**
     * An int left unset stays 0, which reads as success.
     */
    public int getError() {
        return error;
    }
}
