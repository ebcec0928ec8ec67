/*
 * Holds one news-feed entry; its title is fixed at construction while type and id stay writable.
 */
package com.zalnorio.android.Models.Response.Notifications;

public class NotificationData
{
    public String type;

    public String id;

    public final String title;

    public NotificationData(String title) {
        this.title = title;
    }
}
