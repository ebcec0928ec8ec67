/*
 * Checks that the manifest routes Firebase's MESSAGING_EVENT to the app's FirebaseMessaging
 * service. Also checks that its onNewToken logs the new token under the TOKEN tag.
 */
package com.zalnorio.android.ServiceLayer;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.zalnorio.android.ClinicTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class FirebaseMessagingTest extends ClinicTestBase {

    @Test
    public void theMessagingServiceTakesNewTokens() {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        // get(0) takes the first match and throws when no service answers the action.
        assertEquals(FirebaseMessaging.class.getName(), context.getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name);

        // Nothing delivers tokens in tests, so onNewToken is called directly on the created
        // service.
        Robolectric.buildService(FirebaseMessaging.class, event).create().get().onNewToken("token-42");
        assertEquals("new device token taken --> token-42", ShadowLog.getLogsForTag("TOKEN").get(0).msg);
    }
}
