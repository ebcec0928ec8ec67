/*
 * Wraps the news-feed reply, with entries as an array and every status field typed as a string.
 */
package com.zalnorio.android.Models.Response.Notifications;

public class NotificationsRoot {
    public NotificationData[] data;
    public String err;
    public String recordId;
    public String errorCode;
    public String message;
}
