/*
 * Holds the user's email and SMS opt-in settings, each a string named like one of the five fields
 * that updateProfile sends.
 */
package com.zalnorio.android.Models.Response.Profile;

public class ProfileInfo {

    public String emailLegalAnnouncements;

    public String emailCampaigns;

    public String emailMonthlyReports;

    public String smsCampaigns;

    public String smsLegalAnnouncements;
}
