/*
 * App-wide constants and mutable static fields that the rest of the app reads directly: service
 * and web addresses, social and store links, image upload sizing, and the current user's session
 * values. Apart from baseURL, the non-final fields hold null until something assigns them at
 * runtime, and nothing here synchronizes access to them.
 */
package com.zalnorio.android.Helpers;

import android.content.res.Resources;

public class AppConst {

    public static String baseURL = "https://app.clinicportal.example/";
    public static final String registerURL = "https://www.clinicportal.example/register.php";
    public static String loggedUserFullPath;
    public static String userID;
    public static String username;
    public static String password;
    public static String workplaceNo;
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 103;
    public static String authToken;
    /**
     * Longest-side pixel target for uploaded pictures, used by HelperMethods both to pick the
     * sample size and for the final resize.
     */
    public static final int pictureUploadWidth = 2000;
    public static final String pingCommand = "ping -c 1 google.com";
    public static final String serviceBasedErrorMessage = "Teknik bir sorunla karşılaşıldı, lütfen daha sonra tekrar deneyiniz.";
    public static final String skFacebook = "https://www.facebook.com/ClinicPortal";
    public static final String skTwitter = "https://twitter.com/clinicportal?lang=tr";
    public static final String skInstagram = "https://www.instagram.com/clinicportalcrm/?hl=tr";
    public static final String marketLink = "https://play.google.com/store/apps/details?id=com.zalnorio.android&hl=tr&gl=TR";
    public static final String marketURL = "market://details?id=com.zalnorio.android";
    /**
     * Final and static, so this is read once at class load from the system display metrics and
     * never follows later changes.
     */
    public static final int deviceWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    public static final int deviceHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
    public static final String twoMonthFreeCampaignEndDate = "2021-07-04 00:00:00";
    public static String campaignURL;
}
