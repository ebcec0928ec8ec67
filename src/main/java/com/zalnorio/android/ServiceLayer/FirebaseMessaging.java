/*
 * Receives Firebase Cloud Messaging callbacks; when a new device registration token is issued it
 * runs the base handler first and then writes the token to the debug log.
 */
package com.zalnorio.android.ServiceLayer;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

public class FirebaseMessaging extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d("TOKEN","new device token taken --> " + token);
    }
}
