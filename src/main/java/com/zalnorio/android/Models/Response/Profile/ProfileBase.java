/*
 * Wraps the user-settings reply: an error code, a message and the notification preferences.
 */
package com.zalnorio.android.Models.Response.Profile;

public class ProfileBase {

    public ProfileInfo data;

    public int errorCode;

    public String message;
}
